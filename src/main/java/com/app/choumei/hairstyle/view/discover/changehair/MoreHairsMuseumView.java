/*
 * Shows the server's catalogue of hair categories in a grid. initView builds an ImageLoader over
 * the activity's shared request queue with an ImageBmpCache, registers a receiver, attaches a
 * HairMuseumAdapter over listData, and then calls loadData. loadData requests the Mcmhair/index
 * endpoint. A response with a data array replaces listData with one entity per element and
 * notifies the adapter; a missing array or a network error only shows a toast. The update
 * broadcast does not refetch anything: it hands the current list to the adapter again so the grid
 * redraws.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.MoreHairsCategoryEntity;
import com.app.choumei.hairstyle.view.discover.changehair.adapter.HairMuseumAdapter;
import com.app.choumei.hairstyle.widget.ImageBmpCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreHairsMuseumView {

    private HairMuseumAdapter mHairDlAdapter;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private GridView hair_museum_gridview;
    /**
     * This list is only replaced inside the response callback, which Volley delivers on the main
     * thread, so the list and the adapter are touched from one thread.
     */
    private ArrayList<MoreHairsCategoryEntity> listData = new ArrayList<MoreHairsCategoryEntity>();
    private View rootView;
    private Reciever mReciever;
    private ViewMoreHairsNewActivity activity;

    public MoreHairsMuseumView(ViewMoreHairsNewActivity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.morehair_museum_fragment_layout, null);
        initView(rootView);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Balances the registration made in initView; calling it a second time throws because the
     * receiver is no longer registered.
     */
    public void unregisterReceiver() {
        activity.unregisterReceiver(mReciever);
    }

    private void initView(View rootView) {
        mQueue = ViewMoreHairsNewActivity.mRequestQueue;
        mImageLoader = new ImageLoader(mQueue, new ImageBmpCache());
        mReciever = new Reciever();
        IntentFilter mFilter = new IntentFilter("com.app.choumei.hairstyle.MoreHairMuseumFragment.update");
        activity.registerReceiver(mReciever, mFilter);
        hair_museum_gridview = (GridView) rootView.findViewById(R.id.hair_museum_gridview);
        // The adapter is attached before loadData, so the response callback always has an adapter
        // to notify.
        mHairDlAdapter = new HairMuseumAdapter(activity, listData, mQueue, mImageLoader);
        hair_museum_gridview.setAdapter(mHairDlAdapter);
        loadData();
    }

    class Reciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is reloaded here: the adapter gets the list it already shows, which lets any
            // broadcaster force a redraw.
            mHairDlAdapter.setDataChange(listData);
        }

    }

    private void loadData() {
        StringBuffer sb = new StringBuffer(UrlConst.getPortUrl());
        sb.append("Mcmhair/index");
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(sb.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONArray data = response.optJSONArray("data");
                            // A reply without a data array keeps the previous list, because the
                            // clear below is reached only once the array exists.
                            if (data == null) {
                                Toast.makeText(activity, "网络不给力", 1000).show();
                                return;
                            }
                            listData.clear();
                            for (int i = 0; i < data.length(); i++) {
                                MoreHairsCategoryEntity mEntity = new MoreHairsCategoryEntity();
                                JSONObject one = data.optJSONObject(i);
                                // Keys that are absent become empty strings rather than null.
                                mEntity.setCategory_id(one.optString("category_id", ""));
                                mEntity.setCategory_name(one.optString("category_name", ""));
                                mEntity.setImg(one.optString("img", ""));
                                try {
                                    // Width and height fall back together. If width is "abc",
                                    // parsing throws before height is set. If width is "300" but
                                    // height is "", the catch overwrites the width. Either way
                                    // both end up 0.
                                    mEntity.setWidth(Integer.parseInt(one.optString("width", "")));
                                    mEntity.setHeight(Integer.parseInt(one.optString("height", "")));
                                } catch (Exception e) {
                                    mEntity.setWidth(0);
                                    mEntity.setHeight(0);
                                }
                                mEntity.setTotalnum(one.optString("totalnum", ""));
                                mEntity.setDownurl(one.optString("downurl", ""));
                                listData.add(mEntity);
                            }
                            mHairDlAdapter.setDataChange(listData);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "网络不给力", 1000).show();
            }
        });
        // Sets a 15 s initial timeout and up to 3 retries; with multiplier 1.0, Volley doubles the
        // timeout on each retry, so the attempts wait 15, 30, 60 and 120 s.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 1.0f));
        mQueue.add(mJsonObjectRequest);
    }

}

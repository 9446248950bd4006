/*
 * Shows, in a grid, the hair packs that are already unpacked on the device. The constructor
 * inflates the layout and scans UrlConst.unZipDir once through getPreDownData. It then hands the
 * filled listData to a HairDlAdapter and registers a receiver for an update action. Each broadcast
 * of that action rescans the folder and passes the same list object back to the adapter.
 * Registration happens in the constructor against the activity, so the owner must call
 * unregisterReceiver when the view is no longer used.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.MoreHairsCategoryEntity;
import com.app.choumei.hairstyle.util.FileUtils;
import com.app.choumei.hairstyle.util.Md5FileNameGenerator;
import com.app.choumei.hairstyle.view.discover.changehair.adapter.HairDlAdapter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class MoreHairsDlView {

    private HairDlAdapter mHairDlAdapter;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private GridView hair_museum_downloaded_gridview;
    /**
     * getPreDownData fills this list in place, and this same list object goes to the adapter at
     * construction and on every update.
     */
    private ArrayList<MoreHairsCategoryEntity> listData = new ArrayList<MoreHairsCategoryEntity>();
    private View rootView;
    private Reciever mReciever;
    private ViewMoreHairsNewActivity activity;

    public MoreHairsDlView(ViewMoreHairsNewActivity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.morehair_museum_downloaded_fragment_layout, null);
        initView(rootView);
    }

    private void initView(View rootView) {
        mQueue = ViewMoreHairsNewActivity.mRequestQueue;
        hair_museum_downloaded_gridview = (GridView) rootView.findViewById(R.id.hair_museum_downloaded_gridview);
        // The scan runs before the adapter exists, so the grid starts with the current folder
        // contents.
        getPreDownData();
        mHairDlAdapter = new HairDlAdapter(activity, listData, mQueue, mImageLoader);
        hair_museum_downloaded_gridview.setAdapter(mHairDlAdapter);
        mReciever = new Reciever();
        // Any broadcast of this action triggers a full rescan, and the receiver stays registered
        // on the activity until unregisterReceiver runs.
        IntentFilter mFilter = new IntentFilter("com.app.choumei.hairstyle.MoreHairDlFragment.update");
        activity.registerReceiver(mReciever, mFilter);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Balances the registerReceiver call in initView, so call it once; a second call throws
     * IllegalArgumentException because the receiver is no longer registered.
     */
    public void unregisterReceiver() {
        activity.unregisterReceiver(mReciever);
    }

    class Reciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, and the rescan finishes before the adapter is given the
            // list.
            getPreDownData();
            mHairDlAdapter.setDataChange(listData);
        }

    }

    /**
     * Rebuilds listData from scratch. If the directory is missing, listFiles returns null and the
     * caught exception leaves the list empty. A folder whose info file can't be read or parsed
     * is skipped, and the scan goes on.
     */
    public void getPreDownData() {
        try {
            listData.clear();
            File fileDir = new File(UrlConst.unZipDir);
            File[] files = fileDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    String fileName = file.getName();
                    StringBuilder sb = new StringBuilder(file.getAbsolutePath());
                    // A pack folder keeps its metadata in a file whose name Md5FileNameGenerator
                    // generates from the fixed string imageinfo.txt, not in a file with that
                    // literal name.
                    sb.append("/").append(Md5FileNameGenerator.generator("imageinfo.txt"));
                    try {
                    String jsonString = FileUtils.readStr(sb.toString());
                    JSONObject obj = new JSONObject(jsonString);
                    MoreHairsCategoryEntity mEntity = new MoreHairsCategoryEntity();
                    // The cover value is a file name relative to the pack folder: folder /x/12
                    // with cover a.jpg gives /x/12/a.jpg.
                    mEntity.setImg(file.getAbsolutePath() + "/" + obj.optString("cover", ""));
                    // The folder name doubles as the category id.
                    mEntity.setCategory_id(fileName);
                    mEntity.setCategory_name(obj.optString("name", ""));
                    mEntity.setTotalnum(obj.optString("totalnum", ""));
                    // Every entity built by this scan is flagged as already downloaded.
                    mEntity.setIfDowned(true);
                    listData.add(mEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

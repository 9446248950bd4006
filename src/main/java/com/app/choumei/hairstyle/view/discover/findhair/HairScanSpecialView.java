/*
 * Shows a grid of topic categories fetched with the special business type from the "Mcmnewphotos/"
 * path. The constructor builds an image loader on the shared request queue and hands it to the
 * grid adapter together with the category list, then issues the request. onSucceed turns the
 * response's "data" array into ZhuantiVO entries, adds them to the shared list and passes the list
 * to the adapter. The list is filled only while it is empty.
 */
package com.app.choumei.hairstyle.view.discover.findhair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.bean.ZhuantiVO;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.findhair.adapter.ZhuantiAdapter;
import com.app.choumei.hairstyle.widget.ImageBmpCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairScanSpecialView implements IBusinessHandle{

    private View rootView;

    private HairScanActivity activity;

    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;

    GridView gridView;

    /**
     * Shared with the adapter, and filled at most once by onSucceed.
     */
    ArrayList<ZhuantiVO> cateLists = new ArrayList<>();

    ZhuantiAdapter mAdapter;

    public HairScanSpecialView(HairScanActivity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(
                R.layout.hairscan_zhuanti_second, null);
        mRequestQueue = BaseActivity.mRequestQueue;
        // Image loader backed by an ImageBmpCache and used by the adapter to load cover images.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageBmpCache());
        initView(rootView);
        if(cateLists.size() == 0){
            request();
        }
    }

    public View getView() {
        return rootView;
    }

    private void initView(View rootView){
        gridView = (GridView)rootView.findViewById(R.id.zhuanti_gridView);
        mAdapter = new ZhuantiAdapter(cateLists,activity,mRequestQueue,mImageLoader);
        gridView.setAdapter(mAdapter);
        request();
    }

    private void request(){

        // Sends no parameters except the loading-dialog and method flags.
        RequestEntity request = new RequestEntity(
                EBusinessType.special, this);
        request.setUrlCut("Mcmnewphotos/");
        MyBean params = request.getRequestParam();
        params.put("_@isShowLoading", false);
        params.put("_@method", "GET");
        PortBusiness.getInstance().startBusiness(request, null);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onCancel(EBusinessType businessType, Object extra) {

    }

    @Override
    public void onErrorResult(EBusinessType businessType,
                              String errorCode, String errorInfo, Object extra) {
        // The error toast is shown only while the pager is on page 2.
        if (activity.vp_findhair.getCurrentItem() == 2) {
            DialogUtils.showToast(activity, errorInfo);
        }
    }


    @Override
    public void onSucceed(EBusinessType businessType, boolean arg1,
                          JSONObject response, Object extra) {
        // Only a response that arrives while the list is empty is applied, so a repeated response
        // does not add duplicate categories.
        if(cateLists == null || cateLists.size() == 0){
            JSONArray cates = response.optJSONArray("data");
            for(int i=0;i<cates.length();i++){
                JSONObject one = cates.optJSONObject(i);
                // optString turns a missing key into an empty string, so an entry with missing
                // fields is still added.
                ZhuantiVO mVo = new ZhuantiVO(one.optString("category_id"),one.optString("name"),
                        one.optString("img"),one.optString("brief"),one.optString("add_time"));
                cateLists.add(mVo);
            }
            mAdapter.setData(cateLists);
        }else{
            return;
        }

    }

}

/*
 * Shows the signed-in user's collected hairstyles in a waterfall list that loads more pages when
 * pulled up, fetched for the user id held by LocalBusiness. getCenterView runs init to build the
 * Volley queue, image loader and adapter, then sends the first request. onLoadMore sends later
 * requests with the last item's add time as since_time. One JSON callback handles every response
 * and uses addTime to tell the first page from later ones, while the no-connection listener and
 * onDestroy tidy up the list and the queue.
 */
package com.app.choumei.hairstyle.view.discover.collection;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.PosterEntity;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.HairScanImpl;
import com.app.choumei.hairstyle.inject.NetUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.findhair.ScanInfoActivity;
import com.app.choumei.hairstyle.view.discover.findhair.adapter.HairScanListAdapter;
import com.app.choumei.hairstyle.waterfall.widget.PLA_AdapterView;
import com.app.choumei.hairstyle.waterfall.widget.XListView;
import com.app.choumei.hairstyle.widget.ImageBmpCache;

import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 发型收藏
 */
public class HairCollectionActivity extends BaseActivity implements XListView.IXListViewListener{

	//title
	private LinearLayout layout_back;
	private TextView tv_title;
	
	//收藏发型
	private XListView water_list;
	private LinearLayout ll_background;
	private HairScanListAdapter hairAdapter;
	/**
	 * Paging cursor: it stays empty until a response of at least 20 items is parsed, then holds
	 * the add time of that response's last item; while it is empty, the callback and noConnect
	 * treat any response as the first page.
	 */
	private String addTime = "";
	//请求队列
	private RequestQueue mRequestQueue;
	//图片加载类
	private ImageLoader mImageLoader;
	private String loadMoreUrl;
	/**
	 * Copied from the leftpage field of each full-sized response; onLoadMore only sends a request
	 * while it equals 1, so any other value stops paging even if the list still allows a pull.
	 */
	private int leftpage = 1;
	
	@Override
	protected View getTopView() {
		View topView = getLayoutInflater().inflate(R.layout.view_title, null);
		initTitle(topView);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.view_hair_list, null);
		init(centerView);
		// The first request carries no since_time, so it asks for the newest collected items.
		loadMoreUrl = UrlConst.getPortUrl()+"Mcmperson/mynewcollect?user_id="+LocalBusiness.getInstance().getUserId(this);
		NetUtils.setDataLoad(this, loadMoreUrl, hairDataCallBack, hairLoadListener, true);
		return centerView;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		}
	}
	
	private void initTitle(View topView) {
		layout_back = (LinearLayout) topView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) topView.findViewById(R.id.tv_title);
		tv_title.setText(R.string.discover_collection_hair);
	}

	private void init(View centerView) {
		//请求队列
    	mRequestQueue = Volley.newRequestQueue(this);
    	//图片加载类
        mImageLoader = new ImageLoader(mRequestQueue,new ImageBmpCache());
        
        
		water_list = (XListView) centerView.findViewById(R.id.water_list);
		ll_background = (LinearLayout) centerView.findViewById(R.id.ll_background);
		water_list.setPullLoadEnable(true);
        water_list.setPullRefreshEnable(false);
        water_list.setXListViewListener(this);
        water_list.setOnItemClickListener(hairItemClick);
		hairAdapter = new HairScanListAdapter(this,mRequestQueue, mImageLoader);
		water_list.setAdapter(hairAdapter);
	}
	
	@Override
	public void onRefresh() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue ends the pending Volley requests, including the adapter's image
		// loads, once the activity is gone.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}
	
	@Override
	public void onLoadMore() {
		//加载更多数据
		if(!TextUtils.isEmpty(addTime) && leftpage==1) {
			loadMoreUrl = UrlConst.getPortUrl()+"Mcmperson/mynewcollect?since_time="+addTime+"&user_id="+LocalBusiness.getInstance().getUserId(this);
			NetUtils.setDataLoad(this, loadMoreUrl, hairDataCallBack, hairLoadListener, true);
		}
	}
	
	//收藏发型list点击事件
	private PLA_AdapterView.OnItemClickListener hairItemClick = new PLA_AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,int position, long id) {
			// The list's positions run one ahead of the adapter, so a tap at position 1 opens
			// adapter item 0.
			PosterEntity pe = (PosterEntity) hairAdapter.getItem(position-1);
			Intent mIntent = new Intent(HairCollectionActivity.this, ScanInfoActivity.class);
			mIntent.putExtra("title", pe.getName());
			mIntent.putExtra("groupId", pe.getGroupId());
			startActivity(mIntent);
		}
	};
	
	//数据请求回调
	private NetUtils.DealJsonCallBack hairDataCallBack = new NetUtils.DealJsonCallBack() {
		
		@Override
		public void onCallBack(String jsonString) {
			if (!TextUtils.isEmpty(jsonString)) {
				try {
					JSONObject obj = new JSONObject(jsonString);
					if (1 == obj.optInt("result")) {
						HairScanImpl impl = new HairScanImpl();
						List<PosterEntity> list = impl.getList(obj.toString());
						// First page: its items go to the top, and the empty-state background
						// replaces the list when none came back.
						if(TextUtils.isEmpty(addTime)) {
							hairAdapter.addItemTop(list);
							hairAdapter.notifyDataSetChanged();
							water_list.stopRefresh();
							water_list.setPullLoadEnable(true);
							if(list != null && list.size() > 0){
								water_list.setVisibility(View.VISIBLE);
								ll_background.setVisibility(View.GONE);
							}else{
								water_list.setVisibility(View.GONE);
								ll_background.setVisibility(View.VISIBLE);
							}
						} else {
							water_list.stopLoadMore();
							hairAdapter.addItemLast(list);
							hairAdapter.notifyDataSetChanged();
						}
						// Fewer than 20 items means the end was reached. With 20 items whose last
						// was added at time T, T becomes the cursor and the next pull-up asks for
						// items since T.
						if(list == null || list.size() < 20) {
							water_list.setPullLoadEnable(false);
							
						} else {
							water_list.setVisibility(View.VISIBLE);
							PosterEntity entity = list.get(list.size()-1);
							if(entity!=null)
							{
								addTime = entity.getAdd_time();
								water_list.setPullLoadEnable(true);
							}else{
								water_list.setPullLoadEnable(false);
							}
							leftpage = obj.optInt("leftpage");
						}
					} else if (TextUtils.isEmpty(addTime)) {
						water_list.setVisibility(View.GONE);
						ll_background.setVisibility(View.VISIBLE);
					} else {
						water_list.stopLoadMore();
					}
				} catch (Exception e) {
					DialogUtils.showToast(HairCollectionActivity.this, R.string.msg_please_do_at_that_time);
					// A parse failure hides the list even when earlier pages were already shown.
					water_list.setVisibility(View.GONE);
					ll_background.setVisibility(View.VISIBLE);
				}
			} else {
				DialogUtils.showToast(HairCollectionActivity.this, R.string.msg_net_error);
				water_list.setVisibility(View.GONE);
				ll_background.setVisibility(View.VISIBLE);
			}
		}
	};
	//数据请求方式加载回调
	private NetUtils.DataLoadListener hairLoadListener = new NetUtils.DataLoadListener() {
		
		@Override
		public void noConnect() {
			// With nothing loaded yet the list stays hidden; once a page has been shown it stays
			// visible and only its indicators stop.
			if(TextUtils.isEmpty(addTime)) {
				water_list.setVisibility(View.GONE);
			}else{
				water_list.setVisibility(View.VISIBLE);
				water_list.stopRefresh();
				water_list.stopLoadMore();
			}
		}
	};
}

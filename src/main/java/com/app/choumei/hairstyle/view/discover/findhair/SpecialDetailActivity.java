/*
 * Shows a waterfall list of poster groups for either a topic, by cate_id, or, when the
 * DiagnoseMore extra is set, a hairstyle, by style_id. onCreate builds the first page URL, sets up
 * the list with a brief-text header, and calls loadData, which parses the JSON reply into
 * PosterEntity items for HairScanListAdapter. The add_time of the last item loaded becomes the
 * cursor addTime, and onLoadMore appends it as since_time to fetch the next page. Tapping an item
 * opens ScanInfoActivity for that group.
 */
package com.app.choumei.hairstyle.view.discover.findhair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.util.LogUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.PosterEntity;
import com.app.choumei.hairstyle.impl.HairScanImpl;
import com.app.choumei.hairstyle.inject.BaseAsynckTaskSecond;
import com.app.choumei.hairstyle.inject.NetUtils;
import com.app.choumei.hairstyle.view.discover.findhair.adapter.HairScanListAdapter;
import com.app.choumei.hairstyle.waterfall.widget.PLA_AdapterView;
import com.app.choumei.hairstyle.waterfall.widget.XListView;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.TopBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 专题
 * @ClassName: SpecialDetailActivity
 */
public class SpecialDetailActivity extends Activity implements XListView.IXListViewListener,PLA_AdapterView.OnItemClickListener,View.OnClickListener{

	private XListView water_list;
	public HairScanListAdapter adapter;
	private ImageLoader mImageLoader;
    private RequestQueue mRequestQueue;
    
	//标题头及顶部标题
	TextView zhuanti_cate_BriefInfoTv;
	TopBarView topBarView;
	private String urlHead = "";
	
	//网络加载
	HairScanImpl impl = new HairScanImpl();
	protected String loadMoreUrl = "";
	protected String refreshUrl = "";
	protected String localJsonCachePath = "";
	
	private String className = "SpecialDetailActivity";
	/**
	 * Empty until the first page has loaded, so loadData uses it to choose between the first load
	 * and appending; afterwards it holds the add_time of the last item received.
	 */
	private String addTime = "";//取用时间  与id对应
	/**
	 * Taken from each reply's leftpage field; onLoadMore only requests more while it equals 1.
	 */
	private int leftpage = 1;//还有几页，此字段使用
	
	BaseAsynckTaskSecond<PosterEntity> task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		mRequestQueue = Volley.newRequestQueue(this);
		// The adapter shares this queue and loader for its images; onDestroy stops the queue.
		mImageLoader = new ImageLoader(mRequestQueue,  new ImageBmpCache());
		urlHead = UrlConst.getPortUrl();
		if (getIntent().getBooleanExtra("DiagnoseMore", false)) {
			loadMoreUrl = urlHead+"Mcmnewphotos/groupstyleDetail?style_id="+getIntent().getStringExtra("Style_ID");
			localJsonCachePath = UrlConst.HeadPortraitDir + "json/" +className+"_more_diagnose"+".cache";
		}else {
			loadMoreUrl = urlHead+"Mcmnewphotos/specialdetail?cate_id="+getIntent().getStringExtra("ZhuanTiID");
			localJsonCachePath = UrlConst.HeadPortraitDir + "json/" +className+"_"+getIntent().getStringExtra("ZhuanTiID")+".cache";
		}
		
		initView();
		
		// Kept hidden until the first reply arrives or the connection fails.
		water_list.setVisibility(View.GONE);
		loadData(loadMoreUrl);
	}
	
	
	
	private void initView(){
		topBarView=(TopBarView)findViewById(R.id.topbar);
		topBarView.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		water_list=(XListView)findViewById(R.id.water_list);
		water_list.setPullLoadEnable(true);
		water_list.setPullRefreshEnable(false);
		water_list.setXListViewListener(this);
		water_list.setOnItemClickListener(this);
		
		zhuanti_cate_BriefInfoTv = (TextView) LayoutInflater.from(SpecialDetailActivity.this).inflate(R.layout.zhuanti_detail_head_tv, null);
		// Passing false makes the brief header not selectable.
		water_list.addHeaderView(zhuanti_cate_BriefInfoTv, null, false);

		adapter = new HairScanListAdapter(SpecialDetailActivity.this,mRequestQueue,mImageLoader);
		
		water_list.setAdapter(adapter);
	}
	/**
	 * 获取数据
	 */
	private void loadData(String url) {

		NetUtils.setDataLoad(SpecialDetailActivity.this, url, new NetUtils.DealJsonCallBack() {

			@Override
			public void onCallBack(String jsonString) {
				// Called for every reply, so the load-more indicator stops even when the reply is
				// empty or has an error.
				water_list.stopLoadMore();
				if (!TextUtils.isEmpty(jsonString)) {
					if (water_list.getVisibility() == View.GONE) {
						water_list.setVisibility(View.VISIBLE);
					}
					
					try {
						JSONObject obj = new JSONObject(jsonString);
						if (1 == obj.optInt("result")) {
							HairScanImpl impl = new HairScanImpl();
							List<PosterEntity> list = impl.getList(obj.toString());
							// The first reply is placed at the top of the list, and later pages
							// are appended at the end.
							if(TextUtils.isEmpty(addTime)){//第一次加载
								adapter.addItemTop(list);
								adapter.notifyDataSetChanged();
								water_list.stopRefresh();
							}else{
								water_list.stopLoadMore();
								adapter.addItemLast(list);
								adapter.notifyDataSetChanged();
							}
							if(list != null && list.size()>0){
								// The last item's add_time is the paging cursor; for example, a
								// value T makes the next URL end in &since_time=T.
								PosterEntity addEntity = list.get(list.size()-1);
								if(addEntity!=null){
									addTime =  addEntity.getAdd_time();
									LogUtil.d("hairscan", "addTime:"+addTime);
									water_list.setPullLoadEnable(true);
								}else{
									water_list.setPullLoadEnable(false);
								}
								
								setTitleNInfo(obj.optString("name"), obj.optString("brief"));
								
								leftpage = obj.optInt("leftpage");
								// A page of fewer than 20 items is treated as the last, for
								// example 12 items turns pull-to-load off.
								if(list.size()<20){
									water_list.setPullLoadEnable(false);
									setTitleNInfo(obj.optString("name"), obj.optString("brief"));
								}
							}else{
								// An empty page also ends paging, but the title and brief are
								// still applied.
								water_list.setPullLoadEnable(false);
								setTitleNInfo(obj.optString("name"), obj.optString("brief"));
							}
						} else {
							Toast.makeText(SpecialDetailActivity.this, "请稍候再试", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(SpecialDetailActivity.this, "请稍候再试", Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(SpecialDetailActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			}
		}, new NetUtils.DataLoadListener() {

			@Override
			public void noConnect() {
				// Without a connection, paging and the brief header are dropped and the empty list
				// is shown.
				water_list.stopLoadMore();
				water_list.setPullLoadEnable(false);
				water_list.removeHeaderView(zhuanti_cate_BriefInfoTv);
				if (water_list.getVisibility() == View.GONE) {
					water_list.setVisibility(View.VISIBLE);
				}
			}
		}, true);
	}
	
	private void setTitleNInfo(String title ,String info){
		// In DiagnoseMore mode the title is fixed and the brief header is always removed, whatever
		// the reply says.
		if (getIntent().getBooleanExtra("DiagnoseMore", false)) {
			topBarView.setTitle("更多");
			water_list.removeHeaderView(zhuanti_cate_BriefInfoTv);
		}else {
			topBarView.setTitle(title);
		}
		
		// An empty or missing brief removes the header instead of showing a blank row.
		if(info == null || "".equals(info)){
	    	water_list.removeHeaderView(zhuanti_cate_BriefInfoTv);
	    }else{
	    	zhuanti_cate_BriefInfoTv.setText(info);
	    }
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(className);  
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(className);  
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_info_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley dispatchers that serve this screen's image requests.
		mRequestQueue.stop();

	}



	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Requests the next page only after the first page has loaded and while leftpage is 1;
		// otherwise it just stops the loading indicator.
		if(!TextUtils.isEmpty(addTime) && leftpage==1){
			// The URL is rebuilt from the base each time, so since_time is never appended twice.
			loadMoreUrl = (getIntent().getBooleanExtra("DiagnoseMore", false) ? urlHead+"Mcmnewphotos/groupstyleDetail?style_id="+getIntent().getStringExtra("Style_ID")
					: urlHead+"Mcmnewphotos/specialdetail?cate_id="+getIntent().getStringExtra("ZhuanTiID"))+"&since_time="+addTime;
			loadData(loadMoreUrl);

		} else {
			water_list.stopLoadMore();
		}

	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter positions count the leading rows: the refresh header and the brief header while
		// it is shown (DiagnoseMore mode and an empty brief remove it).
		PosterEntity pe = (PosterEntity)adapter.getItem(position-1-water_list.getHeaderViewsCount());
		// Sends the group's name as the title and its group id to the detail screen.
		Intent mIntent = new Intent(SpecialDetailActivity.this,ScanInfoActivity.class);
		mIntent.putExtra("title", pe.getName());
		mIntent.putExtra("groupId", pe.getGroupId());
		startActivity(mIntent);
	}

}

/*
 * Lists the user's collected messages in a pull-down list, paged through a message endpoint. Pull
 * gestures only post codes 17 (refresh) or 18 (load more) to mHandler, which cancels any running
 * task and starts a new one with the same cache path and code. Results come back to the same
 * handler as 16, with the list in obj, or as 15, with arg1 carrying the request code. The shared
 * msgList is handed to the adapter and changed in place, while curPage counts the pages loaded so
 * far.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.MessagePraiseEntity;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.MsgPraiseParseImpl;
import com.app.choumei.hairstyle.inject.BaseAsynckTaskSecond;
import com.app.choumei.hairstyle.view.discover.zone.adapter.PraiseCollectMsgAdapter;
import com.app.choumei.hairstyle.widget.PullDownListView;

import java.util.ArrayList;

/**
 * Acts as the PullDownListView's refresh listener; its callbacks never start tasks themselves.
 */
public class MyMessageCollectFragment extends Fragment implements View.OnClickListener,
PullDownListView.OnRefreshListioner{
	PullDownListView messagePdlv;
	private ListView mListView;
	PraiseCollectMsgAdapter myMessagesAdapter;
	private ArrayList<MessagePraiseEntity> msgList = new ArrayList<MessagePraiseEntity>();
	BaseAsynckTaskSecond<MessagePraiseEntity> task;
	private String jsonCachePath;
	/**
	 * Refresh resets curPage to 1, and each page 18 loads successfully raises it by one.
	 */
	private int curPage = 1;
	private String refreshUrl = "";
	private String loadMoreUrl = "";
	MsgPraiseParseImpl impl = new MsgPraiseParseImpl();
	RelativeLayout loading_progressRl;
	TextView common_loading_bar_TextView;
	ImageView no_data_iv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.message_fragment_layout, null);
		jsonCachePath = UrlConst.HeadPortraitDir+ "json/message_collect" + ".cache";
		String urlHead = UrlConst.getPortUrl();
		// The refresh URL is fixed to page 1, while loadMoreUrl ends in "page=" so the handler can
		// append the page number.
		refreshUrl = urlHead + "Mcmmessage/mycollect?page=1&user_id="+LocalBusiness.getInstance().getUserId(getActivity());
		loadMoreUrl =urlHead + "Mcmmessage/mycollect?user_id="+LocalBusiness.getInstance().getUserId(getActivity())+"&page=";
		initView(rootView);
		addListener();
		return rootView;
	}

	private void initView(View rootView) {
		messagePdlv = (PullDownListView) rootView.findViewById(R.id.my_message_pdlv);
		mListView = messagePdlv.mListView;
		messagePdlv.setRefreshListioner(this);
		myMessagesAdapter = new PraiseCollectMsgAdapter(msgList,getActivity(),false);
		mListView.setAdapter(myMessagesAdapter);
		loading_progressRl = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
		ImageView loadingIv = (ImageView)loading_progressRl.findViewById(R.id.loadingIv);
		Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_image);
		loadingIv.startAnimation(rotate);
		common_loading_bar_TextView = (TextView)rootView.findViewById(R.id.common_loading_bar_TextView);
		no_data_iv = (ImageView)rootView.findViewById(R.id.no_data_iv);
		// The first load runs from initView, so it happens on each onCreateView.
		loadMsgData();
	}
	private void loadMsgData(){
		loading_progressRl.setVisibility(View.GONE);
		// 异步显示缓存数据
		task = new BaseAsynckTaskSecond<MessagePraiseEntity>(
				this.getActivity(), impl, mHandler, jsonCachePath, 17 ,false)	;
		// The task is kept in `task` so canclTask can stop it if a pull gesture arrives first; it
		// uses code 17, so its result is handled like a refresh.
		task.execute(refreshUrl);
	}
	private void addListener() {

	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onRefresh() {
		mHandler.sendEmptyMessage(17);
	}

	@Override
	public void onLoadMore() {
		mHandler.sendEmptyMessage(18);
	}
	
	/**
	 * 取消可能存在的请求
	 */
	private void canclTask() {
		// Only an unfinished task is cancelled and dropped; a finished one stays referenced until
		// the next request replaces it.
		if(task != null && task.getStatus() != AsyncTask.Status.FINISHED){
			task.cancel(true);
			task = null;
		}
	}
	private Handler mHandler = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// Every message first hides the loading layout, the loading bar and the no-data image,
			// and each case then shows only what it needs.
			loading_progressRl.setVisibility(View.GONE);
			common_loading_bar_TextView.setVisibility(View.GONE);
			no_data_iv.setVisibility(View.GONE);
			switch (msg.what) {
			case 17:
			case 18:
				canclTask();
				// The loading bar stays visible while the new request runs, until the next message
				// hides it again.
				common_loading_bar_TextView.setVisibility(View.VISIBLE);
				if (msg.what == 17
						) {
					// 刷新从第一页重新开始
					curPage = 1;
					task = new BaseAsynckTaskSecond<MessagePraiseEntity>(
							getActivity(), impl, mHandler,
							jsonCachePath, 17,false);
					task.execute(refreshUrl);
				} else {
					// The next page is requested, and the page count goes up once it arrives. For
					// example, curPage 1 requests "page=2" and becomes 2 when that page is loaded.
					StringBuffer tempUrl = new StringBuffer(loadMoreUrl);
					tempUrl.append(curPage + 1);
					task = new BaseAsynckTaskSecond<MessagePraiseEntity>(
							getActivity(), impl, mHandler,
							jsonCachePath, 18,false);
					task.execute(tempUrl.toString());
				}
				break;
			case 15:
				try {
				// arg1 tells which request ended, so the matching pull state, refresh or load
				// more, is closed.
				if (msg.arg1 == 17) {
					messagePdlv.onRefreshComplete();
				} else {
					messagePdlv.onLoadMoreComplete();
				}
				// The no-data image appears only when obj is non-null and no message has been
				// loaded yet.
				if (msg.obj != null && msgList.size() == 0) {
					no_data_iv.setVisibility(View.VISIBLE);
				}
				} catch(Exception e) {
					
				}
				break;
			case 16:
				ArrayList<MessagePraiseEntity> tempList = (ArrayList<MessagePraiseEntity>) msg.obj;
				if (msg.arg1 == 17) {
					// A refresh clears the list before adding page 1, so any pages loaded earlier
					// are dropped.
					msgList.clear();
					msgList.addAll(tempList);
					messagePdlv.onRefreshComplete();
				} else {
					curPage++;
					msgList.addAll(tempList);
					messagePdlv.onLoadMoreComplete();
				}

				// The adapter receives the same msgList instance that it was built with, now
				// updated in place.
				myMessagesAdapter
						.setDataChange(msgList);
				break;
			}
		}
	};
}

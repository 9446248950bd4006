/*
 * Lists the signed-in user's collected topics in a RefreshListView that supports pull-down refresh
 * and pull-up paging. getCenterView sends the first request with no page number. The refresh and
 * load listeners then append a page parameter taken from topicPage, which they reset or advance
 * before sending. The shared JSON callback builds a new adapter for page 1 and appends to it for
 * later pages. Every failure path ends both indicators and gives back any page above 1, through
 * noTopics or through steps of its own.
 */
package com.app.choumei.hairstyle.view.discover.collection;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.Topic;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.TopicParselImpl;
import com.app.choumei.hairstyle.inject.NetUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.zone.PostInfoActivity;
import com.app.choumei.hairstyle.view.discover.zone.adapter.MyTopicListAdapter;
import com.dorlavo.refresh_list.RefreshListView;

import java.util.List;

import org.json.JSONObject;

/**
 * @Description: topic收藏
 */
public class TopicCollectionActivity extends BaseActivity{
	
	//title
	private LinearLayout layout_back;
	private TextView tv_title;
	
	//topic
	private RefreshListView list_zone_topic;
	private LinearLayout ll_background;
	private MyTopicListAdapter adapter;
	//topic刷新加载
	private int topicPage = 1;
	
	/**
	 * Base URL carrying the user id; each refresh or load appends its own page parameter to it.
	 */
	private String topicUrl = "";
	
	@Override
	protected View getTopView() {
		View topView = getLayoutInflater().inflate(R.layout.view_title, null);
		initTitle(topView);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.view_zone_all, null);
		init(centerView);
		topicUrl = UrlConst.getPortUrl()+"Mcmnewtopic/mycollecttopic?user_id="+LocalBusiness.getInstance().getUserId(this);
		NetUtils.setDataLoad(this, topicUrl, topicCallBack, topicLoadListener, true);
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
		tv_title.setText(R.string.discover_collection_topic);
	}

	private void init(View centerView) {
		//topic
		list_zone_topic = (RefreshListView) centerView.findViewById(R.id.list_zone_topic);
		ll_background = (LinearLayout) centerView.findViewById(R.id.ll_background);
		list_zone_topic.setDividerHeight(0);
		// Tells the list to treat 20 rows as one page; the current page number is passed back to
		// it on each completion call.
		list_zone_topic.setPageCount(20);
		list_zone_topic.setonRefreshListener(refresh);
		list_zone_topic.setonLoadListener(load);
		list_zone_topic.setOnItemClickListener(topicItemClick);
	}
	
	private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Refresh always restarts from page 1, so the callback replaces the adapter and drops
			// rows from earlier pages.
			topicPage = 1;
			NetUtils.setDataLoad(TopicCollectionActivity.this, topicUrl+ "&page="+ topicPage, topicCallBack, topicLoadListener, true);
		}
	};

	private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {
		
		@Override
		public void onLoad() {
			// The page advances before the request, so the callback sees the new number. It is
			// rolled back if the request fails or returns no topics.
			topicPage++;
			NetUtils.setDataLoad(TopicCollectionActivity.this, topicUrl+ "&page="+ topicPage, topicCallBack, topicLoadListener, true);
		}
	};

	//topic点击事件
	private android.widget.AdapterView.OnItemClickListener topicItemClick = new android.widget.AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view,int position, long id) {
			// Position 0 is ignored and the others are shifted down by one, so a tap at position 3
			// opens adapter item 2.
			if (position >= 1) {
				UmengCountUtils.onEvent(TopicCollectionActivity.this, "U4-0-0_FX_3-6-1");
				Topic item = (Topic) adapter.getItem(position - 1);
				Intent intent = new Intent(TopicCollectionActivity.this, PostInfoActivity.class);
				intent.putExtra("postId", item.getPost_id());
				startActivity(intent);
			}
		}
	};

	/**
	 * Ends both pull indicators. On page 1 the empty-state background replaces the list; a later
	 * page is given back, so the next load asks for it again.
	 */
	private void noTopics() {
		list_zone_topic.onRefreshComplete(topicPage);
		list_zone_topic.onLoadComplete(topicPage);
		if(topicPage==1){
			list_zone_topic.setVisibility(View.GONE);
			ll_background.setVisibility(View.VISIBLE);
		} else {
			topicPage--;
		}
	}

	//数据请求回调
	private NetUtils.DealJsonCallBack topicCallBack = new NetUtils.DealJsonCallBack() {

		@Override
		public void onCallBack(String jsonString) {
			if (!TextUtils.isEmpty(jsonString)) {
				try {
					JSONObject obj = new JSONObject(jsonString);
					if (1 == obj.optInt("result")) {
						TopicParselImpl impl = new TopicParselImpl();
						List<Topic> list = (List<Topic>) impl.getList(obj.toString());
						
						if(list != null && list.size() > 0){
							// Page 1, whether from the first request or a refresh, gets a fresh
							// adapter that is set on the list; later pages append to the existing
							// one.
							if (topicPage == 1) {
								list_zone_topic.setVisibility(View.VISIBLE);
								ll_background.setVisibility(View.GONE);
								adapter = new MyTopicListAdapter(
										TopicCollectionActivity.this);
								adapter.setCollectionView(true);
								adapter.addItemTop(list);
								list_zone_topic.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								list_zone_topic.onRefreshComplete(topicPage);
							} else {
								list_zone_topic.onLoadComplete(topicPage);
								adapter.addItemLast(list);
								adapter.notifyDataSetChanged();
							}
						} else {
							// For example, an empty list on page 3 ends the indicators and sets
							// topicPage back to 2.
							noTopics();
						}
							
						
					} else {
						// A result other than 1 is handled the same way as an empty list.
						noTopics();
					}
				} catch (Exception e) {
					// A parse failure ends both indicators and gives back any page above 1, but
					// unlike noTopics it never swaps the rows for the empty-state background.
					list_zone_topic.onRefreshComplete(topicPage);
					list_zone_topic.onLoadComplete(topicPage);
					if (topicPage > 1) topicPage--;
					DialogUtils.showToast(TopicCollectionActivity.this, R.string.msg_please_do_at_that_time);
				}
			} else {
				// An empty body ends both indicators and gives back the page the same way before
				// the network-error toast, leaving the current rows in place.
				list_zone_topic.onRefreshComplete(topicPage);
				list_zone_topic.onLoadComplete(topicPage);
				if (topicPage > 1) topicPage--;
				DialogUtils.showToast(TopicCollectionActivity.this, R.string.msg_net_error);
			}
		}
	};
	
	
	//无网络时结束刷新和加载
	private NetUtils.DataLoadListener topicLoadListener = new NetUtils.DataLoadListener() {
		
		@Override
		public void noConnect() {
			// With no connection the pull indicators stop and the page number is rolled back. The rows stay.
			list_zone_topic.onRefreshComplete(topicPage);
			list_zone_topic.onLoadComplete(topicPage);
			if (topicPage > 1) topicPage--;
		}
	};
}

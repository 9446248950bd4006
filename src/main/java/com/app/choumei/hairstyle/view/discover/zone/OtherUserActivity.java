/*
 * Shows another user's profile header above a paged pull-to-refresh list of their posts.
 * getCenterView runs init to set up the list, header and empty adapter. It then runs initData,
 * which builds dataUrl from the intent's toUserId and the current user id, and loads the first
 * page without a page parameter. Refresh and load-more append "&page=" to dataUrl, for example
 * "&page=2". All loads share topicCallBack, which fills the header from the "user" object and
 * inserts topics at the top on page 1 or at the end on later pages. Every outcome ends both the
 * refresh and load states of the list.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.Topic;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.TopicParselImpl;
import com.app.choumei.hairstyle.inject.NetUtils;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.zone.adapter.MyTopicListAdapter;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.dorlavo.refresh_list.RefreshListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 其他用户的帖子列表界面
 * 
 */
public class OtherUserActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key holding the viewed user's id.
	 */
	public static final String ACTIVITY_DATA_TO_USER_ID = "toUserId";
	

	private MyImageView miv_user_header;
	private TextView tv_user_name;
	private TextView tv_user_level;
	private RefreshListView list_zone_topic;
	private MyTopicListAdapter adapter;
	private TextView top_back_tv;
	// 本次查询的页码
	private int dataPage = 1;
	// 连接初始值
	private StringBuffer urlHead;
	// 本次加载的最终url
	private String dataUrl = "";
	private String toUserId = "";

	// 刷新监听
	private RefreshListView.OnRefreshListener refreshList = new RefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			dataPage = 1;
			// Refresh requests page 1 explicitly, while the first load in getCenterView sends
			// dataUrl without a page parameter.
			NetUtils.setDataLoad(OtherUserActivity.this, dataUrl + "&page=" + dataPage, topicCallBack, topicLoadListener,
					true);
		}
	};

	// 加载更多监听
	private RefreshListView.OnLoadListener loadList = new RefreshListView.OnLoadListener() {
		@Override
		public void onLoad() {
			dataPage++;
			NetUtils.setDataLoad(OtherUserActivity.this, dataUrl + "&page=" + dataPage, topicCallBack, topicLoadListener,
					true);
		}
	};

	// 网络请求完成监听
	private NetUtils.DealJsonCallBack topicCallBack = new NetUtils.DealJsonCallBack() {

		@Override
		public void onCallBack(String jsonString) {
			if (!TextUtils.isEmpty(jsonString)) {
				try {
					JSONObject jobj = new JSONObject(jsonString);
					// Success is the numeric result 1. On any other value the numeric "msg" is
					// passed to NetUtils.dealHostErrorCode to get the toast text.
					if (1 == jobj.optInt("result")) {
						// 设置用户信息
						setUserInfo(jobj.optJSONObject("user"));

						TopicParselImpl impl = new TopicParselImpl();
						List<Topic> list = (List<Topic>) impl.getList(jsonString);
						// An empty or missing list leaves the adapter unchanged but still ends the
						// refresh and load states below.
						if (list != null && list.size() > 0) {
							if (dataPage == 1) {
								adapter.addItemTop(list);
								adapter.notifyDataSetChanged();
							} else {
								adapter.addItemLast(list);
								adapter.notifyDataSetChanged();
							}
						}
						list_zone_topic.onRefreshComplete(dataPage);
						list_zone_topic.onLoadComplete(dataPage);
					} else {
						list_zone_topic.onRefreshComplete(dataPage);
						list_zone_topic.onLoadComplete(dataPage);
						Toast.makeText(OtherUserActivity.this, NetUtils.dealHostErrorCode(jobj.optInt("msg")), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					list_zone_topic.onRefreshComplete(dataPage);
					list_zone_topic.onLoadComplete(dataPage);
					Toast.makeText(OtherUserActivity.this, "请稍候再试", Toast.LENGTH_SHORT).show();
				}
			} else {
				list_zone_topic.onRefreshComplete(dataPage);
				list_zone_topic.onLoadComplete(dataPage);
				Toast.makeText(OtherUserActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 网络连接监听
	private NetUtils.DataLoadListener topicLoadListener = new NetUtils.DataLoadListener() {

		@Override
		public void noConnect() {
			// Without a connection, the spinners are stopped so the list does not remain in a
			// loading state.
			list_zone_topic.onRefreshComplete(dataPage);
			list_zone_topic.onLoadComplete(dataPage);
		}
	};

	// 列表项被点击的监听
	private AdapterView.OnItemClickListener topicItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Two rows come before the data, one of them the profile header, so position 5 opens
			// adapter item 3 and positions 0 and 1 do nothing.
			if (position >= 2) {
				Topic item = (Topic) adapter.getItem(position - 2);
				Intent intent = new Intent(OtherUserActivity.this, PostInfoActivity.class);
				intent.putExtra("postId", item.getPost_id());
				OtherUserActivity.this.startActivity(intent);
			}
		}
	};

	private void init(View view) {
		list_zone_topic = (RefreshListView) view.findViewById(R.id.list_zone_topic);

		list_zone_topic.setOnItemClickListener(topicItemClick);
		list_zone_topic.setPageCount(20);
		list_zone_topic.setonRefreshListener(refreshList);
		list_zone_topic.setonLoadListener(loadList);
		// The header is added before setAdapter is called.
		setListHeader();
		adapter = new MyTopicListAdapter(OtherUserActivity.this);
		list_zone_topic.setAdapter(adapter);
	}

	// 设置列表头
	private void setListHeader() {
		View headerView = getLayoutInflater().inflate(R.layout.view_other_user_header, null);
		miv_user_header = (MyImageView) headerView.findViewById(R.id.miv_user_header);
		tv_user_name = (TextView) headerView.findViewById(R.id.tv_user_name);
		tv_user_level = (TextView) headerView.findViewById(R.id.tv_user_level);
		top_back_tv = (TextView) headerView.findViewById(R.id.top_back_tv);
		top_back_tv.setOnClickListener(OtherUserActivity.this);
		list_zone_topic.addHeaderView(headerView);
		list_zone_topic.setDividerHeight(0);
	}

	private void initData() {
		urlHead = new StringBuffer(UrlConst.getPortUrl());
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			// If there is no extra or toUserId is empty, dataUrl stays "" and toUserId stays "".
			if (!TextUtils.isEmpty(extras.getString(ACTIVITY_DATA_TO_USER_ID))) {
				toUserId = extras.getString(ACTIVITY_DATA_TO_USER_ID);
				dataUrl = urlHead + "Mcmuser/indexpage?user_id="
						+ LocalBusiness.getInstance().getUserId(OtherUserActivity.this) + "&to_user_id=" + toUserId;
			}
		}
	}

	/**
	 * 设置用户信息
	 * 
	 * @param jobj
	 */
	private void setUserInfo(JSONObject jobj) {
		if (jobj != null) {
			String url = jobj.optString("img");
			String dir = UrlConst.HeadPortraitDir + "/topic/";
			ImageBmpCache mBmpCache = new ImageBmpCache();
			// The avatar is requested at 200 by 200 under the topic head-portrait directory, with
			// the default head drawable until it loads. The image format is derived from the URL.
			mBmpCache.getBmpFromCache(miv_user_header, url, 200, 200, 0, 0, dir, OtherUserActivity.this.getResources().getDrawable(
					R.drawable.headportrait_def), true, AndroidUtils.getImgFormatByUrl(url), false, true);

			tv_user_name.setText(jobj.optString("nickname"));
			tv_user_level.setText(jobj.optString("grade"));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back text inside the list header is registered here, and it closes the screen.
		switch (v.getId()) {
		case R.id.top_back_tv:
			finish();
			break;
		}
	}

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.view_zone_all, null);
		init(centerView);
		initData();
		NetUtils.setDataLoad(OtherUserActivity.this, dataUrl, topicCallBack, topicLoadListener, true);
		return centerView;
	}
}

/*
 * Shows one ranking list in a fragment: popularity when the section tag is 1 and points otherwise,
 * optionally narrowed to one label. onCreateView reads the label and tag from the arguments.
 * initView then builds the views, the cache path and the request URL, and starts a background task
 * that is given the result parser, the cache path and the handler. When the handler receives
 * message 16, it hands the list to the adapter. Tapping a row opens the poster's page for points
 * lists or the post for popularity lists, and onDestroyView cancels any unfinished task.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.RankEntity;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.RankParseImpl;
import com.app.choumei.hairstyle.inject.BaseAsynckTaskSecond;
import com.app.choumei.hairstyle.inject.NetUtil;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.discover.zone.adapter.RankingAdapter;

import java.util.ArrayList;

public class RankingBaseFragment extends Fragment {

	ListView rankingListView;
	TextView rangkingNameTv, rankingNumberTv;
	RankingAdapter mAdapter;
	BaseAsynckTaskSecond<RankEntity> task;

	/**
	 * These defaults are overwritten in onCreateView from the arguments; a label of "-1" means the
	 * request carries no label filter.
	 */
	private String labelId = "-1";
	private int sectionTag = 1;
	RankParseImpl impl = new RankParseImpl();
	private String jsonCachePath = "";

	public RankingBaseFragment() {
	}

	/**
	 * The label and list travel as arguments, which the system hands back to the fragment it
	 * re-creates through the constructor above.
	 */
	public RankingBaseFragment(String labelId, int sectionTag) {
		Bundle args = new Bundle();
		args.putString("labelId", labelId);
		args.putInt("sectionTag", sectionTag);
		setArguments(args);
	}

	/**
	 * Bound to the looper of the thread that creates the fragment. Only message code 16 is acted
	 * on: its obj must be an ArrayList of RankEntity, which replaces the adapter's rows. Every
	 * other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16:
				ArrayList<RankEntity> tempList = (ArrayList<RankEntity>) msg.obj;
				mAdapter.setDataList(tempList);
				break;
			}
		}
	};

	/**
	 * Cancels, with interruption, only a task that is still pending or running, and then drops the
	 * reference; a finished task is left as it is.
	 */
	private void canclTask() {
		// 如果任务没完成，则取消之
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true); // 取消任务
			task = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires arguments: a fragment built with the no-argument constructor and never given
		// any makes getArguments() return null here.
		labelId = getArguments().getString("labelId");
		sectionTag = getArguments().getInt("sectionTag");
		View rootView = inflater.inflate(R.layout.rangking_fragment_layout, null);
		initView(rootView);
		addListener();
		return rootView;
	}

	public void initView(View rootView) {
		// One cache file per label and list, e.g. labelId "-1" gives "json/-1_rank.cache" for
		// popularity and "json/-1_2_rank.cache" for points (both lists have the label "-1").
		jsonCachePath = UrlConst.HeadPortraitDir + "json/" + labelId + (sectionTag == 2 ? "_2" : "") + "_rank.cache";

		rangkingNameTv = (TextView) rootView.findViewById(R.id.rangkingNameTv);
		rankingNumberTv = (TextView) rootView.findViewById(R.id.rankingNumberTv);

		if (sectionTag == 1) {
			rangkingNameTv.setText("人气排名");
		} else {
			rangkingNameTv.setText("积分排名");
			rankingNumberTv.setText("积分");
		}

		rankingListView = (ListView) rootView.findViewById(R.id.rankingListView);
		mAdapter = new RankingAdapter(getActivity(), sectionTag);
		rankingListView.setAdapter(mAdapter);

		// Without a network no task is created, so the list stays empty and task stays null, which
		// canclTask tolerates.
		if (NetUtil.checkNetAvailable(getActivity())) {
			task = new BaseAsynckTaskSecond<RankEntity>(getActivity(), impl, mHandler, jsonCachePath, 17, true);
			StringBuilder sb = new StringBuilder(UrlConst.getPortUrl());
			// The type parameter is sectionTag - 1, so popularity (1) sends type=0 and points (2)
			// sends type=1. post_tag_id is appended only for a real label, so "-1" requests the
			// unfiltered list.
			if (!"-1".equals(labelId)) {
				sb.append("Mcmnewtopic/ranklist?user_id=").append(LocalBusiness.getInstance().getUserId(getActivity())).append("&type=")
						.append(sectionTag - 1).append("&post_tag_id=").append(labelId);
			} else {
				sb.append("Mcmnewtopic/ranklist?user_id=").append(LocalBusiness.getInstance().getUserId(getActivity())).append("&type=")
						.append(sectionTag - 1);
			}
			task.execute(sb.toString());
		} else {
			Toast.makeText(getActivity(), R.string.msg_network_out, 1000).show();
		}
	}

	public void addListener() {
		rankingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Points rows open the ranked user's page by user id, and any other tag opens the
				// post by post id; each branch logs its own analytics event before starting the
				// activity.
				if(sectionTag == 2){
					UmengCountUtils.onEvent(getActivity(), "U4-0-0_FX_3-1-3-2-1");
					Intent toUserPageIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("toUserId", ((RankEntity) mAdapter.getItem(position)).getUser_id());
					toUserPageIntent.putExtras(bundle);
					toUserPageIntent.setClass(getActivity(), OtherUserActivity.class); // 调至他人主页面
					startActivity(toUserPageIntent);
				}else{
					UmengCountUtils.onEvent(getActivity(), "U4-0-0_FX_3-1-3-1-1-1");
					RankEntity item = (RankEntity) mAdapter.getItem(position);
					Intent intent = new Intent(getActivity(), PostInfoActivity.class);
					intent.putExtra("postId", item.getPost_id());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling here stops a download that is still in flight once the list view is torn
		// down.
		canclTask();
	}

}

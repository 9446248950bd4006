/*
 * Shows the signed-in user's praise messages in a pull-down list with page-by-page loading, using
 * the same adapter and parser as the notice list. onCreateView derives the cache file and the
 * page-1 and page-suffixed URLs from the user id, and initView binds msgList to the adapter before
 * the first request. Refresh and load-more post 17 and 18 to mHandler, which cancels any running
 * task and starts a new one that points back at mHandler. The handler treats 15 as a failure and
 * 16 as data. Here curPage moves forward before a load-more request is sent and steps back if that
 * load fails.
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
 * 我的消息(点赞)
 */
public class MyMessagePraiseFragment extends Fragment implements View.OnClickListener, PullDownListView.OnRefreshListioner {

    // 消息列表
    PullDownListView messagePdlv;
    private ListView mListView;
    PraiseCollectMsgAdapter myMessagesAdapter;
    /**
     * Changed in place by the handler and handed to setDataChange after each successful page.
     */
    private ArrayList<MessagePraiseEntity> msgList = new ArrayList<MessagePraiseEntity>();
    /**
     * Page of the latest load-more request. It is raised before the URL is built, lowered when
     * that load fails, and reset to 1 by a successful refresh.
     */
    private int curPage = 1;// 默认第一页

    BaseAsynckTaskSecond<MessagePraiseEntity> task;
    private String jsonCachePath;
    /**
     * refreshUrl is fixed at page 1; loadMoreUrl gets the page number appended.
     */
    private String refreshUrl = "", loadMoreUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_fragment_layout, null);
        // A separate cache file keeps praise results apart from notice results.
        jsonCachePath = UrlConst.HeadPortraitDir + "json/message_praise.cache";
        String urlHead = UrlConst.getPortUrl();
        refreshUrl = urlHead + "Mcmmessage/mypraise?page=1&user_id=" + LocalBusiness.getInstance().getUserId(getActivity());//点赞
        loadMoreUrl = urlHead + "Mcmmessage/mypraise?user_id=" + LocalBusiness.getInstance().getUserId(getActivity())+"&page=";
        initView(rootView);
        addListener();
        return rootView;
    }

    MsgPraiseParseImpl impl = new MsgPraiseParseImpl();

    private void initView(View rootView) {
        messagePdlv = (PullDownListView) rootView.findViewById(R.id.my_message_pdlv);
        mListView = messagePdlv.mListView;
        messagePdlv.setRefreshListioner(this);
        // false here and true in the notice list, for the same adapter class.
        myMessagesAdapter = new PraiseCollectMsgAdapter(msgList, getActivity(), false);
        mListView.setAdapter(myMessagesAdapter);
        loading_progressRl = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
        ImageView loadingIv = (ImageView) loading_progressRl.findViewById(R.id.loadingIv);
        loadingIv.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.loading_image));
        common_loading_bar_TextView = (TextView) rootView.findViewById(R.id.common_loading_bar_TextView);
        no_data_iv = (ImageView) rootView.findViewById(R.id.no_data_iv);
        // The first fetch starts once the views exist and is tagged 17, so its result replaces
        // msgList.
        loadMsgData();
    }

    private void loadMsgData() {
        loading_progressRl.setVisibility(View.GONE);
        task = new BaseAsynckTaskSecond<MessagePraiseEntity>(getActivity(), impl, mHandler, jsonCachePath,
                17, false);
        task.execute(refreshUrl);
    }

    RelativeLayout loading_progressRl;
    TextView common_loading_bar_TextView;// 加载中提示
    ImageView no_data_iv;

    private void addListener() {
    }

    /**
     * Runs on the looper of the fragment's constructing thread, so page, list and task updates
     * happen in order.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressLint("ShowToast")
        public void handleMessage(Message msg) {
            // All status views are hidden first; only the empty-state case shows one again.
            loading_progressRl.setVisibility(View.GONE);
            common_loading_bar_TextView.setVisibility(View.GONE);
            no_data_iv.setVisibility(View.GONE);
            switch (msg.what) {
                case 15:// 加载失败
                    try {
                        int ArgOne = msg.arg1;
                        if (ArgOne == 17) {// 下拉刷新
                            messagePdlv.onRefreshComplete();
                        } else {
                            // Undoes the increment made when the request was sent: asking for page
                            // 3 and failing returns curPage to 2, so the next load-more asks for
                            // page 3 again.
                            curPage--;// 请求失败,回退页码
                            messagePdlv.onLoadMoreComplete();
                        }
                        if (msg.obj != null) {
                            // The empty image is shown only when nothing has been loaded yet.
                            if (msgList.size() == 0) {
                                no_data_iv.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 16:// 加载完成
                    ArrayList<MessagePraiseEntity> tempList = (ArrayList<MessagePraiseEntity>) msg.obj;
                    if (msg.arg1 == 17) {// 下拉刷新
                        // After a refresh the next load-more asks for page 2.
                        curPage = 1;
                        msgList.clear();
                        msgList.addAll(tempList);
                        messagePdlv.onRefreshComplete();
                    } else {// 加载更多
                        // There is no increment here because the page number already moved when
                        // the request was built.
                        msgList.addAll(tempList);
                        messagePdlv.onLoadMoreComplete();
                    }
                    myMessagesAdapter.setDataChange(msgList);

                    break;
                case 17:// 下拉刷新
                    // Stops an unfinished request so only the refresh remains running.
                    canclTask();
                    common_loading_bar_TextView.setVisibility(View.VISIBLE);
                    task = new BaseAsynckTaskSecond<MessagePraiseEntity>(getActivity(), impl, mHandler, jsonCachePath,
                            17, false);
                    task.execute(refreshUrl);
                    break;
                case 18:// 加载更多
                	canclTask();
                    common_loading_bar_TextView.setVisibility(View.VISIBLE);
                    // e.g. curPage 1 becomes 2 and the URL ends in "&page=2".
                    curPage++;// 请求下一页
                    StringBuffer sb = new StringBuffer(loadMoreUrl);
                    sb.append(curPage);
                    task = new BaseAsynckTaskSecond<MessagePraiseEntity>(getActivity(), impl, mHandler, jsonCachePath,
                            18, false);
                    task.execute(sb.toString());
                    break;
            }
        }
    };

    /**
     * Cancels with interruption only while the task has not finished, then drops the reference.
     */
    private void canclTask() {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
			task = null;
		}
	}

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh() {// 下拉刷新
        // Routed through the handler so the refresh runs in handleMessage with the other state
        // changes.
        mHandler.sendEmptyMessage(17);
    }

    @Override
    public void onLoadMore() {// 加载更多
        // Routed the same way; the page number changes inside the handler, not here.
        mHandler.sendEmptyMessage(18);
    }
}

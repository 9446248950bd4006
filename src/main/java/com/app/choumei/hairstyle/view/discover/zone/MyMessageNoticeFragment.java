/*
 * Shows the signed-in user's notice messages in a pull-down list, loading page 1 when the view is
 * created and more pages on demand. onCreateView builds the cache path and the two request URLs
 * from the user id. initView then binds msgList to the adapter and starts the first fetch. The
 * pull and load-more callbacks only post codes 17 and 18 to mHandler, which cancels any running
 * task and starts a new BaseAsynckTaskSecond aimed back at mHandler. The handler treats 15 as a
 * failed load and 16 as a page of entities, which it merges into msgList before calling
 * setDataChange.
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
 * 我的消息(通知)
 */
public class MyMessageNoticeFragment extends Fragment implements
        View.OnClickListener, PullDownListView.OnRefreshListioner {

    // 消息列表
    PullDownListView messagePdlv;
    private ListView mListView;
    PraiseCollectMsgAdapter myMessagesAdapter;
    /**
     * Backing list given to the adapter at construction; it is changed in place, never replaced,
     * and then passed to setDataChange.
     */
    private ArrayList<MessagePraiseEntity> msgList = new ArrayList<MessagePraiseEntity>();
    /**
     * Last page merged into msgList. A load-more asks for curPage + 1, and the counter moves only
     * on success, so a failed load-more leaves it unchanged.
     */
    private int curPage = 1;// 默认第一页

    /**
     * The latest request, replaced on each refresh or load-more after canclTask.
     */
    BaseAsynckTaskSecond<MessagePraiseEntity> task;
    private String jsonCachePath;
    /**
     * refreshUrl always asks for page 1; loadMoreUrl ends with "&page=" so a page number can be
     * appended.
     */
    private String refreshUrl = "", loadMoreUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_fragment_layout,
                null);
        // Passed to every task this fragment starts; the praise list uses a different file name.
        jsonCachePath = UrlConst.HeadPortraitDir + "json/message_notice.cache";
        String urlHead = UrlConst.getPortUrl();
        refreshUrl = urlHead + "Mcmmessage/mynotice?page=1&user_id="
                + LocalBusiness.getInstance().getUserId(getActivity());
        loadMoreUrl = urlHead + "Mcmmessage/mynotice?user_id="
                + LocalBusiness.getInstance().getUserId(getActivity())
                + "&page=";
        initView(rootView);
        addListener();
        return rootView;
    }

    MsgPraiseParseImpl impl = new MsgPraiseParseImpl();

    private void initView(View rootView) {
        messagePdlv = (PullDownListView) rootView
                .findViewById(R.id.my_message_pdlv);
        mListView = messagePdlv.mListView;
        messagePdlv.setRefreshListioner(this);
        // The third argument is true here and false in MyMessagePraiseFragment, which uses the
        // same adapter.
        myMessagesAdapter = new PraiseCollectMsgAdapter(msgList, getActivity(),
                true);
        mListView.setAdapter(myMessagesAdapter);
        loading_progressRl = (RelativeLayout) rootView
                .findViewById(R.id.loading_layout);
        ImageView loadingIv = (ImageView) loading_progressRl
                .findViewById(R.id.loadingIv);
        // The spinner is animated once here; whether it shows depends on loading_progressRl, which
        // loadMsgData and every handled message set to GONE.
        loadingIv
                .startAnimation(AnimationUtils.loadAnimation(this.getActivity(),
                        R.anim.loading_image));
        common_loading_bar_TextView = (TextView) rootView
                .findViewById(R.id.common_loading_bar_TextView);
        no_data_iv = (ImageView) rootView.findViewById(R.id.no_data_iv);
        // The first load runs as soon as the views are bound, before addListener.
        loadMsgData();
    }

    private void loadMsgData() {
        loading_progressRl.setVisibility(View.GONE);
        // Code 17 tags this as a refresh; handleMessage checks arg1 against 17 to replace the list
        // rather than append to it.
        task = new BaseAsynckTaskSecond<MessagePraiseEntity>(getActivity(),
                impl, mHandler, jsonCachePath, 17,
                false);
        task.execute(refreshUrl);
    }

    RelativeLayout loading_progressRl;
    TextView common_loading_bar_TextView;// 加载中提示
    ImageView no_data_iv;

    private void addListener() {
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; list, page and task changes
     * all happen here, one message at a time.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressLint("ShowToast")
        public void handleMessage(Message msg) {
            // Every message first hides all three status views, and a case that needs one shows it
            // again.
            loading_progressRl.setVisibility(View.GONE);
            common_loading_bar_TextView.setVisibility(View.GONE);
            no_data_iv.setVisibility(View.GONE);
            switch (msg.what) {
                case 15:// 加载失败
                    try {
                        int ArgOne = msg.arg1;
                        // Any arg1 other than 17 is treated as a load-more, so that spinner is
                        // closed instead.
                        if (ArgOne == 17) {// 下拉刷新
                            messagePdlv.onRefreshComplete();
                        } else {
                            messagePdlv.onLoadMoreComplete();
                        }
                        // The empty-state image appears only when the failure carries an object
                        // and nothing is loaded yet, e.g. a first load that fails while msgList is
                        // still empty.
                        if (msg.obj != null) {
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
                        // A refresh resets paging: after it, curPage is 1 and the next load-more
                        // asks for page 2.
                        curPage = 1;
                        msgList.clear();
                        msgList.addAll(tempList);
                        messagePdlv.onRefreshComplete();
                    } else {// 加载更多
                        // Matches the curPage + 1 used when the request was built.
                        curPage++;
                        msgList.addAll(tempList);
                        messagePdlv.onLoadMoreComplete();
                    }
                    myMessagesAdapter.setDataChange(msgList);

                    break;
                case 17:// 下拉刷新
                    // Cancels an unfinished request before starting a new one, so a refresh and a
                    // load-more do not run side by side.
                    canclTask();
                    common_loading_bar_TextView.setVisibility(View.VISIBLE);
                    task = new BaseAsynckTaskSecond<MessagePraiseEntity>(
                            getActivity(), impl, mHandler, jsonCachePath,
                            17, false);
                    task.execute(refreshUrl);
                    break;
                case 18:// 加载更多
                	canclTask();
                    common_loading_bar_TextView.setVisibility(View.VISIBLE);
                    // The URL carries the next page, e.g. 1 becomes "&page=2"; curPage advances
                    // only when that page arrives.
                    StringBuffer sb = new StringBuffer(loadMoreUrl);
                    sb.append(curPage + 1);// 请求下一页
                    task = new BaseAsynckTaskSecond<MessagePraiseEntity>(
                            getActivity(), impl, mHandler, jsonCachePath,
                            18, false);
                    task.execute(sb.toString());
                    break;
            }
        }
    };

    /**
     * Only an unfinished task is cancelled with interruption and dropped; a finished one stays
     * referenced until the next request overwrites it.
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
        // Posts instead of fetching directly, so the work runs in handleMessage alongside the
        // other state changes.
        mHandler.sendEmptyMessage(17);
    }

    @Override
    public void onLoadMore() {// 加载更多
        mHandler.sendEmptyMessage(18);
    }
}

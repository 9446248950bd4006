/*
 * Shows the user's unpaid orders in a pull-to-refresh, load-more list fetched through
 * PortBusiness, with an empty-state image when there are none. The constructor inflates the
 * layout, wires the list listeners and requests the first page at once. Refresh resets page to 1
 * and load-more increments it; both go through requestNoPay, and results come back to onSucceed or
 * onErrorResult because the class acts as its own IBusinessHandle. The shared page field decides
 * whether setData builds a new adapter or updates the existing one, and onErrorResult steps it
 * back after a failed load.
 */
package com.app.choumei.hairstyle.view.my.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.inject.FRequestEntity;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.RequestQueue;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.my.order.adpter.MyOrderAdapter;
import com.dorlavo.refresh_list.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description:待支付订单列表<br />
 * </p>
 */
public class NoPay implements IBusinessHandle {

    /**
     * 列表控件
     */
    private RefreshListView list_zone_topic;

    /**
     * 空视图
     */
    private RelativeLayout layout_ticket_empty;

    /**
     * 请求队列
     */
    private RequestQueue mRequestQueue;

    /**
     * 订单适配器
     */
    private MyOrderAdapter adpter;

    /**
     * 当前屏数
     */
    private int page = 1;

    /**
     * 待支付订单数据
     */
    private JSONObject noPayData;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 界面
     */
    private View rootView;

    public NoPay(Context context, RequestQueue mRequestQueue) {
        this.context = context;
        this.mRequestQueue = mRequestQueue;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_zone_all, null);
        init();
        setListener();
        // True asks for the loading indicator on this first request; refresh and load-more pass
        // false.
        requestNoPay(true);
    }

    /**
     * 控件初始化
     */
    private void init() {
        list_zone_topic = (RefreshListView) rootView.findViewById(R.id.list_zone_topic);
        list_zone_topic.setPageCount(20);
        layout_ticket_empty = (RelativeLayout) rootView.findViewById(R.id.layout_ticket_empty);
        ImageView imgNotTopic = (ImageView) rootView.findViewById(R.id.iv_not_ticket);
        imgNotTopic.setBackgroundResource(R.drawable.dingdan_wudan);
        TextView tvNotTipic = (TextView) rootView.findViewById(R.id.tv_not_ticket);
        tvNotTipic.setText(context.getString(R.string.order_empty));
    }

    /**
     * 获取界面
     *
     * @return 界面
     */
    public View getView() {
        return rootView;
    }

    /**
     * 设置listener
     */
    protected void setListener() {
        list_zone_topic.setOnItemClickListener(salonItemClick);
        list_zone_topic.setonRefreshListener(refresh);
        list_zone_topic.setonLoadListener(load);
    }

    private void requestNoPay(boolean isShowTitle) {
        // The first page sends no list parameters; later pages pass the last response, noPayData,
        // together with its "data" key.
        RequestEntity entity = new RequestEntity(EBusinessType.getMyorder, this, page == 1 ? null
                : new FRequestEntity.ListRequestParams(noPayData, "data"));
        entity.setUrlCut("Person/");
        MyBean myRequestParam = entity.getRequestParam();
        // The user id is looked up through this handler's own context.
        myRequestParam.put("user_id", LocalBusiness.getInstance().getUserId(getContext()));
        // type carries the activity's NO_PAY constant, 0, so this request asks for the unpaid
        // list.
        myRequestParam.put("type", MyOrderActivity.NO_PAY);
        myRequestParam.put("page", page);
        myRequestParam.put("_@isShowLoading", isShowTitle);
        PortBusiness.getInstance().startBusiness(entity, null);
    }

    @Override
    public void onSucceed(EBusinessType type, boolean isCache, JSONObject data, Object session) {

        switch (type) {
            case getMyorder:
                // The response is stored first because setData reads it from noPayData rather than
                // from the argument.
                setFeedbackCostRecord(data);
                setData();
                break;
            default:
                break;
        }
    }

    /**
     * 保存订单数据
     *
     * @param data
     */
    private void setFeedbackCostRecord(JSONObject data) {
        noPayData = data;
    }

    /**
     * 数据填充
     */
    private void setData() {
        // With no response stored, the list and its refresh/load state are left untouched.
        if (noPayData != null) {
            JSONArray jArray = noPayData.optJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                // Page 1 gets a fresh adapter over the returned array; later pages only call
                // notifyDataSetChanged on the adapter made for page 1.
                if (page == 1) {
                    adpter = new MyOrderAdapter(context, MyOrderActivity.NO_PAY, jArray, mRequestQueue);
                    list_zone_topic.setAdapter(adpter);
                    list_zone_topic.onRefreshComplete(page);
                } else {
                    adpter.notifyDataSetChanged();
                    list_zone_topic.onLoadComplete(page);
                }
                list_zone_topic.setVisibility(View.VISIBLE);
                layout_ticket_empty.setVisibility(View.GONE);
            } else {
                // An empty later page keeps the list already shown; only an empty first page
                // switches to the empty view.
                if (page == 1) {
                    list_zone_topic.setVisibility(View.GONE);
                    layout_ticket_empty.setVisibility(View.VISIBLE);
                }
                // Both completion calls are made so whichever of refresh or load-more is running
                // is ended.
                list_zone_topic.onRefreshComplete(page);
                list_zone_topic.onLoadComplete(page);
            }
        }
    }

    @Override
    public void onErrorResult(EBusinessType type, String errorId, String errorInfo, Object session) {
        // Earlier orders stay visible after an error; with no response at all the empty view is
        // shown, and a stored response with an empty array leaves visibility as it was.
        if (noPayData != null) {
            JSONArray jArray = noPayData.optJSONArray("data");
            if (jArray != null && jArray.length() > 0) {
                list_zone_topic.setVisibility(View.VISIBLE);
                layout_ticket_empty.setVisibility(View.GONE);
            }
        } else {
            list_zone_topic.setVisibility(View.GONE);
            layout_ticket_empty.setVisibility(View.VISIBLE);
        }
        // For this one error text, page is stepped back, undoing the increment made in onLoad, so
        // the next load asks for the same page again. Any other error text is shown as a toast,
        // and a failed load-more also steps page back.
        if ("\u6ca1\u6709\u66f4\u591a\u6570\u636e".equals(errorInfo)) {
            page--;
        } else {
            // Example: load-more moved page to 2 and fails with another message, so page returns
            // to 1 and the next onLoad asks for 2 again; a failed first-page refresh keeps page at
            // 1.
            if (page > 1) {
                page--;
            }
            DialogUtils.showToast(context, errorInfo);
        }
        list_zone_topic.onRefreshComplete(page);
        list_zone_topic.onLoadComplete(page);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onCancel(EBusinessType type, Object session) {

    }

    /**
     * 点击订单跳转到待支付订单详情
     */
    private AdapterView.OnItemClickListener salonItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UmengCountUtils.onEvent(context, "U4-0-0_W_4-3-1-1");
            // List positions run one ahead of adapter items, so position 0 opens nothing and
            // position i+1 maps to item i.
            if (position >= 1) {
                JSONObject jObject = (JSONObject) adpter.getItem(position - 1);
                Intent intent = new Intent();
                intent.putExtra("orderid", jObject.optString("orderid"));
                intent.putExtra("ordersn", jObject.optString("ordersn"));
                // The detail page gets orderid and ordersn, and this page keeps its state for the
                // return.
                PageManage.toPageKeepOldPageState(PageDataKey.noPayDetails, intent);
            }
        }
    };

    private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Restarting from page 1 makes setData replace the adapter instead of updating it.
            page = 1;
            requestNoPay(false);
        }
    };

    private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {
        @Override
        public void onLoad() {
            // Incremented before the request; onErrorResult decrements it again if the request
            // fails.
            page++;
            requestNoPay(false);
        }
    };
}

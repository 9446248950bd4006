/*
 * Shows the list of unused vouchers: it inflates its own layout, requests the ticket flow with
 * status "notuse", fills a RefreshListView from the response and writes unused and refunded counts
 * into two tab labels passed in by the caller. The page field is the shared paging state: a pull
 * to refresh resets it to 1, a load-more raises it before requesting, and the success and error
 * callbacks roll it back when nothing came back. The latest response is kept in noConsumptionData
 * and handed back with every request after the first page. The constructor sends the first request
 * straight away.
 */
package com.app.choumei.hairstyle.view.my.ticket;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.control.FK;
import cn.com.dorlavo.anaf.inject.FRequestEntity;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.my.ticket.adpter.ChoumeiTicketAdapter;
import com.dorlavo.refresh_list.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：代金券-未使用
 */
public class ChoumeiTicketNoConsumption implements IBusinessHandle {

    /**
     * Used to inflate the layout, read strings, show toasts and as the context returned to the
     * request layer.
     */
    private Context context;

    private RelativeLayout layout_ticket_empty;
    /**
     * Both tab labels belong to the caller; setData overwrites their text with counts.
     */
    private TextView tv_no_consumption;
    private TextView tv_back_consumption;
    /**
     * Read only in onErrorResult, to decide whether to show the error toast.
     */
    private ViewPager vp_choumei_ticket;
    private ChoumeiTicketAdapter adpter;
    private View rootView;
    private RefreshListView list_zone_topic;

    /**
     * One-based number of the page last requested.
     */
    private int page = 1;
    /**
     * Most recent successful response; it is reused as the list request parameter for later pages.
     */
    private JSONObject noConsumptionData;

    public ChoumeiTicketNoConsumption(Context context, TextView tv_no_consumption, TextView tv_back_consumption, ViewPager vp_choumei_ticket) {

        this.context = context;
        this.tv_no_consumption = tv_no_consumption;
        this.tv_back_consumption = tv_back_consumption;
        this.vp_choumei_ticket = vp_choumei_ticket;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_zone_all, null);
        list_zone_topic = (RefreshListView) rootView.findViewById(R.id.list_zone_topic);
        layout_ticket_empty = (RelativeLayout) rootView.findViewById(R.id.layout_ticket_empty);
        list_zone_topic.setPageCount(20);

        setListener();
        // Only this first request shows the loading indicator; refreshes and load-more requests
        // pass false.
        requestTicketNoConsumption(true);
    }

    public View getView() {
        return rootView;
    }

    protected void setListener() {

        list_zone_topic.setOnItemClickListener(salonItemClick);
        list_zone_topic.setonRefreshListener(refresh);
        list_zone_topic.setonLoadListener(load);
    }

    /**
     * With page back at 1 the request carries no list parameters, and a successful response builds
     * a fresh adapter.
     */
    public void refreshData() {
        page = 1;
        requestTicketNoConsumption(false);
    }

    //--------------------controller---------------------------------------
    //代金券-未消费
    private void requestTicketNoConsumption(boolean isShowLoading) {
        // Page 1 sends no list parameters; later pages pass the previous response together with
        // its "data" key.
        RequestEntity ro =
                new RequestEntity(EBusinessType.ticketFlow, this, page == 1 ? null : new FRequestEntity.ListRequestParams(
                        noConsumptionData, "data"));
        ro.setUrlCut("Fundflow/");
        MyBean mb = ro.getRequestParam();
        mb.put("user_id", LocalBusiness.getInstance().getUserId(getContext()));
        mb.put("status", "notuse");
        mb.put("page", page);
        mb.put("_@cacheType", FK.request.control.CacheType.ShowCacheAndNet);
        mb.put("_@isShowLoading", isShowLoading);
        PortBusiness.getInstance().startBusiness(ro, null);
    }
    //--------------------inject business------------------------------------------

    @Override
    public void onSucceed(EBusinessType businessType, boolean resultFromCache,
                          JSONObject data2, Object business) {

        // resultFromCache is never read, so a cached result and a network result are handled the
        // same way.
        switch (businessType) {

            case ticketFlow:
                setFeedbackCostRecord(data2);
                setData();
                break;
            default:
                break;
        }
    }

    private void setFeedbackCostRecord(JSONObject data2) {
        // Each response replaces the previous one, including its count object.
        noConsumptionData = data2;
    }

    private void setData() {

        if (noConsumptionData != null) {
            JSONArray data = noConsumptionData.optJSONArray("data");
            // A missing or empty "data" array leaves the list as it is, undoes a load-more page
            // increment and ends the refresh or the load.
            if (data != null && data.length() > 0) {
                // Page 1 creates the adapter from this array; later pages only call
                // notifyDataSetChanged on the adapter made for page 1, and the new array is not
                // given to it here.
                if (page == 1) {
                    adpter = new ChoumeiTicketAdapter(getContext(), 0, data);
                    list_zone_topic.setAdapter(adpter);
                    list_zone_topic.onRefreshComplete(page);
                } else {
                    adpter.notifyDataSetChanged();
                    list_zone_topic.onLoadComplete(page);
                }
            } else if (page == 1) {
                list_zone_topic.onRefreshComplete(page);
            } else {
                page--;
                list_zone_topic.onLoadComplete(page);
            }
            // The counts are applied even when the data array was empty.
            JSONObject count = noConsumptionData.optJSONObject("count");
            if (count != null) {
                // optInt gives 0 for a missing key, so a count object without "nouse" shows the
                // empty layout; for nouse 3 and refund 1 the labels end in "(3)" and "(1)".
                int nouse = count.optInt("nouse");
                int refund = count.optInt("refund");
                tv_no_consumption.setText(context.getString(R.string.choumei_ticket_no_pay) + "(" + nouse + ")");
                tv_back_consumption.setText(context.getString(R.string.refund_ticket) + "(" + refund + ")");
                // Whether the empty layout shows depends on this count, not on the array length.
                if (nouse == 0) {
                    list_zone_topic.setVisibility(View.GONE);
                    layout_ticket_empty.setVisibility(View.VISIBLE);
                } else {
                    list_zone_topic.setVisibility(View.VISIBLE);
                    layout_ticket_empty.setVisibility(View.GONE);
                }
            }
        }


    }

    @Override
    public void onErrorResult(EBusinessType businessType, String errorCode,
                              String msg, Object business) {

        // The error message is only shown while the pager shows item 0.
        if ("没有更多数据".equals(msg)) {
            // For that exact message the page is lowered without a check, so a failed load of page
            // 3 goes back to 2.
            page--;
        } else {
            // For other errors page 1 stays at 1 and any later page is lowered by one.
            if (page > 1) {
                page--;
            }
            if (vp_choumei_ticket.getCurrentItem() == 0) {
                DialogUtils.showToast(context, msg);
            }
        }
        // Both completion calls run whatever action started the request, so the refresh and the
        // load indicators both stop.
        list_zone_topic.onRefreshComplete(page);
        list_zone_topic.onLoadComplete(page);
    }

    @Override
    public void onCancel(EBusinessType businessType, Object business) {

    }

    @Override
    public Context getContext() {
        return context;
    }

    //---------------------listener-----------------------------------------
    private AdapterView.OnItemClickListener salonItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position 0 is ignored and later positions map to adapter index position - 1; a tap
            // at position 3 opens the ticket at index 2.
            if (position >= 1) {
                UmengCountUtils.onEvent(context, "U4-0-0_W_4-1-1-1");
                JSONObject item = (JSONObject) adpter.getItem(position - 1);
                Intent intent = new Intent();
                intent.putExtra("order_ticket_id", item.optString("order_ticket_id"));
                // Only the ticket's order_ticket_id is passed to the detail page.
                PageManage.toPageKeepOldPageState(PageDataKey.noConsumptionDetals, intent);
            }
        }
    };
    private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {

        @Override
        public void onLoad() {

            // The page is advanced before the request and rolled back if it fails or returns no items.
            page++;
            requestTicketNoConsumption(false);
        }
    };
}

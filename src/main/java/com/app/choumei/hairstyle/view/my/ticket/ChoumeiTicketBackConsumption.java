/*
 * Shows a pull-to-refresh, paged list of refunded tickets and keeps the two tab labels' counts
 * current. The constructor inflates the layout, wires the list listeners and sends the first
 * request. Results come back through the IBusinessHandle callbacks onSucceed and onErrorResult.
 * The page field is shared state: refresh sets it to 1, load increments it, errors undo the
 * increment, and setData reads it to choose between building a new adapter and notifying the
 * existing one. The latest response is kept and handed to the request entity when asking for later
 * pages.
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
 * 已退款
 */
public class ChoumeiTicketBackConsumption implements IBusinessHandle {

    private Context context;
    private RelativeLayout layout_ticket_empty;

    private View rootView;
    private TextView tv_no_consumption;
    private TextView tv_back_consumption;
    private ViewPager vp_choumei_ticket;
    /**
     * Latest successful response; setData reads its "data" and "count" entries, and requests for
     * pages after the first pass it back with the key "data".
     */
    private JSONObject noConsumptionData;
    /**
     * 1-based page of the most recent request, changed by refreshData, the load listener and
     * onErrorResult.
     */
    private int page = 1;
    private RefreshListView list_zone_topic;
    private ChoumeiTicketAdapter adpter;

    /**
     * The two TextViews and the pager belong to the caller; init runs here, so the first request
     * goes out as soon as the object is built.
     */
    public ChoumeiTicketBackConsumption(Context context,TextView tv_no_consumption,TextView tv_back_consumption,ViewPager vp_choumei_ticket) {
        this.context=context;
        this.tv_no_consumption=tv_no_consumption;
        this.tv_back_consumption=tv_back_consumption;
        this.vp_choumei_ticket=vp_choumei_ticket;
        init();
    }


    @Override
    public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject response, Object session) {
        switch (businessType) {
            case ticketFlow:
                setFeedbackCostRecord(response);
                setData();
                break;
            default:
                break;
        }
    }
    private void setFeedbackCostRecord(JSONObject response) {
        noConsumptionData = response;
    }

    /**
     * On page 1 a new adapter is built from the response's data array; on later pages only
     * notifyDataSetChanged is called on the adapter made for page 1, so that adapter must already
     * exist.
     */
    private void setData() {
        if (noConsumptionData != null) {
            JSONArray data=noConsumptionData.optJSONArray("data");
            // An empty or missing "data" array clears the list on page 1 and leaves it as it was on
            // later pages, and the counts below are still updated.
            if (data!=null&&data.length()>0) {
                if(page==1){
                    adpter=new ChoumeiTicketAdapter(this.getContext(),1,data);
                    list_zone_topic.setAdapter(adpter);
                    list_zone_topic.onRefreshComplete(page);
                }else {
                    adpter.notifyDataSetChanged();
                    list_zone_topic.onLoadComplete(page);
                }
            } else if(page==1){
                adpter=new ChoumeiTicketAdapter(this.getContext(),1,new JSONArray());
                list_zone_topic.setAdapter(adpter);
                list_zone_topic.onRefreshComplete(page);
            } else {
                list_zone_topic.onLoadComplete(page);
            }
            JSONObject countobject=noConsumptionData.optJSONObject("count");
            if (countobject!=null){
                // optInt gives 0 for a missing key, so an absent count shows as "(0)".
                int unusedCount=countobject.optInt("nouse");
                int refund=countobject.optInt("refund");
                tv_no_consumption.setText(context.getString(R.string.choumei_ticket_no_pay)+"("+unusedCount+")");
                tv_back_consumption.setText(context.getString(R.string.refund_ticket)+"("+refund+")");
                // Visibility follows the server's refund count, not the rows received: with refund
                // 0 the empty layout replaces the list even if data had rows.
                if(refund==0){
                    list_zone_topic.setVisibility(View.GONE);
                    layout_ticket_empty.setVisibility(View.VISIBLE);
                }else {
                    list_zone_topic.setVisibility(View.VISIBLE);
                    layout_ticket_empty.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onErrorResult(EBusinessType businessType, String errorCode, String errorInfo, Object session) {
        if("没有更多数据".equals(errorInfo)){
            // The end-of-list message undoes the page++ from onLoad, so the next load asks for
            // the same page again (page 3 fails, page goes back to 2). Any other error is
            // shown as a toast, only while the pager shows item 1, and a load's page++ is undone
            // as well.
            page--;
        }else{
            if(page>1){
                page--;
            }
            if(vp_choumei_ticket.getCurrentItem()==1){
                DialogUtils.showToast(context, errorInfo);
            }
        }
        // Both completion calls are made because the same handler serves refresh and load
        // failures, and the list may be in either state.
        list_zone_topic.onRefreshComplete(page);
        list_zone_topic.onLoadComplete(page);
    }

    @Override
    public void onCancel(EBusinessType businessType, Object session) {

    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Redraws rows without fetching again; it does nothing until a page 1 response has created the
     * adapter.
     */
    public void notifyDataSetChanged() {
        if (adpter!=null){
            adpter.notifyDataSetChanged();
        }
    }

    private void init() {
        // Inflated with no parent; the caller attaches the result it gets from getView.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_zone_all, null);
        list_zone_topic=(RefreshListView) rootView.findViewById(R.id.list_zone_topic);
        layout_ticket_empty=(RelativeLayout) rootView.findViewById(R.id.layout_ticket_empty);
        list_zone_topic.setPageCount(20);
        setListener();
        // true shows the loading indicator only for this first request; refresh and load pass
        // false.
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
    private AdapterView.OnItemClickListener salonItemClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0 is skipped and the rest are shifted by one, so tapping position 3 opens
            // adapter item 2 with its status and order_ticket_id.
            if(position>=1){
                UmengCountUtils.onEvent(context, "U4-0-0_W_4-1-2-1");//详情页
                JSONObject item=(JSONObject) adpter.getItem(position-1);
                Intent intent=new Intent();
                intent.putExtra("status", item.optInt("status"));
                intent.putExtra("order_ticket_id", item.optString("order_ticket_id"));
                PageManage.toPageKeepOldPageState(PageDataKey.backConsumptionDetals,intent);
            }
        }
    };

    private RefreshListView.OnRefreshListener refresh=new RefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    private RefreshListView.OnLoadListener load=new RefreshListView.OnLoadListener() {
        @Override
        public void onLoad() {
            // Incremented before the request so the request asks for the next page; onErrorResult
            // undoes this on failure.
            page++;
            requestTicketNoConsumption(false);
        }
    };
    public void refreshData(){
        // Resetting to 1 makes setData replace the adapter and makes the request omit the previous
        // response.
        page=1;
        requestTicketNoConsumption(false);
    }
    /**
     * Requests the refunded ticket list for the current page
     */
    private void requestTicketNoConsumption(boolean isShowLoading) {
        // Page 1 is sent with no list params; later pages pass the stored response and the "data"
        // key.
        RequestEntity request = new RequestEntity(EBusinessType.ticketFlow, this, page==1 ? null : new FRequestEntity.ListRequestParams(noConsumptionData, "data"));
        request.setUrlCut("Fundflow/");
        MyBean bean=request.getRequestParam();
        // The server receives the user id, the fixed status "refund" and the page; the "_@" keys
        // set the cache type ShowCacheAndNet and whether to show loading.
        bean.put("user_id", LocalBusiness.getInstance().getUserId(getContext()));
        bean.put("status", "refund");
        bean.put("page", page);
        bean.put("_@cacheType", FK.request.control.CacheType.ShowCacheAndNet);
        bean.put("_@isShowLoading",isShowLoading);
        PortBusiness.getInstance().startBusiness(request, null);
    }
}

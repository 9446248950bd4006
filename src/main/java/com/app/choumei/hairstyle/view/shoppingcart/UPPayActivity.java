/*
 * Fetches a payment transaction number for an order and hands it to the UnionPay plugin, then
 * routes the user by the plugin's result. getCenterView sets up the Handler, shows a loading
 * dialog, reads the order number from the intent and sends the request. The network callback, or
 * onSucceed for the mobileSdk business type, posts the returned tn to the Handler. handleMessage
 * either reports an empty tn in a dialog or starts the plugin. The plugin's answer arrives in
 * onActivityResult, which leads to the success page or back.
 */
package com.app.choumei.hairstyle.view.shoppingcart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.inject.NetUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;

public class UPPayActivity extends BaseActivity  implements android.os.Handler.Callback{


    
    /**
     * Passed unchanged to the plugin on every launch.
     */
    private final String mMode = "00";
    
    /**
     * Built in getCenterView with this activity as its callback; both the network callback and
     * setData post to it, so it must exist before request runs.
     */
    private Handler	mHandler = null;
    
    /**
     * Stays empty when the intent carries no extras; it is sent in the request URL and later to
     * the success page.
     */
    private String ordersn = "";
    
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NEED_UPGRADE = 2;

 
    
    /*
     * 这个函数调用后就跳转到银联支付页面，tn为获取到的交易流水号
     */
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode)
    {
        // Opens the plugin's PayActivity; its outcome returns through onActivityResult.
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
                tn, mode);

    }
    
    @Override
    public boolean handleMessage(Message msg) {
    	
    	Log.e("uppay"," "+msg.obj);
             // optString yields an empty string when "tn" is missing, so a response without it
             // also lands here and the page stays open behind the dialog.
             if (null == msg.obj || ((String) msg.obj).length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("错误提示");
                builder.setMessage("网络连接失败,请重试!");
                builder.setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }else{
		 			String tn = (String) msg.obj;
		            doStartUnionPayPlugin(this, tn, mMode);
		        }
        // Returning false lets the Handler fall through to its own handleMessage, which does
        // nothing for a plain Handler.
        return false;
    }

    @Override
    protected View getTopView() {
        return null;
    }

    @Override
    protected View getCenterView() {
        // Created before request so that a fast response has a Handler to post to.
        mHandler = new Handler(this);
      View centerView = new View(this);
      centerView.setBackgroundResource(R.color.transparent);
      DialogUtils.showLoading(this, getString(R.string.loading), false);//数据加载时显示进度条
      initData();
      request();
      return centerView;
    }
    
    private void initData(){
    	
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	ordersn = bundle.getString("ordersn");
       }
        
    }
    
    
    private void request(){
    	// With no "choumei.payserver" property and ordersn "A1", the URL is the default base
    	// followed by "bank/index/mobileSdk?ordersn=A1".
    	NetUtils.setDataLoad(this,System.getProperty("choumei.payserver", "https://trade.salon-app.example/") + "bank/index/mobileSdk?ordersn=" + ordersn,callBack,null,true );

    }
    
    
    private NetUtils.DealJsonCallBack callBack = new NetUtils.DealJsonCallBack() {

        @Override
        public void onCallBack(String json) {
            DialogUtils.closeLoading();//数据加载完成后取消显示进度条
            if(!TextUtils.isEmpty(json) && !NetUtils.NET_FAILED.equals(json)){
                try {
                    JSONObject backResult = new JSONObject(json);
                    // optInt gives 0 when "result" is absent, so only an explicit 1 continues; any
                    // other value leaves the page as it is.
                    int result = backResult.optInt("result");
                    if (1 == result) {
                        // The tn is read from the top level of the response, not from a nested
                        // object.
                        JSONObject data = backResult;
                        
                        Message msg = mHandler.obtainMessage();
                        msg.obj = data.optString("tn");
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Unparsable JSON is treated like a failed connection: toast, then leave the
                    // page.
                    DialogUtils.showToast(UPPayActivity.this, R.string.connection_error);
                    PageManage.goBack();
                    
                }
            }else{
                // An empty or failed response leaves the page after the toast, so no payment is attempted.
                DialogUtils.showToast(UPPayActivity.this, R.string.connection_error);
                PageManage.goBack();
            }
        }

    };

    
    /**
     * Same handoff as the network callback; a null response is skipped.
     */
    private void setData(JSONObject backResult){
        if (null != backResult) {
        	     Message msg = mHandler.obtainMessage();
             msg.obj = backResult.optString("tn");
             mHandler.sendMessage(msg);
         
    }
    }
    
    @Override
    public void onSucceed(EBusinessType type, boolean fromNetCache,
            JSONObject json, Object extra) {
        super.onSucceed(type, fromNetCache, json, extra);
        JSONObject backResult = json;
        switch (type) {
        // Only the mobileSdk result starts a payment; other business types are ignored here.
        case mobileSdk:
            setData(backResult) ;
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onErrorResult(EBusinessType type, String errorCode,
            String msg, Object extra) {
        super.onErrorResult(type, errorCode, msg, extra);
        // Shows the server's message but does not leave the page.
        DialogUtils.showToast(UPPayActivity.this, msg);
    }
    
    

    /*
     * 支付控件返回的付款结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
        {
            // Without result data there is nothing to inspect, so the page is closed.
            PageManage.goBack();
            return;
        }
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // The match ignores case; a value other than success, fail or cancel shows nothing and
        // keeps the page open.
        if (str.equalsIgnoreCase("success"))
        {
            DialogUtils.showToast(this,R.string.msg_pay_success);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("ordersn", ordersn);
            intent.putExtras(bundle);
            // The success page receives the same order number that was used for the request, then
            // popTobPage is called twice.
            PageManage.toPage(PageDataKey.orderSuccess,intent);
            PageManage.popTobPage();
            PageManage.popTobPage();
        }
        else if (str.equalsIgnoreCase("fail"))
        {
            DialogUtils.showToast(this,R.string.msg_pay_faild);
            PageManage.goBack();
        }
        else if (str.equalsIgnoreCase("cancel"))
        {
        	DialogUtils.showToast(this,R.string.msg_pay_cancel);
            PageManage.goBack();
        }

    }

    int startpay(Activity act, String tn, int serverIdentifier)
    {
        // Returns 0 whatever the arguments.
        return 0;
    }
    
    
    
}

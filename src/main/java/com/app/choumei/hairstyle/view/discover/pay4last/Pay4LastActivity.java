/*
 * Shows the signed-in user's latest order. The screen opens with the cached profile and a looping
 * loading animation, then requests the order_last business. The framework reports back through
 * onSucceed, which passes the JSON to setData, or through onErrorResult; both stop the animation
 * and swap in a static image. setData fills in the salon name and total, saves the returned user
 * name, image and phone into UserPreference, and calls initData again so the header shows the
 * server values. animLoading is shared across these methods and is stopped again in onDestroy.
 */
package com.app.choumei.hairstyle.view.discover.pay4last;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.RoundedImageView;

import org.json.JSONObject;

public class Pay4LastActivity extends BaseActivity {
    private LinearLayout layout_back;
    private AnimationDrawable animLoading;
    private ImageView iv_pay4last_loading;// 最后付款 加载
    
    private TextView tv_pay4last_order_hint;// 最后付款 提示
    private LinearLayout layout_order;//订单
    private LinearLayout layout_order_detail;// 点击订单详情

    private TextView tv_pay4last_salon;// 馆名
    private TextView tv_pay4last_total;// 总额

    private RoundedImageView iv_user_profile;// 用户头像
    private TextView tv_user_name;// 用户名
    private TextView tv_user_phone;// 用户电话

    @Override
    protected View getTopView() {
        // No separate title bar; the back button lives in the centre layout and is bound in init.
        return null;
    }

    @Override
    protected View getCenterView() {
        View view = getLayoutInflater().inflate(R.layout.activity_pay4last, null);
        // Order matters: init obtains animLoading, which request then starts, so init must run
        // first.
        init(view);// 初始化布局
        initData();// 加载用户头像名
        request();// 请求最后订单数据
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animLoading != null) {
            animLoading.stop();
            animLoading = null;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_back:
                PageManage.goBack();
                break;
            case R.id.layout_order_detail:// 点击订单详情
                PageManage.toPageKeepOldPageState(PageDataKey.pay4lastOrderOk);
                break;
            default:
                break;
        }
    }

    // 初始化布局
    private void init(View view) {
        layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        tv_pay4last_order_hint = (TextView) view.findViewById(R.id.tv_pay4last_order_hint);
        
        layout_order = (LinearLayout) view.findViewById(R.id.layout_order);
        layout_order_detail = (LinearLayout) view.findViewById(R.id.layout_order_detail);
        layout_order_detail.setOnClickListener(this);

        tv_pay4last_salon = (TextView) view.findViewById(R.id.tv_pay4last_salon);
        tv_pay4last_total = (TextView) view.findViewById(R.id.tv_pay4last_total);

        iv_pay4last_loading = (ImageView) view.findViewById(R.id.iv_pay4last_loading);

        iv_user_profile = (RoundedImageView) view.findViewById(R.id.iv_user_profile);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
        tv_user_phone = (TextView) view.findViewById(R.id.tv_user_phone);

        // 加载动画
        iv_pay4last_loading.setBackgroundResource(R.drawable.pay4last_loading);
        // The frame animation is taken from the ImageView background set just above, so it can
        // only be read after setBackgroundResource.
        animLoading = (AnimationDrawable) iv_pay4last_loading.getBackground();
    }

    // 加载用户头像名
    private void initData() {
        // The avatar is looked up from the URL stored in UserPreference, with headportrait_def
        // supplied as the default drawable.
        String pathDir = UrlConst.HeadPortraitDir + "/topic/";
        ImageBmpCache mBmpCache = new ImageBmpCache();
        String strImg = UserPreference.getImg(this);
        mBmpCache.getBmpFromCache(iv_user_profile, strImg, 200, 200, 0, 0,
                pathDir, getResources().getDrawable(R.drawable.headportrait_def), true,
                AndroidUtils.getImgFormatByUrl(strImg), false, true);
        tv_user_name.setText(UserPreference.getNickname(this));
        String strPhone = UserPreference.getMobilephone(this);
        // An empty or missing stored phone shows a placeholder string instead of the formatted
        // number.
        if (TextUtils.isEmpty(strPhone)) {
            tv_user_phone.setText(R.string.pay4last_user_phone_null);
        } else {
            tv_user_phone.setText(getString(R.string.pay4last_user_phone, strPhone));
        }
    }

    // 请求最后订单数据
    private void request() {
        animLoading.start();
        // The order block stays hidden until a successful response; on error it stays hidden and
        // only the hint text changes.
        layout_order.setVisibility(View.GONE);
        tv_pay4last_order_hint.setText(R.string.pay4last_request_order);
        RequestEntity req = new RequestEntity(EBusinessType.order_last, this);
        req.setUrlCut("Order/");
        MyBean mb = req.getRequestParam();
        // The only request field set here is the user id from LocalBusiness; the response comes
        // back asynchronously through onSucceed or onErrorResult.
        mb.put("user_id", LocalBusiness.getInstance().getUserId(this));
        mb.put("_@isShowLoading", false);
        PortBusiness.getInstance().startBusiness(req, null);
    }

    // 解析接收数据
    private void setData(JSONObject result) {
        // The order block and the tap hint are shown even when result or its data object is null;
        // in that case the salon and total fields keep their previous text.
        animLoading.stop();
        iv_pay4last_loading.setBackgroundResource(R.drawable.animation_waves_4);
        layout_order.setVisibility(View.VISIBLE);
        tv_pay4last_order_hint.setText(R.string.pay4last_click_to_order_ok);
        if (result != null) {
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                // optString returns an empty string for a missing key, so absent fields show blank
                // instead of throwing.
                tv_pay4last_salon.setText(data.optString("salonname"));
                tv_pay4last_total.setText(data.optString("priceall"));

                // Overwrites the stored profile with the server values, including empty strings
                // for missing keys; an empty mobile then shows the placeholder in initData.
                UserPreference.setNickname(Pay4LastActivity.this, data.optString("username"));
                UserPreference.setImg(Pay4LastActivity.this, data.optString("userimg"));
                UserPreference.setMobilephone(Pay4LastActivity.this, data.optString("mobile"));

                initData();// 加载用户头像名

                // The pay_last animation runs on the detail row only when a data object arrived.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.pay_last);
                layout_order_detail.startAnimation(animation);
            }
        }
    }

    @Override
    public void onSucceed(EBusinessType businessType, boolean isCachedData, JSONObject j,
            Object wichtigValueId) {
        super.onSucceed(businessType, isCachedData, j, wichtigValueId);
        // Every success is routed to setData without checking businessType; this screen issues
        // only the order_last request.
        setData(j);
    }

    @Override
    public void onErrorResult(EBusinessType businessType, String errCode, String errDesc,
            Object wichtigValueId) {
        super.onErrorResult(businessType, errCode, errDesc, wichtigValueId);
        // Stops the loop and shows the static frame, as setData does, but leaves the order block
        // hidden.
        animLoading.stop();
        iv_pay4last_loading.setBackgroundResource(R.drawable.animation_waves_4);
        tv_pay4last_order_hint.setText(R.string.pay4last_order_null);
    }
}

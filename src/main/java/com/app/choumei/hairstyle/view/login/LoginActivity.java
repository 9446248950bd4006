/*
 * Runs the login screen, with phone and password login plus QQ and Weibo third-party login. The
 * text watchers keep canLogin in step with both fields, and the login button sends a request
 * through PortBusiness only when canLogin is true. Third-party login runs doOauthVerify, then
 * getPlatformInfo, then loginToCMService. Both kinds of request come back through onSucceed or
 * onErrorResult, and setUserData stores the user and leaves the page. mController is created in
 * init, and onActivityResult forwards SSO results to the QQ handler registered there.
 */
package com.app.choumei.hairstyle.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.dorlavo.anaf.manage.DataManage;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.CommonDialog;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private ImageView iv_login_back;
    private Button btn_login_get_pw;

    private Button btn_login_register;
    private Button btn_login;
    private LinearLayout layout_login_other_parent;
    private EditText et_login_username;
    private EditText et_login_password;

    private LinearLayout layout_login_other_switch;
    private ImageView iv_login_other_switch;
    private LinearLayout layout_login_other;
    private LinearLayout layout_login_other_qq;
    private LinearLayout layout_login_other_weibo;
    /**
     * Social-login service created in init with the QQ SSO handler attached; qqLogin,
     * loginByOther, getUserInfoByOther and onActivityResult all use it, so they depend on init
     * having run first.
     */
    private UMSocialService mController;

    /**
     * Whether the third-party panel is expanded; it starts collapsed and only changeOtherLoginView
     * flips it.
     */
    private boolean isShowOtherLoginView = false;
    /**
     * Recomputed on every keystroke in either field and true only when both are non-empty; the
     * button itself stays clickable, and onClick checks this flag to skip the request.
     */
    private boolean canLogin = false;

    @Override
    protected View getTopView() {
        // Inflates the title bar; initTitle sends the back and forgot-password clicks to this
        // activity's onClick.
        View view = getLayoutInflater().inflate(R.layout.view_login_title, null);
        initTitle(view);
        return view;
    }

    @Override
    protected View getCenterView() {
        // Besides binding the body views, init builds mController, so the social-login paths need
        // this method to have been called.
        View view = getLayoutInflater().inflate(R.layout.activity_login, null);
        init(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch logs its analytics event before acting, so a login tap with an empty field
        // is still counted even though no request is sent.
        switch (v.getId()) {
            case R.id.btn_login_register:
                UmengCountUtils.onEvent(this,"U4-0-0_DL_1-2");
                PageManage.toPageKeepOldPageState(PageDataKey.register);
                break;
            case R.id.btn_login:
                UmengCountUtils.onEvent(this,"U4-0-0_DL_1-1");
                if (canLogin) {
                    // Field texts are read at tap time, not cached from the watchers.
                    normalLogin(et_login_username.getText().toString(), et_login_password.getText().toString());
                }
                break;
            case R.id.layout_login_other_switch:
                changeOtherLoginView();
                break;
            case R.id.layout_login_other_qq:
                UmengCountUtils.onEvent(this,"U4-0-0_DL_1-4-1");
                qqLogin();
                break;
            case R.id.layout_login_other_weibo:
                UmengCountUtils.onEvent(this,"U4-0-0_DL_1-4-2");
                // Weibo goes through the generic loginByOther, while QQ has its own method that
                // checks the returned uid.
                loginByOther(SHARE_MEDIA.SINA,"sina");
                break;
            case R.id.iv_login_back:
                UmengCountUtils.onEvent(this,"U4-0-0_DL_1-3");
                PageManage.goBack();
                break;
            case R.id.btn_login_get_pw:
                UmengCountUtils.onEvent(this,"U4-0-0_DL_1-5");
                PageManage.toPageKeepOldPageState(PageDataKey.forgetPassword);
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The QQ SSO flow returns through the activity result; the handler is found by request
        // code, and a null lookup means the result belongs to no registered handler and is
        // ignored.
        UMSsoHandler ssoHandler = mController.getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            // Hands the result to the SDK so it can finish the authorization begun by
            // doOauthVerify.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void initTitle(View view) {
        iv_login_back = (ImageView) view.findViewById(R.id.iv_login_back);
        iv_login_back.setOnClickListener(this);
        btn_login_get_pw = (Button) view.findViewById(R.id.btn_login_get_pw);
        btn_login_get_pw.setOnClickListener(this);
    }

    /**
     * Binds the body views and registers the QQ handler; the button starts with the disabled
     * background because both fields start empty, which matches canLogin being false.
     */
    private void init(View view) {
        et_login_username = (EditText) view.findViewById(R.id.et_login_username);
        et_login_username.addTextChangedListener(usernameWatcher);
        et_login_password = (EditText) view.findViewById(R.id.et_login_password);
        et_login_password.addTextChangedListener(passwordWatcher);
        btn_login_register = (Button) view.findViewById(R.id.btn_login_register);
        btn_login_register.setOnClickListener(this);
        btn_login = (Button) view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        layout_login_other_parent = (LinearLayout) view.findViewById(R.id.layout_login_other_parent);
        layout_login_other_switch = (LinearLayout) view.findViewById(R.id.layout_login_other_switch);
        layout_login_other_switch.setOnClickListener(this);
        iv_login_other_switch = (ImageView) view.findViewById(R.id.iv_login_other_switch);
        layout_login_other = (LinearLayout) view.findViewById(R.id.layout_login_other);
        layout_login_other_qq = (LinearLayout) view.findViewById(R.id.layout_login_other_qq);
        layout_login_other_qq.setOnClickListener(this);
        layout_login_other_weibo = (LinearLayout) view.findViewById(R.id.layout_login_other_weibo);
        layout_login_other_weibo.setOnClickListener(this);
        mController = UMServiceFactory.getUMSocialService(
                "com.umeng.login", RequestType.SOCIAL);
        // 要使用"第三方登录"功能，需要添加相应平台的SSO handler到mController，然后调用mController的doOauthVerify()方法
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Registering with both the SDK and the controller config is what lets getSsoHandler in
        // onActivityResult find this handler again.
        qqSsoHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(qqSsoHandler);
        btn_login.setBackgroundResource(R.drawable.btn_no_checkable);
    }

    private TextWatcher usernameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The new username is paired with the password field's current text, so the check
            // always covers both fields whichever one changed.
            setLoginButtonClickable(s.toString(), et_login_password.getText().toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mirror of the username watcher: the new password is paired with the current username
            // text.
            setLoginButtonClickable(et_login_username.getText().toString(), s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void setLoginButtonClickable(String username, String password) {
        // TextUtils.isEmpty only tests for null or zero length, so a lone space counts as filled;
        // for example "abc" and "" give false and the grey background, while "abc" and " " give
        // true.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            canLogin = true;
            btn_login.setBackgroundResource(R.drawable.btn_login);
        } else {
            canLogin = false;
            btn_login.setBackgroundResource(R.drawable.btn_no_checkable);
        }
    }

    private void changeOtherLoginView() {
        // Showing makes the panel visible first so the slide-in has something to draw; hiding
        // waits for the slide-out to end before setting it to GONE.
        if (!isShowOtherLoginView) {
            UmengCountUtils.onEvent(this,"U4-0-0_DL_1-4");
            layout_login_other.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.umeng_socialize_slide_in_from_bottom);
            layout_login_other_parent.startAnimation(anim);
            iv_login_other_switch.setBackgroundResource(R.drawable.login_other_icon_down);
            // The flag flips at once rather than when the animation ends, so a second tap during
            // the animation runs the opposite branch straight away.
            isShowOtherLoginView = true;

        } else {
            UmengCountUtils.onEvent(this,"U4-0-0_DL_1-4-3");
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.umeng_socialize_slide_out_from_bottom);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding is deferred to here; setting GONE earlier would cut off the
                    // slide-out.
                    layout_login_other.setVisibility(View.GONE);
                }
            });
            layout_login_other_parent.startAnimation(anim);
            iv_login_other_switch.setBackgroundResource(R.drawable.login_other_icon_up);
            isShowOtherLoginView = false;
        }

    }

    /**
     * 正常登录
     */
    private void normalLogin(String username, String password) {
        // Builds a login-type request to "Userlogin/" and sends the username under the
        // "mobilephone" key with devicetype 1; the reply arrives asynchronously in onSucceed or
        // onErrorResult tagged EBusinessType.login.
        RequestEntity info = new RequestEntity(EBusinessType.login, this);
        info.setUrlCut("Userlogin/");
        MyBean param = info.getRequestParam();
        param.put("mobilephone", username);
        param.put("password", password);
        param.put("devicetype", 1);

        PortBusiness.getInstance().startBusiness(info, null);
    }

    /**
     * 其他方式登录时获取用户个人信息
     */
    private void getUserInfoByOther(SHARE_MEDIA shareMedia, final String type) {
        // Fetches the platform profile after authorization; on status 200 it passes uid,
        // profile_image_url and screen_name, together with the caller's type string, to
        // loginToCMService, and any other status only shows a toast.
        mController.getPlatformInfo(this, shareMedia, new SocializeListeners.UMDataListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int arg0, Map<String, Object> map) {
                if (arg0 == 200) {
                    String uid = map.get("uid").toString();
                    String imgUrl = map.get("profile_image_url").toString();
                    String nickName = map.get("screen_name").toString();
                    loginToCMService(uid, type, imgUrl, nickName);
                } else {
                    Toast.makeText(LoginActivity.this, "失败...",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 通知服务器用户以第三方方式登录
     */
    private void loginToCMService(String uId, String type, String imgUrl, String nickname) {
        // Same endpoint as normalLogin but tagged loginByother, so onSucceed routes the reply to
        // the branch of setUserData that may open the info page; it sends the platform uid, type,
        // avatar URL and nickname.
        MobclickAgent.onEvent(this, "第三方登录", "第三方登录调用");
        RequestEntity info = new RequestEntity(EBusinessType.loginByother, this);
        info.setUrlCut("Userlogin/");
        MyBean param = info.getRequestParam();
        param.put("uid", uId);
        param.put("type", type);
        param.put("img", imgUrl);
        param.put("nickname", nickname);
        param.put("devicetype", 1);

        PortBusiness.getInstance().startBusiness(info, null);
    }

    private void qqLogin() {
        // Error and cancel callbacks do nothing, so the user simply stays on this page.
        mController.doOauthVerify(this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA arg0) {
            }

            @Override
            public void onError(SocializeException arg0, SHARE_MEDIA arg1) {

            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA arg1) {
                // Profile loading starts only when the bundle carries a non-empty uid; a null
                // bundle or an empty uid shows a toast instead.
                if (value != null
                        && !TextUtils.isEmpty(value.getString("uid"))) {
                    getUserInfoByOther(SHARE_MEDIA.QQ, "qq");
                } else {
                    Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA arg0) {

            }
        });
    }

    private void loginByOther(SHARE_MEDIA shareMedia, final String type) {
        mController.doOauthVerify(LoginActivity.this, shareMedia,
                new SocializeListeners.UMAuthListener() {

                    @Override
                    public void onStart(SHARE_MEDIA arg0) {
                    }

                    @Override
                    public void onError(SocializeException arg0,
                                        SHARE_MEDIA arg1) {

                    }

                    @Override
                    public void onComplete(Bundle arg0, SHARE_MEDIA arg1) {
                        // Unlike qqLogin, there is no check of the returned bundle here, and the
                        // platform used is the one reported by the callback.
                        getUserInfoByOther(arg1, type);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA arg0) {

                    }
                });
    }

    /**
     * 登录成功后保存用户信息，第三方登录需要时跳到填写基本信息界面
     */
    private void setUserData(JSONObject object, EBusinessType businessType) {
        // 成功后保存用户信息到sp
        if (object != null) {
            // Acts only when both the response and its "user" object are present; optString turns
            // a missing field into an empty string and optInt turns it into 0, so a partial user
            // record is still saved.
            JSONObject jsObj = object.optJSONObject("user");
            if (jsObj != null) {
                UserPreference.saveUser(LoginActivity.this, jsObj.optString("user_id"),
                        jsObj.optString("uatoken"), jsObj.optString("nickname"),
                        jsObj.optString("img"), jsObj.optString("grade"), jsObj.optString("mobilephone"),
                        jsObj.optString("username"), jsObj.optInt("sex"), jsObj.optInt("hair_type"),
                        jsObj.optString("area"), jsObj.optString("birthday"), jsObj.optInt("money"), jsObj.optInt("growth"));
                // The push alias is read back from LocalBusiness after saving, so it follows the
                // user id just written.
                MiPushClient.setAlias(LoginActivity.this, LocalBusiness.getInstance().getUserId(LoginActivity.this), null);
                if (businessType == EBusinessType.loginByother) {
                    // A third-party login with need equal to 1 opens the info page; any other
                    // value, including a missing one that optInt reads as 0, just goes back.
                    int need = object.optInt("need");
                    if (need == 1) {
                        //跳到填写基本信息界面
                        MyBean bean = DataManage.LookupPageData(PageDataKey.inputInfo);
                        // The info page is given blank phone, auth code and password values with
                        // login_type 3, because a third-party user has none of these yet.
                        bean.put("mobilephone", "");
                        bean.put("authcode", "");
                        bean.put("password", "");
                        bean.put("login_type", 3);
                        PageManage.toPageKeepOldPageState(PageDataKey.inputInfo);
                    } else {
                        PageManage.goBack();
                    }
                } else {
                    PageManage.goBack();
                }
                // Runs after either navigation whenever a user object was saved.
                LocalBusiness.getInstance().requestMsg(LoginActivity.this, null);
            }
        }
    }

    @Override
    public void onSucceed(EBusinessType businessType, boolean isLastData,
                          JSONObject object, Object oTag) {
        super.onSucceed(businessType, isLastData, object, oTag);
        // Both login kinds share setUserData, which uses the type to choose where to navigate;
        // other business types are left to the base class.
        switch (businessType) {
            case login:
            case loginByother:
                setUserData(object, businessType);
                break;
        }
    }

    @Override
    public void onErrorResult(EBusinessType businessType, String dialogType,
                              String msg, Object oTag) {
        super.onErrorResult(businessType, dialogType, msg, oTag);
        // Only the login type gets extra handling here; errors from loginByother reach the base
        // class alone.
        switch (businessType) {
            case login:
                // A message containing "注册" (register) opens a dialog whose OK button closes it
                // and opens the register page; any other message is shown as a toast.
                if (msg.contains("注册")){
                    CommonDialog.getInstance(this).showDialog(this, "", msg, getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel only closes the dialog and leaves the user on the login page.
                            CommonDialog.getInstance(LoginActivity.this).closeDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonDialog.getInstance(LoginActivity.this).closeDialog();
                            PageManage.toPageKeepOldPageState(PageDataKey.register);
                        }
                    });
                }else {
                    DialogUtils.showToast(this, msg);
                }
                break;
        }
    }
}

/*
 * Collects a nickname, a gender and an optional register code, then submits them to finish sign-up
 * or to fill in a profile. Page data read in getData picks the request and supplies the phone
 * credentials, and the submit button only becomes clickable once setCommitStuate sees a nickname,
 * a gender label and a ticked agreement. onClick sends one of two requests built on the same
 * RequestEntity pattern. The results come back through onSucceed or onErrorResult. On success
 * setUserData stores the returned user, sets the push alias, pops back through the page stack and
 * closes the activity.
 */
package com.app.choumei.hairstyle.view.login;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.GenderDialogUtils;
import com.app.choumei.hairstyle.util.MyUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.MyDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;

public class InputInfoActivity extends BaseActivity {

    /**
     * Toast text shown only after a successful setregcommon response.
     */
    private final String REGISTER_SUCC = "注册成功";

    private Button btn_set_password;
    private EditText et_register_code;
    private EditText et_info_nickname;
    private ImageView iv_set_password_check;

    private TextView tv_set_password_service;

    private LinearLayout layout_back;

    private TextView tv_title;
    private RelativeLayout layout_info_gender;// 性别
    private TextView tv_info_gender;

    /**
     * Written by setCanSave on each text change; the submit button's state comes from
     * setCommitStuate instead.
     */
    private boolean canSave = false;


    /**
     * 0 means no choice yet; the gender dialog sets 1 for female and 2 for male, and the value is
     * sent as "sex".
     */
    private int gender = 0;

    /**
     * Starts true, so the agreement counts as accepted until the user taps the check icon;
     * setCheck flips it.
     */
    private boolean isPasswordCheck = true;


    @Override
    protected View getTopView() {
        final View titleView = getLayoutInflater().inflate(
                R.layout.view_title, null);
        initTitle(titleView);
        return titleView;
    }

    @Override
    protected View getCenterView() {
        final View centerView = getLayoutInflater().inflate(
                R.layout.activity_input_info, null);
        // getData runs before init so loginType and the credentials are loaded before any click
        // handler can use them.
        getData();
        init(centerView);
        return centerView;
    }

    private String password = "";
    private String mobilephone = "";
    private String authcode = "";
    /**
     * A value of 3 selects the setcommon path for a logged-in user; any other value selects the
     * setregcommon registration path.
     */
    private int loginType = 0;//获取登录类型

    /**
     * Read and trimmed when submit is tapped; sent as "codeno" only when non-empty.
     */
    private String registerCode;
    /**
     * Copies the values the previous page passed in selfData; the phone, auth code and password
     * are sent only by requestSetRegcommon.
     */
    private void getData() {
        mobilephone = selfData.getString("mobilephone");
        authcode = selfData.getString("authcode");
        password = selfData.getString("password");
        loginType = selfData.getInt("login_type");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_info_gender:
                changeGender();
                break;
            case R.id.btn_set_password:
                registerCode = et_register_code.getText().toString().trim();
                // Both paths log an analytics event and then send one request; the response comes
                // back through onSucceed or onErrorResult.
                if (loginType == 3) {
                    UmengCountUtils.onEvent(this, "U4-0-0_DL_1-4-4");
                    requestSetcommon();
                } else {
                    UmengCountUtils.onEvent(this, "U4-0-0_DL_1-2-2");
                    requestSetRegcommon();
                }
                break;
            case R.id.iv_set_password_check:
                setCheck();
                // The button state is recomputed right after the toggle, so unticking the
                // agreement disables submit at once.
                setCommitStuate();
                break;
            case R.id.layout_back:
                PageManage.goBack();
                break;
            default:
                break;
        }
    }


    /**
     * Registers a new account from the stored phone, auth code and password plus the nickname and
     * gender entered here.
     */
    private void requestSetRegcommon() {
        final RequestEntity request = new RequestEntity(
                EBusinessType.setregcommon,this);
        request.setUrlCut("Userlogin/");
        MyBean bean = request.getRequestParam();
        bean.put("nickname", et_info_nickname.getText().toString());
        bean.put("sex", gender);
        bean.put("mobilephone", mobilephone);
        bean.put("authcode", authcode);
        bean.put("password", password);
        if (!TextUtils.isEmpty(registerCode)) {
            bean.put("codeno", registerCode);
        }
        PortBusiness.getInstance().startBusiness(request, null);
    }

    /**
     * Updates an existing account identified by the locally stored user id. Only the nickname,
     * gender and optional code are sent, not the phone credentials.
     */
    private void requestSetcommon() {
        final RequestEntity request = new RequestEntity(
                EBusinessType.setcommon,this);
        request.setUrlCut("Userlogin/");
        MyBean bean = request.getRequestParam();
        bean.put("user_id", LocalBusiness.getInstance().getUserId(this));
        bean.put("nickname", et_info_nickname.getText().toString());
        bean.put("sex", gender);
        if (!TextUtils.isEmpty(registerCode)) {
            bean.put("codeno", registerCode);
        }
        PortBusiness.getInstance().startBusiness(request, null);
    }

    private void setCheck() {
        if (isPasswordCheck) {
            isPasswordCheck = false;
            // Going from true to false shows the plain icon, and the reverse shows the pressed
            // icon, so the pressed icon means agreed.
            iv_set_password_check.setBackgroundResource(R.drawable.register_agree_icon);
        } else {
            isPasswordCheck = true;
            iv_set_password_check.setBackgroundResource(R.drawable.register_agree_icon_press);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭Dialog
        GenderDialogUtils.getInstance().closeDialog();
    }

    private void initTitle(View titleView) {
        layout_back = (LinearLayout) titleView.findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        tv_title = (TextView) titleView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.input_info);

    }

    private void init(View centerView) {
        et_info_nickname = (EditText)centerView.findViewById(R.id.et_info_nickname);
        et_info_nickname.addTextChangedListener(nicknameWatcher);

        layout_info_gender = (RelativeLayout) centerView
                .findViewById(R.id.layout_info_gender);
        layout_info_gender.setOnClickListener(this);
        tv_info_gender = (TextView) centerView.findViewById(R.id.tv_info_gender);
        // The nickname watcher is shared with the gender label, so picking a gender also re-runs
        // setCommitStuate and can enable submit.
        tv_info_gender.addTextChangedListener(nicknameWatcher);


        btn_set_password = (Button) centerView.findViewById(R.id.btn_set_password);
        btn_set_password.setOnClickListener(this);
        // Submit starts disabled because neither a nickname nor a gender has been entered yet.
        btn_set_password.setClickable(false);
        btn_set_password.setBackgroundResource(R.drawable.btn_no_checkable);

        iv_set_password_check = (ImageView) centerView.findViewById(R.id.iv_set_password_check);
        iv_set_password_check.setOnClickListener(this);
        tv_set_password_service = (TextView) centerView
                .findViewById(R.id.tv_set_password_service);
        // Runs again in onResume, which rebuilds the agreement text each time the page comes back.
        setService();

        et_register_code = (EditText) centerView.findViewById(R.id.et_register_code);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setService();
    }

    /**
     * Builds one string as the agreement text followed by the service text and colours the two
     * ranges differently. Only the service range is clickable. For example, a 6-char agree text
     * and a 4-char service text give range 0–6 in one colour and 6–10 in the other, with the click
     * span on 6–10.
     */
    private void setService() {
        String agree = getString(R.string.set_password_agree);
        String service = getString(R.string.set_password_service);

        SpannableString contentSpann = new SpannableString(new StringBuilder(
                agree).append(service).toString());
        contentSpann.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.zone_list_button)), 0, agree.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSpann.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.register_service)), agree.length(),
                contentSpann.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSpann.setSpan(new ServiceClickableSpan(), agree.length(),
                contentSpann.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_set_password_service.setText(contentSpann);
        // Without LinkMovementMethod the TextView would not pass touches to ClickableSpan, and the
        // service link would not respond.
        tv_set_password_service.setMovementMethod(LinkMovementMethod
                .getInstance());
    }

    class ServiceClickableSpan extends ClickableSpan {

        public ServiceClickableSpan() {
            super();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the link colour set in setService but removes the default underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (loginType == 3) {
                UmengCountUtils.onEvent(InputInfoActivity.this, "U4-0-0_DL_1-4-5");
            } else {
                UmengCountUtils.onEvent(InputInfoActivity.this, "U4-0-0_DL_1-2-1");
            }
            // Opens the service-terms page while keeping this page's state, so the entered
            // nickname survives the return.
            PageManage.toPageKeepOldPageState(PageDataKey.softDeal);
        }
    }

    /**
     * Enables submit only when all three hold: a non-empty nickname, a non-empty gender label and
     * the agreement ticked.
     */
    private void setCommitStuate() {
        if (!TextUtils
                .isEmpty(et_info_nickname.getText()
                        .toString())
                && !TextUtils.isEmpty(tv_info_gender.getText().toString())
                && isPasswordCheck) {
            btn_set_password.setBackgroundResource(R.drawable.btn_login);
            btn_set_password.setClickable(true);
        } else {
            btn_set_password.setBackgroundResource(R.drawable.btn_no_checkable);
            btn_set_password.setClickable(false);
        }
    }


    /****
     * 输入框输入改变监听事件
     */
    private TextWatcher nicknameWatcher = new TextWatcher() {

        // Start offset of the most recent change, saved in onTextChanged so afterTextChanged knows
        // which character to remove.
        private int index = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            setCanSave();
            index = start;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The listener is detached while the text is edited below; otherwise setText, clear
            // and delete would call this watcher again recursively.
            et_info_nickname.removeTextChangedListener(nicknameWatcher);
            String str = s.toString();
            final int length = MyUtils.calculateLength(str);
            // The length comes from MyUtils.calculateLength, not String.length. When it exceeds
            // 20, the text is cut to its first 10 chars and the cursor moves to the end.
            if (length > 20) {
                et_info_nickname.setText(str.subSequence(0, 10));
                et_info_nickname.setSelection(et_info_nickname.getText()
                        .toString().length());
            }
            // When the text fails MyUtils.getRex(), one character is removed based on where the
            // change began. For example, typing at position 2 of a two-char name gives index 2 and
            // length 3, so the else branch deletes [2,3), the new character. A change at index 0
            // clears everything.
            if (!str.matches(MyUtils.getRex())) {
                if (index == 0) {
                    s.clear();
                } else if (index == str.length()) {
                    s.delete(str.length() - 1, str.length());
                } else {
                    s.delete(index, index + 1);
                }
            }
            setCommitStuate();
            // The watcher is attached again only after all edits and the button update are done.
            et_info_nickname.addTextChangedListener(nicknameWatcher);
        }
    };

    /*****
     * 设置是否可保存
     */
    private void setCanSave() {
        //判断各个表单是否填完

        if (!TextUtils.isEmpty(et_info_nickname
                .getText().toString())
                && gender != 0) {
            canSave = true;
        } else {
            canSave = false;
        }

    }

    /**
     * Opens a two-button dialog. Each button sets gender, closes the dialog and writes the label,
     * and that label change triggers the shared watcher.
     */
    private void changeGender() {
        final MyDialog dialog = new MyDialog(this);
        dialog.setFirstButton(getString(R.string.female),
                new MyDialog.MyButtonListener() {

                    @Override
                    public void myButtonListener() {
                        gender = 1;
                        GenderDialogUtils.getInstance().closeDialog();
                        tv_info_gender.setText(R.string.female);
                    }
                });
        dialog.setSecondButton(getString(R.string.male),
                new MyDialog.MyButtonListener() {

                    @Override
                    public void myButtonListener() {
                        gender = 2;
                        GenderDialogUtils.getInstance().closeDialog();
                        tv_info_gender.setText(R.string.male);
                    }
                });
        dialog.showMyDialog();
    }

    private void setUserData(JSONObject args) {
        // Nothing happens if the response or its "user" object is missing, so the page stays open.
        if (args != null) {
            final JSONObject userData = args.optJSONObject("user");
            if (userData != null) {
                UserPreference.saveUser(
                        this,
                        userData.optString("user_id"),
                        userData.optString("uatoken"),
                        userData.optString("nickname"),
                        userData.optString("img"),
                        userData.optString("grade"),
                        userData.optString("mobilephone"),
                        userData.optString("username"),
                        userData.optInt("sex"),
                        userData.optInt("hair_type"),
                        userData.optString("area"),
                        userData.optString("birthday"),
                        userData.optInt("money"),userData.optInt("growth"));
                // 小米推送
                MiPushClient.setAlias(InputInfoActivity.this,
                        LocalBusiness.getInstance().getUserId(InputInfoActivity.this),
                        null);
                // Pops one page for the setcommon path. Registration pops three pages in total,
                // then this activity finishes.
                PageManage.popTobPage();

                if (loginType != 3) {
                    PageManage.popTobPage();
                    PageManage.popTobPage();
                }
                finish();

                // Runs after finish(), using the user just saved to request messages.
                LocalBusiness.getInstance().requestMsg(this,null);
            }
        }

    }

    @Override
    public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject args,
                          Object session) {
        super.onSucceed(businessType, isCache, args, session);
        switch (businessType) {
            case setcommon:
                setUserData(args);
                break;
            case setregcommon:
                // 保存数据
                DialogUtils.showToast(this,REGISTER_SUCC);
                setUserData(args);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResult(EBusinessType businessType, String errorCode,
                              String errorInfo, Object session) {
        super.onErrorResult(businessType, errorCode, errorInfo, session);
        switch (businessType) {
            case setcommon:
            case setregcommon:
                // Both request types report failure only by toasting the server's error text; the
                // page stays open so the user can retry.
                DialogUtils.showToast(this, errorInfo);
                break;
            default:
                break;
        }
    }
}

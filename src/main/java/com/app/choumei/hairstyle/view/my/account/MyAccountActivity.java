/*
 * Shows and edits the signed-in user's account page. On every resume, setData reads the stored
 * profile from UserPreference and fills in the avatar, nickname, sex, hair type, area, birthday,
 * masked phone number and the login and pay password rows. Taps arrive in onClick, which either
 * opens another page through PageManage or changes one field locally, records which field in
 * changeWhat and sends a modifyinfo request. onSucceed then writes that field back to
 * UserPreference and reloads the view, while onErrorResult only reloads it. A new avatar comes
 * back through onActivityResult, is uploaded as multipart form data on a worker thread, and the
 * outcome is posted to mHandler on the main thread.
 */
package com.app.choumei.hairstyle.view.my.account;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UploadUtil;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.LogoutDialog;
import com.app.choumei.hairstyle.widget.MyDialog;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity {
    /**
     * Request code for the camera capture, matched in onActivityResult. It must stay distinct from
     * REQUEST_CODE_PICK_IMAGE (1) and from the area picker's code 200.
     */
    public static final int GET_CAMERA_IMG = 30;
    /**
     * The sex labels serve as both display text and comparison keys. requestChangeSex and
     * setFeedbackData send or store 2 for SEX_MAN and 1 for anything else, and setData reads a
     * stored 1 as SEX_WOMAN and every other value as SEX_MAN.
     */
    private final String SEX_MAN = "男";
    private final String SEX_WOMAN = "女";
    /**
     * Display labels for stored hair codes 1, 2 and 3 in getHairStyle; they are also the texts of
     * the three buttons in changeHairStyle.
     */
    private final String HAIR_STYLE_LONG = "长发";
    private final String HAIR_STYLE_MID = "中发";
    private final String HAIR_STYLE_SHORT = "短发";

    public static final int REQUEST_CODE_PICK_IMAGE = 1;

    /**
     * Values for changeWhat. setFeedbackData uses them to decide which field to persist when a
     * modifyinfo reply succeeds.
     */
    private final int CHANGE_SEX = 1;// 性别
    private final int CHANGE_HAIR_STYLE = 2;// 发型
    private final int CHANGE_ADDRESS = 3;// 地区
    private final int CHANGE_BIRTHDAY = 4;// 生日
    /**
     * Starts at 0, which matches no case in setFeedbackData, so a success reply that arrives
     * before any edit persists nothing. Each picker sets it before its request is sent.
     */
    private int changeWhat = 0;// 表明修改的哪一项

    private RelativeLayout layout_header_icon, layout_nickname, layout_sex, layout_hair_style,
            layout_address, layout_birthday;

    private LinearLayout layout_ll_is_binding, layout_ll_no_binding, layout_back;
    // 没绑定，绑定
    private RelativeLayout layout_no_binding, layout_is_binding, layout_pay_password, layout_chenge_pay_password;
    private RelativeLayout layout_login_password, layout_set_login_password;
    private Button btn_exit;
    /**
     * A value of 0 means the password is not set. Any other value shows the corresponding "change"
     * row instead of the "set" row.
     */
    private int hasPwd, hasSetPayPwd;
    private TextView tv_title;

    private TextView tv_choumei_number, tv_binding_phone_number, tv_nickname, tv_sex,
            tv_hair_style, tv_address, tv_birthday, tv_pay_password;

    private MyImageView iv_userhead_icon;

    /**
     * Each lastX field keeps the value from before a pick, so a request is sent only when the new
     * choice differs from it.
     */
    private int hairStyleNum, lastHairStyleNum;
    private String mobilephone, address, lastAddress;// 绑定手机号，地址
    private String sex, lastSex;// 性别
    private String birthday, lastBirthday;// 生日
    private String hairStyle;// 发型
    private String nickname;// 昵称
    private String username;// 亳美呢称
    private String imgUrl;// 头像url

    /**
     * Supplies the title bar for the base class; initTile points the back row's clicks at this
     * activity's onClick.
     */
    @Override
    protected View getTopView() {
        View titleView = getLayoutInflater().inflate(R.layout.view_title, null);
        initTile(titleView);
        return titleView;
    }

    /**
     * 初始化标题
     */
    private void initTile(View titleView) {
        layout_back = (LinearLayout) titleView.findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        tv_title = (TextView) titleView.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.my_account_title));
    }

    /**
     * Inflates the body layout and binds all its views through init. init must run before setData,
     * because setData dereferences every one of these views.
     */
    @Override
    protected View getCenterView() {
        View centerView = getLayoutInflater().inflate(R.layout.activity_my_account, null);
        init(centerView);
        return centerView;
    }

    /**
     * Reloading here lets values changed on other pages (nickname, phone binding, passwords)
     * appear when the user returns to this page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    /**
     * 赋值设置
     */
    private void setData() {
        // Reads every field again from UserPreference, which overwrites any local value not yet
        // stored. It also runs after each modifyinfo success and failure.
        username = UserPreference.getUsername(this);
        imgUrl = UserPreference.getImg(this);
        nickname = UserPreference.getNickname(this);
        // A stored 1 shows woman; 0, 2 or any other value shows man.
        sex = UserPreference.getSex(this) == 1 ? SEX_WOMAN : SEX_MAN;
        hairStyleNum = UserPreference.getHairType(this);
        // A code outside 1 to 3 makes getHairStyle return null.
        hairStyle = getHairStyle(hairStyleNum);
        address = UserPreference.getArea(this);
        birthday = UserPreference.getBirthday(this);
        mobilephone = UserPreference.getMobilephone(this);
        // Switches between the bound and unbound phone blocks before the password rows are set.
        setBindingVisbility(mobilephone);

        // 是否设置登录密码
        hasPwd = UserPreference.getHasPwd(this);
        if (hasPwd == 0) {// 表示未设置登录密码
            layout_set_login_password.setVisibility(View.VISIBLE);
            layout_login_password.setVisibility(View.GONE);
        } else {// 设置
            layout_set_login_password.setVisibility(View.GONE);
            layout_login_password.setVisibility(View.VISIBLE);
        }
        // 是否设置支付密码
        hasSetPayPwd = UserPreference.getHasCostPwd(this);
        if (hasSetPayPwd == 0) {// 没有设置
            layout_chenge_pay_password.setVisibility(View.GONE);
            layout_pay_password.setVisibility(View.VISIBLE);
        } else {// 设置
            layout_chenge_pay_password.setVisibility(View.VISIBLE);
            layout_pay_password.setVisibility(View.GONE);
        }

        // Only an 11-character number is masked: the first three characters, then four asterisks,
        // then everything from index 7. For example, "13800001234" becomes "138****1234". A number
        // of any other length leaves the view's previous text in place.
        if (!TextUtils.isEmpty(mobilephone) && mobilephone.length() == 11) {
            tv_binding_phone_number.setText(mobilephone.substring(0, 3)
                    + "****"
                    + mobilephone.substring(7, mobilephone.length()));
        }

        tv_choumei_number.setText(username);
        // With no stored URL the default drawable is shown. Otherwise ImageBmpCache loads the
        // image at 200 by 200 from the "topic/" folder under HeadPortraitDir, showing the same
        // default drawable until it arrives.
        if (TextUtils.isEmpty(imgUrl)) {
            iv_userhead_icon.setImageResource(R.drawable.morentouxiang);
        } else {
            String pathDir = UrlConst.HeadPortraitDir + "topic/";
            ImageBmpCache mBmpCache = new ImageBmpCache();
            mBmpCache.getBmpFromCache(iv_userhead_icon, imgUrl, 200, 200, 0, 0, pathDir,
                    getResources().getDrawable(R.drawable.morentouxiang), true,
                    AndroidUtils.getImgFormatByUrl(imgUrl), false, true);
        }
        tv_nickname.setText(nickname);
        tv_sex.setText(sex);
        tv_hair_style.setText(hairStyle);
        tv_address.setText(address);
        tv_birthday.setText(birthday);
    }

    /**
     * 设置绑定手机还是没绑定的展示
     */
    private void setBindingVisbility(String mobilephone) {
        // A null or empty number shows the "not bound" block and hides the bound one.
        if (TextUtils.isEmpty(mobilephone)) {
            layout_ll_is_binding.setVisibility(View.GONE);
            layout_ll_no_binding.setVisibility(View.VISIBLE);
        } else {
            layout_ll_is_binding.setVisibility(View.VISIBLE);
            layout_ll_no_binding.setVisibility(View.GONE);
        }
    }

    /**
     * 根据编号获取发型名称
     */
    private String getHairStyle(int hairStyleNum) {
        // Returns null for any code other than 1, 2 or 3.
        String hairStyle = null;
        switch (hairStyleNum) {
            case 1:
                hairStyle = HAIR_STYLE_LONG;
                break;

            case 2:
                hairStyle = HAIR_STYLE_MID;
                break;
            case 3:
                hairStyle = HAIR_STYLE_SHORT;
                break;
        }
        return hairStyle;
    }

    /**
     * 初始化布局 / Init Layout
     */
    private void init(View centerView) {

        // Looks up every row and text view once and registers this activity as the click listener
        // of each clickable row, so all taps reach onClick.
        layout_pay_password = (RelativeLayout) centerView.findViewById(R.id.layout_pay_password);
        layout_pay_password.setOnClickListener(this);
        tv_pay_password = (TextView) centerView.findViewById(R.id.tv_pay_password);

        layout_chenge_pay_password = (RelativeLayout) centerView.findViewById(R.id.layout_chenge_pay_password);
        layout_chenge_pay_password.setOnClickListener(this);
        layout_is_binding = (RelativeLayout) centerView.findViewById(R.id.layout_is_binding);
        layout_is_binding.setOnClickListener(this);
        layout_login_password = (RelativeLayout) centerView.findViewById(R.id.layout_login_password);
        layout_login_password.setOnClickListener(this);
        layout_set_login_password = (RelativeLayout) centerView.findViewById(R.id.layout_set_login_password);
        layout_set_login_password.setOnClickListener(this);

        layout_header_icon = (RelativeLayout) centerView.findViewById(R.id.layout_header_icon);
        layout_header_icon.setOnClickListener(this);
        layout_nickname = (RelativeLayout) centerView.findViewById(R.id.layout_nickname);
        layout_nickname.setOnClickListener(this);
        layout_sex = (RelativeLayout) centerView.findViewById(R.id.layout_sex);
        layout_sex.setOnClickListener(this);
        layout_hair_style = (RelativeLayout) centerView.findViewById(R.id.layout_hair_style);
        layout_hair_style.setOnClickListener(this);
        layout_address = (RelativeLayout) centerView.findViewById(R.id.layout_address);
        layout_address.setOnClickListener(this);
        layout_birthday = (RelativeLayout) centerView.findViewById(R.id.layout_birthday);
        layout_birthday.setOnClickListener(this);
        btn_exit = (Button) centerView.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);

        layout_ll_is_binding = (LinearLayout) centerView.findViewById(R.id.layout_ll_is_binding);
        layout_ll_no_binding = (LinearLayout) centerView.findViewById(R.id.layout_ll_no_binding);
        layout_no_binding = (RelativeLayout) centerView.findViewById(R.id.layout_no_binding);
        layout_no_binding.setOnClickListener(this);
        layout_is_binding = (RelativeLayout) centerView.findViewById(R.id.layout_is_binding);
        layout_is_binding.setOnClickListener(this);
        layout_login_password = (RelativeLayout) centerView.findViewById(R.id.layout_login_password);
        layout_login_password.setOnClickListener(this);

        tv_choumei_number = (TextView) centerView.findViewById(R.id.tv_choumei_number);

        iv_userhead_icon = (MyImageView) centerView.findViewById(R.id.iv_userhead_icon);
        tv_nickname = (TextView) centerView.findViewById(R.id.tv_nickname);
        tv_sex = (TextView) centerView.findViewById(R.id.tv_sex);
        tv_hair_style = (TextView) centerView.findViewById(R.id.tv_hair_style);
        tv_address = (TextView) centerView.findViewById(R.id.tv_address);
        tv_birthday = (TextView) centerView.findViewById(R.id.tv_birthday);
        tv_binding_phone_number = (TextView) centerView.findViewById(R.id.tv_binding_phone_number);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, and then the view id chooses the action. Every case except
        // back records a UmengCountUtils event before acting.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_sex:// 性别
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-6");
                changeSex();
                break;
            case R.id.layout_address:// 地区
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-8");
                changeAddress();
                break;
            case R.id.layout_pay_password:
                // 设置支付密码
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-1");
                setPayPassword();
                break;
            case R.id.layout_chenge_pay_password:
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-1-1");
                ChangePayPassword();
                break;
            case R.id.layout_is_binding:
                // 更改绑定手机
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-2-1");
                changeBinding();
                break;
            case R.id.layout_login_password:
                // 更改登录密码
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-3-1");
                changeLoginPassword();
                break;
            case R.id.layout_set_login_password:
                // 设置登录密码
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-3");
                setLoginPassword();
                break;
            case R.id.layout_no_binding:
                // 去绑定手机
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-2");
                binding();
                break;
            case R.id.layout_header_icon:// 头像
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-4");
                showGetPhotoDialog();
                break;
            case R.id.layout_nickname:// 昵称
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-5");
                // The nickname is edited on another page. The new value appears here through
                // setData in onResume.
                PageManage.toPageKeepOldPageState(PageDataKey.changNickname);
                break;
            case R.id.layout_hair_style:// 发型
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-7");
                changeHairStyle();
                break;
            case R.id.layout_birthday:// 生日
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-9");
                changeBirthday();
                break;
            case R.id.btn_exit:// 退出
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-10");
                logout();
                break;
            case R.id.layout_back:// 返回
                PageManage.goBack();
                break;
        }
    }
    /**
     * 更改支付密码
     */
    private void ChangePayPassword() {
        // Opens the page for changing the pay password; this row is visible only when hasSetPayPwd
        // is not 0.
        PageManage.toPageKeepOldPageState(PageDataKey.changePayPwd);
    }
    /**
     * 设置支付密码 ，判断是否绑定手机
     */
    private void setPayPassword() {
        // Setting a pay password starts from an auth-code page, so a bound phone is required;
        // without one, only a toast is shown.
        if (TextUtils.isEmpty(mobilephone)) {
            DialogUtils.showToast(this,getResources().getString(R.string.no_binding_marks_words));
        } else {
            PageManage.toPageKeepOldPageState(PageDataKey.setPayPwdAuthcode);
        }
    }

    /**
     * 设置登录密码
     */
    private void setLoginPassword() {
        PageManage.toPageKeepOldPageState(PageDataKey.setLoginPwd);
    }

    /**
     * 修改头像
     */
    private void showGetPhotoDialog() {
        // Offers two sources for the avatar: the camera with GET_CAMERA_IMG and the album with
        // REQUEST_CODE_PICK_IMAGE. Both results are handled in onActivityResult.
        MyDialog myDialog = new MyDialog(this);
        myDialog.setFirstButton(getString(R.string.paizhao), new MyDialog.MyButtonListener() {

            @Override
            public void myButtonListener() {
                UmengCountUtils.onEvent(MyAccountActivity.this, "U4-0-0_W_4-2-4-1");
                Intent mIntent = new Intent();
                // No output file is given to the capture intent, so the camera app returns a small
                // bitmap in the "data" extra, which the GET_CAMERA_IMG branch reads.
                mIntent.setAction("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(mIntent, GET_CAMERA_IMG);
            }
        });
        myDialog.setSecondButton(getString(R.string.get_photo_choose), new MyDialog.MyButtonListener() {

            @Override
            public void myButtonListener() {
                UmengCountUtils.onEvent(MyAccountActivity.this, "U4-0-0_W_4-2-4-2");
                getImageFromAlbum();
            }
        });
        myDialog.showMyDialog();
    }
    /**
     * 从相册获取图片
     */
    private void getImageFromAlbum() {
        // ACTION_PICK with an image MIME type returns the chosen picture's Uri through
        // data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }
    /**
     * 绑定手机
     */
    private void binding() {
        PageManage.toPageKeepOldPageState(PageDataKey.bindingMobliePhone);
    }
    /**
     * 更改登录密码
     */
    private void changeLoginPassword() {
        PageManage.toPageKeepOldPageState(PageDataKey.changeLoginPassword);
    }
    /**
     * 更改绑定
     */
    private void changeBinding() {
        PageManage.toPageKeepOldPageState(PageDataKey.changeMobliePhone);
    }
    /**
     * 更改地区
     */
    private void changeAddress() {
        // Opens CityActivity with request code 200. Its result is recognised in onActivityResult
        // by resultCode 20, not by this request code.
        Intent toCityView = new Intent(this, CityActivity.class);
        startActivityForResult(toCityView, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 地区
        if (resultCode == 20) {
            changeWhat = CHANGE_ADDRESS;
            lastAddress = address;
            address = data.getStringExtra("city_info");
            if (address != null && !address.equals(lastAddress)) {
                requestChangeAddress(false);
            }

        }

        switch (requestCode) {
            // The picked Uri is converted to a File by UploadUtil, and its path is handed to
            // storeToSdcard for upload.
            case REQUEST_CODE_PICK_IMAGE:// 选择本地图片
                if (data != null) {
                    try {
                        Uri mUri = data.getData();
                        File file = UploadUtil.uri2File(mUri, this);
                        storeToSdcard(file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT)
                                .show();
                    } catch (OutOfMemoryError e) {
                        Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            case GET_CAMERA_IMG:// 拍照

                if (data != null) {
                    try {

                        // The thumbnail is written as a JPEG at quality 40 to a fixed name under
                        // HeadPortraitDir, replacing any earlier capture. It is recycled once
                        // written, and the upload decodes it again from that path. If the extra
                        // holds no bitmap, nothing happens.
                        File file = new File(UrlConst.HeadPortraitDir + "user_head_portrait.jpg");
                        Bitmap mBitmap = (Bitmap) data.getParcelableExtra("data");

                        if (mBitmap != null) {
                            FileOutputStream fos = new FileOutputStream(file);
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                            fos.close();
                            mBitmap.recycle();
                            storeToSdcard(file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
        }
    }
    /**
     * 上传文件
     * 
     * @param filePath
     */
    private void storeToSdcard(final String filePath) {

        try {
            new Thread() {
                @Override
                public void run() {
                    String newName = "user_head_portrait.jpg";
                    // A random UUID serves as the multipart boundary. The body is "--" + boundary
                    // + CRLF, then the part headers, a blank line, the image bytes, a CRLF, and
                    // finally "--" + boundary + "--" + CRLF.
                    String BOUNDARY = UUID.randomUUID()
                            .toString();// 边界标识
                    // 随机生成
                    String PREFIX = "--";
                    String LINE_END = "\r\n";
                    String CONTENT_TYPE = "multipart/form-data";// 容内类型
                    HttpURLConnection conn = null;
                    try {
                        StringBuilder urlSb = new StringBuilder(UrlConst.getPortUrl());
                        // The user id travels in the query string; the multipart body carries only
                        // the file part.
                        urlSb.append("Mcmperson/headupload/?user_id=").append(LocalBusiness.getInstance().getUserId(MyAccountActivity.this));

                        String uploadUrl = urlSb.toString();

                        URL url = new URL(uploadUrl);

                        conn = (HttpURLConnection) url.openConnection();

                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(10000);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestMethod("POST");

                        conn.setRequestProperty("Charset", "utf-8");
                        conn.setRequestProperty("connection", "keep-alive");
                        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
                                + BOUNDARY);
                        // With a null filePath, nothing is written and no message reaches
                        // mHandler.
                        if (filePath != null) {
                            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                            StringBuffer sb = new StringBuffer();

                            sb.append(PREFIX);
                            sb.append(BOUNDARY);
                            sb.append(LINE_END);

                            // The part is always named "uploadedfile" with the fixed filename
                            // newName, whatever the source path was.
                            sb.append("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\""
                                    + newName + "\"" + LINE_END);
                            sb.append("Content-Type: application/octet-stream; charset=utf-8"
                                    + LINE_END);
                            sb.append(LINE_END);
                            dos.write(sb.toString().getBytes());
                            // Rather than sending the source file's bytes, the image is decoded
                            // and downscaled by ImageUtils.getImage with both limits set to 90dp
                            // converted to pixels. It is then re-encoded by UploadUtil.bitmap2IS,
                            // and this same bitmap is later shown in the avatar view.
                            int reqWid = AndroidUtils.dipTopx(90, MyAccountActivity.this);
                            Bitmap bitmap = ImageUtils.getImage(filePath, reqWid, reqWid);

                            InputStream is = UploadUtil.bitmap2IS(bitmap);
                            byte[] bytes = new byte[1024];
                            int len = 0;
                            // Copies the encoded image in 1024-byte chunks until read returns -1.
                            while ((len = is.read(bytes)) != -1) {
                                dos.write(bytes, 0, len);
                            }
                            is.close();
                            dos.write(LINE_END.getBytes());
                            // The closing delimiter has "--" after the boundary; it marks the end
                            // of the whole multipart body.
                            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                            dos.write(end_data);
                            dos.flush();
                            dos.close();

                            // getResponseCode sends the request and waits for the status; any code
                            // other than 200 goes to the failure path.
                            int res = conn.getResponseCode();
                            if (res == 200) {

                                InputStream input = conn.getInputStream();
                                StringBuffer sb1 = new StringBuffer();
                                int ss;
                                // Reads the whole response body before it is parsed as JSON.
                                while ((ss = input.read()) != -1) {
                                    sb1.append((char) ss);
                                }
                                input.close();

                                JSONObject obj = new JSONObject(sb1.toString());
                                // Success requires "result" to equal 1. The new avatar URL from
                                // "img" is kept in LocalBusiness.CurrentUserProtraitUrl and in the
                                // "UserInfo" preferences under "user_portraitImage"; mHandler
                                // later copies it into UserPreference.
                                if (obj.optInt("result") == 1) {// 成功

                                    LocalBusiness.CurrentUserProtraitUrl = obj.optString("img");
                                    // 保存头像
                                    SharedPreferences.Editor editor = getSharedPreferences("UserInfo",
                                            MODE_PRIVATE).edit();
                                    editor.putString("user_portraitImage", obj.optString("img"));
                                    editor.commit();
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = 1;
                                    msg.obj = bitmap;
                                    mHandler.sendMessage(msg);
                                } else {
                                    // Throwing here reuses the catch below, so a rejected upload
                                    // is reported with what 2 like any other failure.
                                    throw new Exception();
                                }
                            } else {
                                throw new Exception();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 1：头像上传成功，2：上传失败
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    try {
                        // The old bitmap is released before the null check, so when msg.obj is
                        // null the view loses its image without getting a new one.
                        iv_userhead_icon.recycleBitmap();

                        if ((Bitmap) msg.obj == null) {
                            return;
                        }

                        // UserPreference is updated only after a confirmed upload, so the next
                        // setData loads the new URL through the image cache.
                        UserPreference.setImg(MyAccountActivity.this, LocalBusiness.CurrentUserProtraitUrl);
                        // The scaled upload bitmap is cropped round by ImageUtils before display,
                        // and is shown without waiting for a download.
                        Bitmap bitmap = ImageUtils.toRoundBitmap((Bitmap) msg.obj);
                        iv_userhead_icon.setImageBitmap(bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 2:
                    Toast.makeText(MyAccountActivity.this,
                            getString(R.string.update_head_portrait_err), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };



    /**
     * 发送请求更改地区
     */
    private void requestChangeAddress(boolean isShowLoading) {
        // Sends modifyinfo to "Person/" with the user id and the new area; "_@isShowLoading"
        // carries the loading flag, and every caller here passes false.
        RequestEntity request = new RequestEntity(EBusinessType.modifyinfo, this);
        request.setUrlCut("Person/");
        MyBean params = request.getRequestParam();
        params.put("user_id",LocalBusiness.getInstance().getUserId(this));
        params.put("area", address);
        params.put("_@isShowLoading", isShowLoading);
        // The chosen area rides as the session: the setData of the onResume that follows the
        // city page resets the field before the reply comes.
        PortBusiness.getInstance().startBusiness(request, address);

    }

    /**
     * 更改生日
     */
    private void changeBirthday() {
        // The picker opens on today's date taken from a China-locale calendar, not on the stored
        // birthday.
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        Date mydate = new Date();
        mycalendar.setTime(mydate);
        int year = mycalendar.get(Calendar.YEAR);
        int month = mycalendar.get(Calendar.MONTH);
        int day = mycalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        changeWhat = CHANGE_BIRTHDAY;
                        lastBirthday = birthday;
                        // monthOfYear is zero-based, hence the +1, and no zero padding is added: 5
                        // March 1990 becomes "1990-3-5". The comparison is a plain string check,
                        // so a stored "1990-03-05" counts as different and is sent again.
                        birthday = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        if (!birthday.equals(lastBirthday)) {
                            requestChangeBirthday(false);
                        }
                    }
                }, year, month, day);
        mDatePickerDialog.show();
    }

    /**
     * 发送请求更改生日
     */
    private void requestChangeBirthday(boolean isShowLoading) {
        // The session is null, so onSucceed leaves address unchanged and setFeedbackData stores
        // the birthday field as set by the picker.
        RequestEntity request = new RequestEntity(EBusinessType.modifyinfo, this);
        request.setUrlCut("Person/");
        MyBean params = request.getRequestParam();
        params.put("user_id", LocalBusiness.getInstance().getUserId(this));
        params.put("birthday", birthday);
        params.put("_@isShowLoading", isShowLoading);
        PortBusiness.getInstance().startBusiness(request, null);

    }

    /**
     * 更改发型
     */
    private void changeHairStyle() {
        // Each of the three buttons records a Umeng event, sets changeWhat, and sets hairStyleNum
        // to its code (1 long, 2 medium, 3 short). A request is sent only when the code changes;
        // changeWhat is set even when nothing is sent.
        MyDialog dialog = new MyDialog(this);
        dialog.setFirstButton(HAIR_STYLE_LONG, new MyDialog.MyButtonListener() {

            @Override
            public void myButtonListener() {
                UmengCountUtils.onEvent(MyAccountActivity.this, "U4-0-0_W_4-2-7-1");
                changeWhat = CHANGE_HAIR_STYLE;
                lastHairStyleNum = hairStyleNum;
                hairStyleNum = 1;
                if (hairStyleNum != lastHairStyleNum) {
                    requestChangeHairStyle(false);
                }
            }
        });
        dialog.setSecondButton(HAIR_STYLE_MID, new MyDialog.MyButtonListener() {

            @Override
            public void myButtonListener() {
                UmengCountUtils.onEvent(MyAccountActivity.this, "U4-0-0_W_4-2-7-2");
                changeWhat = CHANGE_HAIR_STYLE;
                lastHairStyleNum = hairStyleNum;
                hairStyleNum = 2;
                if (hairStyleNum != lastHairStyleNum) {
                    requestChangeHairStyle(false);
                }
            }
        });
        dialog.setThirdButton(HAIR_STYLE_SHORT, new MyDialog.MyButtonListener() {

            @Override
            public void myButtonListener() {
                UmengCountUtils.onEvent(MyAccountActivity.this, "U4-0-0_W_4-2-7-3");
                changeWhat = CHANGE_HAIR_STYLE;
                lastHairStyleNum = hairStyleNum;
                hairStyleNum = 3;
                if (hairStyleNum != lastHairStyleNum) {
                    requestChangeHairStyle(false);
                }
            }
        });
        dialog.showMyDialog();
    }

    /**
     * 发送请求更改发型
     */
    private void requestChangeHairStyle(boolean isShowLoading) {
        RequestEntity request = new RequestEntity(EBusinessType.modifyinfo, this);
        request.setUrlCut("Person/");
        MyBean params = request.getRequestParam();
        params.put("user_id", LocalBusiness.getInstance().getUserId(this));
        // The numeric code is sent, not the display label.
        params.put("hair_type", hairStyleNum);
        params.put("_@isShowLoading", isShowLoading);
        PortBusiness.getInstance().startBusiness(request, null);

    }

    /**
     * 更改性别
     */
    private void changeSex() {
        // Same pattern as changeHairStyle: the field changes locally, and a request goes out only
        // if the choice differs from lastSex.
        MyDialog dialog = new MyDialog(this);
        dialog.setFirstButton(SEX_MAN, new MyDialog.MyButtonListener() {

            @Override
            public void myButtonListener() {
                UmengCountUtils.onEvent(MyAccountActivity.this, "U4-0-0_W_4-2-6-2");
                lastSex = sex;
                sex = SEX_MAN;
                changeWhat = CHANGE_SEX;
                if (!sex.equals(lastSex)) {
                    requestChangeSex(false);
                }
            }
        });
        dialog.setSecondButton(SEX_WOMAN, new MyDialog.MyButtonListener() {

            @Override
            public void myButtonListener() {
                UmengCountUtils.onEvent(MyAccountActivity.this, "U4-0-0_W_4-2-6-1");
                lastSex = sex;
                sex = SEX_WOMAN;
                changeWhat = CHANGE_SEX;
                if (!sex.equals(lastSex)) {
                    requestChangeSex(false);
                }
            }
        });
        dialog.showMyDialog();
    }

    /**
     * 发送请求更改性别
     */
    private void requestChangeSex(boolean isShowLoading) {
        RequestEntity request = new RequestEntity(EBusinessType.modifyinfo, this);
        request.setUrlCut("Person/");
        MyBean params = request.getRequestParam();
        params.put("user_id",LocalBusiness.getInstance().getUserId(this));
        // Converts the label to the server code: man becomes 2 and woman becomes 1, matching how
        // setData reads the stored value.
        params.put("sex", SEX_MAN.equals(sex) ? 2 : 1);
        params.put("_@isShowLoading", isShowLoading);
        PortBusiness.getInstance().startBusiness(request, null);

    }

    @Override
    public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject response,
            Object session) {
        super.onSucceed(businessType, isCache, response, session);
        switch (businessType) {
            case modifyinfo:
                if (session != null) {// 地区
                    // A non-null session only ever comes from requestChangeAddress, so it is the
                    // area that was sent.
                    address = (String) session;
                }
                // Persists the field named by changeWhat and reloads the view.
                setFeedbackData(response);
                break;
        }
    }

    @Override
    public void onErrorResult(EBusinessType businessType, String errorCode, String errorInfo,
            Object session) {
        // The base handling runs first, then a toast shows errorInfo.
        super.onErrorResult(businessType, errorCode, errorInfo, session);
        // Any failure shows the server's message and reloads the stored values, so the same
        // choice can be sent again.
        DialogUtils.showToast(this, errorInfo);
        // Reloading replaces the local value that was sent with the stored one. For example, the
        // sex view returns to its stored value, and the next pick compares against that value
        // again.
        setData();
    }

    /**
     * 修改成功
     * 
     * @param response
     */
    private void setFeedbackData(JSONObject response) {
        // A null response stores nothing. Otherwise each case writes the local value to
        // UserPreference and calls setData, so the view always shows what was stored. For example,
        // picking woman sets sex to SEX_WOMAN, stores 1, and setData reads 1 back as SEX_WOMAN.
        if (response != null) {
            switch (changeWhat) {
                case CHANGE_SEX:// 性别
                    UserPreference.setSex(MyAccountActivity.this, SEX_MAN.equals(sex) ? 2 : 1);
                    setData();
                    break;
                case CHANGE_HAIR_STYLE:// 发型
                    UserPreference.setHairType(MyAccountActivity.this, hairStyleNum);
                    setData();
                    break;
                case CHANGE_ADDRESS:// 地区
                    UserPreference.setArea(MyAccountActivity.this, address);
                    setData();
                    break;
                case CHANGE_BIRTHDAY:// 生日
                    UserPreference.setBirthday(MyAccountActivity.this, birthday);
                    setData();
                    break;
            }
        }
    }

    /**
     * 退出
     */
    private void logout() {
        // Nothing happens until the dialog is confirmed. Then the push alias is removed using the
        // current user id, and only after that does UserPreference.clearUser run and the page go
        // back.
        LogoutDialog dialog = new LogoutDialog(this);
        dialog.setLogoutConfimListener(new LogoutDialog.LogoutConfimListener() {

            @Override
            public void logoutConfimListener() {
                UmengCountUtils.onEvent(MyAccountActivity.this, "U4-0-0_W_4-2-10-1");
                MiPushClient.unsetAlias(MyAccountActivity.this, LocalBusiness.getInstance().getUserId(MyAccountActivity.this),
                        null);
                UserPreference.clearUser(MyAccountActivity.this);
                PageManage.goBack();
            }
        });
        dialog.show();
    }
}

/*
 * Shows a six-box pay password entry. A hidden-cursor EditText collects the input, and each text
 * change copies it into `password` and spreads its first six characters across six TextViews.
 * Tapping the boxes or their row opens the soft keyboard on the EditText. Confirm rejects input
 * shorter than six characters. When the previous page is the common order page, confirm writes the
 * password and a passwordOk flag into that page's data and goes back; otherwise it sends a
 * password check request. A successful check flags the pay4last order page's data and goes back,
 * and a failed one shows the server status as a toast.
 */
package com.app.choumei.hairstyle.view.discover.pay4last;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONObject;

/**
 * 支付密码弹框
 */
public class PayPasswordDialogActivity extends BaseActivity
{
	// 支付密码(模拟EditText 输入效果)
	private EditText et_pay_password;
	// 支付密码6个TextView
	private TextView tv_pay_password_1, tv_pay_password_2, tv_pay_password_3, tv_pay_password_4, tv_pay_password_5,
			tv_pay_password_6;
    // 输入密码
    private String password = "";
	// 支付密码布局
	private LinearLayout layout_pay_password;
	// 取消
	private Button btn_pay_password_cancel;
	// 确定
	private Button btn_pay_password_ok;

	/**
	 * Returning null means no top view is supplied, so the dialog is only what getCenterView
	 * builds.
	 */
	@Override
	protected View getTopView()
	{
		return null;
	}

	@Override
	protected View getCenterView()
	{
		// The layout is inflated and init binds every view and listener before the view is
		// returned, so the watcher and click handlers never see unset fields.
		View v = getLayoutInflater().inflate(R.layout.dialog_pay_password, null);
		init(v);
		return v;
	}

    /**
     * 初始化视图
     *
     * @param v
     */
    private void init(View v)
    {
        et_pay_password = (EditText) v.findViewById(R.id.et_pay_password);
        et_pay_password.addTextChangedListener(passwordWatcher);
        // The cursor is hidden because the six TextViews display the input and the EditText only
        // collects it.
        et_pay_password.setCursorVisible(false);
        // 支付密码布局
        layout_pay_password = (LinearLayout) v.findViewById(R.id.layout_pay_password);
        // The row and all six boxes share passwordClick, so a tap anywhere on the password row
        // brings up the keyboard.
        layout_pay_password.setOnClickListener(passwordClick);
        // 支付密码6个TextView
        tv_pay_password_1 = (TextView) v.findViewById(R.id.tv_pay_password_1);
        tv_pay_password_1.setOnClickListener(passwordClick);
        tv_pay_password_2 = (TextView) v.findViewById(R.id.tv_pay_password_2);
        tv_pay_password_2.setOnClickListener(passwordClick);
        tv_pay_password_3 = (TextView) v.findViewById(R.id.tv_pay_password_3);
        tv_pay_password_3.setOnClickListener(passwordClick);
        tv_pay_password_4 = (TextView) v.findViewById(R.id.tv_pay_password_4);
        tv_pay_password_4.setOnClickListener(passwordClick);
        tv_pay_password_5 = (TextView) v.findViewById(R.id.tv_pay_password_5);
        tv_pay_password_5.setOnClickListener(passwordClick);
        tv_pay_password_6 = (TextView) v.findViewById(R.id.tv_pay_password_6);
        tv_pay_password_6.setOnClickListener(passwordClick);
        // 取消
        btn_pay_password_cancel = (Button) v.findViewById(R.id.btn_pay_password_cancel);
        btn_pay_password_cancel.setOnClickListener(cancelClick);
        // 确定
        btn_pay_password_ok = (Button) v.findViewById(R.id.btn_pay_password_ok);
        btn_pay_password_ok.setOnClickListener(rightClick);
        // 获取焦点
        et_pay_password.setFocusable(true);
        et_pay_password.setFocusableInTouchMode(true);
    }

    /**
     * 支付密码
     */
    private View.OnClickListener passwordClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            et_pay_password.setFocusable(true);
            et_pay_password.setFocusableInTouchMode(true);
            // SHOW_FORCED is used because the tap lands on a TextView or the row rather than on
            // the EditText itself.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(et_pay_password, InputMethodManager.SHOW_FORCED);
        }
    };

    /**
     * 取消
     */
    private View.OnClickListener cancelClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the field's window token before leaving, so it does
            // not stay open over the previous page.
            m.hideSoftInputFromWindow(et_pay_password.getWindowToken(), 0);
            PageManage.goBack();
        }
    };

    /**
     * 提交支付密码
     */
    private View.OnClickListener rightClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Input is valid only at six or more characters; for example "12345" has length 5 and
            // only shows the error toast.
            if(TextUtils.isEmpty(password) || password.length() < 6) {
                DialogUtils.showToast(PayPasswordDialogActivity.this, R.string.msg_pay_password_error);
            }
            else {
                // When the page behind is the common order page, no request is made here; the
                // password and flag are left in that page's shared data for it to read after
                // goBack.
                if(TextUtils.equals(PageManage.getBackPageKey(), PageDataKey.commonOrderOk)) {
                    MyBean bean = DataManage.LookupPageData(PageDataKey.commonOrderOk);
                    bean.put("password", password);
                    bean.put("passwordOk", true);
                    InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    m.hideSoftInputFromWindow(et_pay_password.getWindowToken(), 0);
                    PageManage.goBack();
                }
                else requestPayPassword();
            }
        }
    };

	/**
	 * 输入密码, 逐位显示到6个TextView
	 */
	private TextWatcher passwordWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
            // `password` mirrors the whole text, even past six characters, while the boxes below
            // only show the first six.
            password = s.toString();
			if (!TextUtils.isEmpty(s))
			{
				// Box i shows character i when the text is longer than i, otherwise it is cleared;
				// for example "123" fills boxes 1 to 3 with 1, 2 and 3 and empties boxes 4 to 6.
				for (int i = 0; i < 6; i++)
				{
					if (i == 0)
					{
						if (i < s.length())
							tv_pay_password_1.setText(s.subSequence(0, 1));
						else tv_pay_password_1.setText("");
					}
					if (i == 1)
					{
						if (i < s.length())
							tv_pay_password_2.setText(s.subSequence(1, 2));
						else tv_pay_password_2.setText("");
					}
					if (i == 2)
					{
						if (i < s.length())
							tv_pay_password_3.setText(s.subSequence(2, 3));
						else tv_pay_password_3.setText("");
					}
					if (i == 3)
					{
						if (i < s.length())
							tv_pay_password_4.setText(s.subSequence(3, 4));
						else tv_pay_password_4.setText("");
					}
					if (i == 4)
					{
						if (i < s.length())
							tv_pay_password_5.setText(s.subSequence(4, 5));
						else tv_pay_password_5.setText("");
					}
					if (i == 5)
					{
						if (i < s.length())
						{
							tv_pay_password_6.setText(s.subSequence(5, 6));
						}
						else
						{
							tv_pay_password_6.setText("");
						}
					}
				}
			}
			else
			{
				// When the text is empty, all six boxes are cleared here.
				tv_pay_password_1.setText("");
				tv_pay_password_2.setText("");
				tv_pay_password_3.setText("");
				tv_pay_password_4.setText("");
				tv_pay_password_5.setText("");
				tv_pay_password_6.setText("");
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

    /**
     * 验证支付密码
     */
    private void requestPayPassword()
    {
        // The check is a confirmcostpwd request under the "Person/" path, and its outcome arrives
        // through onSucceed or onErrorResult below.
        RequestEntity request = new RequestEntity(EBusinessType.confirmcostpwd, this);
        request.setUrlCut("Person/");
        MyBean bean = request.getRequestParam();
        bean.put("user_id", LocalBusiness.getInstance().getUserId(this));
        // The entered password is sent under the oldpassword key together with the stored user id.
        bean.put("oldpassword", password);		// 原密码
        bean.put("_@isShowLoading", false);
        PortBusiness.getInstance().startBusiness(request, null);
    }

    @Override
    public void onSucceed(EBusinessType type, boolean sign, JSONObject object, Object session) {
        // The password is right: the pay4last order page pays when it resumes.
        super.onSucceed(type, sign, object, session);
        // This path is only reached when the page behind is not the common order page, so the flag
        // goes into the pay4last order page's data instead.
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(et_pay_password.getWindowToken(), 0);
        DataManage.LookupPageData(PageDataKey.pay4lastOrderOk).put("passwordOk", true);
        PageManage.goBack();
    }

    @Override
    public void onErrorResult(EBusinessType businessType, String code, String status, Object session) {
        super.onErrorResult(businessType, code, status, session);
        // The server's status text becomes the toast and the dialog stays open, so the user can
        // retype and confirm again.
        DialogUtils.showToast(PayPasswordDialogActivity.this, status);
    }
}

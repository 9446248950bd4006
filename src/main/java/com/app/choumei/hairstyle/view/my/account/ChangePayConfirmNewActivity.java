/*
 * Screen where the user types the new six-digit payment password a second time to confirm it, with
 * the old and new passwords taken from intent extras in getCenterView. A hidden EditText,
 * et_transparent, holds the real input, while a TextWatcher shows a "*" in one of six TextViews
 * for each typed character and enables the commit button only at exactly six characters. On commit
 * the entry must equal the new password from the intent; a modifycostpwd request then sends the
 * user id and both passwords, and onSucceed or onErrorResult handles the reply. onResume clears
 * the input and reopens the keyboard each time the screen comes back.
 */
package com.app.choumei.hairstyle.view.my.account;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChangePayConfirmNewActivity extends BaseActivity
{

    private EditText        et_transparent;

    private LinearLayout    layout_back;

    private TextView        tv_title;

    private ArrayList<TextView>  textViewList;

    private Button          btn_confirm_pay_pwd_commit;

    private TextView        tv_set_pay_pwd1;

    private TextView        tv_set_pay_pwd2;

    private TextView        tv_set_pay_pwd3;

    private TextView        tv_set_pay_pwd4;

    private TextView        tv_set_pay_pwd5;

    private TextView        tv_set_pay_pwd6;

    private String          oldpassword;

    private String          newpassword;

    @Override
    protected View getTopView()
    {
        // The title bar layout is inflated without a parent, and initTile hooks up its back button
        // and title text.
        View topView = getLayoutInflater().inflate(R.layout.view_title, null);
        initTile(topView);
        return topView;
    }

    private void initTile(View topView)
    {
        layout_back = (LinearLayout)topView.findViewById(R.id.layout_back);
        // A tap on the back area reaches onClick, which calls PageManage.goBack.
        layout_back.setOnClickListener(this);
        tv_title = (TextView)topView.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.set_pay_password_title));
    }

    @Override
    protected View getCenterView()
    {
        View contentView = getLayoutInflater().inflate(R.layout.activity_set_pay_pwd, null);
        Intent intent = getIntent();
        if (intent != null)
        {
            // An extra that is absent leaves its field null; a null newpassword makes
            // checkInputPayPwd reject every entry, because String.equals(null) is false.
            oldpassword = intent.getStringExtra("oldpassword");
            newpassword = intent.getStringExtra("newpassword");

        }
        // init must run before setListener, since the watcher is attached to et_transparent, which
        // init looks up; the other order would dereference a null field.
        init(contentView);
        setListener();
        return contentView;
    }

    /**
     * 添加监听事件
     */
    private void setListener()
    {
        et_transparent.addTextChangedListener(new TextWatcher()
        {

            // Start offset of the latest edit, used as the position in textViewList of the box to
            // update.
            private int    index     = 0;

            // Full text before the edit, kept so afterTextChanged can tell from the lengths
            // whether a character was added or removed.
            private String beforeStr = null;

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // For example, typing a third digit after "12" gives start 2, so the third box
                // gets "*"; deleting the last digit of "123" also gives start 2 and clears that
                // box.
                index = start;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                beforeStr = s.toString();
            }

            public void afterTextChanged(Editable s)
            {
                String afterStr = s.toString();

                // A longer text masks the box at index, a shorter one clears it, and an equal
                // length (a replaced character) also clears it.
                if (beforeStr.length() < afterStr.length())
                {
                    textViewList.get(index).setText("*");
                }
                else if (beforeStr.length() > afterStr.length())
                {
                    textViewList.get(index).setText("");
                }
                else
                {
                    textViewList.get(index).setText("");
                }

                // The button is clickable only at exactly six characters, and its background is
                // switched to match that state.
                if (afterStr.length() == 6)
                {
                    btn_confirm_pay_pwd_commit.setClickable(true);
                    btn_confirm_pay_pwd_commit.setBackgroundResource(R.drawable.btn_login);
                }
                else
                {
                    btn_confirm_pay_pwd_commit.setClickable(false);
                    btn_confirm_pay_pwd_commit.setBackgroundResource(R.drawable.btn_no_checkable);
                }

            }
        });
    }

    private void init(View contentView)
    {
        // The list is created only when absent; onDestroy empties it and sets it back to null.
        if (textViewList == null)
        {
            textViewList = new ArrayList<TextView>();
        }
        tv_set_pay_pwd1 = (TextView)contentView.findViewById(R.id.tv_set_pay_pwd1);
        tv_set_pay_pwd2 = (TextView)contentView.findViewById(R.id.tv_set_pay_pwd2);
        tv_set_pay_pwd3 = (TextView)contentView.findViewById(R.id.tv_set_pay_pwd3);
        tv_set_pay_pwd4 = (TextView)contentView.findViewById(R.id.tv_set_pay_pwd4);
        tv_set_pay_pwd5 = (TextView)contentView.findViewById(R.id.tv_set_pay_pwd5);
        tv_set_pay_pwd6 = (TextView)contentView.findViewById(R.id.tv_set_pay_pwd6);
        // The order of these additions maps watcher index 0 to the first box through index 5 to
        // the sixth.
        textViewList.add(tv_set_pay_pwd1);
        textViewList.add(tv_set_pay_pwd2);
        textViewList.add(tv_set_pay_pwd3);
        textViewList.add(tv_set_pay_pwd4);
        textViewList.add(tv_set_pay_pwd5);
        textViewList.add(tv_set_pay_pwd6);
        // Tapping any box sends onClick to refocus the hidden field and show the keyboard.
        tv_set_pay_pwd1.setOnClickListener(this);
        tv_set_pay_pwd2.setOnClickListener(this);
        tv_set_pay_pwd3.setOnClickListener(this);
        tv_set_pay_pwd4.setOnClickListener(this);
        tv_set_pay_pwd5.setOnClickListener(this);
        tv_set_pay_pwd6.setOnClickListener(this);
        TextView tv_marked_words = (TextView)contentView.findViewById(R.id.tv_marked_words);
        tv_marked_words.setText(getString(R.string.set_confirm_new_pwd_makred_words));
        btn_confirm_pay_pwd_commit = (Button)contentView.findViewById(R.id.btn_confirm_pay_pwd_commit);
        btn_confirm_pay_pwd_commit.setText(getString(R.string.change_pay_pwd_commit));
        btn_confirm_pay_pwd_commit.setOnClickListener(this);
        btn_confirm_pay_pwd_commit.setVisibility(View.VISIBLE);
        // The button starts disabled and stays so until the watcher sees six characters.
        btn_confirm_pay_pwd_commit.setClickable(false);
        btn_confirm_pay_pwd_commit.setBackgroundResource(R.drawable.btn_no_checkable);
        et_transparent = (EditText)contentView.findViewById(R.id.et_transparent);
        // The cursor is hidden so the typed text appears only through the six boxes.
        et_transparent.setCursorVisible(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // clearData resets the hidden field and every box, so a returning user always starts from
        // an empty entry.
        clearData();
        getFocusavle(et_transparent);
        // Show the keyboard after a short delay so the view is ready to receive it
        final Timer timer = new Timer();
        // The task runs once on the Timer's own thread, and cancelling the timer inside it lets
        // that thread end.
        timer.schedule(new TimerTask()
        {

            public void run()
            {
                showSoftInput(et_transparent);
                timer.cancel();
            }
        }, 300);

    }

    private void clearData()
    {
        // This setText fires the watcher, which clears the box at offset 0 and disables the button
        // because the length is no longer six; the lines after it clear the other boxes.
        et_transparent.setText("");
        tv_set_pay_pwd1.setText("");
        tv_set_pay_pwd2.setText("");
        tv_set_pay_pwd3.setText("");
        tv_set_pay_pwd4.setText("");
        tv_set_pay_pwd5.setText("");
        tv_set_pay_pwd6.setText("");
    }

    private void showSoftInput(EditText edt)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even though the user did not tap the field directly.
        imm.showSoftInput(edt, InputMethodManager.SHOW_FORCED);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null check matters because this method sets the list to null after clearing it.
        if (textViewList != null)
        {
            textViewList.clear();
            textViewList = null;
        }

    }

    private void getFocusavle(EditText edt)
    {
        // The field is made focusable, including in touch mode, before requestFocus so that the
        // request can take effect.
        edt.setFocusable(true);
        edt.setFocusableInTouchMode(true);
        edt.requestFocus();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.layout_back:
                PageManage.goBack();
                break;
            case R.id.tv_set_pay_pwd1:
            case R.id.tv_set_pay_pwd2:
            case R.id.tv_set_pay_pwd3:
            case R.id.tv_set_pay_pwd4:
            case R.id.tv_set_pay_pwd5:
            case R.id.tv_set_pay_pwd6:
                getFocusavle(et_transparent);
                showSoftInput(et_transparent);
                break;

            case R.id.btn_confirm_pay_pwd_commit:
                // The analytics event is logged on every tap of the button, before the entry is
                // checked.
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-1-1-1-1");
                String str = et_transparent.getText().toString();
                // Only an entry that matches the intent's new password is sent to the server.
                if (checkInputPayPwd(str))
                {
                    requestSetPayPwd(true, str);
                }
                break;
            default:
                break;
        }
    }

    private boolean checkInputPayPwd(String str)
    {
        // On a mismatch the boxes and field are cleared and a toast asks the user to type again;
        // nothing is sent.
        if (!str.equals(newpassword))
        {
            clearData();
            DialogUtils.showToast(this, getString(R.string.msg_set_new_password_error));
            return false;
        }
        return true;
    }

    /**
     * The newpassword parameter shadows the field; the value sent is the typed text, which
     * checkInputPayPwd has already matched against the field.
     */
    private void requestSetPayPwd(boolean isShowLoading, String newpassword)
    {
        RequestEntity requestEntity = new RequestEntity(EBusinessType.modifycostpwd, this);
        // "Person/" is passed to the request entity as the URL fragment for this call.
        requestEntity.setUrlCut("Person/");
        MyBean myBean = requestEntity.getRequestParam();
        myBean.put("user_id", LocalBusiness.getInstance().getUserId(this));
        myBean.put("oldpassword", oldpassword);
        myBean.put("newpassword", newpassword);
        // The "_@isShowLoading" key carries the loading flag in the parameter bean; onClick always
        // passes true.
        myBean.put("_@isShowLoading", isShowLoading);
        PortBusiness.getInstance().startBusiness(requestEntity, null);
    }

    @Override
    public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject data, Object session)
    {
        // The base class handles the reply first, and then only modifycostpwd is acted on here.
        super.onSucceed(businessType, isCache, data, session);
        switch (businessType)
        {
            case modifycostpwd:
                setFeedbackCostPwdData(data);
                break;
            default:
                break;
        }

    }

    private void setFeedbackCostPwdData(JSONObject data)
    {
        // A null data object does nothing, so the screen and the keyboard stay as they are.
        if (data != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the screen is left.
            imm.hideSoftInputFromWindow(et_transparent.getWindowToken(), 0);
            // The stored flag is set to 1 to record that the user now has a payment password.
            UserPreference.setHasCostPwd(this, 1);
            DialogUtils.showToast(this, getString(R.string.change_pay_pwd_success));
            // Navigation returns to the page registered under PageDataKey.myAccount, not just to
            // the previous screen.
            PageManage.goBack2PageDataKey(PageDataKey.myAccount);
        }
    }

    @Override
    public void onErrorResult(EBusinessType businessType, String errCode, String errInfo, Object session)
    {

        super.onErrorResult(businessType, errCode, errInfo, session);
        // The server's error text is shown for any business type, and the typed entry is left in
        // place.
        DialogUtils.showToast(this, errInfo);
    }

}

/*
 * A title bar that inflates its own layout and exposes a title, a back area, and a right slot
 * holding either an image button or a text button. Setters that supply right-side content or
 * listeners hide the other right-hand view. They ignore empty text, a zero resource id or a null
 * listener, which leaves the previous state unchanged.
 */
package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;

public class TopBarView extends RelativeLayout {

    private TextView title;
    private ImageView rightBtn;
    private LinearLayout backBtn;
    private TextView rightText;

    public TopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopBarView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates into this view, so the lookups below find the merged children; calling them
        // before inflation would leave the fields null.
        LayoutInflater.from(context).inflate(R.layout.top_bar_view, this);

        backBtn = (LinearLayout)findViewById(R.id.top_back_btn);
        rightBtn = (ImageView)findViewById(R.id.top_right_btn);
        title = (TextView)findViewById(R.id.top_title);
        rightText = (TextView)findViewById(R.id.top_right_tv);
    }

    public void setTitle(String text) {
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
        }
    }

    public void setRightBtnImg(int resId) {
        if (resId != 0) {
        	rightText.setVisibility(GONE);
        	rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setImageResource(resId);
        }
    }

    public void setRightBtnText(String text) {
        if (!TextUtils.isEmpty(text)) {
        	rightBtn.setVisibility(GONE);
        	rightText.setVisibility(View.VISIBLE);
        	rightText.setText(text);
        }
    }

    public void setBackClickListener(OnClickListener listener) {
        if (null != listener) {
            backBtn.setOnClickListener(listener);
        }
    }

    /**
     * Hides the text view but does not make the image visible; call setRightBtnImg or
     * setRightState(true) for that.
     */
    public void setRightClickListener(OnClickListener listener) {
        if (null != listener) {
        	rightText.setVisibility(GONE);
            rightBtn.setOnClickListener(listener);
        }
    }
    
    /**
     * Changes only whether the text responds to taps; any listener set earlier stays attached.
     */
    public void setRightTvClickable(boolean clickable){
    	rightText.setClickable(clickable);
    }
    
    public void setRightTextClickListener(OnClickListener listener){
    	if(null != listener){
    		rightBtn.setVisibility(GONE);
    		rightText.setOnClickListener(listener);
    	}
    }

    /**
     * Affects only the image button; the text view's visibility is left as it was.
     */
    public void setRightState(boolean isShow) {
        if (isShow) {
        	rightBtn.setVisibility(View.VISIBLE);
        } else {
        	rightBtn.setVisibility(View.GONE);
        }
    }

    public void setLeftState(boolean isShow) {
        if (isShow) {
        	backBtn.setVisibility(View.VISIBLE);
        } else {
        	backBtn.setVisibility(View.GONE);
        }
    }
    
    public void setRightTextState(boolean isShow) {
        if (isShow) {
        	rightText.setVisibility(View.VISIBLE);
        } else {
        	rightText.setVisibility(View.GONE);
        }
    }
}

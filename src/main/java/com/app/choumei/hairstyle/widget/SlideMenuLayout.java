/*
 * Builds a horizontal row of category labels for a sliding menu and reports label taps to a
 * Handler. getSlideMenuLinerLayout creates one TextView per category, tags it with the category id
 * and appends it to menuList. The shared click listener then marks the tapped label selected,
 * clears the other labels found in menuList, and posts a message carrying the tapped id to the
 * Handler given to the constructor.
 */
package com.app.choumei.hairstyle.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.bean.HairstyleCategory;
import com.app.choumei.hairstyle.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuLayout {

    private ArrayList<TextView> menuList = null;
    private TextView textView = null;
	private Activity activity;
	private Handler mHandler;
	/**
	 * The handler stored here receives the message posted by every label click.
	 */
	public SlideMenuLayout(Activity activity ,Handler mhandler){
		super();
		this.activity = activity;
		menuList = new ArrayList<TextView>();
		this.mHandler = mhandler;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ArrayList<TextView> getMenuList()
    {
        return menuList;
    }

    /**
     * Replaces the list the click listener scans. Labels built earlier but not in the new list are
     * no longer deselected on clicks, and later calls to getSlideMenuLinerLayout append to the new
     * list.
     */
    public void setMenuList(ArrayList<TextView> menuList2)
    {
        this.menuList = menuList2;
    }
	
    LayoutInflater inflater;
	 public View getSlideMenuLinerLayout(List<HairstyleCategory> menuTextViews, int layoutWidth)
	    {
	        LinearLayout menuLinerLayout = new LinearLayout(activity);
	        menuLinerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
	        //设置属性
	        DisplayMetrics dm =new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        int screenWidth=dm.widthPixels;
	        int screenHeight=dm.heightPixels;
	        Log.e("currentScreenWidth", screenWidth+"-"+screenHeight);
	        //减去130dip的边距之后，将剩余的屏幕宽度均分为3份
	        int labelWid = (screenWidth  - AndroidUtils.dipTopx(130.0f,activity))/3;
	        LinearLayout.LayoutParams menuLinerLayoutParames=new LinearLayout.LayoutParams(labelWid, AndroidUtils.dipTopx(40.0f,activity));
	        menuLinerLayout.setGravity(Gravity.LEFT);
	        for(int i=0;i<menuTextViews.size();i++)
	        {
	            TextView targetTextView=new TextView(activity);
	            // The click listener reads this tag back with toString, uses it to find the other
	            // labels, and sends it as the message payload.
	            targetTextView.setTag(menuTextViews.get(i).getId());
	            targetTextView.setTextSize(16);
	            targetTextView.setSingleLine();
	            //设置当文字过长时，显示为...
	            targetTextView.setEllipsize(TextUtils.TruncateAt.END);
	            targetTextView.setGravity(Gravity.CENTER);
	            targetTextView.setTextColor(android.R.color.black);
	            
	            //对文字进行处理，防止出现显示不下
	            String cateName = menuTextViews.get(i).getCateName();
	            // Names longer than three characters keep only their first three. For example, a
	            // five-character name becomes its first three characters plus "...", while a name
	            // of three characters or fewer is shown unchanged.
	            if(cateName.length() > 3){
	            	cateName = cateName.substring(0, 3) + "...";
	            }
	            targetTextView.setText(cateName);
	            targetTextView.setLayoutParams(menuLinerLayoutParames);
	            targetTextView.setOnClickListener(SlideMenuOnClickListener);
	            menuLinerLayout.addView(targetTextView);
	            // Each call appends, so after repeated calls the list holds labels from every row
	            // built, and a click deselects all of them except matching tags.
	            menuList.add(targetTextView);
	            targetTextView.setBackgroundResource(R.drawable.hairview_lable_bg_selector);
	            targetTextView.setTextColor(activity.getResources().getColor(R.color.black));
	        }
	        return menuLinerLayout;
	    }
    
    
    
    
    //侧滑菜单项点击事件：选中被点击项，取消其余项的选中状态，并通知handler加载数据
    
    View.OnClickListener SlideMenuOnClickListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	// Relies on the tag set when the label was built; a view without a tag would fail
        	// here.
        	String menuTag = v.getTag().toString();
        	if(v.isClickable()){
        		   TextView targetTextView = (TextView) v;
                   textView = targetTextView;
               	textView.setSelected(true);
                   textView.setTextColor(activity.getResources().getColor(R.color.white));
                   for (int i = 0; i < menuList.size(); i++)
                   {
                       // Compares the clicked tag string with each stored tag object, so a label
                       // is skipped only when its tag equals that string.
                       if (!menuTag.equals(menuList.get(i).getTag()))
                       {
                       	TextView tv = menuList.get(i);
                       	tv.setSelected(false);
                       	tv.setTextColor(activity.getResources().getColor(R.color.black));
                       }
                   }
                   
                   getDataForMenuItem(menuTag, mHandler);
        		
        	}
         
        }
    };
    
    /**
     * Posts a message with what = 5 and the id as obj; the receiving Handler must dispatch on that
     * value.
     */
    public  void getDataForMenuItem(String id,Handler updateHandler){
    	Message m = updateHandler.obtainMessage();
		m.what = 5;
		m.obj = id;
		updateHandler.sendMessage(m);
    }
    
    
}

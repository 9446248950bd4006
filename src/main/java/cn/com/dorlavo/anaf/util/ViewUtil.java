/*
 * Sets a view's layout height in proportion to the display width; the view's context must be an
 * Activity.
 */
package cn.com.dorlavo.anaf.util;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public final class ViewUtil {
    
    //按照屏幕进行缩放部件大小  setScaleHeight=真实像素值/480*Display.Width；
   public static void setScaleView(View v,int getScaleViewH){
        Display dis=((Activity)v.getContext()).getWindowManager().getDefaultDisplay();
        int Dwidth=dis.getWidth();
        LayoutParams params = v.getLayoutParams();
        // For example, on a 720-pixel-wide display a value of 240 gives 720*240/480 = 360 pixels.
        params.height=(int)(Dwidth*getScaleViewH/480d);
        v.setLayoutParams(params);
    }
}

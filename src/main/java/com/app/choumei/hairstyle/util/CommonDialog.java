package com.app.choumei.hairstyle.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;

/**
 * 描述:commondialog
 */
public class CommonDialog {
    
    /**
     * There is one shared instance per process, so all callers share the same dialog field.
     */
    private static CommonDialog commonDialog;
    private AlertDialog dialog;
    /**
     * 实例方法
     * @return
     */
    public static CommonDialog getInstance(Context context){
        if(commonDialog == null){
            commonDialog = new CommonDialog();
        }
        return commonDialog;
    }

    /**
     * 显示公共对话框
     * @param context 上下文
     * @param title 对话框标题
     * @param msg   对话框提示文字
     * @param rightButton 右边按钮
     */
    public AlertDialog showDialog(Context context,String title , String msg , String leftButton ,  String rightButton, View.OnClickListener leftClick , View.OnClickListener rightClick){

        // A reused dialog keeps the context it was first built with. Once it is no longer showing,
        // it is rebuilt with the new context.
        if(dialog == null || !dialog.isShowing()){
            dialog = new AlertDialog.Builder(context).create();
        }
        dialog.setCanceledOnTouchOutside(true);
        // show() must come first. AlertDialog sets up its own content on show, which would replace
        // a layout set earlier.
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setContentView(R.layout.dialog_common);

        TextView tv_title_dialog = (TextView)dialogWindow.findViewById(R.id.tv_title_dialog);
        tv_title_dialog.setText(title);
        TextView tv_msg_dialog = (TextView)dialogWindow.findViewById(R.id.tv_msg_dialog);
        tv_msg_dialog.setText(msg);
        Button btn_left_dialog = (Button)dialogWindow.findViewById(R.id.btn_left_dialog);
        btn_left_dialog.setText(leftButton);
        btn_left_dialog.setOnClickListener(leftClick);
        Button btn_right_dialog = (Button)dialogWindow.findViewById(R.id.btn_right_dialog);
        btn_right_dialog.setText(rightButton);
        btn_right_dialog.setOnClickListener(rightClick);
        return dialog;
    }

    /**
     * 关闭对话框
     */
    public void closeDialog(){
        if(dialog != null){
            dialog.cancel();
            // Dropping the reference forces the next showDialog to build a fresh dialog.
            dialog = null;
        }
    }
}

/*
 * Creates a centred loading dialog through the static createDialog factory, which sets the content
 * view and turns off closing by a touch outside. setMessage then finds the text view in that
 * content and returns the dialog so calls can be chained.
 */
package com.belrerel.store.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.belrerel.store1318.R;

/**
 * 带背景的加载进度框，居中显示提示文字
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.customprogressdialog);
        // 点击外部不关闭
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    /**
     * 设置提示文字
     */
    public CustomProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
        // If the content has no view with this id, the message is skipped silently.
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return this;
    }
}

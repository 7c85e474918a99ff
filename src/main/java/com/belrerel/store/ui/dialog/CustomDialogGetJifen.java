/*
 * Builds the points-awarded dialog, with four text fields and two buttons inflated from one layout
 * and sized to three quarters of the screen width. Builder setters only store values, and create()
 * pushes them into the views, hiding any text field whose value is null or empty. Both buttons are
 * delegated to CustomDialogNoTitle.Builder.setButton, so a button with null text is hidden, and a
 * null listener leaves a visible button that does nothing. Neither button closes the dialog by
 * itself; the listener receives the dialog and must dismiss it.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrerel.store1318.R;

/**
 * 获得积分弹窗（注册成功送积分）：积分数、标题、说明、描述和两个按钮。
 * create() 不显示弹窗，由调用方 show()。
 */
@SuppressLint("InflateParams")
public class CustomDialogGetJifen extends Dialog {

    public CustomDialogGetJifen(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        /**
         * All four stay null until set, and a null or empty value removes its text view from the
         * layout through setText below.
         */
        private String jifen_num, jifen_title, jf_explain, jf_desc;
        private String positiveButtonText, negativeButtonText;

        public Builder(Context context) {
            this.context = context;
        }

        /** 积分数 */
        public Builder setJifen_num(String jifen_num) {
            this.jifen_num = jifen_num;
            return this;
        }

        /** 标题 */
        public Builder setJifen_title(String jifen_title) {
            this.jifen_title = jifen_title;
            return this;
        }

        /** 说明 */
        public Builder setJf_explain(String jf_explain) {
            this.jf_explain = jf_explain;
            return this;
        }

        /** 描述 */
        public Builder setJf_desc(String jf_desc) {
            this.jf_desc = jf_desc;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialogGetJifen create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialogGetJifen dialog = new CustomDialogGetJifen(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_get_jifen_layout, null);
            setText((TextView) layout.findViewById(R.id.jifen_num), jifen_num);
            setText((TextView) layout.findViewById(R.id.jifen_title), jifen_title);
            setText((TextView) layout.findViewById(R.id.jf_explain), jf_explain);
            setText((TextView) layout.findViewById(R.id.jf_desc), jf_desc);
            // setButton is a package-private static method of CustomDialogNoTitle.Builder, so this
            // class has to stay in the same package to call it.
            CustomDialogNoTitle.Builder.setButton((Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, dialog, DialogInterface.BUTTON_POSITIVE);
            CustomDialogNoTitle.Builder.setButton((Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, dialog, DialogInterface.BUTTON_NEGATIVE);
            // E.g. on a 720 px wide screen the content is 720 * 3 / 4 = 540 px wide.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    context.getResources().getDisplayMetrics().widthPixels * 3 / 4,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        /** 没有内容的文字隐藏 */
        private void setText(TextView textView, String text) {
            if (text != null && !text.equals("")) {
                textView.setText(text);
            } else {
                // GONE rather than INVISIBLE, so an absent field also gives up its space in the
                // layout.
                textView.setVisibility(View.GONE);
            }
        }
    }
}

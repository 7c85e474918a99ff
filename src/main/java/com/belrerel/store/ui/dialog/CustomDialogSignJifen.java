/*
 * Builds the sign-in reward dialog that shows the points earned and two buttons, sized to three
 * quarters of the screen width. Builder setters only store values. create() formats the points
 * into a string resource, wires both buttons through CustomDialogNoTitle.Builder.setButton, and
 * returns the dialog without showing it. Button rules follow that helper: null text hides a
 * button, a null listener leaves it inert, and neither button dismisses the dialog by itself.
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
 * 签到获得积分弹窗：显示签到所得积分数和两个按钮。
 * create() 不显示弹窗，由调用方 show()。
 */
@SuppressLint("InflateParams")
public class CustomDialogSignJifen extends Dialog {

    public CustomDialogSignJifen(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        /**
         * Stays null unless setJifen_num is called before create().
         */
        private String jifen_num;
        private String positiveButtonText, negativeButtonText;

        public Builder(Context context) {
            this.context = context;
        }

        /** 积分数 */
        public Builder setJifen_num(String jifen_num) {
            this.jifen_num = jifen_num;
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

        public CustomDialogSignJifen create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialogSignJifen dialog = new CustomDialogSignJifen(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_sign_jifen_layout, null);
            TextView sign_jifen_num = (TextView) layout.findViewById(R.id.sign_jifen_num);
            // The string resource is the format pattern and jifen_num its only argument, so the
            // resource text decides where the number appears. Unlike the points-awarded dialog,
            // this line is never hidden when the value is missing.
            sign_jifen_num.setText(String.format(context.getResources().getString(R.string.sign_jifen_num), jifen_num));
            CustomDialogNoTitle.Builder.setButton((Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, dialog, DialogInterface.BUTTON_POSITIVE);
            CustomDialogNoTitle.Builder.setButton((Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, dialog, DialogInterface.BUTTON_NEGATIVE);
            // Integer math: a 1440 px screen gives 1440 * 3 / 4 = 1080 px of width.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    context.getResources().getDisplayMetrics().widthPixels * 3 / 4,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}

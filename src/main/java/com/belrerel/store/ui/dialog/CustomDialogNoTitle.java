/*
 * Builds a confirmation dialog with one message and up to two buttons, and holds the button-wiring
 * helper that the other dialog builders in this package call. create() inflates the layout, sets
 * the message, wires each button through setButton, and sets a window title only when one was
 * given. The constructor is private, so the Builder is the only way to make this dialog.
 */
package com.belrerel.store.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 无标题的确认框：一段提示文字和最多两个按钮；create() 不显示，由调用者 show()
 */
public class CustomDialogNoTitle extends Dialog {

    private CustomDialogNoTitle(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        /**
         * Each text pairs with the listener stored by the same setter; a null text hides that
         * button in create().
         */
        private String positiveButtonText, negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 对话框不显示标题栏，标题只作为窗口标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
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

        public CustomDialogNoTitle create() {
            final CustomDialogNoTitle dialog = new CustomDialogNoTitle(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_notitle_custom_layout, null);
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            setButton((Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
                    positiveButtonClickListener, dialog, DialogInterface.BUTTON_POSITIVE);
            setButton((Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
                    negativeButtonClickListener, dialog, DialogInterface.BUTTON_NEGATIVE);
            // Unlike the points dialogs, no width is forced here; the view is set without layout
            // params.
            dialog.setContentView(layout);
            if (title != null) {
                dialog.setTitle(title);
            }
            return dialog;
        }

        /**
         * 没有文字的按钮隐藏；点击时把对话框和按钮类型交给监听（本包的弹窗共用）
         */
        static void setButton(Button button, String text, final DialogInterface.OnClickListener listener,
                                      final Dialog dialog, final int which) {
            // Only null hides the button; an empty string still shows a button with no text.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // Without a listener the text is shown but no click handler is attached, so a click
            // neither calls back nor dismisses.
            if (listener != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // which is BUTTON_POSITIVE or BUTTON_NEGATIVE as passed by the caller, so
                        // one listener can serve both buttons. The dialog is not dismissed here.
                        listener.onClick(dialog, which);
                    }
                });
            }
        }
    }
}

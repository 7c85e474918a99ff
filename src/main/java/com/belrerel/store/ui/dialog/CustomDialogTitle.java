/*
 * Builds a notice dialog with a title, a message and one close button; create() returns it without
 * showing it. The title and message go straight into their text views. The button is wired by
 * CustomDialogNoTitle.Builder.setButton, so a null button text hides it, and the listener, not
 * this code, must dismiss the dialog.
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

/**
 * 带标题的提示框：标题、提示文字和一个关闭按钮；create() 不显示，由调用者 show()
 */
public class CustomDialogTitle extends Dialog {

    /**
     * Private, so dialogs of this type are made only through Builder.create().
     */
    private CustomDialogTitle(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomDialogTitle create() {
            final CustomDialogTitle dialog = new CustomDialogTitle(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_title_custom_layout, null);
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
            // This is the only button; its listener is called with BUTTON_NEGATIVE.
            CustomDialogNoTitle.Builder.setButton((Button) layout.findViewById(R.id.dialog_negative_button), negativeButtonText,
                    negativeButtonClickListener, dialog, DialogInterface.BUTTON_NEGATIVE);
            // No layout params are passed, so no width is forced as it is in the points dialogs.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}

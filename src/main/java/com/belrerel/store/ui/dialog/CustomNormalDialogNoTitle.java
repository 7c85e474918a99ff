/*
 * Builds a plain dialog with a message or a custom content view and up to two buttons, and returns
 * it without showing it. Callers set text, listeners, message or content on the Builder, then call
 * create(). create() inflates the layout, hides each button whose text is null, attaches each
 * given listener, and fills the body. Button listeners receive this dialog and the DialogInterface
 * button constant, and the dialog closes only if the listener dismisses it.
 */
package com.belrerel.store.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CustomNormalDialogNoTitle extends Dialog {
	public CustomNormalDialogNoTitle(Context context) {
		super(context);
	}

	public CustomNormalDialogNoTitle(Context context, int theme) {
	    super(context, theme);
	}

    /**
     * Holds values until create() reads them. Setters return the builder for chaining, and calling
     * a setter again replaces the earlier value.
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener,negativeButtonClickListener;
        private String message;
        private String positiveButtonText, negativeButtonText;
        private View contentView;
        
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the positive button text and its listener
         */
        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
            // The int overloads resolve a string resource through the context. The resource must
            // be plain text, because the CharSequence is cast to String.
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and its listener
         */
        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomNormalDialogNoTitle create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomNormalDialogNoTitle dialog = new CustomNormalDialogNoTitle(context, R.style.Dialog);
            // Inflated with a null root, so the layout's root params are not applied. The dialog
            // attaches it with full width and wrapped height.
            View layout = inflater.inflate(R.layout.dialog_notitle_custom_layout, null);
            Button positive_btn = (Button) layout.findViewById(R.id.positiveButton);
            Button negative_btn = (Button) layout.findViewById(R.id.negativeButton);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Setting text without a listener shows the button with no click handling, so a tap
            // neither runs code nor closes the dialog.
            if (positiveButtonText != null) {
                positive_btn.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    positive_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // The dialog is passed so the listener can dismiss it. BUTTON_POSITIVE
                            // lets one listener shared by both buttons tell which one fired.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
            	positive_btn.setVisibility(View.GONE);
            }
            
            // Follows the same rule as the positive button: a null text hides the button, and a
            // null listener leaves it inert.
            if (negativeButtonText != null) {
            	negative_btn.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                	negative_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                        	negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
            	negative_btn.setVisibility(View.GONE);
            }

            // A non-null message takes priority even when empty, and contentView is then ignored.
            // With neither set, the body stays as inflated.
            if (message != null) {
            	((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                //  if no message set 
                // add the contentView to the dialog body
            	((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
            	((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The dialog is returned unshown, so the caller must call show().
            dialog.setContentView(layout);
            return dialog;
        }
    }
}

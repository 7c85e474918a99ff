/*
 * Builds a dialog that shows a string as a QR code image, with optional caption text and a close
 * button. Callers set values on the nested Builder and then call create(). create() inflates the
 * voucher layout, fills the caption and the image from the builder's text and pic fields, and
 * returns the dialog without showing it. showQRCodeSaveDialog chains these steps for one pic and
 * shows the result. Each create() call makes a new dialog instance from the builder's current
 * field values.
 */
package com.belrerel.store.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerel.store.sdk.qrcode.encoding.EncodingHandler;
import com.belrerel.store1318.R;
import com.google.zxing.WriterException;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Lint's InflateParams warning is silenced because create() inflates its layout with a null root
 * view.
 */
@SuppressLint("InflateParams")
public class CustomDialogVoucherShowQRcode extends Dialog{
	
	public CustomDialogVoucherShowQRcode(Context context) {
		super(context);
	}

	public CustomDialogVoucherShowQRcode(Context context, int theme) {
	    super(context, theme);
	}
	
	/**
	 * Builds and shows a new QR dialog for pic. The instance this is called on is never shown
	 * itself. Both listeners only dismiss the dialog they are handed.
	 */
	public void showQRCodeSaveDialog(Context context, String pic) {	  
	        CustomDialogVoucherShowQRcode.Builder builder = new CustomDialogVoucherShowQRcode.Builder(context);
	        builder.setPic(pic);
	        builder.setPositiveButton(
	                context.getResources().getString(R.string.order_dialog_btn),
	                new android.content.DialogInterface.OnClickListener() {
	                    @Override
	                    @Instrumented
	                    public void onClick(DialogInterface dialog, int which) {
	                        VdsAgent.onClick(this, dialog, which);
	                        dialog.dismiss();
	                    }
	                });

	        builder.setNegativeButton(
	        		context.getResources().getString(R.string.order_dialog_btn2),
	                new android.content.DialogInterface.OnClickListener() {
	                    @Override
	                    @Instrumented
	                    public void onClick(DialogInterface dialog, int which) {
	                        VdsAgent.onClick(this, dialog, which);
	                        dialog.dismiss();
	                    }
	                });
	        // create() returns the dialog unshown, so show() is what puts it on screen.
	        builder.create().show();
	}

    /**
     * Collects the caption text, the string to encode and the button settings. Each setter returns
     * the builder for chaining, and a later call replaces the earlier value.
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        private String pic,text;
        private String positiveButtonText, negativeButtonText;
        
        public Builder(Context context) {
            this.context = context;
        }
        
        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setText(int text) {
            // getText returns a CharSequence that is cast to String. The resource must therefore
            // be plain text, because a styled resource is not a String and the cast would throw.
            this.text = (String) context.getText(text);
            return this;
        }
        
        public Builder setPic(String pic) {
            this.pic = pic;
            return this;
        }

        public Builder setPic(int pic) {
            this.pic = (String) context.getText(pic);
            return this;
        }
        
        /**
         * Set the positive button text and its listener
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and its listener
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Inflates the layout and wires the cancel button. It then fills the caption and the QR
         * image only for non-empty values, so an unset or empty field leaves the layout's own
         * default in place.
         */
        public CustomDialogVoucherShowQRcode create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialogVoucherShowQRcode dialog = new CustomDialogVoucherShowQRcode(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_voucher_qr_code_layout, null);
            ImageView image = (ImageView)layout.findViewById(R.id.image);
            TextView qr_code_text = (TextView)layout.findViewById(R.id.qr_code_text);
            Button cancel_btn = (Button) layout.findViewById(R.id.cancelButton);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The cancel button dismisses the final dialog captured by this anonymous listener.
            cancel_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					dialog.dismiss();
					
				}
			});
            if(text != null && !text.equals("")) {
            	qr_code_text.setText(text);
            }
            
            // A null or empty pic skips encoding entirely, so the image view gets no bitmap.
            if(pic != null && !pic.equals("")) {
            	try {
					// Encodes pic with 600 passed as the second argument. On WriterException the
					// stack trace is printed and the dialog still opens, with no QR image.
					Bitmap bitmap = EncodingHandler.createQRCodeWhiteBg(pic,600);
					image.setImageBitmap(bitmap);
				} catch (WriterException e) {
					e.printStackTrace();
				} 
            }
            // The filled layout becomes the content view last, after its views are populated.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}

/*
 * Builds a status notice whose picture and message are chosen from an order status code given to
 * the Builder, with optional positive and negative buttons and a close icon. create() inflates the
 * layout, maps the status string to a drawable and a message, and wires the buttons from the
 * builder's text and listener fields. It then shows the dialog and sizes its window to three
 * quarters of the screen width. Because create() calls show() itself, callers get back a dialog
 * that is already on screen. Button listeners receive the dialog and the matching DialogInterface
 * constant, and the dialog closes only if the listener dismisses it.
 */
package com.belrerel.store.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CustomImageDialogNoTitle extends Dialog {
	public CustomImageDialogNoTitle(Context context) {
		super(context);
	}

	public CustomImageDialogNoTitle(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		/**
		 * Defaults to the empty string, which matches no status branch in create(). The
		 * one-argument constructor therefore yields no logo, and the message stays as given
		 * through setMessage.
		 */
		private String orderstatus = "";
		private String message;
		private String positiveButtonText, negativeButtonText;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * orderstatus must be non-null, because create() calls equals on it.
		 */
		public Builder(Context context, String orderstatus) {
			this.context = context;
			this.orderstatus = orderstatus;
		}

		/**
		 * Set the positive button text and its listener
		 */
		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and its listener
		 */
		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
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
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomImageDialogNoTitle create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomImageDialogNoTitle dialog = new CustomImageDialogNoTitle(
					context, R.style.Dialog);
			View layout = inflater.inflate(
					R.layout.dialog_image_notitle_layout, null);
			Button positive_btn = (Button) layout
					.findViewById(R.id.positiveButton);
			Button negative_btn = (Button) layout
					.findViewById(R.id.negativeButton);
			ImageView logoImageView = (ImageView) layout
					.findViewById(R.id.logoImageView);
			ImageView cancelImageView = (ImageView) layout
					.findViewById(R.id.cancelImageView);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Zero means no status matched; it is checked below to decide the logo's visibility.
			int imageID = 0;
			// Status values come in pairs that share one picture and message; for example "10"
			// takes the same branch as "1". A matched status overwrites any message set through
			// setMessage. Values such as "4" or "8" match nothing and leave message as it was.
			if (orderstatus.equals("1") || orderstatus.equals("10")) {
				imageID = R.drawable.qd_qdsy_tctp_1;
				message = context.getResources().getString(R.string.get_goods_now);
			} else if (orderstatus.equals("2") || orderstatus.equals("6")) {
				imageID = R.drawable.qd_qdsy_tctp_2;
				message = context.getResources().getString(R.string.deliver_to_distination);
			} else if (orderstatus.equals("3") || orderstatus.equals("7")) {
				imageID = R.drawable.qd_qdsy_tctp_3;
				message = context.getResources().getString(R.string.deliver_arrive_distination);
			} else if (orderstatus.equals("5")) {
				imageID = R.drawable.qd_qdsy_tctp_4;
				message = context.getResources().getString(R.string.no_order);
			}
			logoImageView.setImageResource(imageID);
			
			// With no matched status the logo is removed from the layout instead of leaving an
			// empty image.
			if (imageID == 0)
				logoImageView.setVisibility(View.GONE);
			else {
				logoImageView.setVisibility(View.VISIBLE);
				logoImageView.setImageResource(imageID);
			}
			// The close icon calls the negative listener when one is set, and then the dialog
			// closes only if that listener dismisses it. Without a listener it dismisses the dialog.
			cancelImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					if (negativeButtonClickListener != null) {
						negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					} else {
						dialog.dismiss();
					}
				}

			});
			// A null button text hides that button. Text with a null listener shows the button but
			// gives it no click handler, so a tap does nothing and the dialog stays open.
			if (positiveButtonText != null) {
				positive_btn.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					positive_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				positive_btn.setVisibility(View.GONE);
			}
			if (negativeButtonText != null) {
				negative_btn.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					negative_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				negative_btn.setVisibility(View.GONE);
			}

			// The message takes priority over contentView. Since a matched status always sets a
			// message, a custom content view is placed only when no status matched and setMessage
			// was not called.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			}
			// The dialog is shown first, so its window is live when the layout and window
			// attributes are applied.
			dialog.show();
			dialog.getWindow().setContentView(layout);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			
			// The width is three quarters of the screen width in integer pixels, for example 1080
			// * 3 / 4 = 810. The height keeps the window's current value.
			lp.width = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
			
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.CENTER);
			return dialog;
		}
	}
}

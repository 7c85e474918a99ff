/*
 * Builds an upgrade-prompt dialog around a content view that the caller supplies. The nested
 * Builder gathers the title, message, button texts, listeners and cancelable flag through chained
 * setters, and create() fills fixed view ids inside that content view. The message is split on "#"
 * into at most ten rows, and each row is inflated from its own item layout. A button tap plays a
 * shrink animation and then calls the caller's listener with the dialog and the button constant.
 * The dialog never dismisses itself on a tap, so the listener has to do it.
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

import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class UpgradePromptDialog extends Dialog {
	public UpgradePromptDialog(Context context, int theme) {
		super(context, theme);
	}

	public UpgradePromptDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		/**
		 * Passed to the dialog in create(). It defaults to false, so unless it is set, neither the
		 * back key nor a touch outside cancels the dialog.
		 */
		private boolean mCancelable;
		// 内容列表容器
		private LinearLayout dialog_message;
		// 标题显示容器
		private TextView text_title;
		/**
		 * Stored and returned only; create() never reads it.
		 */
		private int upgrade;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			// getText returns a CharSequence, and the cast to String holds only for plain resource
			// text. Styled resource text comes back as another CharSequence type, and the cast
			// throws.
			this.message = (String) context.getText(message);
			return this;

		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			// The same String cast as for the message applies to button text taken from a
			// resource.
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Every view lookup below is made inside contentView. The layout must therefore contain
		 * dialog_title, dialog_message, positiveButton and negativeButton with these widget types,
		 * or a cast or a null dereference throws.
		 */
		public UpgradePromptDialog create() {
			final UpgradePromptDialog upgradePromptDialog = new UpgradePromptDialog(
					context, R.style.Dialog);
			upgradePromptDialog.setCancelable(mCancelable);
			if (contentView != null) {
				upgradePromptDialog.addContentView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				// 标题显示容器
				text_title = ((TextView) contentView
						.findViewById(R.id.dialog_title));
				// 赋值标题
				text_title.setText(title);
				// 内容列表容器
				dialog_message = ((LinearLayout) contentView
						.findViewById(R.id.dialog_message));

				// set the confirm button
				if (positiveButtonText != null) {
					// Held in a final local so the click handler can animate the same button it is
					// attached to.
					final Button positiveButton = (Button)contentView.findViewById(R.id.positiveButton);
					((Button) contentView.findViewById(R.id.positiveButton))
							.setText(positiveButtonText);
					// With text but no listener, the button is shown but does nothing when tapped.
					if (positiveButtonClickListener != null) {
						((Button) contentView.findViewById(R.id.positiveButton))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									@Instrumented
									public void onClick(View v) {
										VdsAgent.onClick(this, v);
										ServiceUtils.ButtonClickZoomInAnimation(positiveButton, 0.85f);
										// The caller receives the dialog and BUTTON_POSITIVE and
										// decides whether to dismiss.
										positiveButtonClickListener.onClick(
												upgradePromptDialog,
												DialogInterface.BUTTON_POSITIVE);
									}
								});
					}
				} else {
					// if no confirm button just set the visibility to GONE
					contentView.findViewById(R.id.positiveButton)
							.setVisibility(View.GONE);
				}
				// set the cancel button
				if (negativeButtonText != null) {
					((Button) contentView.findViewById(R.id.negativeButton))
							.setText(negativeButtonText);
					if (negativeButtonClickListener != null) {
						final Button negativeButton = (Button)contentView.findViewById(R.id.negativeButton);
						((Button) contentView.findViewById(R.id.negativeButton))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									@Instrumented
									public void onClick(View v) {
										VdsAgent.onClick(this, v);
										ServiceUtils.ButtonClickZoomInAnimation(negativeButton, 0.85f);
										negativeButtonClickListener.onClick(
												upgradePromptDialog,
												DialogInterface.BUTTON_NEGATIVE);
									}
								});
					}
				} else {
					// if no cancel button just set the visibility to GONE
					contentView.findViewById(R.id.negativeButton)
							.setVisibility(View.GONE);
				}
				// set the content message
				if (message != null && !message.equals("")) {
					// Dialog item 布局容器
					LayoutInflater inflater2 = LayoutInflater.from(context);
					// 截取内容字符串
					String[] str_message = message.split("#");
					// Removes rows left by an earlier create() on a reused content view, so lines
					// are not shown twice.
					dialog_message.removeAllViews();
					// Example: "Fix crash#New theme#" gives two rows, because split drops trailing
					// empty strings. Segments from the eleventh onward are dropped by the break at
					// index 10.
					for (int i = 0; i < str_message.length; i++) {
						if (i == 10) {
							break;
						}
						// Dialog item 布局
						View item_dialog = inflater2.inflate(
								R.layout.upgrade_dialog_message_item,
								dialog_message, false);
						// 每一条内容显示的TextView
						TextView tv = (TextView) item_dialog
								.findViewById(R.id.message);
						// An empty segment, as in "a##b", still adds a row but keeps the item
						// layout's default text.
						if (str_message != null
								&& str_message.length != 0
								&& (str_message[i] != null && !str_message[i]
										.equals("")))
							tv.setText(str_message[i]);
						dialog_message.addView(item_dialog);
					}
				} else if (contentView != null) {
					// if no message set there is nothing to add
				}
				upgradePromptDialog.setContentView(contentView);
			}
			// Without a content view, the result is a bare dialog with only the theme and the
			// cancel flag applied.
			return upgradePromptDialog;
		}

		public int getUpgrade() {
			return upgrade;
		}

		public Builder setUpgrade(int upgrade) {
			this.upgrade = upgrade;
			return this;
		}

		public String getMessage() {
			return message;
		}
	}
}

/*
 * Shows a single-choice list of up to four text options with a submit control, and reports the
 * chosen option's text to a Handler. The seven-argument constructor supplies the option strings, a
 * message code and the handler. create() hides rows whose string is null or empty, and a tap on a
 * row marks it selected through setSelectedItem. On submit it sends a Message carrying the code
 * and the selected text, then dismisses the dialog. The builder keeps the row views and the dialog
 * as fields, so its selection state belongs to the latest create() call. create() also shows the
 * dialog and sets its width to four fifths of the screen.
 */
package com.belrerel.store.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CustomNormalChoseCancelDialogNoTitle extends Dialog {
	public CustomNormalChoseCancelDialogNoTitle(Context context) {
		super(context);
	}

	public CustomNormalChoseCancelDialogNoTitle(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		/**
		 * Index of the tapped row, from 1 to 4, or 0 while nothing is selected; submit does
		 * nothing while it is 0.
		 */
		private int selected_type = 0;
		/**
		 * These fields are per instance, so each Builder keeps its own choices, code and handler.
		 * The one-argument constructor leaves them with no choices and no handler.
		 */
		private int chose_type = 0;
		/**
		 * Default to empty so rows stay hidden unless text is supplied. A null passed to the
		 * constructor is treated the same as empty.
		 */
		private String msg_1 = "",msg_2 = "",msg_3 = "",msg_4 = "";
		private Handler mhandler;
		private View contentView;
		/**
		 * Assigned in create() and read by setSelectedItem, so setSelectedItem must not run before
		 * create().
		 */
		private TextView item_text_tv1,item_text_tv2,item_text_tv3,item_text_tv4;
		private ImageView image_btn1,image_btn2,image_btn3,image_btn4;
		/**
		 * Kept as a field so the submit listener can dismiss it. A second create() on the same
		 * builder replaces it.
		 */
		private CustomNormalChoseCancelDialogNoTitle dialog;

		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder(Context context, String msg1,String msg2,String msg3, String msg4, int chose_type, Handler mainHandler) {
			this.msg_1 = msg1;
			this.msg_2 = msg2;
			this.msg_3 = msg3;
			this.msg_4 = msg4;
			this.chose_type = chose_type;
			this.mhandler = mainHandler;
			this.context = context;
		}
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}
		
		/***
		 * to select the chosen item
		 * @param item
		 */
		private void setSelectedItem(int item) {
			switch (item) {
			case 1:
				item_text_tv1.setTextColor(context.getResources().getColor(R.color.main_tone));
				image_btn1.setVisibility(View.VISIBLE);
				item_text_tv2.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn2.setVisibility(View.GONE);
				item_text_tv3.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn3.setVisibility(View.GONE);
				item_text_tv4.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn4.setVisibility(View.GONE);
				break;
			case 2:
				item_text_tv1.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn1.setVisibility(View.GONE);
				item_text_tv2.setTextColor(context.getResources().getColor(R.color.main_tone));
				image_btn2.setVisibility(View.VISIBLE);
				item_text_tv3.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn3.setVisibility(View.GONE);
				item_text_tv4.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn4.setVisibility(View.GONE);
				break;
			case 3:
				item_text_tv1.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn1.setVisibility(View.GONE);
				item_text_tv2.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn2.setVisibility(View.GONE);
				item_text_tv3.setTextColor(context.getResources().getColor(R.color.main_tone));
				image_btn3.setVisibility(View.VISIBLE);
				item_text_tv4.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn4.setVisibility(View.GONE);
				break;
			case 4:
				item_text_tv1.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn1.setVisibility(View.GONE);
				item_text_tv2.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn2.setVisibility(View.GONE);
				item_text_tv3.setTextColor(context.getResources().getColor(R.color.font_color2));
				image_btn3.setVisibility(View.GONE);
				item_text_tv4.setTextColor(context.getResources().getColor(R.color.main_tone));
				image_btn4.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// The index is stored even in the default case, so for example setSelectedItem(0)
			// leaves the views as they are but makes submit ignore taps again.
			selected_type = item;
		}

		public CustomNormalChoseCancelDialogNoTitle create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new CustomNormalChoseCancelDialogNoTitle(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.express_chose_cancel_dialog, null);
			RelativeLayout item_popupwindows_rl1 = (RelativeLayout)layout.findViewById(R.id.item_popupwindows_rl1);
			RelativeLayout item_popupwindows_rl2 = (RelativeLayout)layout.findViewById(R.id.item_popupwindows_rl2);
			RelativeLayout item_popupwindows_rl3 = (RelativeLayout)layout.findViewById(R.id.item_popupwindows_rl3);
			RelativeLayout item_popupwindows_rl4 = (RelativeLayout)layout.findViewById(R.id.item_popupwindows_rl4);
			item_text_tv1 = (TextView)layout.findViewById(R.id.item_text_tv1);
			item_text_tv2 = (TextView)layout.findViewById(R.id.item_text_tv2);
			item_text_tv3 = (TextView)layout.findViewById(R.id.item_text_tv3);
			item_text_tv4 = (TextView)layout.findViewById(R.id.item_text_tv4);
			TextView line1 = (TextView)layout.findViewById(R.id.line1);
			TextView line2 = (TextView)layout.findViewById(R.id.line2);
			TextView line3 = (TextView)layout.findViewById(R.id.line3);
			image_btn1 = (ImageView)layout.findViewById(R.id.image_btn1);
			image_btn2 = (ImageView)layout.findViewById(R.id.image_btn2);
			image_btn3 = (ImageView)layout.findViewById(R.id.image_btn3);
			image_btn4 = (ImageView)layout.findViewById(R.id.image_btn4);
			TextView submit_btn = (TextView)layout.findViewById(R.id.item_popupwindows_submit);
			// Each of the first three rows is shown or hidden together with its paired divider.
			// The fourth row has no divider, so if only msg_4 is set, just that row appears.
			if (msg_1 != null && !msg_1.equals("")){
				item_popupwindows_rl1.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
				item_text_tv1.setText(msg_1);
			}
			else {
				item_popupwindows_rl1.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
			}
			if (msg_2 != null && !msg_2.equals("")){
				item_popupwindows_rl2.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				item_text_tv2.setText(msg_2);
			}
			else {
				item_popupwindows_rl2.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
			}
			if (msg_3 != null && !msg_3.equals("")){
				item_popupwindows_rl3.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
				item_text_tv3.setText(msg_3);
			}
			else{
				item_popupwindows_rl3.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
			}
			if (msg_4 != null && !msg_4.equals("")){
				item_popupwindows_rl4.setVisibility(View.VISIBLE);
				item_text_tv4.setText(msg_4);
			}
			else
				item_popupwindows_rl4.setVisibility(View.GONE);
			
			// Row taps only move the highlight; nothing is sent until submit.
			item_popupwindows_rl1.setOnClickListener(new View.OnClickListener(){

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					setSelectedItem(1);
				}
				
			});
			
			item_popupwindows_rl2.setOnClickListener(new View.OnClickListener(){

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					setSelectedItem(2);
				}
				
			});
			
			item_popupwindows_rl3.setOnClickListener(new View.OnClickListener(){

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					setSelectedItem(3);
				}
				
			});
			
			item_popupwindows_rl4.setOnClickListener(new View.OnClickListener(){

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					setSelectedItem(4);
				}
				
			});
			
			submit_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// With no selection, submit is ignored and the dialog stays open. For example,
					// after row 2 is tapped, the message gets what = chose_type and obj = msg_2,
					// and the dialog then closes.
					if(selected_type != 0 ) {
						Message msg = new Message();
						msg.what = chose_type;
						if(selected_type == 1) {
							msg.obj = msg_1;
						} else if(selected_type == 2) {
							msg.obj = msg_2;
						} else if(selected_type == 3) {
							msg.obj = msg_3;
						} else if(selected_type == 4) {
							msg.obj = msg_4;
						}
						// mhandler must be non-null here, which requires building with the
						// seven-argument constructor.
						mhandler.sendMessage(msg);
						dialog.dismiss();
					}
					
				}

			});

			// Showing first makes the window live before the layout and width are applied, so
			// create() returns a visible dialog.
			dialog.show();
			dialog.getWindow().setContentView(layout);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			
			// Four fifths of the screen width in integer pixels, for example 1080 * 4 / 5 = 864.
			lp.width = context.getResources().getDisplayMetrics().widthPixels * 4 / 5; // 设置宽度
			
			dialogWindow.setAttributes(lp);
			dialogWindow.setGravity(Gravity.CENTER);
			return dialog;
		}
	}
}

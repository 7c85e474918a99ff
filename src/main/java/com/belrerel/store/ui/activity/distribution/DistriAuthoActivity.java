/*
 * Shows the distribution-authorization page with a QR code built from a share URL. onCreate picks
 * the URL first and only then calls initview, which draws the QR image from it. A long press on
 * the QR image opens a bottom popup and changes the caption until the popup closes. The
 * instructions link scrolls the pull-up container to its second screen. Every onResume runs an
 * ad-jump check.
 */
package com.belrerel.store.ui.activity.distribution;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.constant.Database;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.sdk.publicmethod.AdverJumpUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.dialog.CustomDialogVoucherShowQRcode;
import com.belrerel.store.ui.dialog.PubilcBottomPopupWindow;
import com.belrerel.store.ui.view.loadmore.MyScrollView;
import com.belrerel.store.ui.view.loadmore.PullUpToLoadMore;
import com.belrerel.store1318.R;

/**
 * 授权分销
 */
public class DistriAuthoActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;

	private String qrcode_Url = "";

	private View distribution_layout = null;
	private RelativeLayout left_return_btn;// 返回按钮
	private TextView title_name;
	private TextView line_title;

	private PullUpToLoadMore ptlm;

	private MyScrollView qrcode_layout;
	private ImageView qrcode_image;
	private TextView qrcode_textview;

	private TextView authorized_instructions;

	private View title_layout;

	/**
	 * The same color value is applied to both the status bar and the title layout.
	 */
	public int colorvalue = 0xFFFEF8E9;

	private PubilcBottomPopupWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distribution_autho);
		ActivityUtils.setStatusBarBackgroundColor(this, colorvalue);
		context = this;

		// A non-empty intent extra named url takes priority. Otherwise the URL is HTTP_Lsdshare2
		// plus the stored token. With neither, qrcode_Url stays an empty string and the QR code is
		// drawn from that.
		if (getIntent().getStringExtra("url") != null
				&& !getIntent().getStringExtra("url").equals("")) {
			qrcode_Url = getIntent().getStringExtra("url");
		}

		if (qrcode_Url.equals("")) {
			if (Database.USER_MAP != null && Database.USER_MAP.size() != 0
					&& Database.USER_MAP.get("token") != null
					&& !Database.USER_MAP.get("token").equals("")) {
				qrcode_Url = HttpURL.HTTP_Lsdshare2
						+ (String) Database.USER_MAP.get("token");
			}
		}
		// This must come after qrcode_Url is settled, because initview generates the QR image from
		// it.
		initview();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void initview() {
		distribution_layout = findViewById(R.id.distribution_layout);
		title_layout = findViewById(R.id.title_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);

		title_name = (TextView) findViewById(R.id.title_name);
		line_title = (TextView) findViewById(R.id.line_title);

		title_name.setText(getResources().getString(
				R.string.distribution_authorized));

		title_layout.setBackgroundColor(colorvalue);
		line_title.setVisibility(View.GONE);

		ptlm = (PullUpToLoadMore) findViewById(R.id.ptlm);

		qrcode_layout = (MyScrollView) findViewById(R.id.qrcode_layout);

		qrcode_image = (ImageView) findViewById(R.id.qrcode_image);
		qrcode_textview = (TextView) findViewById(R.id.qrcode_textview);

		authorized_instructions = (TextView) findViewById(R.id.authorized_instructions);

		// The QR image is generated 240dp square, converted to pixels for this screen's density.
		int wh_value = (int) ServiceUtils.dp2px(this, 240f);
		ServiceUtils.createImage(this, qrcode_image, qrcode_Url, wh_value);

		ptlm.setPullUpScrollListener(new PullUpToLoadMore.PullUpScrollListener() {

			@Override
			public void onScrollToBottom() {
				// 滚动条到低端
			}

			@Override
			public void onScrollToTop() {
				// 滚动到顶部
			}
		});
		// A long press builds a new bottom popup over the QR layout each time, hides the
		// instructions link and shows the scan caption. The dismiss listener restores the link and
		// the save caption. Returning true consumes the long press.
		qrcode_image.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				pop = new PubilcBottomPopupWindow(DistriAuthoActivity.this, "4",
						qrcode_layout);
				pop.showAtLocation(distribution_layout, Gravity.BOTTOM, 0, 0);
				authorized_instructions.setVisibility(View.GONE);
				qrcode_textview.setText(getResources().getString(
						R.string.weChat_scan_qrcode));
				pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						authorized_instructions.setVisibility(View.VISIBLE);
						qrcode_textview.setText(getResources().getString(
								R.string.save_the_qrcode));
					}
				});
				return true;
			}
		});

		left_return_btn.setOnClickListener(this);
		authorized_instructions.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.authorized_instructions:
			ServiceUtils.ButtonClickZoomInAnimation(authorized_instructions,
					0.95f);
			// The null check guards the scroll; the call moves the container to the top of its
			// second screen.
			if (ptlm != null) {
				ptlm.scrollToTwoScreenTop();
			}
			break;
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存二维码对话框
	 * 
	 * @param context
	 */
	public void showQRCodeSaveDialog(final Context context, String picurl) {
		// picurl is given to the builder as the image to display. Both buttons do nothing but
		// dismiss the dialog.
		CustomDialogVoucherShowQRcode.Builder builder = new CustomDialogVoucherShowQRcode.Builder(
				context);
		builder.setPic(picurl);
		builder.setPositiveButton(
				context.getResources().getString(R.string.order_dialog_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(context.getResources().getString(
				R.string.order_dialog_btn2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		// This runs on every resume, including the first one after onCreate, so the ad-jump check
		// with argument 1 can fire each time the page returns to the foreground.
		super.onResume();
		// 广告跳转功能
		AdverJumpUtils.DistriAuthoJump(this, 1);
	}

}

/*
 * Shows the invite-code share page: it asks the server for share data and fills in the picture,
 * the text and the link, or it shows a no-permission message instead. onCreate binds the views,
 * and onStart starts the request through getYkShare. The callback saves the reply in share_map and
 * in the three share strings. The share button later builds a ShareSdkDialog from those strings,
 * so what it shares depends on the last successful reply.
 */
package com.belrerel.store.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.dialog.ShareSdkDialog;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;

import java.util.HashMap;

/**
 * 邀请码分享
 * 
 */
public class YKShareActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private View yk_share_layout = null;
	private RelativeLayout left_return_btn;// 返回按钮
	private TextView title_name;
	/**
	 * Holds the last successful reply; it stays null after an empty or failed reply.
	 */
	private LinkedHashTreeMap<String, Object> share_map = null;
	/**
	 * These are read when the share dialog is built and stay empty strings until a successful
	 * reply fills them.
	 */
	private String shareLink = "";
	private String sharePicture = "";
	private String shareTitle = "";
	private ImageView iv_share_yk_pic;
	private TextView tv_shareyk_txt1;
	private TextView tv_share_to_py;
	private ShareSdkDialog dialog;
	private LinearLayout ll_share_lay;
	private TextView tv_no_share_permissions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_yk);
		context = this;
		initview();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Because share_map is set only on success, every onStart after a failure or an empty
		// reply sends the request again, while a loaded page is not fetched twice.
		if (share_map == null) {
			getData();
		}
	}

	private void getData() {
		getYkShare(yk_share_layout);
	}

	private void initview() {
		yk_share_layout = findViewById(R.id.yk_share_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.app_name));
		iv_share_yk_pic = (ImageView) findViewById(R.id.iv_share_yk_pic);
		tv_shareyk_txt1 = (TextView) findViewById(R.id.tv_shareyk_txt1);
		tv_share_to_py = (TextView) findViewById(R.id.tv_share_to_py);
		ll_share_lay = (LinearLayout) findViewById(R.id.ll_share_lay);
		tv_no_share_permissions = (TextView) findViewById(R.id.tv_no_share_permissions);

		left_return_btn.setOnClickListener(this);
		tv_share_to_py.setOnClickListener(this);
	}

	/**
	 * 获取邀请码分享信息接口
	 * 
	 * @param layout
	 */
	public void getYkShare(View layout) {

		// The token goes in first, then the shared request parameters, then the interface name.
		// Later puts win in a HashMap, so a token key from getRequestParameters would replace the
		// stored one, and the interface name always overrides any clash.
		HashMap params = new HashMap();
		params.put("token", Database.USER_MAP.get("token"));
		params.putAll(HttpRequest.getRequestParameters());
		params.put("interface", HttpURL.Interface_orderShare);
		String json = JsonHelper.toJson(params);
		// The layout is handed to the task as a ViewGroup. The callback reads code and mapLIST
		// back from this same task object, which is why it is final.
		final PublicGetMapTask task = new PublicGetMapTask("", context,
				(ViewGroup) layout, json);
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Only code 1000 with a non-empty map counts as success. Any other reply hides the
				// share controls and shows the no-permission text, just as a network failure does.
				if (task.code == 1000 && task.mapLIST != null
						&& task.mapLIST.size() != 0) {
					tv_share_to_py.setVisibility(View.VISIBLE);
					ll_share_lay.setVisibility(View.VISIBLE);
					tv_no_share_permissions.setVisibility(View.GONE);
					share_map = task.mapLIST;

					String picture = "";
					if (share_map.get("share_img") != null) {
						picture = share_map.get("share_img").toString();
						sharePicture = picture;
					}
					// This runs even when share_img is missing, in which case an empty path is
					// passed to the loader.
					ImageLoader.setPicture(picture, iv_share_yk_pic,
							ImageView.ScaleType.FIT_CENTER);
					if (share_map.get("info") != null) {
						tv_shareyk_txt1.setText(share_map.get("info")
								.toString());
					}
					// The title comes from resources rather than the reply: the app name followed
					// by the gift phrase.
					shareTitle = getResources().getString(R.string.app_name)
							+ getResources().getString(
									R.string.big_gift_for_you);
					if (share_map.get("shareLink") != null) {
						shareLink = share_map.get("shareLink").toString();
					}

				} else {
					tv_share_to_py.setVisibility(View.GONE);
					ll_share_lay.setVisibility(View.GONE);
					tv_no_share_permissions.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onFailed() {
				Toast.makeText(context,
						getResources().getString(R.string.failure),
						Toast.LENGTH_SHORT).show();
				tv_share_to_py.setVisibility(View.GONE);
				ll_share_lay.setVisibility(View.GONE);
				tv_no_share_permissions.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			finish();
			break;
		case R.id.tv_share_to_py:
			ServiceUtils.ButtonClickZoomInAnimation(tv_share_to_py, 0.95f);
			// The dialog takes the field values at tap time, so a tap before any successful reply
			// shares empty title, picture and link.
			dialog = new ShareSdkDialog(this, shareTitle, sharePicture,
					shareLink, "1");
			dialog.showAtLocation((View) findViewById(R.id.yk_share_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}
	}

}

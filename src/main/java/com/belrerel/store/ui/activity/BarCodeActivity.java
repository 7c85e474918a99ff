/*
 * Shows an about screen with the app version and a QR image whose content comes from a server
 * lookup. onCreate wires the views, then getData sends Interface44 with the fixed uid and, when
 * signed in, the token. The reply can replace the QR text with a download link or, for a signed-in
 * user with an invitation, with the invitation link, and toggles which captions are visible. The
 * QR image is drawn whether the request succeeds or fails, using whatever downurl holds at that
 * moment.
 */
package com.belrerel.store.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetMapTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

public class BarCodeActivity extends BaseActivity  implements View.OnClickListener{
	
	private RelativeLayout left_return_btn;
	private TextView title_name;
	
	private ImageView  iv_qr_image;
	private TextView  qr_code_textview,invitation_code,version_name,the_explain;
	private String downurl="";
	private View layout;
	
	private void initview() {
		layout = findViewById(R.id.about_qrcode_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.the_about));
		// The app name is the QR fallback content, used when the request fails or returns no
		// download link.
		downurl = getResources().getString(R.string.app_name);
		iv_qr_image = (ImageView) findViewById(R.id.iv_qr_image);
		version_name = (TextView) findViewById(R.id.version_name);
		
		qr_code_textview= (TextView) findViewById(R.id.qr_code_textview);
		invitation_code= (TextView) findViewById(R.id.invitation_code);
		the_explain=  (TextView) findViewById(R.id.the_explain);
		
		version_name.setText("For Android V"+Constant.VERSIONNAME);
		left_return_btn.setOnClickListener(this);		
	}
	
	public void getData(){
		Map<String, Object> mapTask = new HashMap<String, Object>();
		mapTask.put("fduid", Constant.UID);
		// The token is sent only when the user map exists and holds a non-empty token, so
		// signed-out users still get a reply.
		if(Database.USER_MAP!=null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals("")){
			mapTask.put("token", Database.USER_MAP.get("token"));
		}
		mapTask.putAll(HttpRequest.getRequestParameters());
		mapTask.put("interface", HttpURL.Interface44);
		// 转化为json
		String jsonString = JsonHelper.toJson(mapTask);
		
		final PublicGetMapTask task = new PublicGetMapTask("",
				BarCodeActivity.this, (ViewGroup) layout, jsonString);

		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// With a code other than 1000 or an empty map, the captions keep their layout
				// state and the QR is drawn from the current downurl.
				if (task.code == 1000 && task.mapLIST!=null && task.mapLIST.size()!=0) {
					if(task.mapLIST.get("downurl")!=null && !task.mapLIST.get("downurl").equals("")){
						downurl = task.mapLIST.get("downurl").toString();
					}
					
					String invitationurl="";
					String invitation="";
					if(task.mapLIST.get("invitationurl")!=null && !task.mapLIST.get("invitationurl").equals("")){
						invitationurl = task.mapLIST.get("invitationurl").toString();
					}
 					if(task.mapLIST.get("invitation")!=null && !task.mapLIST.get("invitation").equals("")){
 						invitation = task.mapLIST.get("invitation").toString();
					}
					
 					// A signed-in user whose reply has both invitationurl and invitation sees the
 					// code caption and explanation, and the QR encodes invitationurl in place of
 					// downurl. If either field is missing, the plain caption shows and downurl is
 					// kept.
 					if(Database.USER_MAP!=null && !Database.USER_MAP.equals("") && Database.USER_MAP.get("token")!=null && !Database.USER_MAP.get("token").equals("")){
 						if(invitationurl!=null && !invitationurl.equals("") && invitation!=null && !invitation.equals("")){
 							qr_code_textview.setVisibility(View.GONE);
 							invitation_code.setVisibility(View.VISIBLE);
 							the_explain.setVisibility(View.VISIBLE);
 							downurl = invitationurl;
 							invitation_code.setText(getResources().getString(R.string.the_invitation_code2)+invitation);
 						}else{
 							qr_code_textview.setVisibility(View.VISIBLE);
 							invitation_code.setVisibility(View.GONE);
 							the_explain.setVisibility(View.GONE);
 						}
 						
 					}else{
 						qr_code_textview.setVisibility(View.VISIBLE);
 						invitation_code.setVisibility(View.GONE);
 						the_explain.setVisibility(View.GONE);
 					}
 					
				}
		
				// Drawn after the branches so the image reflects the final choice between app
				// name, download link and invitation link.
				ServiceUtils.createImage(BarCodeActivity.this, iv_qr_image, downurl);
			}

			@Override
			public void onFailed() {
				ServiceUtils.createImage(BarCodeActivity.this, iv_qr_image, downurl);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn, 0.85f);
			BarCodeActivity.this.finish();
			break; 		
		default:
			break;
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_qrcode_layout);
		ActivityUtils.setStatusBarBackgroundColor(this, Database.colorvalue_white);
		initview();
		// getData runs after initview because its callbacks write into the views and need layout
		// for the task.
		getData();
	}

}

/*
 * Shows one message conversation and lets the user reply to it, using the cid, name, uid and
 * platform passed in the Intent. onCreate copies those extras into fields, and InitView wires the
 * views and keeps click_bool and the send button's background in step with whether the edit box
 * holds text. onResume loads the conversation through getMessageList, which builds a new adapter
 * over the response and scrolls to the last row. Tapping send calls getSendMessage with the id of
 * the last loaded entry, and a success reloads the list the same way. dispatchTouchEvent hides the
 * soft keyboard on touches that EditTextHideAndShowKeyboardUtils says call for it.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.network.task.PublicGetTask;
import com.belrerel.store.sdk.publicmethod.EditTextHideAndShowKeyboardUtils;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.adapter.ShopkeeperMessageDetailsAdapter;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息详情
 */
public class ShopkeeperMessageDetailsActivity extends BaseActivity implements View.OnClickListener { 

	private ShopkeeperMessageDetailsAdapter adapter;
	private RelativeLayout left_return_btn,no_data_layout;
	private TextView the_title;
	private ListView listview;
	/**
	 * Holds the last non-empty list returned by the server, or null; onClick reads the id of its
	 * final entry as the message being answered.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> messageList = null;
	private EditText et_sendmessage;
	private TextView btn_send;
	/**
	 * True only while the edit box holds text; set by both the text watcher and the layout
	 * listener, and checked by onClick before anything is sent.
	 */
	private boolean click_bool = false;
	private View layout;
	/**
	 * Each stays "" unless the matching Intent extra is non-null and non-empty; mid holds the
	 * "uid" extra and is sent to the server as uuid.
	 */
	private String cid = "",name = "",platform = "",mid = "";
	
	/**
	 * 初始化操作
	 */
	private void InitView() {
		layout = findViewById(R.id.public_list);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		the_title = (TextView) findViewById(R.id.the_title);
		// A non-empty name is passed through ServiceUtils.dosubtext for the title; otherwise the
		// generic the_news string is shown.
		if(name != null && !name.equals("")){
			the_title.setText(ServiceUtils.dosubtext(name));
		}else{
			the_title.setText(getResources().getString(R.string.the_news));
		}
		listview = (ListView) findViewById(R.id.list_view);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (TextView) findViewById(R.id.btn_send);
		et_sendmessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The first typed character turns the button main-tone and enables sending;
				// clearing the box turns it gray and disables sending again.
				if(s == null || s.length() == 0){
					click_bool = false;
					btn_send.setBackgroundResource(R.drawable.ellipse_gray_background_bg);
				}else{
					click_bool = true;
					btn_send.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//点击软键盘事件
		layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Both branches apply the same rule, so after any layout pass, such as the
				// keyboard opening or closing, the button state is recomputed from the current
				// text whatever the keyboard state.
				if(EditTextHideAndShowKeyboardUtils.isKeyboardShown(layout.getRootView())){
					String text = et_sendmessage.getText().toString();
					if(text != null && !text.equals("")){
						click_bool = true;
						btn_send.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
					}else{
						click_bool = false;
						btn_send.setBackgroundResource(R.drawable.ellipse_gray_background_bg);
					}
				}else{
					String text = et_sendmessage.getText().toString();
					if(text != null && !text.equals("")){
						click_bool = true;
						btn_send.setBackgroundResource(R.drawable.ellipse_maintone_background_bg);
					}else{
						click_bool = false;
						btn_send.setBackgroundResource(R.drawable.ellipse_gray_background_bg);
					}
				}
			}
		});
		
		left_return_btn.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}
	
    /**
     * 拦截触摸事件实现点击编辑框外部收起软键盘操作
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, a focused view other than the send button may have the keyboard hidden,
        // and the event is then still passed on through the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null) {
            	if(v.getId() != R.id.btn_send){
	            	if (EditTextHideAndShowKeyboardUtils.isShouldHideInput(v, ev)) {
	    				EditTextHideAndShowKeyboardUtils.hideKeyboard(this,v);
	            	} 
            	} 
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent only when the window
        // does not consume them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
	
	/**
	 * 获取消息数据
	 * 
	 * @param uvid
	 */
	public void getMessageList(String uvid,String platform,String cid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Database.USER_MAP.get("token"));
		params.put("ccid", cid);
		params.put("uuid", uvid);
		params.put("platform", platform);
		// The shared request parameters are merged after the call-specific keys, so any matching
		// key in that map replaces them; interface is put last and so always keeps Interface103.
		params.putAll(HttpRequest.getRequestParameters());
		params.put("interface", HttpURL.Interface103);
		// The whole map is serialized to JSON and handed to the task as its path argument.
		String path = JsonHelper.toJson(params);
		final PublicGetListTask task = new PublicGetListTask("",ShopkeeperMessageDetailsActivity.this,(ViewGroup)layout,path);
		task.execute(new TaskCallback(){
			@Override
			public void onSucceed() {
				if(task.code==1000){
					// When an adapter already exists, it and the list are dropped, so a fresh
					// adapter is built over the new list object; notifying the old adapter would
					// keep showing the old list.
					if(adapter != null){
						messageList = null;
						adapter = null;
					}
					// A missing or empty server list leaves messageList null, so the no-data view
					// is shown below.
					if(task.PUBLIC_LIST != null &&task.PUBLIC_LIST.size()!=0){
						messageList = task.PUBLIC_LIST;
					}
					
					if(messageList != null && messageList.size() != 0){
						no_data_layout.setVisibility(View.GONE);
						listview.setVisibility(View.VISIBLE);
					}else{
						no_data_layout.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
					}
					
					if(adapter == null){
						adapter = new ShopkeeperMessageDetailsAdapter(ShopkeeperMessageDetailsActivity.this,messageList);
						listview.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					// Scrolls to the final row so the end of the conversation is in view after
					// each load.
					listview.setSelection(adapter.getCount() - 1);
				}else{
					// Any code other than 1000 shows the no-data view and leaves messageList and
					// the adapter as they were.
					no_data_layout.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(ShopkeeperMessageDetailsActivity.this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
				// A failed request shows the failure toast and hides the list in the same way as a
				// bad code.
				no_data_layout.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * 发送消息
	 * 
	 * @param uvid
	 * @param id
	 * @param an_content
	 */
	public void getSendMessage(String uvid,String platform,String id,String an_content) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Database.USER_MAP.get("token"));
		params.put("id", id);
		params.put("an_content", an_content);
		// status is always sent as "1"; id names the message being answered and an_content carries
		// the typed text.
		params.put("status", "1");
		params.put("uuid", uvid);
		params.put("platform", platform);
		params.putAll(HttpRequest.getRequestParameters());
		params.put("interface", HttpURL.Interface104);
		String path = JsonHelper.toJson(params);
		final PublicGetTask task = new PublicGetTask("",ShopkeeperMessageDetailsActivity.this,(ViewGroup)layout,path);
		task.execute(new TaskCallback(){
			@Override
			public void onSucceed() {
				if(task.code==1000){
					// The reload uses the activity's cid field, not a parameter. Clearing the box
					// fires the text watcher, which turns the button gray and sets click_bool to
					// false.
					getMessageList(uvid,platform,cid);
					et_sendmessage.setText("");
				}else{
					// On a failing code or request the typed text is kept in the box, so the user
					// can send it again.
					Toast toast = Toast.makeText(ShopkeeperMessageDetailsActivity.this, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT);
					VdsAgent.showToast(toast);
				}
			}
			@Override
			public void onFailed() {
				Toast toast = Toast.makeText(ShopkeeperMessageDetailsActivity.this, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
			}
		});
	}
	
	// 点击事件集中处理
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.left_return_btn:
			// Plays the button's scale animation at 0.85 and closes the screen.
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.85f);
			finish();
			break;
		case R.id.btn_send:
			// click_bool already implies non-empty text; the text is read and checked again before
			// any request is made.
			if(click_bool){
				String answer = et_sendmessage.getText().toString();
				if(!answer.equals("") && answer.length() > 0){
					ServiceUtils.ButtonClickZoomInAnimation(btn_send,0.95f);
					
					// The reply id comes from the last entry of messageList; with no messages, or
					// with a null or empty id, an empty id is sent.
					String id = "";
					if(messageList != null && messageList.size() != 0){
						int i = messageList.size() - 1;
						if(messageList.get(i).get("id") != null && !messageList.get(i).get("id").equals("")){
							id = messageList.get(i).get("id").toString();
						}
					}
					getSendMessage(mid,platform,id,answer);
				}
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.public_list_layout_edittext_view);
		ActivityUtils.setStatusBarBackgroundColor(ShopkeeperMessageDetailsActivity.this, Database.colorvalue_white);
		// Starting with a null list makes the first load behave the same as a reload.
		messageList = null;
		
		if (getIntent().getStringExtra("cid") != null && !getIntent().getStringExtra("cid").equals(""))
			cid = getIntent().getStringExtra("cid");
		if (getIntent().getStringExtra("name") != null && !getIntent().getStringExtra("name").equals(""))
			name = getIntent().getStringExtra("name");
		if (getIntent().getStringExtra("uid") != null && !getIntent().getStringExtra("uid").equals(""))
			mid = getIntent().getStringExtra("uid");
		if (getIntent().getStringExtra("platform") != null && !getIntent().getStringExtra("platform").equals(""))
			platform = getIntent().getStringExtra("platform");
		
		
		// The view setup runs after the extras are read, because the title depends on name.
		InitView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The conversation reloads every time the screen comes back to the front, not only the
		// first time.
		getMessageList(mid,platform,cid);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}

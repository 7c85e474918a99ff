/*
 * Lists the user's bank cards, loading them from the server every time the screen resumes.
 * onCreate sets the layout and calls InitView; onResume calls getData, which clears cardList and
 * adapter before getBankCardList, so each successful load builds a new adapter. A failed request,
 * a code other than 1000, or an empty card list opens AddBankCardActivity and finishes this
 * screen.
 */
package com.belrerel.store.ui.activity.shopkeeper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.ActivityUtils;
import com.belrerel.store.common.util.JsonHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.belrerel.store.network.http.HttpRequest;
import com.belrerel.store.network.http.HttpURL;
import com.belrerel.store.network.task.PublicGetListTask;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.BaseActivity;
import com.belrerel.store.ui.adapter.ShopkeeperTieOnCardAdapter;
import com.belrerel.store.ui.view.ListViewForScrollView;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的银行卡
 */
public class ShopkeeperTieOnCardActivity extends BaseActivity implements View.OnClickListener { 

	private ShopkeeperTieOnCardAdapter adapter;
	private RelativeLayout left_return_btn,single_double_switch;
	private TextView title_name;
	private ImageView single_double_image;
	private ArrayList<LinkedHashTreeMap<String, Object>> cardList = null;
	private ListViewForScrollView listview;
	private View layout,view_loading;
	
	/**
	 * 初始化操作
	 */
	private void InitView() {
		view_loading = getLayoutInflater().inflate(R.layout.loading_lay, null);
		layout = findViewById(R.id.public_list_layout);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		single_double_switch = (RelativeLayout) findViewById(R.id.single_double_switch);
		title_name = (TextView) findViewById(R.id.title_name);
		single_double_image = (ImageView) findViewById(R.id.single_double_image);
		listview = (ListViewForScrollView) findViewById(R.id.listview);
		
		title_name.setText(getResources().getString(R.string.my_bank_card));
		
		// The header's add button starts hidden; its icon is set to the add image all the same.
		single_double_switch.setVisibility(View.GONE);
		single_double_image.setImageResource(R.drawable.right_add_btn);
		
		left_return_btn.setOnClickListener(this);
		single_double_switch.setOnClickListener(this);
	}
	
	
	private void getData() {
		// Returns the list to the top before each reload.
		listview.setSelection(0);
		cardList = null;
		// With the adapter cleared, a successful response sets a new adapter instead of notifying
		// the old one.
		adapter = null;
		getBankCardList();
	}
	
	
	/**
	 * 获取银行卡列表，无数据时跳转到添加银行卡页面
	 */
	public void getBankCardList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Database.USER_MAP.get("token"));
		params.putAll(HttpRequest.getRequestParameters());
		// The interface key is put after the shared parameters, so it is always sent as
		// Interface92.
		params.put("interface", HttpURL.Interface92);
		String path = JsonHelper.toJson(params);
		final PublicGetListTask task = new PublicGetListTask("",ShopkeeperTieOnCardActivity.this,(ViewGroup)layout,path);
		task.execute(new TaskCallback(){
			@Override
			public void onSucceed() {
				if(task.code==1000){
					if(task.PUBLIC_LIST != null &&task.PUBLIC_LIST.size()!=0){
						cardList = task.PUBLIC_LIST;
						if(adapter == null){
							adapter = new ShopkeeperTieOnCardAdapter(ShopkeeperTieOnCardActivity.this,cardList);
							listview.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}else{
						// With no cards the user is sent to add one, and this screen finishes so
						// Back does not return to an empty list.
						Intent intent = new Intent(ShopkeeperTieOnCardActivity.this, AddBankCardActivity.class);
						startActivity(intent);
						finish();
					}
				}else{
					Intent intent = new Intent(ShopkeeperTieOnCardActivity.this, AddBankCardActivity.class);
					startActivity(intent);
					finish();
				}
			}
			@Override
			public void onFailed() {
				// A network failure leads to the same add-card screen as a missing list.
				Intent intent = new Intent(ShopkeeperTieOnCardActivity.this, AddBankCardActivity.class);
				startActivity(intent);
				finish();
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
			ServiceUtils.ButtonClickZoomInAnimation(left_return_btn,0.85f);
			finish();
			break;
		case R.id.single_double_switch:
			ServiceUtils.ButtonClickZoomInAnimation(single_double_switch,0.85f);
			// Opens the add-card screen without finishing, so the card list reloads in onResume
			// when the user comes back.
			startActivity(new Intent(ShopkeeperTieOnCardActivity.this,AddBankCardActivity.class));
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.public_list_layout);
		ActivityUtils.setStatusBarBackgroundColor(ShopkeeperTieOnCardActivity.this, Database.colorvalue_white);
		InitView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the list after the user returns from adding a card.
		getData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}

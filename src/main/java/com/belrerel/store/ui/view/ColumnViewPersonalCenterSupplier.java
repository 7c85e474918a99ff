/*
 * Builds the supplier's personal-center header. initView inflates the layout and finds the avatar,
 * account text and the voice, message, printer and logout controls. setPosition paints the header
 * in the default main tone, reads the Bluetooth adapter and saved printer address, fills account
 * and printer state through setSignOnDisplay, and gives each control a SupplierTabClickListener
 * numbered 1 to 6. A click passes that number to setTabSelection, which animates the control and,
 * for 3 to 6, toggles the "order_voice" preference, opens the message box behind a login check,
 * opens the Bluetooth printer screen, or asks to confirm logout. Logout clears the shared
 * Database.USER_MAP and the saved credentials before opening the supplier login screen.
 */
package com.belrerel.store.ui.view;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.common.util.imgloader.ImageLoader;
import com.belrerel.store.constant.Constant;
import com.belrerel.store.constant.Database;
import com.belrerel.store.sdk.bluetoothprinter.BluetoothActivity;
import com.belrerel.store.sdk.publicmethod.ServiceUtils;
import com.belrerel.store.ui.activity.LoginActivity;
import com.belrerel.store.ui.activity.distribution.DistributionManagementActivity;
import com.belrerel.store.ui.activity.distribution.FranchiseManagementActivity;
import com.belrerel.store.ui.activity.distribution.TermsConditionsActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperBindingProductActivity;
import com.belrerel.store.ui.activity.shopkeeper.ShopkeeperMessageBoxActivity;
import com.belrerel.store.ui.activity.supplier.LoginSupplierActivity;
import com.belrerel.store.ui.dialog.CustomDialogNoTitle;
import com.belrerel.store1318.R;
import com.google.gson.internal.LinkedHashTreeMap;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@SuppressLint("NewApi")
public class ColumnViewPersonalCenterSupplier extends LinearLayout {
	

	private Context context;
	private LinkedHashTreeMap<String, Object> styleMap=null;
	
	/**
	 * Reloaded from the "userGroup" preference each time setSignOnDisplay runs.
	 */
	private String userGroup = "";
	
	private RelativeLayout zg_mycenter_head;
	// 头像
	private RoundImageView zg_mycenter_head_image;
	// 账号
	private TextView tv_acount_supplier;	
	// 语音
	private ImageView iv_zg_voice;
	// 消息
	private ImageView iv_zg_msg;
	// 打印机
	private ImageView iv_zg_print;
	// 退出
	private TextView tv_logout;
	
	/**
	 * Null on a device without Bluetooth; setSignOnDisplay then shows the unconnected printer
	 * icon.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;//蓝牙适配器
	/**
	 * Refreshed only in setPosition; an empty value means no printer address was saved.
	 */
	private String deviceAddress="";//上次连接的设置地址
	
	
	/**
	 * 构造函数，载入布局文件
	 * @param context
	 */
	public ColumnViewPersonalCenterSupplier(Context context) {
		super(context);
		this.context=context;
		initView(context);
	}

	/**
	 *	构造函数
	 * @param context
	 * @param attrs
	 */
	public ColumnViewPersonalCenterSupplier(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}

	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ColumnViewPersonalCenterSupplier(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(context);
	}
	
	/**
	 * 初始化布局文件
	 * @param context
	 */
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.column_lay_personal_center_supplier, this);
		zg_mycenter_head = (RelativeLayout) findViewById(R.id.zg_mycenter_head);
		zg_mycenter_head_image = (RoundImageView) findViewById(R.id.zg_mycenter_head_image);
		tv_acount_supplier = (TextView) findViewById(R.id.tv_acount_supplier);
		iv_zg_voice = (ImageView) findViewById(R.id.iv_zg_voice);
		iv_zg_msg = (ImageView) findViewById(R.id.iv_zg_msg);
		iv_zg_print = (ImageView) findViewById(R.id.iv_zg_print);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
	}
	
	private void setTabSelection(int mid,View v) {
		// Numbers match those given to the listeners in setPosition: 1 account text, 2 avatar, 3
		// voice, 4 messages, 5 printer, 6 logout. Numbers 1 and 2 only animate.
		switch (mid) {
		case 1:
			ServiceUtils.ButtonClickZoomInAnimation(v,0.9f);
			break;
		case 2:
			ServiceUtils.ButtonClickZoomInAnimation(v,0.9f);
			break;
		case 3:
			ServiceUtils.ButtonClickZoomInAnimation(v,0.95f);
			//切换订单语音提醒开关order_voice
			if (PreferenceHelper.getMyPreference().getSetting().getBoolean("order_voice",true)) {
				iv_zg_voice.setImageResource(R.drawable.zg_mute);
				PreferenceHelper.getMyPreference().getEditor().putBoolean("order_voice", false).commit();
			} else {
				iv_zg_voice.setImageResource(R.drawable.zg_voice);
				PreferenceHelper.getMyPreference().getEditor().putBoolean("order_voice", true).commit();
			}
			break;
		case 4:
			ServiceUtils.ButtonClickZoomInAnimation(v,0.9f);
			// Goes through startIntent, so a user without a token lands on the login screen
			// instead.
			startIntent(ShopkeeperMessageBoxActivity.class);
			break;
		case 5:
			ServiceUtils.ButtonClickZoomInAnimation(v,0.9f);
			// Unlike the message box, the printer screen opens without a login check.
			Intent ip =  new Intent();
			ip.setClass(context, BluetoothActivity.class);
			context.startActivity(ip);
			break;
		case 6:
			ServiceUtils.ButtonClickZoomInAnimation(v,0.9f);
			showAlertDialog();
			break;
		}
	}

	/**
	 * 把数据填充进行布局
	 * @param dbMap
	 */
	public void setPosition(LinkedHashTreeMap<String, Object> dbMap){
		// The header color is set before the null check, so it applies even when dbMap is null or
		// empty.
		zg_mycenter_head.setBackgroundColor(Database.colorvalue_default_maintone);
		if (dbMap!=null&&dbMap.size()!=0) {
			if (dbMap.get("next")==null||dbMap.get("next").equals("")) {
			}else{
				styleMap=(LinkedHashTreeMap<String, Object>) dbMap.get("next");
			}
			if (styleMap==null||styleMap.size()==0) {
			}else{
				// 样式ID
				if (styleMap.get("mid")==null||styleMap.get("mid").equals("")) {
				}else{
					// Same numeric-string parsing as elsewhere, e.g. "25.0" gives 25; the
					// resulting id changes nothing else in this method.
					int mid=(int) Float.parseFloat(styleMap.get("mid").toString());
					if (mid==25) {
						
					}
				}
			}
		}
			
			// Read before setSignOnDisplay, because that method picks the printer icon from these
			// two values.
			mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
	        deviceAddress  =PreferenceHelper.getMyPreference().getSetting().getString("deviceAddress", "");
	        
		setSignOnDisplay();//设置账号密码情况
		
		// Listeners are recreated on each call and replace earlier ones; each number here selects
		// a case in setTabSelection.
		tv_acount_supplier.setOnClickListener(new SupplierTabClickListener(1,tv_acount_supplier));
		zg_mycenter_head_image.setOnClickListener(new SupplierTabClickListener(2,zg_mycenter_head_image));
		iv_zg_voice.setOnClickListener(new SupplierTabClickListener(3,iv_zg_voice));
		iv_zg_msg.setOnClickListener(new SupplierTabClickListener(4,iv_zg_msg));
		iv_zg_print.setOnClickListener(new SupplierTabClickListener(5,iv_zg_print));
		tv_logout.setOnClickListener(new SupplierTabClickListener(6,tv_logout));
		
		this.invalidate();
	}
	
	/**
	 * 设置账号密码情况
	 */
	public void setSignOnDisplay() {
		userGroup  =PreferenceHelper.getMyPreference().getSetting().getString("userGroup", "");
		// A non-null USER_MAP counts as logged in. The display prefers its "user" value and falls
		// back to the saved "phone_account".
		if (Database.USER_MAP != null) {
			String username_login1 = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
			String username_login = "";
			if (Database.USER_MAP.get("user")==null||Database.USER_MAP.get("user").equals("")||Database.USER_MAP.get("user").length()==0) {
				username_login = username_login1;
			} else {
				username_login = Database.USER_MAP.get("user");
			}
			tv_acount_supplier.setText(username_login);
			// The avatar is loaded only when a logo URL is present; otherwise the view keeps its
			// current image.
			if (Database.USER_MAP.get("logo")==null||Database.USER_MAP.get("logo").equals("")||Database.USER_MAP.get("logo").length()==0) {
			} else {
				ImageLoader.setPicture(Database.USER_MAP.get("logo"),
						zg_mycenter_head_image, ImageView.ScaleType.CENTER_CROP);
			}
		} else {
			zg_mycenter_head_image.setImageDrawable(getResources().getDrawable(R.drawable.grzx_tx));
			tv_acount_supplier.setText(getResources().getString(R.string.the_login_register));
		}
		// The connected icon needs all three: an adapter, Bluetooth enabled, and a saved address.
		// For example, Bluetooth on with an empty address still shows the connect icon.
		if (mBluetoothAdapter!=null) {
			if (mBluetoothAdapter.isEnabled()) {
				if (!deviceAddress.equals("")&&deviceAddress.length()>0) {
					iv_zg_print.setImageResource(R.drawable.zg_print_connected);//连接上的
				}else {
					iv_zg_print.setImageResource(R.drawable.zg_print_connect);
				}
			}else {
				iv_zg_print.setImageResource(R.drawable.zg_print_connect);
			}
		}else {
			iv_zg_print.setImageResource(R.drawable.zg_print_connect);
		}
	}
	
	/**
	 * The positive button carries the cancel text and only dismisses. The negative button carries
	 * the confirm text and performs the logout.
	 */
	public void showAlertDialog() {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(context);
		builder.setMessage(getResources().getString(R.string.the_confirm_exit_login));
		builder.setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(DialogInterface dialog, int which) {
				VdsAgent.onClick(this, dialog, which);
				dialog.dismiss();
				// 清空登录账号、密码信息
				Database.USER_MAP = null;
				PreferenceHelper.getMyPreference().getEditor().putString("phone_account", "").commit();
				PreferenceHelper.getMyPreference().getEditor().putString("pwd_account", "").commit();
				PreferenceHelper.getMyPreference().getEditor().putBoolean("order_voice", true).commit();
				//供应商登录界面
				Intent intent = new Intent(context,LoginSupplierActivity.class);
				// The supplier login screen is started first, then the activity held in
				// Database.currentActivity is closed.
				context.startActivity(intent);
				Database.currentActivity.finish();
			}
		});
		
		builder.create().show();
	}
	
	class SupplierTabClickListener implements OnClickListener{
		/**
		 * The constructor always overwrites this, so onClick never sees 10000.
		 */
		private int tabIndex = 10000;
		private View tabView;
		public SupplierTabClickListener(int tabIndex,View tabView) {
			this.tabIndex = tabIndex;
			this.tabView = tabView;
		}
		@Override
		@Instrumented
		public void onClick(View v) {
			// The click is passed to VdsAgent before setTabSelection runs.
			VdsAgent.onClick(this, v);
			setTabSelection(tabIndex,tabView);
		}
		
	}
	
	public void startIntent(Class classs){
		// Login counts as present only when USER_MAP exists and holds a non-empty "token".
		// Otherwise the requested class is ignored and LoginActivity opens.
		if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null||Database.USER_MAP.get("token").equals("") ) {
			//界面登录
			Intent intent = new Intent(context,LoginActivity.class);
			context.startActivity(intent);
		}else{
			Intent intent=new Intent(context,classs);
			context.startActivity(intent);
		}
	}
	
	/**
	 * After the same token check, a Constant.UID of 160 always opens the product-binding screen.
	 * Otherwise "ctype" "4" opens franchise management, "3" opens distribution management, and a
	 * missing, empty or other value opens the terms screen.
	 */
	public void startIntent2(){
		if (Database.USER_MAP == null || Database.USER_MAP.equals("") || Database.USER_MAP.get("token") == null||Database.USER_MAP.get("token").equals("") ) {
			//界面登录
			Intent intent = new Intent(context,LoginActivity.class);
			context.startActivity(intent);
		}else{
			if (Constant.UID==160) {
				Intent intent=new Intent(context,ShopkeeperBindingProductActivity.class);
				context.startActivity(intent);
			}else{
				if (Database.USER_MAP.get("ctype")==null||Database.USER_MAP.get("ctype").length()==0) {
					Intent intent=new Intent(context,TermsConditionsActivity.class);
					context.startActivity(intent);
				}else{
					if (Database.USER_MAP.get("ctype").equals("4")) {
						Intent intent=new Intent(context,FranchiseManagementActivity.class);
						context.startActivity(intent);
					}else if (Database.USER_MAP.get("ctype").equals("3")) {
						Intent intent=new Intent(context,DistributionManagementActivity.class);
						context.startActivity(intent);
					}else{
						Intent intent=new Intent(context,TermsConditionsActivity.class);
						context.startActivity(intent);
					}
				}
			}
		}
	}
}

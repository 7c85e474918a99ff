/*
 * Lets the user turn the local Bluetooth adapter on or off, see bonded devices, discover nearby
 * devices and pair with them, then pick a bonded device. onCreate gets the default adapter and,
 * only when one exists, initView wires the views, fills the bonded list from getBondedDevices and
 * registers the broadcast receiver. Each list is backed by two parallel structures: a
 * BluetoothDevice list and a String ArrayAdapter shown in a ListView, and item clicks index into
 * both by the same position. Choosing a bonded device either starts PrintDataAction with
 * Database.printInfo or stores the device address in preferences and closes the screen.
 */
package com.belrerel.store.sdk.bluetoothprinter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.constant.Database;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * 蓝牙配对的activity
 */
@SuppressWarnings("deprecation")
public class BluetoothActivity extends Activity implements View.OnClickListener {

	private TextView openBluetooth;
	private TextView deviceName_connectState;
	private Button searchDevices;

	private ListView bondDevicesListView;
	private ListView unbondDevicesListView;

	/**
	 * Row text for each ListView, kept in step with bondDevices and unbondDevices by position; a
	 * placeholder row may appear here with no matching device in the list.
	 */
	private ArrayAdapter<String> unbondDevicesArrayAdapter;
	private ArrayAdapter<String> bondDevicesArrayAdapter;

	/** 本地蓝牙适配器 */
	private BluetoothAdapter bluetoothAdapter;

	/** 页面上下文 */
	private Context context = null;

	private ArrayList<BluetoothDevice> unbondDevices = null; // 保存未绑定的设备
	private ArrayList<BluetoothDevice> bondDevices = null; // 保存已绑定的设备

	private ImageButton returnButton;

	private ProgressDialog progressDialog = null;

	/**
	 * Handles the four actions registered in initIntentFilter; a found device is sorted into
	 * bonded or unbonded by its bond state at the moment it is discovered.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction(); // 获得广播的ACTION
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 发现设备
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					// 已绑定的设备
					addBandDevices(device);
				} else {
					// 未绑定的设备
					addUnbondDevices(device);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				// The dialog is kept in a field so the discovery-finished branch and onDestroy can
				// dismiss it.
				progressDialog = ProgressDialog.show(context, getResources().getString(R.string.the_please_wait), getResources().getString(R.string.the_searchdevices),
						true);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				System.out.println("设备搜索完毕");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// When discovery finds no unbonded device, a placeholder row is shown; it goes
				// into the adapter only, not into unbondDevices.
				if (unbondDevicesArrayAdapter.getCount() == 0) {
					unbondDevicesArrayAdapter.add(getResources().getString(R.string.nohave_devices));
				}
			}
			// The enabled state of the search button and both lists follows the adapter state
			// here, which also covers changes requested through openBluetooth and closeBluetooth.
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// 本地蓝牙适配器状态发生改变时
				if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					System.out.println("--------打开蓝牙-----------");
					openBluetooth.setText(getResources().getString(R.string.closebluetooth));
					searchDevices.setEnabled(true);
					bondDevicesListView.setEnabled(true);
					unbondDevicesListView.setEnabled(true);
				} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					System.out.println("--------关闭蓝牙-----------");
					openBluetooth.setText(getResources().getString(R.string.openbluetooth));
					deviceName_connectState.setText(getResources().getString(R.string.no_devices));
					searchDevices.setEnabled(false);
					bondDevicesListView.setEnabled(false);
					unbondDevicesListView.setEnabled(false);
				}
			}
		}
	};

	/**
	 * 添加已配对设备到列表界面控件上
	 */
	private void addBondDevicesToListView() {
		bondDevicesListView.setAdapter(bondDevicesArrayAdapter);
		bondDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> v, View arg1, int index, long arg3) {
				VdsAgent.onItemClick(this, v, arg1, index, arg3);
				
				// The list may hold the placeholder row from getBandDevices, which has no device
				// in bondDevices, so clicks at or beyond the device count are ignored.
				if (index >= bondDevices.size()) {
					return;
				}
				BluetoothDevice device = bondDevices.get(index); // 获得设备
				// With pending print data, the chosen address and the status TextView go to
				// PrintDataAction and the screen stays open; otherwise the address is saved under
				// deviceAddress with a synchronous commit and the activity finishes.
				if(Database.printInfo != null){
					new PrintDataAction(context, device.getAddress(), deviceName_connectState,Database.printInfo);				
				}else{
					PreferenceHelper.getMyPreference().getEditor().putString("deviceAddress", device.getAddress()).commit();
					Toast toast = Toast.makeText(BluetoothActivity.this, getResources().getString(R.string.connect_success), Toast.LENGTH_SHORT);
					// A non-null Toast always passes this instanceof test, so the toast is shown
					// through VdsAgent.showToast.
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
					finish();
				}
			}
		});
	}

	/**
	 * 添加未配对设备到列表界面控件上
	 */
	private void addUnbondDevicesToListView() {
		unbondDevicesListView.setAdapter(unbondDevicesArrayAdapter);
		unbondDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> v, View arg1, int index, long arg3) {
				VdsAgent.onItemClick(this, v, arg1, index, arg3);
				try {
					// 配对
					Method creMethod = BluetoothDevice.class.getMethod("createBond");
					creMethod.invoke(unbondDevices.get(index));
					// The device moves to the bonded list as soon as the bond request is made,
					// since createBond does not wait for pairing to finish; adapter.remove drops
					// the first row equal to the clicked row's text.
					addBandDevices((BluetoothDevice) unbondDevices.get(index));
					unbondDevices.remove(index);
					unbondDevicesArrayAdapter.remove(unbondDevicesArrayAdapter.getItem(index));
				} catch (Exception e) {
					Toast toast = Toast.makeText(context, getResources().getString(R.string.pairing_failure), Toast.LENGTH_SHORT);
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
				}
			}
		});
	}

	private void initIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND); // 远程设备被搜索到
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); // 本地蓝牙适配器开始搜索
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); // 本地蓝牙适配器搜索结束
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // 本地蓝牙适配器发生改变
		// Registered through context, which onCreate set to this activity; onDestroy unregisters
		// it.
		context.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		/** 返回按钮 */
		returnButton = (ImageButton) findViewById(R.id.return_Bluetooth_btn);
		/** 开启蓝牙的按钮 */
		openBluetooth = (TextView) findViewById(R.id.openBluetooth_tb);

		/** 当前连接状态 */
		deviceName_connectState = (TextView) findViewById(R.id.deviceName_connectState);
		/** 搜索设备按钮 */
		searchDevices = (Button) findViewById(R.id.searchDevices);

		bondDevicesListView = (ListView) findViewById(R.id.bondDevices);
		unbondDevicesListView = (ListView) findViewById(R.id.unbondDevices);

		returnButton.setOnClickListener(this);
		openBluetooth.setOnClickListener(this);
		searchDevices.setOnClickListener(this);

		// Runs before the adapters exist; it only touches the button views and the Bluetooth
		// adapter.
		initBtnView();

		unbondDevices = new ArrayList<BluetoothDevice>();
		bondDevices = new ArrayList<BluetoothDevice>();

		bondDevicesArrayAdapter = new ArrayAdapter<String>(context, R.layout.device_name);
		unbondDevicesArrayAdapter = new ArrayAdapter<String>(context, R.layout.device_name);

		addBondDevicesToListView();
		addUnbondDevicesToListView();

		// Fills the bonded list from the system's bond records before the receiver is registered,
		// so it shows without a discovery run.
		getBandDevices();

		initIntentFilter();
	}

	/**
	 * Adds a device once, by BluetoothDevice equality. The first real device clears the adapter,
	 * removing a placeholder left by getBandDevices: adapter ["no devices"] with bondDevices empty
	 * becomes ["A name\nA address"] after adding device A.
	 */
	public void addBandDevices(BluetoothDevice device) {
		System.out.println("已绑定设备名称：" + device.getName());
		if (!bondDevices.contains(device)) {
			if (bondDevices.isEmpty()) {
				bondDevicesArrayAdapter.clear();
			}
			bondDevices.add(device);
			System.out.println("已绑定设备数量：" + bondDevices.size());
			bondDevicesArrayAdapter.add(device.getName() + '\n' + device.getAddress());
		}
	}

	/**
	 * Unlike addBandDevices this never clears the adapter first, so it relies on searchDevices
	 * having emptied it before discovery.
	 */
	public void addUnbondDevices(BluetoothDevice device) {
		System.out.println("未绑定设备名称：" + device.getName());
		if (!unbondDevices.contains(device)) // 防止重复添加
		{
			unbondDevices.add(device); // 保存到未绑定集合中
			System.out.println("未绑定设备数量：" + unbondDevices.size());
			unbondDevicesArrayAdapter.add(device.getName() + '\n' + device.getAddress()); // 将设备信息放进适配器
		}
	}

	/**
	 * The UI switches to the off state right after disable(); the receiver's STATE_OFF branch
	 * applies the same changes when the broadcast arrives.
	 */
	public void closeBluetooth() {
		bluetoothAdapter.disable();
		openBluetooth.setText(getResources().getString(R.string.openbluetooth));
		deviceName_connectState.setText(getResources().getString(R.string.no_devices));
		searchDevices.setEnabled(false);
		bondDevicesListView.setEnabled(false);
		unbondDevicesListView.setEnabled(false);
	}

	public void getBandDevices() {
		Set<BluetoothDevice> bondSet = bluetoothAdapter.getBondedDevices(); // 获得已绑定的设备
		// With no bonded devices only the placeholder row is added, and bondDevices stays empty so
		// the next addBandDevices call clears it.
		if (bondSet.size() > 0) // 判断是否有配对过 的设备
		{
			for (BluetoothDevice device : bondSet) {
				addBandDevices(device);
			}
		} else {
			bondDevicesArrayAdapter.add(getResources().getString(R.string.nohave_devices));
		}
	}

	/**
	 * 初始化开启蓝牙按钮状态
	 */
	public void initBtnView() {
		// When on, only the label is set; when off, only the search button is disabled, and the
		// list views keep their default enabled state.
		if (isOpen()) {
			System.out.println("蓝牙有开!");
			openBluetooth.setText(getResources().getString(R.string.closebluetooth));
		}
		if (!isOpen()) {
			System.out.println("蓝牙没开!");
			searchDevices.setEnabled(false);
		}
	}

	/**
	 * 判断蓝牙是否开启
	 * 
	 * @return true 已打开 false 未打开
	 */
	public boolean isOpen() {
		return bluetoothAdapter.isEnabled();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// The context field is this activity, so the cast and finish close this screen.
		switch (v.getId()) {
		// 返回按钮
		case R.id.return_Bluetooth_btn:
			((Activity) context).finish();
			break;
		// 开启蓝牙按钮
		case R.id.openBluetooth_tb:
			if (!isOpen()) {
				System.out.println("蓝牙关闭的情况");
				openBluetooth((Activity) context);
			} else {
				System.out.println("蓝牙打开的情况");
				closeBluetooth();
			}
			break;
		// 搜索设备按钮
		case R.id.searchDevices:
			searchDevices();
			break;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.bluetooth_layout);
		// 判断此设备是否有蓝牙设备
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter the layout is shown but initView is skipped, so no listeners, lists
		// or receiver are set up.
		if (bluetoothAdapter == null) {
			Toast toast = Toast.makeText(this, getResources().getString(R.string.not_supportedblue), Toast.LENGTH_SHORT);
			if (!(toast instanceof Toast)) {
				toast.show();
			} else {
				VdsAgent.showToast(toast);
			}
		} else {
			initView();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// 只有存在适配器时才注册过广播接收器
			unregisterReceiver(receiver);
		}
	}

	public void openBluetooth(Activity activity) {
		// Asks the system to prompt for enabling Bluetooth with request code 1; the label and
		// button changes come from the ACTION_STATE_CHANGED broadcast.
		Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(enabler, 1);
	}

	public void searchDevices() {
		// Both lists are emptied, bonded devices included; these come back only as ACTION_FOUND
		// results whose bond state is BONDED.
		bondDevices.clear();
		unbondDevices.clear();
		bondDevicesArrayAdapter.clear();
		unbondDevicesArrayAdapter.clear();
		// A running discovery is cancelled before a new one starts; the progress dialog appears on
		// ACTION_DISCOVERY_STARTED.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}

}

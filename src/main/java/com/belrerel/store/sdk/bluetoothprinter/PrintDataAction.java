/*
 * Connects to a Bluetooth printer over an RFCOMM socket and writes receipt data, a raw string or a
 * bitmap to it. The four-argument constructor runs the whole path at once. It resolves the device
 * from its address, connects, and reports the result on the given TextView or in a toast. On
 * success it saves the address to preferences and sends the PrintInfo receipt. The socket and
 * output stream are static, so all instances and the static disconnect share one connection, while
 * the connected flag belongs to each instance. Each send method checks that flag and the stream
 * first, and otherwise shows a toast asking the user to reconnect.
 */
package com.belrerel.store.sdk.bluetoothprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store1318.R;
import com.growingio.android.sdk.agent.VdsAgent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class PrintDataAction {

    private static BluetoothSocket bluetoothSocket = null;            // 蓝牙通信
    private static final String Bytes = "";
    private Context context = null;
    /**
     * Resolved into device by initView, and saved to preferences only after a successful connect.
     */
    private String deviceAddress = null;
    private TextView deviceName_connectState = null;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice device = null;
    /**
     * Shared by all instances like the socket; it is assigned in connect and closed by disconnect.
     */
    private static OutputStream outputStream = null;
    private static final UUID uuid = UUID.fromString("");
    /**
     * Only a successful connect sets this, and nothing in this class clears it, so once it is true
     * connect returns at once without touching the socket.
     */
    private boolean isConnection = false;
    private PrintInfo printInfo;


    /**
     * Leaves context, address, device and receipt unset and makes no connection, unlike the other
     * constructor.
     */
    public PrintDataAction() {

    }

    /**
     * Connecting and printing start right away through initView on the calling thread, so
     * construction blocks until the socket connect and the writes finish or fail; a null TextView
     * makes results appear as toasts instead.
     */
    public PrintDataAction(Context context, String deviceAddress, TextView deviceName_connectState, PrintInfo printAllData) {
        this.context = context;
        this.deviceAddress = deviceAddress;
        this.deviceName_connectState = deviceName_connectState;
        this.printInfo =printAllData;
        initView();
    }

    /**
     * 断开蓝牙打印服务连接
     */
    public static void disconnect() {
        // Closes the shared socket and then the stream, only when both are set; an IOException is
        // printed and swallowed, and the static fields keep their references afterwards.
        System.out.println("断开蓝牙设备连接");
        try {
            if (bluetoothSocket != null && outputStream != null) {
                bluetoothSocket.close();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        // getRemoteDevice builds the device object from the address without contacting it, and
        // throws IllegalArgumentException for a malformed address, which nothing here catches.
        device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        String deviceNamestr = getDeviceName();
        // When connect fails and there is no TextView, connect has already shown its own failure
        // toast, so a second toast naming the device follows.
        if (!connect()) {
            if (deviceName_connectState != null) {
                deviceName_connectState.setText(deviceNamestr + context.getResources().getString(R.string.connect_failed) + "!");
            } else {
                Toast toast = Toast.makeText(context, deviceNamestr + context.getResources().getString(R.string.connect_failed) + "!", Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }
        } else {
            if (deviceName_connectState != null) {
                deviceName_connectState.setText(deviceNamestr + context.getResources().getString(R.string.connect_success) + "!");
            }
            // The address is stored after the connection succeeds but before printing, so it stays
            // saved even if the following send fails.
            PreferenceHelper.getMyPreference().getEditor().putString("deviceAddress", deviceAddress).commit();
            sendData(printInfo);
        }
    }

    /**
     * 连接蓝牙打印设备
     */
    public boolean connect() {
        // An instance already marked connected returns true here without checking whether the
        // socket is still open.
        if (!isConnection) {
            try {
                // Any exception from creating or connecting the socket lands in the broad catch
                // below: a toast is shown, false is returned and isConnection stays false, so a
                // later call tries again.
                bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                bluetoothSocket.connect();
                outputStream = bluetoothSocket.getOutputStream();
                isConnection = true;
                if (bluetoothAdapter.isDiscovering()) {
                    System.out.println("");
                    bluetoothAdapter.isDiscovering();
                }
            } catch (Exception e) {
                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.connect_failed), Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
                return false;
            }
            Toast toast = Toast.makeText(context, device.getName() + context.getResources().getString(R.string.connect_success), Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        }
        return true;
    }

    /**
     * 获取连接的设备名称
     */
    public String getDeviceName() {
        // Reads the name from the device resolved in initView; with the no-argument constructor
        // device is null and this throws NullPointerException.
        return device.getName();
    }

    /**
     * 发送要打印的字符串
     */
    public void send(String msg) {
        if (isConnection && outputStream != null) {
            System.out.println("开始打印！！");
            try {
                // Uses the same charset name as sendData; an unsupported name raises
                // UnsupportedEncodingException, an IOException, which ends in the send-fault
                // toast.
                byte[] sendbyte = msg.getBytes(Bytes);
                outputStream.write(sendbyte, 0, sendbyte.length);
                outputStream.flush();
            } catch (IOException e) {
                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.send_fault), Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }
        } else {
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.the_reconnect), Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        }
    }


    /**
     * @Description: 发送要打印的订单数据
     */
    public void sendData(PrintInfo printInfo) {
        // Every section is encoded first and then written in a fixed order: shop name, pay type,
        // order time, goods rows, box fee, cost list, the optional discount block, then address,
        // user name and phone, and finally a flush.
        if (isConnection && outputStream != null) {
            System.out.println("开始打印！！");
            try {
                // The start toast is shown before any encoding, so it appears even when a later
                // step fails.
                Toast startToast = Toast.makeText(context, context.getResources().getString(R.string.start_printing), Toast.LENGTH_SHORT);
                VdsAgent.showToast(startToast);
                byte[] NEW_LINE = {};
                byte[] NORMAL = {};
                byte[] GOODSTYPE = {};
                byte[] COSTTYPE = {};
                byte[] BOLD = {};
                // String concatenation turns a null shop name, pay type, address, user name or
                // phone into the text null instead of failing.
                byte[] shopname = ("* " + printInfo.getShopname() + " *\n").getBytes(Bytes);
                byte[] line = "\n".getBytes(Bytes);
                byte[] paytype = ("- " + printInfo.getPaytype() + " -\n\n").getBytes(Bytes);
                byte[] num = "".getBytes(Bytes);
                // A one-entry map lets the order time go through the same printTwoData formatter
                // as the cost and discount lists.
                LinkedHashMap<String, String> timeMap = new LinkedHashMap<String, String>();
                timeMap.put("", printInfo.getAddtime());
                byte[] name = (PrintUtils
                        .printTwoData(timeMap, false) + "\n")
                        .getBytes(Bytes);

                byte[] price = "".getBytes(Bytes);
                List<String> itemsTemp = new ArrayList<String>();
                // A null or empty goods list becomes one placeholder entry, so printThreeData
                // always gets at least one item; the copy also leaves the caller's list untouched.
                if (printInfo.getGoods_list() != null && printInfo.getGoods_list().size() != 0) {
                    itemsTemp.addAll(printInfo.getGoods_list());
                } else {
                    itemsTemp.add("");
                }

                byte[] goodinfo = (PrintUtils
                        .printThreeData(itemsTemp)).getBytes(Bytes);

                LinkedHashMap<String, String> boxFeeMap = new LinkedHashMap<String, String>();
                // The box fee is the only section passed to printTwoData with the flag set to
                // true; the time, cost and discount sections pass false.
                boxFeeMap.put("", printInfo.getBox_fee());
                byte[] totalPrice = (PrintUtils
                        .printTwoData(boxFeeMap, true))
                        .getBytes(Bytes);
                byte[] costList = PrintUtils.printTwoData(printInfo.getCost_list(), false).getBytes(Bytes);
                byte[] discountTag = null;
                byte[] discountData = null;
                // The discount block is built only for a non-null map with at least one entry;
                // otherwise both arrays stay null and the guarded writes below are skipped.
                if(printInfo.getDiscount_list()!=null && printInfo.getDiscount_list().size()>0) {
                     discountTag = ""
                            .getBytes(Bytes);
                     discountData = PrintUtils.printTwoData(printInfo.getDiscount_list(), false).getBytes(Bytes);
                }

                byte[] Addressstr = (printInfo.getAddressstr() + "\n\n")
                        .getBytes(Bytes);
                byte[] Personname = (printInfo.getUser_name() + "\n")
                        .getBytes(Bytes);
                byte[] tel = (printInfo.getUser_phone() + "\n\n")
                        .getBytes(Bytes);

                byte[] join = (""
                ).getBytes(Bytes);
                // An IOException from any write stops the rest of the sequence, so the printer may
                // already have received part of the receipt when the send-fault toast appears.
                outputStream.write(NEW_LINE);
                outputStream.write(NORMAL);
                outputStream.write(shopname, 0, shopname.length);
                outputStream.write(BOLD);
                outputStream.write(line, 0, line.length);
                outputStream.write(NORMAL);
                outputStream.write(NEW_LINE);
                outputStream.write(paytype, 0, paytype.length);
                outputStream.write(NEW_LINE);
                outputStream.write(BOLD);
                outputStream.write(num, 0, num.length);
                outputStream.write(COSTTYPE);
                outputStream.write(name, 0, name.length);
                outputStream.write(NEW_LINE);
                outputStream.write(price, 0, price.length);
                outputStream.write(GOODSTYPE);
                outputStream.write(COSTTYPE);
                outputStream.write(goodinfo, 0, goodinfo.length);
                outputStream.write(totalPrice, 0, totalPrice.length);
                outputStream.write(BOLD);
                outputStream.write(NEW_LINE);
                outputStream.write(num, 0, num.length);
                outputStream.write(COSTTYPE);
                outputStream.write(costList, 0, costList.length);
                if(discountTag!=null && discountData!=null) {
                    outputStream.write(NEW_LINE);
                    outputStream.write(discountTag, 0, discountTag.length);
                    outputStream.write(COSTTYPE);
                    outputStream.write(discountData, 0, discountData.length);
                }
                outputStream.write(BOLD);
                outputStream.write(NEW_LINE);
                outputStream.write(num, 0, num.length);
                outputStream.write(NORMAL);
                outputStream.write(COSTTYPE);
                outputStream.write(Addressstr, 0, Addressstr.length);
                outputStream.write(Personname, 0, Personname.length);
                outputStream.write(tel, 0, tel.length);
                outputStream.write(NEW_LINE);

                outputStream.write(join, 0, join.length);
                outputStream.flush();
            } catch (IOException e) {
                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.send_fault), Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }
        } else {
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.the_reconnect), Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        }
    }

    final String[] labelTexts = { "", "",
            "", "", "",
            "", "",
            "", "",
            "", "",
            "", "",
            "", "", ""
    };
    final byte[][] escCommands = {};

    /**
     * 发送图片打印数据
     */
    public void sendMessage(Bitmap bmp) {
        // Converts the bitmap with PicFromPrintUtils.draw2PxPoint and writes its bytes between the
        // command bytes before flushing, with the same connection check and toasts as send.
        if (isConnection && outputStream != null) {
            System.out.println("开始打印！！");
            try {
                outputStream.write(new byte[]{     });
                outputStream.write(escCommands[14]);
                byte[] bmpbytes = PicFromPrintUtils.draw2PxPoint(bmp);
                outputStream.write(bmpbytes);

                outputStream.write(new byte[]{     });

                outputStream.flush();
            } catch (IOException e) {
                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.send_fault), Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }
        } else {
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.the_reconnect), Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        }
    }
}

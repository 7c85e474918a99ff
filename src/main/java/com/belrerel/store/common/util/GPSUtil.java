/*
 * Obtains a position from the last known network or GPS fix and stores it in Database.LONGITUDE
 * and Database.LATITUDE. initLocation must run first because it sets locationManager. It tries the
 * network provider, then GPS, and reports through the TaskCallback. startLocation records the fix
 * in lastLocation and registers a listener only when a cached fix exists. updateLocation stores
 * the coordinates and unregisters that listener, and onDestroy unregisters whichever listener is
 * current.
 */
package com.belrerel.store.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.belrerel.store.constant.Database;
import com.belrerel.store.interfaces.TaskCallback;
import com.growingio.android.sdk.agent.VdsAgent;

public class GPSUtil {

	LocationListener locationListener;
	Location lastLocation;
	LocationManager locationManager;
	public String networkProvider= LocationManager.NETWORK_PROVIDER;
	public String GpsProvider= LocationManager.GPS_PROVIDER;
	public static final boolean isOPen(final Context context) {
		//判断GPS或网络定位是否开启
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPS= lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetWork=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		return isGPS||isNetWork;

	}

	public void initLocation(Context context,final TaskCallback callback){
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		try{
			// GPS is tried only when the network attempt finds no cached fix or permission is
			// missing, and onFailed fires only if both attempts fail. An exception in either
			// attempt is only logged, so neither callback fires.
			if(startLocation(networkProvider,context,callback)){
				updateLocation(lastLocation,context,callback);
			}else if(startLocation(GpsProvider,context,callback)){
				updateLocation(lastLocation,context,callback);
			}else{
				callback.onFailed();
			}
		}catch(Exception e){
			Log.i("gps",e.getMessage());
		}
	}
	public void onDestroy(){
		if(locationManager!=null && locationListener!=null)
			locationManager.removeUpdates(locationListener);
	}

	public boolean startLocation(String provider,final Context context,final TaskCallback callback) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			//获取最后一次成功获取的坐标信息
			Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
			// Each call replaces this field, but a listener from a failed attempt was never
			// registered, so nothing is left listening.
			locationListener = new LocationListener() {
				// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					System.out.println("onStatusChanged");

				}
				// Provider被enable时触发此函数，比如GPS被打开
				@Override
				public void onProviderEnabled(String provider) {
					System.out.println(provider);
				}

				// Provider被disable时触发此函数，比如GPS被关闭
				@Override
				public void onProviderDisabled(String provider) {
					System.out.println(provider);
				}

				// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
				@Override
				public void onLocationChanged(Location location) {
					VdsAgent.onLocationChanged(this, location);
					System.out.println(location.toString());
					updateLocation(location,context,callback);
				}

			};

			if (lastKnownLocation!=null) {
				// 监视地理坐标和数据变化事件,每隔500毫秒更新一次
				try{
					// Requests updates at least 500 ms apart, with a minimum distance of 0 m.
					locationManager.requestLocationUpdates(provider, 500, 0, locationListener);
				}catch(Exception e){
					Log.i("gps",e.getMessage());
				}
			}
			if(lastKnownLocation!=null){
				lastLocation = lastKnownLocation;
				return true;
			}
		}
		return false;
	}

	public void updateLocation(Location location,Context context,final TaskCallback callback){
		if (location != null) {
			Database.LONGITUDE = "" + location.getLongitude();
			Database.LATITUDE = "" + location.getLatitude();
			//不再更新数据
			locationManager.removeUpdates(locationListener);
		} else {
			System.out.println("没有获取到定位对象Location");
		}
		callback.onSucceed();
	}
}

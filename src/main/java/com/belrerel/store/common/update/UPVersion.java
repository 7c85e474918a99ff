package com.belrerel.store.common.update;

public class UPVersion {
	//版本
	public static int versionCode = 0;
	// 新版本的版本名（根据此名称判断是否有新版本）
	public static String versionName = "";
	// 要升级APK的升级包名称
	public static String apkName = "qmhhr";
	// 描述
	public static String info = "";
	// 更新地址
	public static String url = "";
	// 是否强制更新 （1:强制； 0:不强制）
	public static String UP_FORCE = "";
	// 是否需要更新（1:需要; 0:不需要）
	public static String UP_ALL = "0";

}

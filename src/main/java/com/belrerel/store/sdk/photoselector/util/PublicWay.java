/*
 * Process-wide static values: a shared Activity list and two integer settings, defaulting to 9 and
 * 1.
 */
package com.belrerel.store.sdk.photoselector.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置静态变量
 */
public class PublicWay {

	public static List<Activity> activityList = new ArrayList<Activity>();
	public static int num = 9;
	public static int from = 1;
}

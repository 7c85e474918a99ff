/*
 * Converts objects to and from JSON through Gson, building a fresh Gson on each call that only
 * writes and reads fields marked with @Expose. Both fromJson overloads work the same way: empty or
 * null input gives null, one trailing semicolon is dropped, and any parse exception is printed and
 * turned into null.
 */
package com.belrerel.store.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * Json助手类
 *
 */
public class JsonHelper {

	/**
	 * 对象转换为Json数据
	 * 
	 * @return
	 */
	public static String toJson(Object object) {
		return getGson().toJson(object);
	}

	/**
	 * 通过反序列化Json字符串来获取对象数据
	 * 
	 * @param <T>
	 * @param json
	 * @return
	 */
	public static <T> T fromJson(String json, TypeToken<T> type) {
		try {
			if (!TextUtils.isEmpty(json)) {
				// Drops a single trailing semicolon, so "{...};" parses as "{...}".
				if (json.endsWith(";")) {
					json = json.substring(0, json.length() - 1);
				}
				return getGson().fromJson(json, type.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 通过反序列化Json字符串来获取对象数据
	 * 
	 * @param <T>
	 * @param json
	 * @return
	 */
	public static <T> T fromJson(String json, Class<T> type) {
		try {
			if (!TextUtils.isEmpty(json)) {
				if (json.endsWith(";")) {
					json = json.substring(0, json.length() - 1);
				}
				return getGson().fromJson(json, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static Gson getGson(){
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	}
}

/*
 * Wraps the "Setting" SharedPreferences file in static fields shared by every instance, and stores
 * one boolean flag under the key "photo_permission". create fills setting and editor.
 * getMyPreference calls create on first use with the application object, but getInstance does not,
 * so getFlag and putFlag need create to have run first or they hit null fields.
 */
package com.belrerel.store.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrerel.store.common.MyApplication;

/**
 * SharedPreferences 助手类
 * 
 */
public class PreferenceHelper {
	
	private static PreferenceHelper my = null;
	private static SharedPreferences setting = null;
	private static SharedPreferences.Editor editor = null;
	
	private static PreferenceHelper spUtil = null;

	private SharedPreferences hmSpref;
	private String FLAG = "photo_permission";
	
	
	public static void create(Context context){
		setting = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
	    editor = setting.edit();
	}
	
	public static PreferenceHelper getInstance() {
        if (spUtil == null) {
            synchronized (PreferenceHelper.class) {
                if (spUtil == null) {
                    spUtil = new PreferenceHelper();
                }
            }
        }
        return spUtil;
    }

	public static PreferenceHelper getMyPreference() {
		MyApplication mApp = MyApplication.getInstance();
		if (my == null) {
			my = new PreferenceHelper();
			create(mApp);
		}
		return my;
	}

	public boolean getFlag() {
		// read from the same preferences that putFlag writes to
		return setting.getBoolean(FLAG, false);
	}
	
	public SharedPreferences.Editor getEditor() {
		return editor;
	}
	
	public SharedPreferences getSetting() {
		return setting;
	}
	
	public void putFlag(boolean flag){
		editor.putBoolean(FLAG, flag);
		// commit writes synchronously and returns only after the value has been saved.
		editor.commit();
	}

}

/*
 * Saves a Phone as a JSON string preference by serializing it with Gson and passing it to
 * PreferenceHelper.putString, and loads it by reading that string back and parsing it into a
 * Phone. Each call creates its own helper and Gson, so nothing is kept between calls.
 */
package com.garlavia.mrsmart.preference;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garlavia.mrsmart.bean.Phone;

/**
 * 특정 객체를 gson을 이용하여 쉽게 preference에 저장하도록 도와주는 클래스
 *
 */
public class GsonUtil {
	/**
	 * 특정 Phone 객체를 저장한다.
	 * @param context
	 * @param key
	 * @param obj
	 */
	public static void storePhoneObject(Context context, String key, Phone obj){		
		final PreferenceHelper mHelper = new PreferenceHelper(context);
		Gson gson = new Gson();		
		String json = gson.toJson(obj);
		mHelper.putString(key, json);
	}		
	
	/**
	 * 특정 Phone 객체를 가져온다.
	 * @param context
	 * @param key
	 * @return Phone 객체 또는 null
	 */
	public static Phone getPhoneObjet(Context context, String key){
		final PreferenceHelper mHelper = new PreferenceHelper(context);
		Gson gson = new Gson();	
		
		String jsonStr = mHelper.getString(key, "");
		// A missing key or empty stored text returns null without calling Gson.
		return TextUtils.isEmpty(jsonStr) ? null : gson.fromJson(jsonStr, Phone.class); 
	}
}

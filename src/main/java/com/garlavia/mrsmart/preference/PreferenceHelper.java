/*
 * Wraps the private "Pref" SharedPreferences file with typed put and get methods, backed by a
 * static in-memory ValueMap that every instance shares. Each put writes through the editor,
 * commits synchronously, then stores the value in the cache. Each get answers from the cache when
 * the key is there; otherwise it reads the file and caches the result only if the key really
 * exists. removePreference drops a key from both the file and the cache, and the Key constants
 * name the entries callers store.
 */
package com.garlavia.mrsmart.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

/**
 * SharedPreferences를 쉽게 편리하게 사용하도록 돕는 클래스 
 *
 */
public class PreferenceHelper {
	@SuppressWarnings("unused")
	private static final String TAG = PreferenceHelper.class.getSimpleName();

	/**
	 * Preference key names; changing a string value leaves data already saved under the old name
	 * unread.
	 */
	public static class Key {
        public static final String ACCESS_TOKEN = "access_token";
		public static final String HAS_LOGGED_IN = "key_has_logged_in";
		public static final String NON_USER_ACCESS_TOKEN = "non_user_access_token";
		public static final String NON_USER_ID = "non_user_id";
        public static final String TAB_INDEX = "tab_index";
        public static final String KEY_HAS_RECOMMEND = "key_has_recommend";
        public static final String KEY_NOTI_SOUND_ON = "key_noti_sound_on";
        public static final String KEY_NOTI_BIBRATION_ON = "key_noti_bibration_on";
        public static final String KEY_NOTI_ON = "key_noti_on";
        public static final String KEY_RECENT_PHONES = "key_recent_phones";
        public static final String PHONE_ITEM_1 = "phone_item_1";
        public static final String PHONE_ITEM_2 = "phone_item_2";
        public static final String PHONE_ITEM_3 = "phone_item_3";
        public static final String CONDITION_SELECTED_IDX = "condition_idx";
        public static final String REG_ID = "registration_id";
        public static final String USER_NAME = "user_name";
        public static final String APP_VERSION = "appVersion";
        // 커스텀 가이드를 보여줄지 말지 결정
        public static final String KEY_SHOW_CUSTOM_GUIDE = "key_show_custom_guide";
		public static final String FIRST_START = "first_start";
		public static final String KEY_URL = "key_url";
		public static final String KEY_USER_ID = "key_user_id";
		public static final String KEY_RECOMMEND_POPUP_COUNT = "key_recommend_popup_count";
		public static final String KEY_UPDATES_ON = "key_location_update_on";
		public static final String KEY_HAS_APP_FORM = "key_has_app_form";
        public static final String AGREE_WITH_SLA = "key_agree_with_sla";
	}

    public final static String PREFS = "Pref";
    /**
     * One editor per helper, created in the constructor and reused for every write, each of which
     * commits immediately.
     */
    private SharedPreferences.Editor mEditor;
	private SharedPreferences mSharedPrefs;
	
	/**
	 * Static, so a value written through one helper is seen by reads from any other helper in the
	 * process. Entries hold the boxed value given to put, and typed reads convert it back through
	 * its text form, e.g. Integer 5 becomes "5" and then 5.
	 */
	private static ValueMap<String, Object> mCache = new ValueMap<String, Object>();

	public PreferenceHelper(Context context) {
		mSharedPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mEditor = mSharedPrefs.edit();
	}

	public void removePreference(String key) {
		mEditor.remove(key);
		mEditor.commit();
		// Removing the cache entry is required, otherwise later gets would keep returning the old
		// value instead of falling back to the file and the caller's default.
		mCache.remove(key);
	}

	public void putBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value);
		mEditor.commit();
		// From here on, getBoolean for this key is answered from the cache without touching the
		// file.
		mCache.put(key, value);
	}

	public void putInt(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
		mCache.put(key, value);
	}

	public void putFloat(String key, float value) {
		mEditor.putFloat(key, value);
		mEditor.commit();
		mCache.put(key, value);
	}

	public void putLong(String key, long value) {
		mEditor.putLong(key, value);
		mEditor.commit();
		mCache.put(key, value);
	}

	public void putString(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
		mCache.put(key, value);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void putStringSet(String key, Set<String> values) {
		mEditor.putStringSet(key, values);
		mEditor.commit();
		// The cache keeps this same Set reference, and getStringSet hands it back on later reads.
		mCache.put(key, values);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Set<String> getStringSet(String key, Set<String> defaultValue){
		Set<String> result;
		if (mCache.containsKey(key)) {
			result = mCache.getStringSet(key);
		} else {
			result = mSharedPrefs.getStringSet(key, defaultValue);
			// Only keys present in the file are cached; caching the default would make later calls
			// return it even when they pass a different default.
			if (mSharedPrefs.contains(key))
				mCache.put(key, result);
		}
		return result;
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		boolean result;
		// A cached value is read back through its text form, so a key stored with another type
		// gives Boolean.valueOf of that text, e.g. an int 1 reads as false.
		if (mCache.containsKey(key)) {
			result = mCache.getBoolean(key);
		} else {
			result = mSharedPrefs.getBoolean(key, defaultValue);
			if (mSharedPrefs.contains(key))
				mCache.put(key, result);
		}
		return result;
	}

	public int getInt(String key, int defaultValue) {
		int result;
		if (mCache.containsKey(key)) {
			result = mCache.getInt(key);
		} else {
			result = mSharedPrefs.getInt(key, defaultValue);
			if (mSharedPrefs.contains(key))
				mCache.put(key, result);
		}
		return result;
	}

	public float getFloat(String key, float defaultValue) {
		float result;
		if (mCache.containsKey(key)) {
			result = mCache.getFloat(key);
		} else {
			result = mSharedPrefs.getFloat(key, defaultValue);
			if (mSharedPrefs.contains(key))
				mCache.put(key, result);
		}
		return result;
	}

	public long getLong(String key, long defaultValue) {
		long result;
		if (mCache.containsKey(key)) {
			result = mCache.getLong(key);
		} else {
			result = mSharedPrefs.getLong(key, defaultValue);
			if (mSharedPrefs.contains(key))
				mCache.put(key, result);
		}
		return result;
	}

	public String getString(String key, String defaultValue) {
		String result;
		if (mCache.containsKey(key)) {
			result = mCache.getString(key);
		} else {
			result = mSharedPrefs.getString(key, defaultValue);
			if (mSharedPrefs.contains(key))
				mCache.put(key, result);
		}
		return result;
	}

	/**
	 * Checks only the file and never the cache.
	 */
	public boolean contains(String key) {
		return mSharedPrefs.contains(key);
	}
}

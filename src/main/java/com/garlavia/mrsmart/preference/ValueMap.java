/*
 * A HashMap used as a value cache whose typed getters turn the stored value into text with
 * String.valueOf and then parse that text into the requested type. String sets are the exception
 * and are cast back directly. A key with no entry gives null from getString and getStringSet, and
 * the defaulted overloads substitute the default's text before parsing.
 */
package com.garlavia.mrsmart.preference;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences를 위한 Cache 클래스.
 * 
 *
 * @param <K>
 * @param <V>
 */
public class ValueMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 2641814577596644354L;

	public ValueMap() {
		super();
	}

	public ValueMap(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}

	public ValueMap(int capacity) {
		super(capacity);
	}

	public ValueMap(Map<? extends K, ? extends V> map) {
		super(map);
	}

	public final boolean getBoolean(String key) {
		return Boolean.valueOf(getString(key));
	}

	/**
	 * Example: with no entry and a default of true the text is "true", giving true; an entry of
	 * Integer 0 gives "0", which parses as false.
	 */
	public final boolean getBoolean(String key, boolean defaultValue) {
		return Boolean.valueOf(getString(key, defaultValue));
	}

	public final Set<String> getStringSet(String key, Set<String> defaultValue) {
		return getStringSet(key) != null ? getStringSet(key) : defaultValue;
	}

	public final double getDouble(String key) {
		return Double.valueOf(getString(key));
	}

	public final double getDouble(String key, double defaultValue) {
		return Double.valueOf(getString(key, defaultValue));
	}

	/**
	 * With no entry the text is null and Integer.valueOf throws NumberFormatException, so use the
	 * defaulted overload when the key may be missing.
	 */
	public final int getInt(String key) {
		return Integer.valueOf(getString(key));
	}

	public final int getInt(String key, int defaultValue) {
		return Integer.valueOf(getString(key, defaultValue));
	}

	public final long getLong(String key) {
		return Long.valueOf(getString(key));
	}

	public final long getLong(String key, long defaultValue) {
		return Long.valueOf(getString(key, defaultValue));
	}

	public final float getFloat(String key) {
		return Float.valueOf(getString(key));
	}

	public final float getFloat(String key, float defaultValue) {
		return Float.valueOf(getString(key, defaultValue));
	}

	public final String getString(String key, Object defaultValue) {
		String value = getString(key);
		if (value == null)
			if (defaultValue != null)
				value = String.valueOf(defaultValue);
		return value;
	}

	@SuppressWarnings("unchecked")
	public final String getString(String key) {
		// A null value and a missing key both return null.
		return get(key) == null ? null : String.valueOf(get(key));
	}

	@SuppressWarnings("unchecked")
	public final Set<String> getStringSet(String key) {
		// A value that is not a Set throws ClassCastException here; the element types are not
		// checked.
		return get(key) == null ? null : (Set<String>) get(key);
	}
}

/*
 * Typed reads and writes to named SharedPreferences files, opened through BaseApplication's
 * instance. put chooses the editor method from the runtime type of the value, and get chooses the
 * getter from the requested class. Both support Integer, Long, Float, Boolean and String; any
 * other type raises NotSupportTypeException. Every write calls commit, which writes synchronously,
 * and its boolean result is ignored.
 */
package hk.org.quararia.android.HealthInternet.util;

import android.content.Context;
import android.content.SharedPreferences;

import hk.org.quararia.android.HealthInternet.base.BaseApplication;

public final class SharePreferencesUtil {
	private final static String TAG = SharePreferencesUtil.class.getName();

	private SharePreferencesUtil() {

	}

	/**
	 * 存入字符串
	 */
	public static void putString(String name, String key, String msg, int mode) {

		SharedPreferences share = BaseApplication.getInstance()
				.getSharedPreferences(name, mode);
		SharedPreferences.Editor editor = share.edit();
		editor.putString(key, msg);
		editor.commit();
	}

	public static void putString(String name, String key, String msg) {
		putString(name, key, msg, Context.MODE_PRIVATE);
	}

	public static void putBoolean(String name, String key, boolean msg, int mode) {
		SharedPreferences share = BaseApplication.getInstance()
				.getSharedPreferences(name, mode);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean(key, msg);
		editor.commit();
	}

	public static void putBoolean(String name, String key, boolean msg) {
		putBoolean(name, key, msg, Context.MODE_PRIVATE);
	}

	/**
	 * 简单的写入数据方法
	 */
	public static void put(String name, String key, Object value)
			throws NotSupportTypeException {
		// The short overloads all use MODE_PRIVATE.
		put(name, key, value, Context.MODE_PRIVATE);
	}

	/**
	 * 简单的写入数据方法
	 */
	public static void put(String name, String key, Object value, int mode)
			throws NotSupportTypeException {

		SharedPreferences share = BaseApplication.getInstance()
				.getSharedPreferences(name, mode);
		SharedPreferences.Editor editor = share.edit();

		// Dispatch is on the boxed runtime type. For example, 5 goes to putInt, 5L to putLong and
		// 1.5f to putFloat, while a Double matches no branch and throws.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else {
			throw new NotSupportTypeException(value.getClass());
		}
		editor.commit();
	}

	/**
	 * 简单的读取数据方法
	 * 
	 * @throws NotSupportTypeException
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String name, String key, Class<T> clazz,
			Object defaultValue) throws NotSupportTypeException {
		// The unchecked cast relies on clazz naming T. For example, Integer.class returns an
		// Integer.
		return (T) get(name, key, clazz, defaultValue, Context.MODE_PRIVATE);
	}

	public static Object get(String name, String key, Class<?> clazz,
			Object defaultValue, int mode) throws NotSupportTypeException {

		SharedPreferences share = BaseApplication.getInstance()
				.getSharedPreferences(name, mode);
		Object value;
		// Primitive and boxed class objects are both accepted. defaultValue must be the boxed type
		// of the matching branch, such as a Long for Long.class, or the cast throws
		// ClassCastException. Reading a key that was stored with another type also throws
		// ClassCastException from SharedPreferences.
		if (clazz == Integer.class || clazz == int.class) {
			value = share.getInt(key, (Integer) defaultValue);
		} else if (clazz == Long.class || clazz == long.class) {
			value = share.getLong(key, (Long) defaultValue);
		} else if (clazz == Float.class || clazz == float.class) {
			value = share.getFloat(key, (Float) defaultValue);
		} else if (clazz == Boolean.class || clazz == boolean.class) {
			value = share.getBoolean(key, (Boolean) defaultValue);
		} else if (clazz == String.class) {
			value = share.getString(key, (String) defaultValue);
		} else {
			throw new NotSupportTypeException(clazz);
		}
		return value;
	}

	/**
	 * Checked exception for unsupported types. The Class constructor puts the type's name in the
	 * message.
	 */
	public static class NotSupportTypeException extends Exception {

		private static final long serialVersionUID = -654878623230492011L;

		public NotSupportTypeException() {
			super("this type is not support to write into SharedPreferences");
		}

		public NotSupportTypeException(Class<?> clazz) {
			super("class" + clazz.getName()
					+ " is not support to write into SharedPreferences");
		}
	}
}

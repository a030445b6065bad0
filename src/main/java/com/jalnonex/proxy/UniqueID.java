/*
 * Derives device identifiers in several forms. getDeviceUUID keeps one UUID in the private
 * "MEAccount" preferences, made from ANDROID_ID on first use, and updateDeviceUUID replaces it
 * with a random one. getDeviceMark prefers an "IMEI_"-prefixed telephony id. Otherwise it uses
 * getXdDeviceId, which passes ANDROID_ID and a build-derived UUID through Md5.encode under a
 * "DEVC_" prefix, or falls back to a random "UUID_" value. The preference methods and
 * makeDeviceUUID read Manager's stored Activity, so Manager.build must have run.
 */
package com.jalnonex.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.UUID;

public class UniqueID {

	public static String getDeviceUUID() {
		SharedPreferences sp = Manager.getContext().getApplicationContext().getSharedPreferences("MEAccount", Context.MODE_PRIVATE);
		// null means no id is stored yet; a stored id is returned unchanged, so it stays fixed
		// across launches until updateDeviceUUID runs.
		String uuid = sp.getString("DeviceUUID", null);

		if (uuid == null) {
			uuid = makeDeviceUUID();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("DeviceUUID", uuid);
			// commit writes synchronously, so the id is persisted before it is returned.
			editor.commit();
		}

		return uuid;
	}
	
	
	
	public static String updateDeviceUUID() {
		SharedPreferences sp = Manager.getContext().getApplicationContext().getSharedPreferences("MEAccount", Context.MODE_PRIVATE);
		String uuid = UUID.randomUUID().toString();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("DeviceUUID", uuid);
		editor.commit();

		return uuid;
	}

	private static String makeDeviceUUID() {
		// name-based UUID from ANDROID_ID, random when it is unavailable
		final String deviceId = Settings.Secure.getString(Manager.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		if (deviceId == null) {
			return UUID.randomUUID().toString();
		} else {
			// nameUUIDFromBytes is deterministic, so the same ANDROID_ID always yields the same
			// UUID.
			return UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
		}
	}

	/**
	 * 获取IMEI号
	 */
	public static String getImei(Context context) {
		String ret = "";
		try {
			// A null context yields ""; any exception, such as a missing permission, is swallowed
			// and leaves whatever was read before the failure.
			if (null == context) {
				return ret;
			}
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// 8.0 手机IMEI获取
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				try {
					// On API 26 and up, getImei is tried by reflection; an exception or an empty
					// result falls back to getDeviceId.
					Method method = manager.getClass().getMethod("getImei");
					method.setAccessible(true);
					ret = (String) method.invoke(manager);
				} catch (Exception e) {
				}
				if (TextUtils.isEmpty(ret)) {
					ret = manager.getDeviceId();
				}
			} else {
				ret = manager.getDeviceId();
			}
		} catch (Exception e) {
		}
		return ret;
	}

	private static String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidId;
	}


	private static String getUniquePsuedoId() {
		String uuid = "";
		try {
			// "3883756" followed by the last digit of the length of each build field
			String longId = "3883756" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
					+ Build.DEVICE.length() % 10 + Build.HARDWARE.length() % 10 + Build.ID.length() % 10
					+ Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.SERIAL.length() % 10;
			final String serial = Build.SERIAL;
			// The int hashCodes are sign-extended into the two long halves, so the result depends
			// only on build values; a BOARD of length 12, for instance, adds the digit 2 to
			// longId. Any exception leaves "".
			uuid = new UUID(longId.hashCode(), serial.hashCode()).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uuid;
	}

	/**
	 * 安卓id 不为空 用安卓id 为空 用 系统编译时生成的特定字符 用UUID，
	 */
	public static String getXdDeviceId(Context context) {

		String android_id = getAndroidId(context);
		String uuid = getUniquePsuedoId();
		uuid = uuid.replace("-", "");

		StringBuilder deviceIDStrBuilder = new StringBuilder();
		// Non-empty parts are joined as ANDROID_ID, "|", then the dash-free pseudo id; with only
		// ANDROID_ID present, the string ends in "|".
		if (null != android_id && android_id.length() > 0) {
			deviceIDStrBuilder.append(android_id);
			deviceIDStrBuilder.append("|");
		}
		if (null != uuid && uuid.length() > 0) {
			deviceIDStrBuilder.append(uuid);
		}
		if (deviceIDStrBuilder.length() > 0) {
			try {
				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append("DEVC_");
				strBuilder.append(Md5.encode(deviceIDStrBuilder.toString()));
				return strBuilder.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached when both parts are empty or Md5.encode throws. A new random value is made on
		// each call, so this form is not stable.
		String deviceId = UUID.randomUUID().toString().replace("-", "");
		return "UUID_" + deviceId;
	}

	public static String getDeviceMark(Activity activity) {
		String imei = getImei(activity);
		if (!TextUtils.isEmpty(imei)) {
			return "IMEI_" + imei;
		}
		return getXdDeviceId(activity);
	}
}

/*
 * Sends app-wide broadcasts with Context.sendBroadcast, keyed by the action strings declared here.
 * The four Update overloads differ only in payload: none, a Bundle under the "Bundle" extra, the
 * whole value of a GATT characteristic as a dash-separated hex string, or bytes 11 to 18 of a raw
 * array in the same hex form. The last two put the string under EXTRA_DATA.
 */
package com.drarebex.health.service;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

public class BroadCast {

	/**
	 * Receivers must filter on these exact strings; changing one breaks any filter registered with
	 * the old value.
	 */
	public final static String ACTION_GATT_CONNECTED = "com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.supra_elektronik.BodyMonitor.EXTRA_DATA";
	public final static String ACTION_ADD_USER = "com.supra_elektronik.BodyMonitor.ACTION_ADD_USER";
	public final static String ACTION_SAVE_RECORD = "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD";
	public final static String ACTION_SELECT_USER = "com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER";
	public final static String ACTION_SEED_USERINFO = "com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO";
	public final static String ACTION_DELETEHIS_SUCCESS = "com.supra_elektronik.BodyMonitor.ACTION_DELETEHIS_SUCCESS";
	public final static String ACTION_HISSYNC_SUCCESS = "com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS";
	public final static String ACTION_USER_DATA_CHANGE = "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE";
	public final static String ACTION_SAVE_DISCONNECT_IB_DATA = "com.supra_elektronik.BodyMonitor.ACTION_SAVE_DISCONNECT_IB_DATA";
	public final static String ACTION_DEVICE_NOTI = "com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI";
	public final static String ACTION_UNIT_CHANGE = "com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE";
	public final static String ACTION_DATA_NOTI = "com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI";
	/**
	 * Signature permission that the manifest declares and holds: a receiver registered with it
	 * takes these actions only from this app.
	 */
	public final static String RECEIVER_PERMISSION = "com.drarebex.health.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

	public static void Update(final Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	public static void Update(final Context context, String action, Bundle bundle) {
		Intent intent = new Intent(action);
		intent.putExtra("Bundle", bundle);
		context.sendBroadcast(intent);
	}

	public static void Update(final Context context, final String action,
							  final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();

		// Values shorter than eight bytes are dropped and nothing is sent; this also guarantees
		// that dating[2] below exists.
		if (data == null || data.length < 8) {
			return;
		}
		StringBuilder stringBuilder = new StringBuilder(data.length);
		for (byte byteChar : data) {
			// %02X prints a negative byte as its unsigned value, so -1 gives "FF". Every byte is
			// followed by a dash, so {0x0A, 0x20} becomes "0A-20-".
			stringBuilder.append(String.format(Locale.ENGLISH,
					 "%02X", byteChar).trim()+"-");
		}
		// split drops the trailing empty piece, so dating holds one entry per byte and dating[2]
		// is the third byte's hex text; the two checks below only log.
		String[] dating=stringBuilder.toString().split("-");
		if("20".equals(dating[2])){
			Log.d("BroadCast", "Update: 20");
		}
		if("21".equals(dating[2])){
			Log.d("BroadCast", "Update: 21");
		}
		Log.e("BroadCast", "收到数据:"+stringBuilder.toString());
		// The extra keeps the trailing dash of the built string.
		intent.putExtra(EXTRA_DATA, stringBuilder.toString());
		context.sendBroadcast(intent);
	}

	public static void Update(final Context context, final String action,
							  final byte[] data) {
		// data must have at least 19 elements, because indexes 11 to 18 are read with no length
		// check.
		final Intent intent = new Intent(action);
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(String.format(Locale.ENGLISH,
				"%02X ", data[11]).trim()+"-");
		stringBuilder.append(String.format(Locale.ENGLISH,
				"%02X ", data[12]).trim()+"-");
		stringBuilder.append(String.format(Locale.ENGLISH,
				"%02X ", data[13]).trim()+"-");
		stringBuilder.append(String.format(Locale.ENGLISH,
				"%02X ", data[14]).trim()+"-");
		stringBuilder.append(String.format(Locale.ENGLISH,
				"%02X ", data[15]).trim()+"-");
		stringBuilder.append(String.format(Locale.ENGLISH,
				"%02X ", data[16]).trim()+"-");
		stringBuilder.append(String.format(Locale.ENGLISH,
				"%02X ", data[17]).trim()+"-");
		stringBuilder.append(String.format(Locale.ENGLISH,
				"%02X ", data[18]).trim());
		intent.putExtra(EXTRA_DATA, stringBuilder.toString());
		context.sendBroadcast(intent);
	}
}

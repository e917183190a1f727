/*
 * Launch router. It finishes when the device has no Bluetooth adapter or no BLE support, asks the
 * user to turn Bluetooth on when it is off, and otherwise calls launch. launch sends a first-time
 * user (no "Open_aPP" value in "sp") to the privacy screen. Otherwise it requests location
 * permissions on API 23 and above, then calls firstConnect, which picks the next screen from
 * stored flags and ids. While the activity is resumed, a receiver watches Bluetooth state changes
 * so that turning the adapter on also triggers launch.
 */
package com.drarebex.health;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.drarebex.health.utils.BleLog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	/**
	 * This is null on a device without Bluetooth; onCreate checks for that before any other use.
	 */
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private Handler mHandler;
	/**
	 * Set by launch. The Bluetooth state receiver calls launch only while this is still false.
	 */
	private boolean mLaunched;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mHandler = new Handler();
		// 启动
		if (adapter == null) {
			Toast.makeText(MainActivity.this, R.string.bt_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 检查是否支持BLE
		if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(MainActivity.this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (!adapter.isEnabled()) {
			Intent open = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 2 is matched in onActivityResult. RESULT_OK there calls launch, and any
			// other result finishes the activity.
			startActivityForResult(open, 2);
		} else {
			launch();
		}
	}

	private void launch() {
		mLaunched = true;
		SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
		// -1 is the default, used when the key was never written; isFirstTimeIntoApp treats it as
		// a first run.
		int openApp = sp.getInt("Open_aPP", -1);
		if (isFirstTimeIntoApp(openApp)) {
			// 第一次启动
			startActivity(new Intent(this, PrivacyActivity.class));
			// Finishing here means this router does not come back after the privacy screen.
			finish();
		} else {
			// Runtime permissions exist from API 23 (M), so older versions go straight to
			// firstConnect.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				handlePermission();
			} else {
				firstConnect();
			}
		}
	}

	@TargetApi(23)
	private void handlePermission() {
		// This is a one-element array so the anonymous consumer can write to it. It stays null
		// until the coarse-location result arrives. That result alone calls firstConnect, whether
		// or not the permission was granted, so the next screen opens once.
		final Boolean[] Permission = { null };
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)/* 注册相关权限，你想获取哪些权限 */
				.subscribe(new Consumer<Permission>() {/* 接收返回结果 */
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							// 这个表示权限已经被授予
							switch (permission.name) {
							case Manifest.permission.ACCESS_COARSE_LOCATION:
								Permission[0] = true;
								break;
							case Manifest.permission.ACCESS_FINE_LOCATION:
								break;
							}
						} else if (permission.shouldShowRequestPermissionRationale) {
							switch (permission.name) {
							case Manifest.permission.ACCESS_COARSE_LOCATION:
								Permission[0] = false;
								break;
							case Manifest.permission.ACCESS_FINE_LOCATION:
								break;
							}
						} else {
							// 这个表示用户拒绝了该权限，并且选中了不再提醒
							switch (permission.name) {
							case Manifest.permission.ACCESS_COARSE_LOCATION:
								Permission[0] = false;
								break;
							case Manifest.permission.ACCESS_FINE_LOCATION:
								break;
							}
						}
						if (Permission[0] != null && Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission.name)) {
							firstConnect();
						}
					}
				});
	}

	public void firstConnect() {
		// Routing runs 500 ms later on the main thread through mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
				boolean indexShow = sp.getBoolean("IndexShow", false);
				int defaultDeviceid = sp.getInt("DefaultDeviceid", -1);
				int defaultUserid = sp.getInt("DefaultUserid", -1);
				boolean firstUnit = sp.getBoolean("IsFirstUnit", false);
				BleLog.e(TAG, "indexShow:" + indexShow + "\n" + "defaultDeviceid:" + defaultDeviceid + "\n"
						+ "defaultUserid:" + defaultUserid);
				Intent intent = new Intent();
				// The checks run in priority order. Example: IndexShow false, IsFirstUnit true,
				// DefaultUserid 3 and DefaultDeviceid -1 opens DeviceScanIndexActivity. IndexShow
				// defaults to false, so the intro opens only when true has been stored.
				if (indexShow) {
					// 显示引导页
					intent.setClass(MainActivity.this, IndexActivity.class);
					startActivity(intent);
				} else if (!firstUnit) {
					// 没有选择单位 调转到选择单位
					intent.setClass(MainActivity.this, SelectUnitActivity.class);
					startActivity(intent);
				} else if (defaultUserid == -1) {
					// 没有添加用户 调转到添加用户
					intent.setClass(MainActivity.this, AddUserActivity.class);
					startActivity(intent);
				} else if (defaultDeviceid == -1) {
					// 没有设置设备 调转到添加设备
					intent.setClass(MainActivity.this, DeviceScanIndexActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(MainActivity.this, TabActivity.class);
					startActivity(intent);
				}
				// The router finishes after any branch, so pressing back from the chosen screen
				// does not return here.
				finish();
			}
		}, 500);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		BleLog.e(TAG, requestCode + "\n" + resultCode);
		// Only the Bluetooth-enable request, code 2, is handled.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				launch();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		// Registered in onResume and unregistered in onPause, so state broadcasts are handled only
		// while the activity is in the foreground.
		registerReceiver(mGattUpdateReceive, makeUpdateIntentFilter());
		super.onResume();
	}

	private static IntentFilter makeUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}

	private final BroadcastReceiver mGattUpdateReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// Reads the adapter's current state instead of the intent extra, and launches only
				// on STATE_ON.
				if (BluetoothAdapter.STATE_ON == (adapter.getState()) && !mLaunched) {
					launch();
				}
			}
		}
	};

	@Override
	protected void onPause() {
		unregisterReceiver(mGattUpdateReceive);
		super.onPause();
	}

	/**
	 * -1 is the getInt default that launch passes when "Open_aPP" is absent.
	 */
	private boolean isFirstTimeIntoApp(int openApp) {
		return openApp == -1;
	}
}

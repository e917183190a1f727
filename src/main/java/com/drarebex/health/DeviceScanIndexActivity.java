/*
 * Stops any scan and connection held by the shared Bluetooth service in MyApp, then after a 500 ms
 * delay on the main thread finishes itself and opens DeviceScanActivity, so the scan screen starts
 * with the service idle.
 */
package com.drarebex.health;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.drarebex.health.application.MyApp;

public class DeviceScanIndexActivity extends BaseActivity {

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		// 停止同步
		if (MyApp.mBluetoothLeService != null) {
			MyApp.mBluetoothLeService.scanLeDevice(false);
			MyApp.mBluetoothLeService.disconnect();
		}

		init();
	}

	private void init() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				Intent intent = new Intent();
				intent.setClass(DeviceScanIndexActivity.this, DeviceScanActivity.class);
				startActivity(intent);
			}
		}, 500);
	}

}

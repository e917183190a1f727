/*
 * Shows the pairing-success layout for 500 ms, then routes on the type of MyApp.mDevice: types 2,
 * 3 and 8 open SetUidActivity, and any other type opens TabActivity.
 */
package com.drarebex.health;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.drarebex.health.application.MyApp;
import com.util.Page.PageViews;

public class DeviceSucActivity extends BaseActivity {
	private final static String TAG = DeviceSucActivity.class.getSimpleName();

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pair_suc);
		mHandler = new Handler();

		init();
	}

	private void init() {
		// Asks PageViews to exit the page registered as TabActivity before the delay starts.
		PageViews.getInstance().exit("TabActivity");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getSharedPreferences("sp", MODE_PRIVATE).getInt("DefaultUserid", -1);
				finish();
				// MyApp.mDevice must be set when this delayed task runs; the else branch also
				// exits the DeviceScanActivity page before opening TabActivity.
				if (MyApp.mDevice.getDeviceType() == 2 || MyApp.mDevice.getDeviceType() == 3 || MyApp.mDevice.getDeviceType() == 8)
				{
					Intent intent = new Intent(DeviceSucActivity.this, SetUidActivity.class);
					finish();
					startActivity(intent);
				}
				else {
					PageViews.getInstance().exit("DeviceScanActivity");
					Intent intent = new Intent();
					intent.setClass(DeviceSucActivity.this, TabActivity.class);
					startActivity(intent);
				}
			}
		}, 500);
	}
}

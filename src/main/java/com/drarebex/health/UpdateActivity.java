/*
 * Shows the installed version name, read from PackageManager for this package, and the
 * app_name_body string under a custom action bar whose home action uses OnBackAction.
 */
package com.drarebex.health;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

public class UpdateActivity extends BaseActivity {
	private zdyActionBar zdyActionBar;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update);
		zdyActionBar = (zdyActionBar) findViewById(R.id.actionbar);
		zdyActionBar.setBackgroundResource(R.color.menuColor);
		zdyActionBar.setHomeAction(new OnBackAction(this, R.mipmap.icon_back, 0));
		
		tv_version = (TextView) findViewById(R.id.tvVersionNum);
		PackageManager packageManager = this.getPackageManager();
		// If the package lookup fails, the stack trace is printed and the version field keeps its
		// layout text.
		try {
			String versionName = packageManager.getPackageInfo(this.getPackageName(), 0).versionName;
			tv_version.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The name comes from a string resource, not from the package info.
		TextView tv_name = (TextView)findViewById(R.id.tv_name);
		String strName = getResources().getString(R.string.app_name_body);
		tv_name.setText(strName);
	}

}

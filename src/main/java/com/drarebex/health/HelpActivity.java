/*
 * Shows the static help layout and gives its action bar the menu colour and a back arrow; it has
 * no other logic.
 */
package com.drarebex.health;

import android.os.Bundle;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

/**
 * 帮助
 * @category 用户帮助
 */
public class HelpActivity extends BaseActivity {

	private zdyActionBar zdyActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help);
		
		zdyActionBar= (zdyActionBar) findViewById(R.id.actionbar);
		zdyActionBar.setBackgroundResource(R.color.menuColor);
		zdyActionBar.setHomeAction(new OnBackAction(this, R.mipmap.icon_back, 0));
	}
}

/*
 * Shows the about screen from activity_about, with a menuColor action bar background and an
 * OnBackAction home action built from this activity and the back icon.
 */
package com.drarebex.health;

import android.os.Bundle;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

public class AboutActivity extends BaseActivity {

    private zdyActionBar zdyActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        zdyActionBar = (zdyActionBar) findViewById(R.id.actionbar);
        zdyActionBar.setBackgroundResource(R.color.menuColor);
        zdyActionBar.setHomeAction(new OnBackAction(this,R.mipmap.icon_back,0));
    }
}

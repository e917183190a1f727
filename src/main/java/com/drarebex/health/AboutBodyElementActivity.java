/*
 * Shows the activity_about_body_element layout with a back-icon OnBackAction as home action; it
 * extends plain Activity, so BaseActivity behaviour does not apply here.
 */
package com.drarebex.health;

import android.app.Activity;
import android.os.Bundle;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

public class AboutBodyElementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_body_element);

        zdyActionBar zdyActionBar = (zdyActionBar) findViewById(R.id.actionbar);
        zdyActionBar.setHomeAction(new OnBackAction(this,R.mipmap.icon_back,0));
    }
}

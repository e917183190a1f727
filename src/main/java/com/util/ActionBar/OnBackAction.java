package com.util.ActionBar;

import android.app.Activity;
import android.view.View;

/**
 * Title bar home action that closes the screen it sits on.
 */
public class OnBackAction extends zdyActionBar.AbstractAction {

    private Activity activity;

    public OnBackAction(Activity activity, int drawable, int text) {
        super(drawable, text);
        this.activity = activity;
    }

    @Override
    public void performAction(View view) {
        activity.finish();
    }
}

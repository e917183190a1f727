package com.drarebex.health;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.drarebex.health.permission.PermissionUtils;

/**
 * Base of the app's screens. It tells PermissionUtils which screen is in front, so that
 * permission requests are asked from it, and hands it the answers.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here as well as in onResume: a screen may ask for permissions in its onCreate.
        PermissionUtils.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionUtils.setActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}

/*
 * Shows a permission statement and, when the user agrees, asks for coarse location access through
 * RxPermissions. A grant leads to firstConnect, and any denial shows a toast and closes the
 * screen. firstConnect waits 500 ms on the main-thread Handler, then picks the next screen from
 * flags in the "sp" preferences. It also records Open_aPP, so the privacy screen later hides its
 * agree and refuse buttons. Refusing simply finishes the activity.
 */
package com.drarebex.health;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;
import com.util.Toast.ToastUtil;

import io.reactivex.functions.Consumer;

public class PermissionStatementActivity extends BaseActivity {

    private Button agree_button;
    private Button refuse_button;
    private zdyActionBar zdyActionBar;
    /**
     * Created in onCreate on the main thread, so the delayed Runnable in firstConnect runs on that
     * thread and may start activities and call finish.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_statement);
        mHandler=new Handler();

        zdyActionBar = (zdyActionBar) this.findViewById(R.id.actionbar);
        zdyActionBar.setHomeAction(new OnBackAction(this, R.mipmap.icon_back, 0));

        agree_button = (Button) findViewById(R.id.agree_button);
        refuse_button = (Button) findViewById(R.id.refuse_button);

        TextView tv_name= (TextView) findViewById(R.id.tv_name);
        tv_name.setText(R.string.app_name_body);

        agree_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A one-element array lets the anonymous Consumer write the outcome, because
                // captured locals must be effectively final; null means no case below matched.
                final Boolean[] mWhetherToJump = {null};
                // requestEach emits one Permission per requested name, so this single-permission
                // request produces one callback that decides whether to move on.
                RxPermissions rxPermissions = new RxPermissions(PermissionStatementActivity.this);
                //定位
                rxPermissions
                        .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                // Both denial branches set false, so the outcome is the same
                                // whether or not the user chose never ask again; only a grant
                                // leads onward.
                                if (permission.granted) {
                                    // `permission.name` is granted !
                                    switch (permission.name) {
                                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                                            mWhetherToJump[0] = true;
                                            break;
                                    }
                                } else if (permission.shouldShowRequestPermissionRationale) {
                                    // Denied permission without ask never again
                                    switch (permission.name) {
                                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                                            mWhetherToJump[0] = false;
                                            break;
                                    }
                                } else {
                                    // Denied permission with ask never again
                                    // Need to go to the settings
                                    switch (permission.name) {
                                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                                            mWhetherToJump[0] = false;
                                            break;
                                    }
                                }

                                // The null guard skips navigation if the emitted name is not
                                // coarse location. Otherwise true runs firstConnect, and false
                                // shows the refusal message and closes this screen.
                                if (mWhetherToJump[0]!= null){
                                    if (mWhetherToJump[0]){
                                        firstConnect();
                                    }else {
                                        ToastUtil.showToast(PermissionStatementActivity.this,getString(R.string.permissions_refuse));
                                        finish();
                                    }
                                }
                            }
                        });


            }
        });


        refuse_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Routes to the next screen after a 500 ms delay, checking preferences in order: IndexShow
     * true goes to IndexActivity; otherwise IsFirstUnit false goes to SelectUnitActivity, a userid
     * of -1 to AddUserActivity, a deviceid of -1 to DeviceScanIndexActivity, and anything else to
     * TabActivity. For example, IndexShow false, IsFirstUnit true, DefaultUserid 7 and
     * DefaultDeviceid -1 leads to device scanning.
     */
    public void firstConnect() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = getSharedPreferences("sp", Activity.MODE_PRIVATE);
                boolean isOld = preferences.getBoolean("IndexShow", false);
                int deviceid = preferences.getInt("DefaultDeviceid", -1);
                int userid = preferences.getInt("DefaultUserid", -1);
                // SelectUnitActivity sets IsFirstUnit to true once units are saved, so after that
                // step this check moves past unit selection.
                boolean isFirstUnit = preferences.getBoolean("IsFirstUnit", false);
                if (isOld) {
                    Intent local = new Intent();
                    local.setClass(PermissionStatementActivity.this, IndexActivity.class);
                    startActivity(local);
                } else {
                    if (!isFirstUnit) {
                        Intent local = new Intent();
                        local.setClass(PermissionStatementActivity.this, SelectUnitActivity.class);
                        startActivity(local);

                    } else if (userid == -1) {
                        Intent local = new Intent();
                        local.setClass(PermissionStatementActivity.this, AddUserActivity.class);
                        startActivity(local);
                    } else if (deviceid == -1) {
                        Intent local = new Intent();
                        local.setClass(PermissionStatementActivity.this, DeviceScanIndexActivity.class);
                        startActivity(local);

                    } else {
                        Intent local = new Intent();
                        local.setClass(PermissionStatementActivity.this, TabActivity.class);
                        startActivity(local);
                    }
                }
                // This screen finishes whichever branch ran; the Open_aPP flag written next is
                // what PrivacyActivity checks to hide its agree and refuse buttons on later
                // visits.
                finish();
                SharedPreferences.Editor editor = getSharedPreferences("sp", Activity.MODE_PRIVATE).edit();
                editor.putInt("Open_aPP",1);
                // commit writes synchronously, so the flag is stored before the runnable returns.
                editor.commit();

            }
        }, 500);
    }
}

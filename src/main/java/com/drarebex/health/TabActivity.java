/*
 * Hosts the main screen, where six fragments share the R.id.content container. setTabSelection
 * shows one of them by hiding the rest in the same transaction, while a DragLayout side drawer
 * with MenuView carries the navigation. A BroadcastReceiver, registered in onResume and
 * unregistered in onPause, reacts to the Bluetooth service's actions by refreshing menu lists or
 * rescanning after a disconnect. When the "ShareGoogleFit" preference is on, it also sends a saved
 * weight to Google Fit through a static GoogleApiClient. The back key opens a confirmation dialog
 * that stops scanning and exits through PageViews.
 */
package com.drarebex.health;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.fragment.AlarmFragment;
import com.drarebex.health.fragment.DeviceFragment;
import com.drarebex.health.fragment.ExplanationFragment;
import com.drarebex.health.fragment.HomeFragment;
import com.drarebex.health.fragment.SettingFragment;
import com.drarebex.health.fragment.UserFragment;
import com.drarebex.health.service.BroadCast;
import com.util.Page.PageViews;
import com.util.Side.DragLayout;

import java.util.Calendar;

public class TabActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TabActivity.class.getSimpleName();
    /**
     * Tags indexed like setTabSelection's cases, 0 for home through 5 for settings, so fragments
     * can be found again by tag after the activity is recreated.
     */
    private static final String[] FRAGMENT_TAG = {"homefrag", "userfrag", "devicefrag", "alarmfrag", "explanfrag", "settingfrag"};
    private static final String PRV_SELINDEX = "PREV_SELINDEX";
    /**
     * Saved and restored with the instance state under PRV_SELINDEX.
     */
    private int selindex = 0;

    private HomeFragment homeFragment;
    private UserFragment userFragment;
    private DeviceFragment deviceFragment;
    private AlarmFragment alarmFragment;
    private ExplanationFragment explanationFragment;
    private SettingFragment settingFragment;

    public MenuView getMenuView() {
        return menuView;
    }

    /**
     * Null while any other tab is showing, because hideFragments removes the user fragment instead
     * of hiding it.
     */
    public UserFragment getUserFragment() {
        return userFragment;
    }

    /**
     * Null until the device tab is first selected.
     */
    public DeviceFragment getDeviceFragment() {
        return deviceFragment;
    }

    public DragLayout getDragLayout() {
        return dragLayout;
    }

    private FragmentManager fragmentManager;

    private MenuView menuView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        // Registered with PageViews under TAG; the quit dialog later calls PageViews.exit.
        PageViews.getInstance().addActivity(TAG, this);
        if (savedInstanceState != null) {
            authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }
        dragLayout = (DragLayout)findViewById(R.id.id_menu);
        if (fragmentManager == null)
            fragmentManager = getFragmentManager();
        // After recreation the framework has already restored the fragments, so the fields are
        // looked up by tag instead of adding duplicates. All of them are hidden before a tab is
        // chosen, and a restored user fragment is removed.
        if (savedInstanceState != null) {
            selindex = savedInstanceState.getInt(PRV_SELINDEX, selindex);
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[0]);
            userFragment = (UserFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[1]);
            deviceFragment = (DeviceFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[2]);
            alarmFragment = (AlarmFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[3]);
            explanationFragment = (ExplanationFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[4]);
            settingFragment = (SettingFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG[5]);
            FragmentTransaction fragT = fragmentManager.beginTransaction();
            hideFragments(fragT);
            fragT.commit();
        }
        // Always opens on the home tab. init must come after this call because it registers a
        // listener on homeFragment, which this call creates when absent.
        setTabSelection(0);
        init();
    }

    private void init() {
        menuView = new MenuView();
        menuView.view(this);
        // Each user change the home fragment reports is shown in the side menu; null reports are
        // ignored.
        homeFragment.setUserChangeListener(new HomeFragment.OnUserListener() {
            @Override
            public void OnUserChange(UserInfo info) {
                if (info != null) {
                    menuView.NotiUserListView(info);
                }
            }
        });

    }

    DragLayout dragLayout;

    /**
     * Hides or removes every existing fragment, then adds the chosen one on first use or shows it
     * again, all in one committed transaction. Any index other than 1 to 5 selects home.
     */
    public void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 1: {
                // hideFragments has just removed and nulled userFragment, so this check always
                // passes and each selection of index 1 adds a fresh UserFragment.
                if (userFragment == null) {
                    // 如果UserFragment为空，则创建一个并添加到界面上
                    userFragment = new UserFragment();
                    transaction.add(R.id.content, userFragment, FRAGMENT_TAG[1]);
                }
                break;
            }
            case 2: {
                if (deviceFragment == null) {
                    // 如果DeviceFragment为空，则创建一个并添加到界面上
                    deviceFragment = new DeviceFragment();
                    transaction.add(R.id.content, deviceFragment, FRAGMENT_TAG[2]);
                } else {
                    transaction.show(deviceFragment);
                }
                break;
            }
            case 3: {

                if (alarmFragment == null) {
                    // 如果AlarmFragment为空，则创建一个并添加到界面上
                    alarmFragment = new AlarmFragment();
                    transaction.add(R.id.content, alarmFragment, FRAGMENT_TAG[3]);
                } else {
                    transaction.show(alarmFragment);
                }
                break;
            }
            case 4: {
                if (explanationFragment == null) {
                    // 如果ExplanationFragment为空，则创建一个并添加到界面上
                    explanationFragment = new ExplanationFragment();
                    transaction.add(R.id.content, explanationFragment, FRAGMENT_TAG[4]);
                } else {
                    transaction.show(explanationFragment);
                }
                break;
            }
            case 5: {//设置
                if (settingFragment == null) {
                    // 如果SettingFragment为空，则创建一个并添加到界面上
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.content, settingFragment, FRAGMENT_TAG[5]);
                } else {
                    transaction.show(settingFragment);
                }
                break;
            }
            default: {
                if (homeFragment == null) {
                    // 如果HomeFragment为空，则创建一个并添加到界面上
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.content, homeFragment, FRAGMENT_TAG[0]);
                } else {
                    // 如果HomeFragment不为空，则直接将它显示出来
                    transaction.show(homeFragment);
                }
                break;
            }
        }
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态，UserFragment则直接移除。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (userFragment != null) {
            transaction.remove(userFragment);
            userFragment = null;
        }
        if (deviceFragment != null) {
            transaction.hide(deviceFragment);
        }
        if (explanationFragment != null) {
            transaction.hide(explanationFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
        if (alarmFragment != null) {
            transaction.hide(alarmFragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A scan starts on each resume when the service exists and its mConnectionState is 0.
        if (MyApp.mBluetoothLeService != null && MyApp.mBluetoothLeService.mConnectionState == 0) {
            Log.i("生命周期", "onResume--->搜索设备连接");
            MyApp.mBluetoothLeService.scanLeDevice(true);
        }

        // From API 33 the receiver is registered as not exported, so only this app can deliver to
        // it. Below that, senders must hold BroadCast.RECEIVER_PERMISSION.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the client this activity built (context, callbacks, auto-manage) goes with it.
        if (mClient == client) {
            mClient = null;
        }
    }

    /**
     * Gets only the five actions from makeGattUpdateIntentFilter, and only between onResume and
     * onPause.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // DATA_NOTI is accepted but needs no handling here.
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action)) {

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                if (menuView != null) {
                    menuView.NotiUserListView();
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
                Log.i("生命周期", "TabActivity--->ACTION_GATT_DISCONNECTED");
                Log.i("生命周期", "disconnect--->搜索设备连接");
                // The sync flag is cleared and scanning restarts so the device can be found again.
                MyApp.IsSyncing = false;
                MyApp.mBluetoothLeService.scanLeDevice(true);

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                if (menuView != null) {
                    menuView.NotiDeviceListView();
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD".equals(action)) {
                // The upload runs only when the "ShareGoogleFit" flag in the "sp" preferences is
                // true and the intent carries a "Bundle" extra. The weight is passed on as the
                // string stored under "weight".
                SharedPreferences sharedPreferences = getSharedPreferences("sp", Context.MODE_PRIVATE);
                boolean isShare = sharedPreferences.getBoolean("ShareGoogleFit", false);
                if (isShare) {
                    Bundle b = intent.getBundleExtra("Bundle");
                    if (b != null) {
                        String weight = b.getString("weight");
                        //数据同步成功后同步谷歌数据
                        buildFitnessClient(weight);
                    }
                }
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is consumed, and it opens the dialog. Every other event,
        // including the matching key-up, goes to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            QuitDialog();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void QuitDialog() {
        android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(this);
        // The dialog cannot be cancelled by touching outside it or pressing Back, so one of its
        // two buttons must be chosen.
        dlg.setTitle("").setIcon(null).setCancelable(false).setMessage(R.string.sure_exit)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Scanning stops before PageViews.exit; any exception from either call is
                        // swallowed and nothing is shown.
                        try {
                            if (MyApp.mBluetoothLeService != null)
                                MyApp.mBluetoothLeService.scanLeDevice(false);
                            PageViews.getInstance().exit();
                        } catch (Exception e) {
                        }

                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    //region googlefitness
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Must list the same actions that mGattUpdateReceiver tests; an action missing here is
        // never delivered to it.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD");
        return intentFilter;
    }

    private static final String AUTH_PENDING = "auth_state_pending";
    /**
     * Static, so it is shared by all instances; onCreate restores it from AUTH_PENDING in the
     * saved state.
     */
    private static boolean authInProgress = false;
    /**
     * The client this instance built, kept so onDestroy can tell whether the static mClient
     * belongs to this activity.
     */
    private GoogleApiClient client;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab index is stored here.
        outState.putInt(PRV_SELINDEX, selindex);

        super.onSaveInstanceState(outState);
    }

    private static final int REQUEST_OAUTH = 1;

    /**
     * Builds the {@link GoogleApiClient} for the Fitness History API on first use and uploads
     * the given weight once connected; later calls upload directly with the existing client.
     */
    private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";
    public static GoogleApiClient mClient = null;

    /**
     * The client is static; it is built on first use and dropped when the TabActivity that built it
     * is destroyed. The upload runs in onConnected with the weight captured by the call that built
     * it, and again on any later reconnect; later calls upload directly with their own weight.
     */
    private void buildFitnessClient(final String weight) {
        // Create the Google API Client
        if (mClient == null) {
            // Both fields point at the new client. enableAutoManage with client id 0 ties
            // connecting and disconnecting to this activity's lifecycle, so no connect call is
            // made here. Write access to activity, body and location fitness data is requested.
            mClient = client = new GoogleApiClient.Builder(this)
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                    .addConnectionCallbacks(
                            new GoogleApiClient.ConnectionCallbacks() {

                                @Override
                                public void onConnected(Bundle bundle) {
                                    Log.i(TAG, "Connected!!!");
                                    Calendar cal = Calendar.getInstance();
                                    // The timestamp is taken when the connection completes, not
                                    // when the record was saved, so a reconnect uploads the same
                                    // weight with a new time.
                                    new UpdateAndVerifyDataTaskWeight(TabActivity.this, mClient, cal.getTimeInMillis(), weight).execute();
                                }

                                @Override
                                public void onConnectionSuspended(int i) {
                                    // Log why the connection was lost
                                    if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                        Log.i(TAG, "Connection lost.  Cause: Network Lost.");
                                    } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                        Log.i(TAG, "Connection lost.  Reason: Service Disconnected");
                                    }
                                }
                            }
                    )
                    .enableAutoManage(this, 0, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            Log.i(TAG, "Google Play services connection failed. Cause: " +
                                    result.toString());
                        }
                    })
                    .build();
        } else {
            Calendar cal = Calendar.getInstance();
            // The existing client is handed to the task as it is, whether or not it is connected
            // at this moment.
            new UpdateAndVerifyDataTaskWeight(TabActivity.this, mClient, cal.getTimeInMillis(), weight).execute();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests started from UserFragment are passed back to it
        try {
            // When another tab has been selected since, userFragment is null; the resulting
            // exception is caught and printed, and the result is dropped.
            if (requestCode == REQUEST_OAUTH || requestCode == 6709
                    || requestCode == 9162) {
                userFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    //endregion

    @Override
    public void onClick(View v) {
        // Each drawer button selects its tab and closes the drawer; the user and device tabs are
        // not reached from here.
        switch (v.getId()) {
            case R.id.homeBtn:
                setTabSelection(0);
                dragLayout.close();
                break;
            case R.id.alarmBtn:
                setTabSelection(3);
                dragLayout.close();
                break;
            case R.id.explanationBtn:
                setTabSelection(4);
                dragLayout.close();
                break;

            case R.id.settingBtn:
                setTabSelection(5);
                dragLayout.close();
                break;

            default:
                break;
        }
    }

    /**
     * Has the View-parameter signature that android:onClick needs. It only opens the drawer;
     * onClick closes it once a tab is picked.
     */
    public void toggleMenu(View view) {
        dragLayout.open();
    }
}

/*
 * Shows the name of the current Bluetooth device and lets the user unbind it. setBleDevice
 * supplies the device, and its name is written into the view either then or when onCreateView
 * builds the view. Confirming the unbind dialog disconnects the shared BLE service, deletes the
 * device record and re-reads the remaining devices. With none left, it clears the saved default,
 * forgets the current device and replaces the host with the scan screen. Otherwise it makes the
 * first remaining device the default, broadcasts a device update and returns the host to tab 0.
 */
package com.drarebex.health.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.health.DeviceScanIndexActivity;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.adapter.UserGalleryAdapter;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.AlarmDAO;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.DeleteRecordDAO;
import com.drarebex.health.dao.User_HeartRecordDAO;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.dao.User_RecordSumDAO;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.relative.GalleryView;
import com.drarebex.health.service.BroadCast;
import com.util.ActionBar.zdyActionBar;

import java.util.List;

public class DeviceFragment extends BaseFragment implements View.OnClickListener {

    private Activity activity;
    private static final String TAG = "DeviceFragment";
    /**
     * Device whose name is shown and whose id is deleted on unbind; it is null until setBleDevice
     * is called.
     */
    private BleDevice bleDevice;
    private Ble_DeviceDAO bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();
    private AlarmDAO alarmDAO = DAOFactory.getAlarmDAOInstance();
    private DeleteRecordDAO deleteRecordDAO = DAOFactory.getDeleteRecordDAOInstance();
    private User_HeartRecordDAO user_HeartRecordDAO = DAOFactory.getUserHeartRecordDAOInstance();
    private User_InfoDAO user_InfoDAO = DAOFactory.getUserInfoDAOInstance();
    private User_RecordDAO user_RecordDAO = DAOFactory.getUserRecordDAOInstance();
    private User_RecordSumDAO user_RecordSumDAO = DAOFactory.getUserRecordSumDAOInstance();
    private View deviceLayout;
    private GalleryView gallery;
    private TextView deviceName;
    private UserGalleryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceLayout = inflater.inflate(R.layout.layout_device, container, false);
        activity = getActivity();
        // init must run first, because deviceView writes into the deviceName view that init looks
        // up.
        init();
        deviceView();
        return deviceLayout;
    }

    /**
     * Must be set before unbinding is confirmed, since that reads the device id. The tab is kept
     * once made, so an existing view shows the new name at once.
     */
    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
        // deviceName stays null until onCreateView has run; in that case nothing is written here,
        // and onCreateView shows the name itself.
        if (deviceName != null) deviceView();
    }

    private void init() {
        ((zdyActionBar) deviceLayout.findViewById(R.id.actionbar)).setHomeAction(new OnBackAction());
        deviceName = (TextView) deviceLayout.findViewById(R.id.deviceName);
        deviceLayout.findViewById(R.id.unWrapBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unWrapBtn:
                // The dialog is not cancelable, so it closes only through its two buttons.
                new AlertDialog.Builder(getActivity()).
                        setTitle("").
                        setIcon(null).
                        setCancelable(false).
                        setMessage(getResources().getString(R.string.quit_prompt))
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The service field may be null; it is disconnected only when
                                // present.
                                if (MyApp.mBluetoothLeService != null) {
                                    MyApp.mBluetoothLeService.disconnect();
                                }
                                bleDeviceDAO.deleteById(activity, bleDevice.getId());//Delete device
                                // The list is read after the delete, so it holds only the devices
                                // still bound.
                                List<BleDevice> bleDevices = bleDeviceDAO.queryAll(activity);
                                if (bleDevices.size() == 0) {//No device
                                    // Storing -1 under "DefaultDeviceid" records that no default
                                    // device is saved; commit writes it synchronously before the
                                    // host is finished.
                                    SharedPreferences.Editor editor = activity.getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
                                    editor.putInt("DefaultDeviceid", -1);
                                    editor.commit();
                                    MyApp.setmDevice(null);
                                    Intent intent = new Intent();
                                    intent.setClass(activity, DeviceScanIndexActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {//Display another device
                                    // The first device returned becomes current; e.g. with devices
                                    // 3 and 5 bound and 3 removed, 5 is stored as the default.
                                    MyApp.mDevice = bleDevices.get(0);
                                    SharedPreferences.Editor editor = activity.getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
                                    editor.putInt("DefaultDeviceid", bleDevices.get(0).getId());
                                    editor.commit();
                                    // This sends the device action to listeners so the current
                                    // device can be reloaded, then the drawer closes and tab 0 is
                                    // shown.
                                    BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
                                    ((TabActivity) activity).getDragLayout().close();
                                    ((TabActivity) activity).setTabSelection(0);
                                }
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel leaves storage and the connection untouched.
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }
    }

    /**
     * A null device or a null name leaves the current text in place.
     */
    private void deviceView() {
        if (bleDevice != null && bleDevice.getDeviceName() != null) {
            deviceName.setText(bleDevice.getDeviceName());
        }
    }

    /**
     * Menu action that opens the drawer of the host TabActivity; the host must be a TabActivity,
     * or a tap throws ClassCastException.
     */
    private class OnBackAction extends zdyActionBar.AbstractAction {
        public OnBackAction() {
            super(R.mipmap.icon_menu, 0);
        }

        @Override
        public void performAction(View view) {
            ((TabActivity) activity).getDragLayout().open();
        }
    }
}

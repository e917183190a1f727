/*
 * Confirms the pairing of a Bluetooth device passed in through the launching Intent, and shows a
 * reading field for it. When the confirm button is clicked, onClick picks a display name from the
 * device type and stores the device through the DAO. It then makes the device the app's current
 * device in MyApp, saves its id as the default in shared preferences, and opens DeviceSucActivity.
 * init must run in onCreate before any click, because onClick reads the device that init loads.
 */
package com.drarebex.health;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.relative.PopupWindow_Edit;

public class DeviceConfirmActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = DeviceConfirmActivity.class.getSimpleName();
    private TextView mDataField;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;
    /**
     * The DAO is fetched once from the factory when the activity is built, and is used for both
     * the type query and the insert.
     */
    private Ble_DeviceDAO bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();
    private PopupWindow_Edit pop_edit;
    private BleDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_confirm);

        init();
    }

    private void init() {
        mHandler = new Handler();
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // The launching Intent must carry extras with a serializable BleDevice under the key
        // "BleDevice"; getExtras returns null when there are none, and this line would then throw.
        mDevice = (BleDevice) getIntent().getExtras().getSerializable("BleDevice");
        mDataField = (TextView) findViewById(R.id.mDataField);

    }

    // Parses a dash-separated hex frame; bytes 2 and 3 hold the weight in tenths of a kilogram
    private void displayData(String data) {
        if (data != null) {
            String temp[] = data.split("-");
            if (temp.length > 6) {
                if (temp[1].equals("A5") && temp[0].equals("FF")) {
                    data = temp[2] + temp[3];
                    int hexValue = Integer.valueOf(data, 16).intValue();
                    mDataField.setText(hexValue / 10.0f + "kg");
                }
                if (temp[1].equals("AA") && temp[0].equals("FF")) {
                    data = temp[2] + temp[3];
                    int hexValue = Integer.valueOf(data, 16).intValue();
                    mDataField.setText(hexValue / 10.0f + "kg");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled here; clicks from any other view fall through the
        // switch and do nothing.
        switch (v.getId()) {
            case R.id.confirmBtn:
                bleDeviceDAO.queryByType(DeviceConfirmActivity.this, mDevice.getDeviceType());
                // finish only marks the activity for closing, so the steps below still run within
                // this click.
                finish();
                String deviceName = null;
                // Types map to name strings: 5 and 6 give scaleBody, 2, 8 and 9 give scaleFat, 3
                // gives scaleHeart and 4 gives scaleSuperFat; any other type, for example 7, falls
                // to default and also gets scaleBody.
                switch (mDevice.getDeviceType()) {
                    case 5:
                    case 6:
                        deviceName = getString(R.string.scaleBody);
                        break;
                    case 2:
                    case 8:
                    case 9:
                        deviceName = getString(R.string.scaleFat);
                        break;
                    case 3:
                        deviceName = getString(R.string.scaleHeart);
                        break;
                    case 4:
                        deviceName = getString(R.string.scaleSuperFat);
                        break;
                    default:
                        deviceName = getString(R.string.scaleBody);
                }
                // The name is set before the insert so the saved device carries it.
                mDevice.setDeviceName(deviceName);
                bleDeviceDAO.insert(DeviceConfirmActivity.this, mDevice);
                // The stored copy, with its id and name, becomes the app's device: the extra is a
                // copy of the one DeviceScanActivity set.
                MyApp.setmDevice(mDevice);
                SharedPreferences sp = getSharedPreferences("sp", Context.MODE_PRIVATE);
                SharedPreferences.Editor defaultDeviceid = sp.edit();
                // The id is read after the insert and kept under DefaultDeviceid in the private
                // "sp" file; commit writes it synchronously before the next screen starts.
                defaultDeviceid.putInt("DefaultDeviceid", mDevice.getId());
                defaultDeviceid.commit();
                Intent data = new Intent();
                data.setClass(this, DeviceSucActivity.class);
                startActivity(data);
                finish();
                break;
        }
    }

}

/*
 * Edits the one alarm matching the "AlarmType" extra: hour, minute and music wheels plus seven
 * weekday checkboxes. A saved alarm is loaded from AlarmDAO as a dash-separated string and spread
 * over the widgets. Save writes a byte buffer through MyApp's BluetoothLeService when it reports
 * "result-status-connect". The alarm is only stored when a data broadcast with "32" in its third
 * field arrives. The wheel positions kept in hour, minutes and music are shared by the listeners,
 * the send step and the receiver.
 */
package com.drarebex.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.WheelView;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.AlarmDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.Alarm;
import com.drarebex.health.relative.WheelViewAlarm;
import com.drarebex.health.relative.WheelViewTime;
import com.drarebex.health.service.BluetoothBuffer;
import com.drarebex.health.service.BluetoothLeService;
import com.drarebex.health.service.BroadCast;
import com.util.ActionBar.zdyActionBar;

public class AlarmActivity extends BaseActivity {

    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView musicWheel;
    private CheckBox sunCheck;
    private CheckBox monCheck;
    private CheckBox tueCheck;
    private CheckBox wedCheck;
    private CheckBox thuCheck;
    private CheckBox friCheck;
    private CheckBox satCheck;
    /**
     * Raw wheel positions, written by the wheel listeners and read both for the send buffer and
     * for the stored string; each stays 0 until its wheel reports a selection.
     */
    private int hour;
    private int minutes;
    private int music;
    private Alarm alarm;
    /**
     * Replaced on every music selection and released in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private AlarmDAO alarmDAO = DAOFactory.getAlarmDAOInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        init();
    }

    private void init() {
        sunCheck = (CheckBox) findViewById(R.id.sunCheck);
        monCheck = (CheckBox) findViewById(R.id.monCheck);
        tueCheck = (CheckBox) findViewById(R.id.tueCheck);
        wedCheck = (CheckBox) findViewById(R.id.wedCheck);
        thuCheck = (CheckBox) findViewById(R.id.thuCheck);
        friCheck = (CheckBox) findViewById(R.id.friCheck);
        satCheck = (CheckBox) findViewById(R.id.satCheck);

        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.minute);
        musicWheel = (WheelView) findViewById(R.id.music);

        WheelViewTime.view(this, hourWheel, minuteWheel);
        WheelViewAlarm.viewMusic(this, musicWheel);

        hourWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                // The position itself is the hour value sent as sendData[2] and stored as the
                // eighth field.
                hour = position;
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {

            }
        });
        minuteWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                minutes = position;
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {

            }
        });
        musicWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                music = position;

                try {
                    // Positions map to one-based, two-digit asset names: position 0 gives
                    // "musics/01.mp3", position 9 gives "musics/10.mp3".
                    String number = String.format("%02d", position + 1);

                    // The old preview player is reset and released before a new one is made, so
                    // only one player exists at a time; a released player cannot be reused.
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();
                    AssetFileDescriptor fileDescriptor = getAssets().openFd("musics/"+number+".mp3");
                    try {
                        mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                                fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                    } finally {
                        // MediaPlayer allows the caller to close the descriptor once setDataSource
                        // returns, and finally closes it even if setDataSource throws.
                        fileDescriptor.close();
                    }
                    // The player was created on the main thread, so onPrepared is delivered there
                    // later, and setting the listener right after prepareAsync still catches it.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {

            }
        });

        Bundle bundle = getIntent().getExtras();
        // The same AlarmType is read again at save time to fill sendData[6].
        int type = bundle.getInt("AlarmType");
        alarm = alarmDAO.queryByAlarmType(this, type);
        if (alarm == null) {
           alarm = new Alarm();
           alarm.setAlarmType(type);
        } else {
            // Ten fields: Sunday to Saturday flags, then hour, minute and music positions;
            // "0-1-1-1-1-1-0-7-30-2" is Monday to Friday at 7:30 with music position 2.
            String[] alarmClock = alarm.getAlarmClock().split("-");

            // Any value other than "0" counts as checked.
            sunCheck.setChecked(alarmClock[0].equals("0") ? false : true);
            monCheck.setChecked(alarmClock[1].equals("0") ? false : true);
            tueCheck.setChecked(alarmClock[2].equals("0") ? false : true);
            wedCheck.setChecked(alarmClock[3].equals("0") ? false : true);
            thuCheck.setChecked(alarmClock[4].equals("0") ? false : true);
            friCheck.setChecked(alarmClock[5].equals("0") ? false : true);
            satCheck.setChecked(alarmClock[6].equals("0") ? false : true);
            hourWheel.setSelection(Integer.valueOf(alarmClock[7]));
            minuteWheel.setSelection(Integer.valueOf(alarmClock[8]));
            musicWheel.setSelection(Integer.valueOf(alarmClock[9]));
        }

        zdyActionBar zdyActionBar = (zdyActionBar) findViewById(R.id.actionbar);
        // Uses the inner OnBackAction and AddAction below, not library classes.
        zdyActionBar.setHomeAction(new OnBackAction());
        zdyActionBar.addAction(new AddAction());
    }

    /**
     * Home action that simply calls onBackPressed.
     */
    private class OnBackAction extends zdyActionBar.AbstractAction {

        public OnBackAction() {
            super(R.mipmap.icon_back, 0);
        }

        @Override
        public void performAction(View view) {
            onBackPressed();
        }
    }

    /**
     * Save action; all of its work happens in the status callback it installs on the service.
     */
    private class AddAction extends zdyActionBar.AbstractAction {
        public AddAction() {
            super(R.mipmap.icon_save, 0);
        }

        @Override
        public void performAction(View view) {
            // Save does not write at once. It waits for the service status and sends only on
            // "result-status-connect"; any other status, or no service, shows the error toast.
            if (MyApp.mBluetoothLeService == null) {
                Toast.makeText(AlarmActivity.this, R.string.set_err, Toast.LENGTH_SHORT).show();
                return;
            }
            // Installing this callback replaces whatever status listener the service held before.
            MyApp.mBluetoothLeService.setOnServiceDisplayStatus(new BluetoothLeService.OnServiceDisplayStatus() {
                @Override
                public void OnStatus(String status) {
                    if (status.equals("result-status-connect")) {
                        Bundle bundle = getIntent().getExtras();
                        int alarmType = bundle.getInt("AlarmType");
                        // Day mask with Sunday in bit 0 up to Saturday in bit 6; Monday to Friday
                        // gives 0x02+0x04+0x08+0x10+0x20 = 0x3E.
                        int bit = 0;

                        // This is the shared static array itself, so bytes 2 to 7 are overwritten
                        // in place and bytes 0 and 1 keep whatever BluetoothBuffer holds.
                        byte[] sendData = BluetoothBuffer.sendTimeAlarmBuffer;
                        bit = sunCheck.isChecked() ? bit | 0x01 : bit | 0x00;
                        bit = monCheck.isChecked() ? bit | 0x02 : bit | 0x00;
                        bit = tueCheck.isChecked() ? bit | 0x04 : bit | 0x00;
                        bit = wedCheck.isChecked() ? bit | 0x08 : bit | 0x00;
                        bit = thuCheck.isChecked() ? bit | 0x10 : bit | 0x00;
                        bit = friCheck.isChecked() ? bit | 0x20 : bit | 0x00;
                        bit = satCheck.isChecked() ? bit | 0x40 : bit | 0x00;
                        // Formatting as hex and parsing back in base 16 returns the same number
                        // (13 becomes "d", then 13), so each byte is just the position value.
                        sendData[2] = (byte) Integer.parseInt(Long.toHexString(hour), 16);
                        sendData[3] = (byte) Integer.parseInt(Long.toHexString(minutes), 16);
                        sendData[4] = (byte) Integer.parseInt(Long.toHexString(music), 16);
                        sendData[5] = (byte) bit;
                        sendData[6] = (byte) Integer.parseInt(Long.toHexString(alarmType), 16);
                        // Checksum: the low 8 bits of the sum of bytes 0 to 6; a sum of 300 is
                        // stored as 44. Signed bytes still give the same low 8 bits.
                        sendData[7] = (byte) (sendData[0] + sendData[1] + sendData[2] + sendData[3] +
                                sendData[4] + sendData[5] + sendData[6]);

                        // Nothing is stored yet; mGattReceiver saves the alarm only when the
                        // device answers.
                        MyApp.mBluetoothLeService.WriteChar(sendData);

                    } else {
                        Toast.makeText(AlarmActivity.this, R.string.set_err, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 处理特征码返回
     **/
    private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {
        // Stores the widgets' state as it is when the answer arrives, in the format that init
        // parses, and hands it to alarmDAO.replace.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                String data = intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA");

                // "32" in the third dash-separated field marks the answer to the alarm write;
                // other data is ignored.
                if (data != null && data.split("-")[2].equals("32")) {
                    alarm.setAlarmClock((sunCheck.isChecked() ? "1" : "0") + "-" +
                            (monCheck.isChecked() ? "1" : "0") + "-" +
                            (tueCheck.isChecked() ? "1" : "0") + "-" +
                            (wedCheck.isChecked() ? "1" : "0") + "-" +
                            (thuCheck.isChecked() ? "1" : "0") + "-" +
                            (friCheck.isChecked() ? "1" : "0") + "-" +
                            (satCheck.isChecked() ? "1" : "0") + "-" +
                            hour + "-" + minutes + "-" + music);
                    alarmDAO.replace(AlarmActivity.this, alarm);
                    Toast.makeText(AlarmActivity.this, R.string.set_suc, Toast.LENGTH_SHORT).show();
                }

            }
        }

    };

    /**
     * Only ACTION_DATA_AVAILABLE reaches mGattReceiver.
     */
    private static IntentFilter makeGattIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Given BroadCast.RECEIVER_PERMISSION, the receiver only gets broadcasts from senders that
        // hold that permission.
        registerReceiver(mGattReceiver, makeGattIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onResume and frees the last preview player.
        unregisterReceiver(mGattReceiver);
        mediaPlayer.release();
    }
}

/*
 * Shows three alarm rows and opens an editor for the tapped one. Each time the fragment resumes,
 * init looks up the row views and queries every stored alarm. It fills the row whose index matches
 * the alarm's type (0, 1 or 2) with the alarm's time, its day label and its on/off box. Tapping a
 * row starts AlarmActivity with that same index under the "AlarmType" extra, and returning from
 * the editor runs onResume, so the rows are refilled from storage. The menu action in the bar
 * opens the drawer of the host TabActivity.
 */
package com.drarebex.health.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.health.AlarmActivity;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.dao.AlarmDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.Alarm;
import com.util.ActionBar.zdyActionBar;

import java.util.List;

public class AlarmFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, captured in onCreateView; used as the DAO context, as the intent source and
     * as the owner of the drawer.
     */
    private Activity activity;
    private AlarmDAO alarmDAO = DAOFactory.getAlarmDAOInstance();
    /**
     * Result of the latest query in init; replaced on every resume.
     */
    private List<Alarm> alarmList;
    /**
     * Root view inflated once in onCreateView; init looks up every row view inside it, so init
     * must run after onCreateView.
     */
    private View deviceLayout;
    private CheckBox checkBox1, checkBox2, checkBox3;
    private TextView time1, time2, time3, daySet1, daySet2, daySet3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceLayout = inflater.inflate(R.layout.layout_alarm, container, false);
        activity = getActivity();
        return deviceLayout;
    }

    /**
     * Binds the views and fills them from storage; it is called from onResume, so changes made in
     * AlarmActivity show when the user comes back. The views of a row whose type has no stored
     * alarm keep whatever they showed before.
     */
    private void init() {
        ((zdyActionBar) deviceLayout.findViewById(R.id.actionbar)).setHomeAction(new OnBackAction());

        time1 = (TextView) deviceLayout.findViewById(R.id.time1);
        time2 = (TextView) deviceLayout.findViewById(R.id.time2);
        time3 = (TextView) deviceLayout.findViewById(R.id.time3);

        daySet1 = (TextView) deviceLayout.findViewById(R.id.daySet1);
        daySet2 = (TextView) deviceLayout.findViewById(R.id.daySet2);
        daySet3 = (TextView) deviceLayout.findViewById(R.id.daySet3);

        checkBox1 = (CheckBox) deviceLayout.findViewById(R.id.checkBox1);
        checkBox2 = (CheckBox) deviceLayout.findViewById(R.id.checkBox2);
        checkBox3 = (CheckBox) deviceLayout.findViewById(R.id.checkBox3);

        RelativeLayout alarmBtn1 = (RelativeLayout) deviceLayout.findViewById(R.id.alarmBtn1);
        RelativeLayout alarmBtn2 = (RelativeLayout) deviceLayout.findViewById(R.id.alarmBtn2);
        RelativeLayout alarmBtn3 = (RelativeLayout) deviceLayout.findViewById(R.id.alarmBtn3);
        //setListener
        alarmBtn1.setOnClickListener(this);
        alarmBtn2.setOnClickListener(this);
        alarmBtn3.setOnClickListener(this);
        //get alarm
        alarmList = alarmDAO.queryAll(activity);
        for (Alarm alarm : alarmList) {
            // Types other than 0, 1 and 2 match no case and are not shown.
            switch (alarm.getAlarmType()) {
                case 0: {
                    // The stored string holds nine dash-separated fields. Indexes 0 to 6 are the
                    // Sunday to Saturday flags, where 1 means set, and indexes 7 and 8 are the
                    // hour and minute, shown as stored with a colon between them.
                    String[] time = alarm.getAlarmClock().split("-");
                    time1.setText(time[7] + ":" + time[8]);
                    switch (alarm.weekIf()) {
                        case 1://Weekends
                            daySet1.setText(R.string.Weekends);
                            break;
                        case 2://Weekdays
                            daySet1.setText(R.string.Weekdays);
                            break;
                        case 3://Every_day
                            daySet1.setText(R.string.Every_day);
                            break;
                        // Any other weekIf value lists the flagged days Monday first and Sunday
                        // last, each followed by a space; e.g. "1-0-0-1-0-0-0-6-5" shows "6:5" and
                        // "Wed Sun ".
                        default://Custom
                            daySet1.setText(
                                    (Integer.valueOf(time[1]) == 1 ? getString(R.string.Mon) + " " : "")
                                            + (Integer.valueOf(time[2]) == 1 ? getString(R.string.Tue) + " " : "")
                                            + (Integer.valueOf(time[3]) == 1 ? getString(R.string.Wed) + " " : "")
                                            + (Integer.valueOf(time[4]) == 1 ? getString(R.string.Thu) + " " : "")
                                            + (Integer.valueOf(time[5]) == 1 ? getString(R.string.Fri) + " " : "")
                                            + (Integer.valueOf(time[6]) == 1 ? getString(R.string.Sat) + " " : "")
                                            + (Integer.valueOf(time[0]) == 1 ? getString(R.string.Sun) + " " : "")
                            );
                            break;
                    }
                    // Only an open_close of 1 checks the box; every other value leaves it
                    // unchecked.
                    checkBox1.setChecked(alarm.getOpen_close() == 1 ? true : false);
                    break;
                }
                // Same steps as the first row, writing to the second row's views.
                case 1: {
                    String[] time = alarm.getAlarmClock().split("-");
                    time2.setText(time[7] + ":" + time[8]);
                    switch (alarm.weekIf()) {
                        case 1://Weekends
                            daySet2.setText(R.string.Weekends);
                            break;
                        case 2://Weekdays
                            daySet2.setText(R.string.Weekdays);
                            break;
                        case 3://Every_day
                            daySet2.setText(R.string.Every_day);
                            break;
                        default://Custom
                            daySet2.setText(
                                    (Integer.valueOf(time[1]) == 1 ? getString(R.string.Mon) + " " : "")
                                            + (Integer.valueOf(time[2]) == 1 ? getString(R.string.Tue) + " " : "")
                                            + (Integer.valueOf(time[3]) == 1 ? getString(R.string.Wed) + " " : "")
                                            + (Integer.valueOf(time[4]) == 1 ? getString(R.string.Thu) + " " : "")
                                            + (Integer.valueOf(time[5]) == 1 ? getString(R.string.Fri) + " " : "")
                                            + (Integer.valueOf(time[6]) == 1 ? getString(R.string.Sat) + " " : "")
                                            + (Integer.valueOf(time[0]) == 1 ? getString(R.string.Sun) + " " : "")
                            );
                            break;
                    }
                    checkBox2.setChecked(alarm.getOpen_close() == 1 ? true : false);
                    break;
                }
                // Same steps again for the third row.
                case 2: {
                    String[] time = alarm.getAlarmClock().split("-");
                    time3.setText(time[7] + ":" + time[8]);
                    switch (alarm.weekIf()) {
                        case 1://Weekends
                            daySet3.setText(R.string.Weekends);
                            break;
                        case 2://Weekdays
                            daySet3.setText(R.string.Weekdays);
                            break;
                        case 3://Every_day
                            daySet3.setText(R.string.Every_day);
                            break;
                        default://Custom
                            daySet3.setText(
                                    (Integer.valueOf(time[1]) == 1 ? getString(R.string.Mon) + " " : "")
                                            + (Integer.valueOf(time[2]) == 1 ? getString(R.string.Tue) + " " : "")
                                            + (Integer.valueOf(time[3]) == 1 ? getString(R.string.Wed) + " " : "")
                                            + (Integer.valueOf(time[4]) == 1 ? getString(R.string.Thu) + " " : "")
                                            + (Integer.valueOf(time[5]) == 1 ? getString(R.string.Fri) + " " : "")
                                            + (Integer.valueOf(time[6]) == 1 ? getString(R.string.Sat) + " " : "")
                                            + (Integer.valueOf(time[0]) == 1 ? getString(R.string.Sun) + " " : "")
                            );
                            break;
                    }
                    checkBox3.setChecked(alarm.getOpen_close() == 1 ? true : false);
                    break;
                }
            }
        }
    }

    /**
     * Each row passes its own index as "AlarmType", matching the alarm type that init places in
     * that row; the three cases differ only in that value.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.alarmBtn1:
                intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("AlarmType", 0);
                intent.putExtras(bundle);
                intent.setClass(activity, AlarmActivity.class);
                startActivity(intent);
                break;
            case R.id.alarmBtn2:
                intent = new Intent();
                bundle = new Bundle();
                bundle.putInt("AlarmType", 1);
                intent.putExtras(bundle);
                intent.setClass(activity, AlarmActivity.class);
                startActivity(intent);
                break;
            case R.id.alarmBtn3:
                intent = new Intent();
                bundle = new Bundle();
                bundle.putInt("AlarmType", 2);
                intent.putExtras(bundle);
                intent.setClass(activity, AlarmActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreateView refreshes the rows every time the fragment
        // returns to the foreground.
        init();
    }

    /**
     * Menu icon in the action bar; because of the cast, the host must be a TabActivity, or a tap
     * throws ClassCastException.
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

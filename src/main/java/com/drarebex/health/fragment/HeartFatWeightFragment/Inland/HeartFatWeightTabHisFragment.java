/*
 * Shows the current user's measurement history for the current device. A horizontal gallery holds
 * records from queryIntervalMonth, and picking one fills the list below with every record that has
 * the same sign date. init wires the views, loads the gallery and, when there is data, shows the
 * last entry; it runs again whenever the broadcast receiver sees a user or unit change. hisView is
 * the shared step that refills the list and updates the month label. Gallery clicks, the confirm
 * button and init all reach it. Every query is filtered by the user id in MyApp.mUser and the
 * device type in MyApp.mDevice, so both must be set before the view is created.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Inland;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.adapter.HisGalleryAdapter;
import com.drarebex.health.adapter.HisListAdapter;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.GalleryView;
import com.drarebex.health.relative.ZdyLinearLayout;
import com.drarebex.health.relative.ZdyListView2;
import com.drarebex.health.service.BroadCast;

import java.util.Calendar;
import java.util.List;

public class HeartFatWeightTabHisFragment extends Fragment implements View.OnClickListener {
    /**
     * One DAO instance serves the gallery query, the per-date list query and the recent-month
     * query.
     */
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private GalleryView galleryListView;
    private HisGalleryAdapter hisGalleryAdapter;
    private ZdyListView2 mListView;
    private HisListAdapter hisListAdapter;
    private ZdyLinearLayout mHead;
    private TextView hisTv;
    private ExpandableLayout hisExL;
    /**
     * Backing data for the gallery; whether it is empty decides if the history header can be
     * toggled and if an entry is shown at start.
     */
    private List<UserRecord> intervalRecordList;

    private View setLayout;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout = inflater.inflate(R.layout.fragment_his, container, false);
        // The activity is kept for the DAO calls and receiver registration, and must be a
        // TabActivity because init casts it to reach the drag layout.
        activity = getActivity();
        this.init();
        return setLayout;
    }

    /**
     * Called both on view creation and from the receiver, so each run builds new adapters and
     * queries the data again.
     */
    private void init() {
        setLayout.findViewById(R.id.galleryCancel).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryConfirm).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryLeft).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryRight).setOnClickListener(this);

        mHead = (ZdyLinearLayout) setLayout.findViewById(R.id.head);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        // The header and the gallery both receive the TabActivity's drag layout through setmMenu.
        mHead.setmMenu(((TabActivity) activity).getDragLayout());
        setLayout.findViewById(R.id.tv4).setVisibility(View.GONE);
        setLayout.findViewById(R.id.tv3).setVisibility(View.VISIBLE);

        mListView = (ZdyListView2) setLayout.findViewById(R.id.lv_his);
        hisTv = (TextView) setLayout.findViewById(R.id.hisTv);

        userRecordDAO.queryRecentlyMonth(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());

        hisListAdapter = new HisListAdapter(activity);
        mListView.setAdapter(hisListAdapter);

        hisTv = (TextView) setLayout.findViewById(R.id.hisTv);
        hisExL = (ExpandableLayout) setLayout.findViewById(R.id.hisManagement);
        hisExL.setIsClick(false);

        galleryListView = (GalleryView) setLayout.findViewById(R.id.galleryListView);
        galleryListView.setmMenu(((TabActivity) activity).getDragLayout());
        intervalRecordList = userRecordDAO.queryIntervalMonth(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        hisGalleryAdapter = new HisGalleryAdapter(activity);

        hisGalleryAdapter.setmData(intervalRecordList);

        galleryListView.setAdapter(hisGalleryAdapter);

        // The arrow buttons follow the selection relative to the visible range. For example, with
        // positions 3 to 7 visible, selecting 3 hides left and shows right, selecting 7 shows left
        // and hides right, and selecting 5 shows both. When only one item is visible, both arrows
        // are hidden.
        galleryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hisGalleryAdapter.SetItem(position);
                if (galleryListView.getFirstVisiblePosition() == galleryListView.getLastVisiblePosition()) {
                    setLayout.findViewById(R.id.galleryLeft).setVisibility(View.GONE);
                    setLayout.findViewById(R.id.galleryRight).setVisibility(View.GONE);
                } else {
                    if (galleryListView.getFirstVisiblePosition() == position) {
                        setLayout.findViewById(R.id.galleryLeft).setVisibility(View.GONE);
                        setLayout.findViewById(R.id.galleryRight).setVisibility(View.VISIBLE);
                    } else {
                        if (galleryListView.getLastVisiblePosition() == position) {
                            setLayout.findViewById(R.id.galleryLeft).setVisibility(View.VISIBLE);
                            setLayout.findViewById(R.id.galleryRight).setVisibility(View.GONE);
                        } else {
                            setLayout.findViewById(R.id.galleryLeft).setVisibility(View.VISIBLE);
                            setLayout.findViewById(R.id.galleryRight).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A tap on a gallery item applies it at once, with no confirm step.
        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hisView(position);
            }
        });
        // Only with records does the header toggle the panel and the newest (last) gallery entry
        // get selected and shown. This keeps hisView from being called with position -1 when the
        // gallery is empty.
        if (intervalRecordList.size() != 0) {
            ((RelativeLayout) setLayout.findViewById(R.id.his_title)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hisExL.isExpand()) {
                        hisExL.ExpandClose();
                    } else {
                        hisExL.ExpandOpen();
                    }
                }
            });

            galleryListView.setSelection(hisGalleryAdapter.getCount() - 1);
            hisView(hisGalleryAdapter.getCount() - 1);
        } else {
            // With no records, the label shows a placeholder and the header loses its click
            // handler so the empty panel stays closed.
            hisTv.setText("- -");
            setLayout.findViewById(R.id.his_title).setOnClickListener(null);
            hisExL.ExpandClose();
        }
    }

    /**
     * Each call flips the list adapter's delete mode, so two calls restore the previous state.
     */
    public void onDelete() {
        hisListAdapter.setIsDelete(!hisListAdapter.isDelete());
    }

    /**
     * Looks up the gallery record at the given position and loads all records sharing its sign
     * date, for the same user and device, into the list. It then labels the month and closes the
     * selection panel.
     */
    private void hisView(int position) {
        UserRecord userRecord = hisGalleryAdapter.getItem(position);

        final Calendar day = Calendar.getInstance();
        day.setTime(userRecord.getSignDate());

        List<UserRecord> tempList = userRecordDAO.queryByUserSignDate(activity, userRecord.getSignDate(), MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());

        hisListAdapter.setmAppList(tempList);
        // Setting the adapter again rebinds the list to the new data.
        mListView.setAdapter(hisListAdapter);

        // Calendar.MONTH is zero-based, so a raw value of 2 becomes 3 and is padded to give a
        // label such as "year-03"; months 10 to 12 are not padded.
        hisTv.setText(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1 < 10 ? "0" + (day.get(Calendar.MONTH) + 1) : (day.get(Calendar.MONTH) + 1)));

        hisExL.ExpandClose();
    }

    @Override
    public void onClick(View v) {
        //視圖區域有按鈕
        switch (v.getId()) {
            case R.id.galleryCancel:
                // Cancel only closes the panel and leaves the list showing the earlier choice.
                hisExL.ExpandClose();
                break;
            case R.id.galleryConfirm:
                hisView(galleryListView.getSelectedItemPosition());
                break;

            case R.id.galleryLeft:
                // Steps the selection back by one only while the target stays within the visible
                // range. For example, with first visible 3 and selected 4, the selection moves to
                // 3; with 3 selected, nothing happens.
                if (galleryListView.getFirstVisiblePosition() <= galleryListView.getSelectedItemPosition() - 1) {
                    galleryListView.setSelection(galleryListView.getSelectedItemPosition() - 1);
                }
                break;

            case R.id.galleryRight:
                // Mirror of the left arrow: it advances only while the next position is at or
                // before the last visible one.
                if (galleryListView.getLastVisiblePosition() >= galleryListView.getSelectedItemPosition() + 1) {
                    galleryListView.setSelection(galleryListView.getSelectedItemPosition() + 1);
                }
                break;

            default:
                break;
        }
    }
    /**
     * Either action rebuilds the whole screen through init, so the gallery, list and label reflect
     * the new user or unit.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {

                init();
            }else if ( "com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                init();
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Registered with BroadCast.RECEIVER_PERMISSION, so only senders holding that permission
        // are delivered. A null scheduler runs onReceive on the main thread, which lets init touch
        // the views.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with onResume, so the receiver is active only while the
        // fragment is resumed.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * The filter lists the same two actions that onReceive checks.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        return intentFilter;
    }
}

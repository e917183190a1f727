/*
 * Shows the current user's measurement history for the current device type, one gallery entry at a
 * time. A horizontal gallery holds the entries returned by the DAO, and choosing one fills the
 * list with that entry's records and sets a year-month label. init builds everything from the
 * inflated layout and runs again from the broadcast receiver, so setLayout must already be
 * inflated before any call. The receiver is registered in onResume and unregistered in onPause, so
 * broadcasts are handled only while the fragment is resumed.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Foreign;

import android.app.Activity;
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
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.GalleryView;
import com.drarebex.health.relative.ZdyLinearLayout;
import com.drarebex.health.relative.ZdyListView2;
import com.drarebex.health.service.BroadCast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Handles the gallery's cancel, confirm, left and right buttons through its own onClick, which
 * init attaches to each of them.
 */
public class HeartFatWeightTabHisFragment extends BaseFragment implements
        View.OnClickListener {

    private View setLayout;
    private ZdyListView2 mListView;
    private Activity activity;
    private ZdyLinearLayout mHead;

    private HisGalleryAdapter hisGalleryAdapter;
    /**
     * Gallery entries from queryIntervalMonth for the current user and device type; whether it is
     * empty decides if the history title can toggle the panel.
     */
    private List<UserRecord> intervalRecordList;
    private GalleryView galleryListView;
    private TextView hisTv;
    private HisListAdapter hisListAdapter;
    /**
     * Obtained from the factory once, when the fragment object is constructed, and shared by init
     * and hisView.
     */
    private User_RecordDAO userRecordDAO = DAOFactory
            .getUserRecordDAOInstance();
    private ExpandableLayout hisExL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the returned view is attached to the container by the
        // fragment framework.
        setLayout = inflater.inflate(R.layout.fragment_his, container, false);
        // Cached before init, which casts it to TabActivity and passes it to the adapters and DAO
        // queries.
        activity = getActivity();
        init();
        return setLayout;
    }

    /**
     * Because the receiver calls this again, each run sets new adapters and listeners on the same
     * views, replacing the previous ones and reloading data for whatever MyApp.mUser and
     * MyApp.mDevice hold at that moment.
     */
    private void init() {
        setLayout.findViewById(R.id.galleryCancel).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryConfirm).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryLeft).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryRight).setOnClickListener(this);
        mHead = (ZdyLinearLayout) setLayout.findViewById(R.id.head);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        // The host activity must be a TabActivity, otherwise this cast throws ClassCastException.
        mHead.setmMenu(((TabActivity) activity).getDragLayout());
        setLayout.findViewById(R.id.tv4).setVisibility(View.GONE);
        setLayout.findViewById(R.id.tv3).setVisibility(View.VISIBLE);
        mListView = (ZdyListView2) setLayout.findViewById(R.id.lv_his);
        hisTv = (TextView) setLayout.findViewById(R.id.hisTv);

        hisListAdapter = new HisListAdapter(activity);
        mListView.setAdapter(hisListAdapter);
        hisTv = (TextView) setLayout.findViewById(R.id.hisTv);
        hisExL = (ExpandableLayout) setLayout.findViewById(R.id.hisManagement);
        hisExL.setIsClick(false);

        galleryListView = (GalleryView) setLayout
                .findViewById(R.id.galleryListView);
        galleryListView.setmMenu(((TabActivity) activity).getDragLayout());
        intervalRecordList = userRecordDAO.queryIntervalMonth(activity,
                MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        hisGalleryAdapter = new HisGalleryAdapter(activity);
        hisGalleryAdapter.setmData(intervalRecordList);
        galleryListView.setAdapter(hisGalleryAdapter);
        galleryListView
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The adapter gets the new position before the arrows below are updated.
                        hisGalleryAdapter.SetItem(position);

                        // Arrows follow the selection within the visible range: with first visible
                        // 3 and last 7, selecting 3 hides left and shows right, selecting 7 does
                        // the reverse, and selecting 5 shows both; if only one entry is visible,
                        // both are hidden.
                        if (galleryListView.getFirstVisiblePosition() == galleryListView
                                .getLastVisiblePosition()) {
                            setLayout.findViewById(R.id.galleryLeft)
                                    .setVisibility(View.GONE);
                            setLayout.findViewById(R.id.galleryRight)
                                    .setVisibility(View.GONE);
                        } else {
                            if (galleryListView.getFirstVisiblePosition() == position) {
                                setLayout.findViewById(R.id.galleryLeft)
                                        .setVisibility(View.GONE);
                                setLayout.findViewById(R.id.galleryRight)
                                        .setVisibility(View.VISIBLE);
                            } else if (galleryListView.getLastVisiblePosition() == position) {
                                setLayout.findViewById(R.id.galleryLeft)
                                        .setVisibility(View.VISIBLE);
                                setLayout.findViewById(R.id.galleryRight)
                                        .setVisibility(View.GONE);
                            } else {
                                setLayout.findViewById(R.id.galleryLeft)
                                        .setVisibility(View.VISIBLE);
                                setLayout.findViewById(R.id.galleryRight)
                                        .setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // A tap loads the entry at once, the same as pressing confirm after selecting it.
        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hisView(position);
            }
        });
        RelativeLayout hisRL = (RelativeLayout) setLayout
                .findViewById(R.id.his_title);
        // With no entries there is nothing to show, so the label is "- -", the title stops
        // toggling and the panel stays closed; otherwise the last entry is selected and shown,
        // e.g. index 4 when the adapter has 5.
        if (intervalRecordList.size() != 0) {
            hisRL.setOnClickListener(new View.OnClickListener() {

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
            hisTv.setText("- -");
            hisRL.setOnClickListener(null);
            hisExL.ExpandClose();
        }
    }

    // 允许删除
    public void onDelete() {
        // Each call flips the list adapter's delete mode, so two calls return it to its previous
        // state.
        hisListAdapter.setIsDelete(!hisListAdapter.isDelete());
    }

    /**
     * Uses the sign date of the chosen gallery record to fetch that date's records from
     * queryByUserSignDate, puts them in the list, writes the label and collapses the panel.
     */
    private void hisView(int position) {
        UserRecord chooseUr = hisGalleryAdapter.getItem(position);
        Calendar calendarte = Calendar.getInstance();
        Date date = chooseUr.getSignDate();
        calendarte.setTime(date);
        userRecordDAO.queryRecentlyMonthForDate(
                activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),
                date);
        List<UserRecord> urs = userRecordDAO.queryByUserSignDate(activity,
                chooseUr.getSignDate(), MyApp.mUser.getId(), MyApp.mDevice
                        .getDeviceType());
        userRecordDAO.queryByUser(activity, MyApp.mUser.getId(),
                MyApp.mDevice.getDeviceType());
        hisListAdapter.setmAppList(urs);
        // Calendar.MONTH counts from 0, so 1 is added and single digits are padded: month index 2
        // gives "03", index 11 gives "12", producing a label like year-"03".
        hisTv.setText(calendarte.get(Calendar.YEAR)
                + "-"
                + (calendarte.get(Calendar.MONTH) + 1 < 10 ? "0"
                + (calendarte.get(Calendar.MONTH) + 1) : (calendarte
                .get(Calendar.MONTH) + 1)));
        // Collapsed after every choice, whether it came from a tap, confirm or the initial load in
        // init.
        hisExL.ExpandClose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.galleryCancel:
                hisExL.ExpandClose();
                break;
            case R.id.galleryConfirm:
                // Confirm loads whatever the gallery currently has selected.
                hisView(galleryListView.getSelectedItemPosition());
                break;
            case R.id.galleryLeft:
                // Moves back one only if the previous entry is still visible: with first visible 2
                // and selected 2, the target 1 is below 2 and nothing happens.
                if (galleryListView.getFirstVisiblePosition() <= galleryListView
                        .getSelectedItemPosition() - 1) {
                    galleryListView.setSelection(galleryListView
                            .getSelectedItemPosition() - 1);
                }
                break;
            case R.id.galleryRight:
                // Mirror of the left case: moves forward one only if the next entry is at or
                // before the last visible position.
                if (galleryListView.getLastVisiblePosition() >= galleryListView
                        .getSelectedItemPosition() + 1) {
                    galleryListView.setSelection(galleryListView
                            .getSelectedItemPosition() + 1);
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission argument means only broadcasters holding BroadCast.RECEIVER_PERMISSION
        // reach this receiver.
        activity.registerReceiver(mGattUpdateReceiver,
                makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balanced with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Each handled action calls init, which requeries the gallery and list for the current user
     * and device.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A changed user or unit makes the shown records stale, so the whole tab is rebuilt.
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                init();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                init();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS".equals(action)) {
                // After a history sync the tab is rebuilt, so the list, gallery and label show the
                // most recent month.
                init();
            }
        }
    };

    /**
     * Lists exactly the actions onReceive checks; a new action needs both an entry here and a
     * branch there.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS");
        return intentFilter;
    }

}

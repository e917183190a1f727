/*
 * Shows weight history as a horizontal gallery of records for the current user and device, with a
 * list of records for the chosen entry beneath it, inside a collapsible picker panel. init wires
 * the controls, fills the gallery from queryIntervalMonth, then selects and shows the last gallery
 * entry. Tapping an entry or the confirm button calls hisView, which reloads the list and title
 * and closes the panel. The arrow buttons step the selection within the visible range, and the
 * selection listener hides whichever arrow sits at an end. While the fragment is resumed, a
 * receiver rebuilds the view or reloads the list, and every query reads the shared MyApp.mUser and
 * MyApp.mDevice.
 */
package com.drarebex.health.fragment.WeightFragment;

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
import java.util.List;

public class WeightTabHisFragment extends BaseFragment implements View.OnClickListener {

    private View setLayout;
    private Activity activity;
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private GalleryView galleryListView;
    private ZdyLinearLayout mHead;
    private HisGalleryAdapter hisGalleryAdapter;
    private ZdyListView2 mListView;
    private HisListAdapter hisListAdapter;
    private TextView hisTv;
    private ExpandableLayout hisExL;
    /**
     * Backs the gallery; stays null when init returns early because no device is set.
     */
    private List<UserRecord> intervalRecordList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout = inflater.inflate(R.layout.fragment_his, container, false);
        // Cached before init, which casts it to TabActivity, so the host must be that activity
        // type.
        activity = getActivity();
        init();
        return setLayout;
    }

    private void init() {
        setLayout.findViewById(R.id.galleryCancel).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryConfirm).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryLeft).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryRight).setOnClickListener(this);

        setLayout.findViewById(R.id.tv4).setVisibility(View.VISIBLE);
        setLayout.findViewById(R.id.tv3).setVisibility(View.GONE);
        mHead = (ZdyLinearLayout) setLayout.findViewById(R.id.head);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        // The header and the gallery both get the host's drag layout through setmMenu.
        mHead.setmMenu(((TabActivity) activity).getDragLayout());
        mHead.findViewById(R.id.tv3).setVisibility(View.GONE);
        mListView = (ZdyListView2) setLayout.findViewById(R.id.lv_his);
        hisListAdapter = new HisListAdapter(activity);
        mListView.setAdapter(hisListAdapter);
        hisTv = (TextView) setLayout.findViewById(R.id.hisTv);
        hisExL = (ExpandableLayout) setLayout.findViewById(R.id.hisManagement);
        hisExL.setIsClick(false);

        galleryListView = (GalleryView) setLayout.findViewById(R.id.galleryListView);
        galleryListView.setmMenu(((TabActivity) activity).getDragLayout());
        // Every query below needs a device type, so without a device the gallery gets no adapter
        // and no listeners.
        if(MyApp.mDevice == null)
            return;
        intervalRecordList = userRecordDAO.queryIntervalMonth(activity, MyApp.mUser.getId
                (), MyApp.mDevice.getDeviceType());
        hisGalleryAdapter = new HisGalleryAdapter(activity);
        hisGalleryAdapter.setmData(intervalRecordList);
        galleryListView.setAdapter(hisGalleryAdapter);

        galleryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                hisGalleryAdapter.SetItem(position);
                // When only one entry is on screen, neither arrow can move the selection, so both
                // are hidden.
                if (galleryListView.getFirstVisiblePosition() == galleryListView.getLastVisiblePosition()) {
                    setLayout.findViewById(R.id.galleryLeft).setVisibility(View.GONE);
                    setLayout.findViewById(R.id.galleryRight).setVisibility(View.GONE);
                } else if (galleryListView.getFirstVisiblePosition() == position) {
                    setLayout.findViewById(R.id.galleryLeft).setVisibility(View.GONE);
                    setLayout.findViewById(R.id.galleryRight).setVisibility(View.VISIBLE);
                } else if (galleryListView.getLastVisiblePosition() == position) {
                    setLayout.findViewById(R.id.galleryLeft).setVisibility(View.VISIBLE);
                    setLayout.findViewById(R.id.galleryRight).setVisibility(View.GONE);
                } else {
                    setLayout.findViewById(R.id.galleryLeft).setVisibility(View.VISIBLE);
                    setLayout.findViewById(R.id.galleryRight).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A tap loads the tapped entry directly, whatever entry is currently selected.
        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hisView(position);
            }
        });

        // With records, the header toggles the panel and the newest entry (count - 1, so position
        // 2 of 3) is selected and shown. With none, the title shows a placeholder and the header's
        // click handler is removed, so the panel cannot be opened.
        if (intervalRecordList.size() != 0) {
            RelativeLayout relativeLayout = (RelativeLayout) setLayout.findViewById(R.id
                    .his_title);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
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
            setLayout.findViewById(R.id.his_title).setOnClickListener(null);
        }
    }

    /**
     * Loads the records sharing the sign date of the given gallery item into the list, sets the
     * title and closes the picker; positions outside the list are ignored. This needs MyApp.mUser
     * and MyApp.mDevice set.
     */
    private void hisView(int position) {
        // Rejects -1, which getSelectedItemPosition returns when nothing is selected, and any
        // index past the adapter's end.
        if (position < 0 || hisGalleryAdapter.getCount() <= position) {
            return;
        }
        UserRecord userRecord = hisGalleryAdapter.getItem(position);
        // The Calendar only feeds the title; the queries take the sign date itself.
        Calendar c = Calendar.getInstance();
        c.setTime(userRecord.getSignDate());
        userRecordDAO.queryRecentlyMonthForDate(activity, MyApp.mUser.getId(),
                MyApp.mDevice.getDeviceType(), userRecord.getSignDate());
        List<UserRecord> userRecords = userRecordDAO.queryByUserSignDate(activity, userRecord
                .getSignDate(), MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        hisListAdapter.setmAppList(userRecords);
        // Setting the adapter again makes the list rebind to the new data.
        mListView.setAdapter(hisListAdapter);
        // Title as "yyyy-MM"
        hisTv.setText(c.get(Calendar.YEAR) + "-" + ((c.get(Calendar.MONTH) + 1) < 10 ? "0" + (c.get(Calendar
                .MONTH) + 1) : (c.get(Calendar.MONTH) + 1)));
        hisExL.ExpandClose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.galleryCancel:
                hisExL.ExpandClose();
                break;
            case R.id.galleryConfirm:
                hisView(galleryListView.getSelectedItemPosition());
                break;
            case R.id.galleryLeft:
                // Moves left only while the previous position is still on screen. For example, if
                // the first visible position is 3 and 3 is selected, then 2 < 3 and nothing
                // happens.
                if (galleryListView.getFirstVisiblePosition() <= galleryListView.getSelectedItemPosition() - 1)
                    galleryListView.setSelection(galleryListView.getSelectedItemPosition() - 1);
                break;
            case R.id.galleryRight:
                // Mirror of the left case, bounded by the last visible position.
                if (galleryListView.getLastVisiblePosition() >= galleryListView.getSelectedItemPosition() + 1)
                    galleryListView.setSelection(galleryListView.getSelectedItemPosition() + 1);
                break;
        }
    }

    /**
     * Flips the list adapter between its delete mode and its normal mode.
     */
    public void onDelete() {
        hisListAdapter.setIsDelete(!hisListAdapter.isDelete());
    }

    /**
     * Returns the flag that the list adapter keeps for its last deletion.
     */
    public boolean onDeleteSuccess() {
        return hisListAdapter.getIsDeleteSuccess();
    }

    /**
     * Only receives while the fragment is between onResume and onPause.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                // A user change reruns the full setup so that the gallery and list are queried
                // again for the new user.
                init();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                init();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS".equals(action)) {
                // After a sync, only the list is refilled, with queryRecentlyMonth. The gallery
                // and the title keep their current state.
                hisListAdapter.clear();
                List<UserRecord> userRecords = userRecordDAO.queryRecentlyMonth(activity,
                        MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
                hisListAdapter.setmAppList(userRecords);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Limited to senders that hold BroadCast.RECEIVER_PERMISSION. It must stay paired with the
        // unregister in onPause, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Lists exactly the three actions that onReceive handles.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS");
        return intentFilter;
    }

}

/*
 * Shows a body-composition user's history month by month. onCreateView inflates the layout, keeps
 * the host activity and calls init, which wires the buttons, loads the months of MyApp.mUser for
 * MyApp.mDevice into the gallery and opens the newest; hisView then fills the list for one month.
 * Choosing in the gallery only moves the selection and the arrows; a tap on a month or the confirm
 * button loads it. While resumed, a receiver reruns init on a user or unit change and reloads only
 * the months after a delete. onCreateView must run before onResume, which uses the stored
 * activity.
 */
package com.drarebex.health.fragment.BodyCompositionFragment.Foreign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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

/**
 * History tab of the body composition scale (device type 4), in the form of
 * FatWeightTabHisFragment: a gallery of months from queryIntervalMonth and the records of the
 * chosen month, with the month picker in an ExpandableLayout opened from the title bar.
 */
public class BodyCompositionTabHisFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view from onCreateView; every findViewById goes through it, so init can only run after
     * inflation.
     */
    private View setLayout;
    /**
     * Kept in onCreateView and used by onResume and onPause to register and unregister the
     * receiver.
     */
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
     * One UserRecord per month that has records; replaced on each init and after a delete.
     */
    private List<UserRecord> intervalRecordList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view.
        setLayout = inflater.inflate(R.layout.fragment_his, container, false);
        activity = getActivity();
        init();
        return setLayout;
    }

    private void init() {
        // The four gallery buttons are wired before the device check below, so they get listeners
        // even when no device is selected.
        setLayout.findViewById(R.id.galleryCancel).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryConfirm).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryLeft).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryRight).setOnClickListener(this);

        setLayout.findViewById(R.id.tv4).setVisibility(View.GONE);
        setLayout.findViewById(R.id.tv3).setVisibility(View.VISIBLE);
        mHead = (ZdyLinearLayout) setLayout.findViewById(R.id.head);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        // The cast needs the fragment to be hosted by TabActivity; any other host throws
        // ClassCastException.
        mHead.setmMenu(((TabActivity) activity).getDragLayout());
        mListView = (ZdyListView2) setLayout.findViewById(R.id.lv_his);
        // Each init call builds a fresh adapter, so a rerun from the receiver starts the list
        // anew.
        hisListAdapter = new HisListAdapter(activity);
        mListView.setAdapter(hisListAdapter);
        hisTv = (TextView) setLayout.findViewById(R.id.hisTv);
        hisExL = (ExpandableLayout) setLayout.findViewById(R.id.hisManagement);
        hisExL.setIsClick(false);

        galleryListView = (GalleryView) setLayout.findViewById(R.id.galleryListView);
        galleryListView.setmMenu(((TabActivity) activity).getDragLayout());
        // With no selected device init stops here, leaving the gallery and title as they were.
        if (MyApp.mDevice == null)
            return;
        // Needs MyApp.mUser whenever a device is selected, since its id is read without a null
        // check.
        intervalRecordList = userRecordDAO.queryIntervalMonth(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        hisGalleryAdapter = new HisGalleryAdapter(activity);
        hisGalleryAdapter.setmData(intervalRecordList);
        galleryListView.setAdapter(hisGalleryAdapter);

        galleryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // The adapter is told the position so it can mark the current month.
                hisGalleryAdapter.SetItem(position);
                // Each arrow is hidden when the selection sits at that edge of the visible range,
                // both when only one month is visible.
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
        // A tap loads the month at once, without the confirm button.
        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hisView(position);
            }
        });

        // With no months the title shows "- -" and clicking it does nothing.
        if (intervalRecordList.size() != 0) {
            ((RelativeLayout) setLayout.findViewById(R.id.his_title)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each title click toggles the picker.
                    if (hisExL.isExpand()) {
                        hisExL.ExpandClose();
                    } else {
                        hisExL.ExpandOpen();
                    }
                }
            });
            // Starts on the newest month, the last gallery entry.
            galleryListView.setSelection(hisGalleryAdapter.getCount() - 1);
            // Loads that newest month straight away: with 5 months it is index 4, which also
            // closes the picker.
            hisView(hisGalleryAdapter.getCount() - 1);
        } else {
            hisTv.setText("- -");
            setLayout.findViewById(R.id.his_title).setOnClickListener(null);
        }
    }

    /**
     * Fills the list with the records of the month of the given gallery entry, shows that month
     * as "yyyy-MM" and closes the picker.
     */
    private void hisView(int position) {
        // getSelectedItemPosition gives -1 when nothing is selected, which confirm can pass; this
        // guard and the upper bound keep getItem in range.
        if (position < 0 || hisGalleryAdapter.getCount() <= position) {
            return;
        }
        UserRecord userRecord = hisGalleryAdapter.getItem(position);
        Calendar c = Calendar.getInstance();
        // The calendar is only used to build the title text.
        c.setTime(userRecord.getSignDate());
        // Queries by the chosen record's sign date for the same user and device type that filled
        // the gallery, so both MyApp fields must still be set.
        List<UserRecord> userRecords = userRecordDAO.queryByUserSignDate(activity, userRecord.getSignDate(),
                MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        hisListAdapter.setmAppList(userRecords);
        // Calendar months count from 0, hence the +1; a single digit gets a leading zero, so month
        // index 2 shows as "03".
        hisTv.setText(c.get(Calendar.YEAR) + "-" + ((c.get(Calendar.MONTH) + 1) < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : (c.get(Calendar.MONTH) + 1)));
        // Closed after loading so the new list is in view.
        hisExL.ExpandClose();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.galleryCancel:
                hisExL.ExpandClose();
                break;
            case R.id.galleryConfirm:
                // Loads whatever is selected now, which after arrow moves can differ from the
                // month shown in the title.
                hisView(galleryListView.getSelectedItemPosition());
                break;
            case R.id.galleryLeft:
                // Moves back one step only if that position is still visible: first visible 3 and
                // selected 5 moves to 4; selected 3 stays.
                if (galleryListView.getFirstVisiblePosition() <= galleryListView.getSelectedItemPosition() - 1)
                    galleryListView.setSelection(galleryListView.getSelectedItemPosition() - 1);
                break;
            case R.id.galleryRight:
                // Same rule forwards, bounded by the last visible position.
                if (galleryListView.getLastVisiblePosition() >= galleryListView.getSelectedItemPosition() + 1)
                    galleryListView.setSelection(galleryListView.getSelectedItemPosition() + 1);
                break;
        }
    }

    /**
     * Called by HomeFragment's delete button; each call flips the list's delete mode.
     */
    public void onDelete() {
        // Each call flips the adapter's current flag, so two calls return the list to its earlier
        // mode.
        hisListAdapter.setIsDelete(!hisListAdapter.isDelete());
    }

    /**
     * Only registered between onResume and onPause, so broadcasts sent while paused are not
     * received.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                // A user change reruns all of init: new adapters, a fresh month query and the
                // newest month opened.
                init();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // A unit change is handled the same way, rebuilding the list through init.
                init();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DELETEHIS_SUCCESS".equals(action)) {
                if (MyApp.mDevice == null)
                    return;
                // HisListAdapter has reloaded its own list; only the months are refreshed here.
                // Once the last record is gone the title shows "- -" and no longer opens the
                // picker.
                intervalRecordList = userRecordDAO.queryIntervalMonth(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
                if (intervalRecordList.size() == 0) {
                    hisTv.setText("- -");
                    setLayout.findViewById(R.id.his_title).setOnClickListener(null);
                } else {
                    // Only the months are replaced; the record list and title are left as they
                    // were.
                    hisGalleryAdapter.setmData(intervalRecordList);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. RECEIVER_NOT_EXPORTED (API 33+) keeps the
        // receiver to this app's broadcasts, as in BodyCompositionTabHomeFragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 only senders holding BroadCast.RECEIVER_PERMISSION reach the receiver;
            // the null handler runs onReceive on the main thread.
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Built anew for each registration; its three actions are the ones onReceive handles.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DELETEHIS_SUCCESS");
        return intentFilter;
    }
}

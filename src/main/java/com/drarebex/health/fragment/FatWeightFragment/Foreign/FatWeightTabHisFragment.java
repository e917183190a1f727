/*
 * Shows a user's weight history as a gallery of entries plus a list of records for the picked
 * entry. The gallery is filled from the DAO's interval-month query. Picking an entry lists every
 * record of the current user and device type whose sign date formats the same under MyApp.year,
 * newest first. The current user and device are read from MyApp static state on every query. A
 * broadcast receiver, registered only between onResume and onPause, rebuilds the screen on user or
 * unit change and reloads the gallery after a history sync or deletion.
 */
package com.drarebex.health.fragment.FatWeightFragment.Foreign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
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

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FatWeightTabHisFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = "FatWeightTabHisFragment";

    private View setLayout;
    private ZdyLinearLayout mHead;
    private Activity activity;

    /**
     * Drives the lower history list; hisView replaces its contents and onDelete toggles its delete
     * mode.
     */
    private HisListAdapter hisListAdapter;
    private ZdyListView2 mListView;
    private TextView hisTv;

    private GalleryView galleryListView;
    private HisGalleryAdapter hisGalleryAdapter;
    /**
     * Records returned by queryIntervalMonth and shown as gallery entries; replaced by initData
     * and by the sync and delete broadcasts.
     */
    private List<UserRecord> intervalRecordList;
    /**
     * Obtained once from the factory when the fragment is constructed and used by every query
     * here.
     */
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();

    private ExpandableLayout hisExL;

    /**
     * Runs init before returning the root view, so every view field is bound and the data is
     * loaded each time the view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout = inflater.inflate(R.layout.fragment_his, container, false);
        activity = getActivity();

        init();

        return setLayout;

    }

    /**
     * initView must run first because initListener and initData use the views it binds. The
     * listeners are attached before initData sets the gallery selection.
     */
    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initData() {
        // Needs MyApp.mUser and MyApp.mDevice to be non-null, since both are dereferenced here.
        intervalRecordList = userRecordDAO.queryIntervalMonth(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        Log.d(TAG, "initData: "+new Gson().toJson(intervalRecordList));
        hisGalleryAdapter = new HisGalleryAdapter(activity);
        hisGalleryAdapter.setmData(intervalRecordList);
        galleryListView.setAdapter(hisGalleryAdapter);
        // With no entries the title row gets no click handler, so the picker panel cannot be
        // opened, and the header shows the "- -" placeholder.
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
            // Selects the last entry and shows its records at once, because otherwise the list
            // fills only on a tap or confirm.
            galleryListView.setSelection(hisGalleryAdapter.getCount() - 1);
            hisView(hisGalleryAdapter.getCount() - 1);
        } else {
            hisTv.setText("- -");
            setLayout.findViewById(R.id.his_title).setOnClickListener(null);
        }
    }

    private void initListener() {
        galleryListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting an entry only passes the position to the adapter and updates the
                // arrows; the history list does not change until a click or confirm.
                hisGalleryAdapter.SetItem(position);
                // When the first and last visible positions are equal only one entry is on screen,
                // so both arrows hide. Otherwise an arrow hides only when the selection sits at
                // that visible edge. For example, with positions 3 to 5 visible, selecting 3 hides
                // the left arrow and shows the right one.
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

        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap applies the entry immediately, without going through the confirm button.
                hisView(position);
            }
        });

    }

    private void initView() {
        setLayout.findViewById(R.id.galleryCancel).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryConfirm).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryLeft).setOnClickListener(this);
        setLayout.findViewById(R.id.galleryRight).setOnClickListener(this);
        mHead = (ZdyLinearLayout) setLayout.findViewById(R.id.head);

        mHead.setFocusable(true);
        mHead.setClickable(true);
        // Requires the host activity to be a TabActivity; any other host makes this cast throw
        // ClassCastException.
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

        galleryListView = (GalleryView) setLayout.findViewById(R.id.galleryListView);
        galleryListView.setmMenu(((TabActivity) activity).getDragLayout());

    }

    /**
     * Negative positions and positions at or past the adapter count are ignored.
     */
    private void hisView(int position) {
        if (position < 0 || hisGalleryAdapter.getCount() <= position) {
            return;
        }
        // The index was range-checked just above, so getItem receives a valid position.
        UserRecord userRecord = hisGalleryAdapter.getItem(position);

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(userRecord.getSignDate());

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime((userRecord.getSignDate()));
        calendar2.set(Calendar.DATE, -1);

        userRecordDAO.queryRecentlyMonthForDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), userRecord.getSignDate());

        List<UserRecord> userRecordList2 = userRecordDAO.queryRecordDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), calendar2.getTime(), calendar1.getTime());

        userRecordDAO.queryByUserSignDate(activity, userRecord.getSignDate(), MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());

        // Loads every record of the user and device type, then narrows them in memory by comparing
        // formatted date strings.
        List<UserRecord> userRecordList = userRecordDAO.queryByUser(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        List<UserRecord> hisUserRecordList = new ArrayList<UserRecord>();
        // Keep only the records from the selected month of the selected year
        for (UserRecord i : userRecordList) {
            // Any two dates whose text under MyApp.year is identical land in the same group,
            // whatever fields that pattern leaves out.
            if (MyApp.year.format(userRecord.getSignDate()).equals(MyApp.year.format(i.getSignDate()))) {
                hisUserRecordList.add(i);
            }
        }

        // Sorts newest first. Records with equal sign dates keep the order they were listed in.
        Collections.sort(hisUserRecordList, new Comparator<UserRecord>() {
            @Override
            public int compare(UserRecord lhs, UserRecord rhs) {
                return rhs.getSignDate().compareTo(lhs.getSignDate());
            }
        });
        for (UserRecord i : userRecordList2) {
            Log.i("排序", MyApp.defaultDF.format(i.getSignDate()));
        }


        // The adapter receives a freshly built list on each call, so earlier selections leave
        // nothing behind.
        hisListAdapter.setmAppList(hisUserRecordList);
        // Calendar.MONTH is zero-based, so one is added and values below 10 are zero-padded. For
        // example, month index 2 gives 3 and is written "03", while index 10 gives "11".
        hisTv.setText(calendar1.get(Calendar.YEAR) + "-" + (((calendar1.get(Calendar.MONTH) + 1) < 10) ? "0" + (calendar1.get(Calendar.MONTH) + 1) : (calendar1.get(Calendar.MONTH) + 1)));
        // Closes the picker panel once the chosen entry's records are shown.
        hisExL.ExpandClose();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering with BroadCast.RECEIVER_PERMISSION means only senders holding that
        // permission reach this receiver.
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        activity.unregisterReceiver(mGattUpdateReceiver);

    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                // User selection and unit change both rerun the full init, which rebinds the views
                // and listeners and re-queries the records.
                init();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                init();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS".equals(action)) {
                // The old list is emptied first, so stale records don't show while the gallery is
                // rebuilt.
                hisListAdapter.clear();

                intervalRecordList = userRecordDAO.queryIntervalMonth(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
                // Orders entries by ascending sign date, so the selected index count-1 is the
                // latest one. For example, with an earlier record A and a later record B,
                // compare(B, A) returns 1 and B is placed after A.
                Collections.sort(intervalRecordList, new Comparator<UserRecord>() {
                    @Override
                    public int compare(UserRecord lhs, UserRecord rhs) {

                        if (lhs.getSignDate().after(rhs.getSignDate())) {
                            return 1;
                        } else {
                            return -1;
                        }

                    }
                });
                for(UserRecord i : intervalRecordList) {
                    Log.i("排序",MyApp.defaultDF.format(i.getSignDate()));
                }
                hisGalleryAdapter.setmData(intervalRecordList);
                // Re-setting the adapter makes the gallery redraw from the reloaded and re-sorted
                // list.
                galleryListView.setAdapter(hisGalleryAdapter);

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
                    // Same selection step as in initData: the newest entry is selected and its
                    // records are listed.
                    galleryListView.setSelection(hisGalleryAdapter.getCount() - 1);
                    hisView(hisGalleryAdapter.getCount() - 1);
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DELETEHIS_SUCCESS".equals(action)) {

                // After a deletion the gallery data is reloaded, but the current selection and
                // list are kept unless nothing remains.
                intervalRecordList = userRecordDAO.queryIntervalMonth(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
                if (intervalRecordList.size() == 0) {
                    hisTv.setText("- -");
                    ((RelativeLayout) setLayout.findViewById(R.id.his_title)).setOnClickListener(null);
                } else {
                    // Only the adapter data is swapped here; no entry is reselected and hisView is
                    // not called.
                    hisGalleryAdapter.setmData(intervalRecordList);
                }


            }

        }
    };

    /**
     * Builds a new filter on each registration; the actions added here must match the branches in
     * mGattUpdateReceiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DELETEHIS_SUCCESS");
        return intentFilter;
    }

    /**
     * Each call flips the list adapter's delete mode, so two calls return it to its earlier state.
     */
    public void onDelete() {

        hisListAdapter.setIsDelete(!hisListAdapter.isDelete());
    }

    /**
     * The two-argument parse returns null on text that does not match "yyyy-MM-dd HH:mm" instead
     * of throwing, and it ignores any text after the minutes. The English locale keeps parsing
     * independent of the device locale.
     */
    public Date stringToDate(String reserveTime) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        Date dateTime = sdf.parse(reserveTime, pos);
        return dateTime;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.galleryCancel:

                hisExL.ExpandClose();
                break;
            case R.id.galleryConfirm:


                // getSelectedItemPosition returns -1 (INVALID_POSITION) when nothing is selected,
                // and hisView ignores that value.
                hisView(galleryListView.getSelectedItemPosition());
                break;
            case R.id.galleryLeft:
                int I = galleryListView.getSelectedItemPosition();
                // Steps left only while the previous position is still visible. For example, with
                // first visible 2 and selection 2, the check 2 <= 1 fails and nothing moves.
                if (galleryListView.getFirstVisiblePosition() <= I - 1) {
                    galleryListView.setSelection(I - 1);
                }
                break;
            case R.id.galleryRight:
                int J = galleryListView.getSelectedItemPosition();
                // Mirror of the left arrow: steps right only while the next position is at or
                // before the last visible one.
                if (galleryListView.getLastVisiblePosition() >= J + 1) {
                    galleryListView.setSelection(J + 1);
                }
                break;

        }
    }


}

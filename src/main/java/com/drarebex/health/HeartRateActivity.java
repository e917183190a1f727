/*
 * Runs a heart-rate measurement through the Bluetooth service held in MyApp. Tapping start writes
 * an "enter test" buffer. Each ACTION_DATA_AVAILABLE broadcast carries a reading that is parsed
 * and shown live. Tapping stop writes the "exit test" buffer, stores the last reading as a
 * HeartRecord for the current user, refreshes the history list and redraws today's chart. The
 * receiver exists only between onResume and onPause, so readings sent while paused are not seen.
 * The field isConnnect doubles as a toggle: when true, the next tap starts a measurement.
 */
package com.drarebex.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_HeartRecordDAO;
import com.drarebex.health.entity.HeartRecord;
import com.drarebex.health.relative.HeartChartView;
import com.drarebex.health.service.BluetoothBuffer;
import com.drarebex.health.service.BroadCast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HeartRateActivity extends BaseActivity implements OnClickListener {

	private TextView tv_heartNum, tv_start;
	private ListView mListView;
	private HeartChartView chartView;
	// Opened on a link that is already up (no connect broadcast follows), it starts ready to measure.
	private boolean isConnnect = MyApp.mBluetoothLeService != null && MyApp.mBluetoothLeService.isConnect();
	private HearRateAdapter adapter;
	private User_HeartRecordDAO userHeartRecordDAO = DAOFactory
			.getUserHeartRecordDAOInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_rate);
		init();
	}

	private void init() {
		findViewById(R.id.onBack).setOnClickListener(this);
		tv_heartNum = (TextView) findViewById(R.id.tv_heartNum);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_start.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_heart_rate);
		chartView = (HeartChartView) findViewById(R.id.ChartView);

		// All records of the current user; the adapter keeps this same list object and addAllData
		// later refills it in place.
		List<HeartRecord> hrList = userHeartRecordDAO.queryByUserId(this,
				MyApp.mUser.getId());
		adapter = new HearRateAdapter(hrList, this);

		mListView.setAdapter(adapter);

		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requiring BroadCast.RECEIVER_PERMISSION limits delivery to senders holding that
		// permission; with a null scheduler, onReceive runs on the main thread.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), BroadCast.RECEIVER_PERMISSION, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.onBack) {
			finish();
		} else if (v.getId() == R.id.tv_start) {
			// The flag flips on every tap: start then set it false, or stop, save, redraw and set
			// it true. The receiver also rewrites it on connect and disconnect.
			if (isConnnect) {
				measureOn();
				isConnnect = false;
			} else {
				measureOff();
				initView();
				isConnnect = true;
			}
		}
	}

	/**
	 * The date pattern must match the sign date written in measureOff, or queryBySignDate finds
	 * none of today's records.
	 */
	private void initView() {
		Calendar now = Calendar.getInstance();

		SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd");
		List<HeartRecord> hrList = userHeartRecordDAO.queryBySignDate(this,
				tempDate.format(now.getTime()), MyApp.mUser.getId());

		// One string per record, in the order the DAO returns them.
		String[] numList = new String[hrList.size()];
		for (int i = 0; i < hrList.size(); i++) {
			numList[i] = String.valueOf(hrList.get(i).getHeartRate());
		}
		String[] rulerList = new String[] { "50", "60", "70", "80", "90", "100",
				"110", "120", "130" };

		// Its entries stay null; only its length is used. With no records today, length - 1 passes
		// -1.
		String[] dateList = new String[hrList.size()];

		chartView.SetInfo(dateList, rulerList, numList, dateList.length - 1, 8,
				50);
	}

	private void displayData(String data) {
		Log.i("heartrate", "data=" + data);
		if (data != null) {
			// Only messages whose second hyphen field is "51" are used; the third field is read as
			// hex. For example, "AA-51-48" gives 0x48 = 72, shown as "72". Each such message
			// overwrites heart_Num, so stopping saves the latest one.
			String bs[] = data.split("-");
			if (bs[1].equals("51")) {
				heart_Num = Integer.valueOf(bs[2], 16);
				tv_heartNum.setText(heart_Num + "");
			}
		}
	}

	/**
	 * Measure on 心率开始
	 */
	private void measureOn() {
		Log.i("heartrate", "measureOn");
		// Reset to 0 so a session with no readings saves nothing, because measureOff stores only
		// values above 0.
		tv_heartNum.setText("00");
		heart_Num = 0;
		tv_start.setText(getResources().getString(R.string.heart_Rate_stop));
		tv_start.setBackground(getResources().getDrawable(R.mipmap.heart_stop));
		// With no service the button still switches to its stop look, but no command is sent.
		if (MyApp.mBluetoothLeService != null) {
			Log.i("heartrate", "发送进入心率测试");
			MyApp.mBluetoothLeService
					.addWriteChar(BluetoothBuffer.sendTestInputHeartBuffer);
		}
	}

	/**
	 * measureOff 心率结束
	 */
	private void measureOff() {
		Log.i("heartrate", "发送退出心率测试");
		if (MyApp.mBluetoothLeService != null) {
			MyApp.mBluetoothLeService
					.addWriteChar(BluetoothBuffer.sendTestOutputHeartBuffer);
		}
		tv_start.setText(getResources().getString(R.string.heart_Rate_start));
		tv_start.setBackground(getResources().getDrawable(R.mipmap.heart_start));

		// The date (yyyy-MM-dd) and time (HH:mm) come from two separate Calendar reads.
		if (heart_Num > 0) {// 有数据
			// 插入数据库
			HeartRecord hr = new HeartRecord(MyApp.mUser.getId(),
					new SimpleDateFormat("yyyy-MM-dd").format(Calendar
							.getInstance().getTime()), new SimpleDateFormat(
							"HH:mm").format(Calendar.getInstance().getTime()),
					heart_Num);
			userHeartRecordDAO.insert(this, hr);
			// 通知adapter数据
			List<HeartRecord> hrList = userHeartRecordDAO.queryByUserId(this,
					MyApp.mUser.getId());
			adapter.addAllData(hrList);
		}
	}

	/**
	 * Latest parsed bpm; it is written only on the main thread, by displayData and measureOn.
	 */
	private int heart_Num;

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// On connect, the button becomes clickable and the next tap starts a measurement.
			if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED".equals(action)) {// 连接成功
				Log.i("heartrate", "ACTION_GATT_CONNECTED");
				isConnnect = true;
				tv_start.setClickable(true);
			} else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED"
					.equals(action)) {// 断开连接
				// On disconnect, the exit command is sent if the service exists and the button
				// returns to its start look; the current reading is not saved.
				Log.i("heartrate", "ACTION_GATT_DISCONNECTED");
				tv_start.setClickable(false);
				isConnnect = false;
				if (MyApp.mBluetoothLeService != null) {
					MyApp.mBluetoothLeService
							.addWriteChar(BluetoothBuffer.sendTestOutputHeartBuffer);
				}
				tv_start.setText(getResources().getString(R.string.heart_Rate_start));
				tv_start.setBackground(getResources().getDrawable(R.mipmap.heart_start));
			} else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {// 收到数据
				Log.i("heartrate", "ACTION_DATA_AVAILABLE");
				displayData(intent
						.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));
			}
		}
	};

	/**
	 * These three actions are the only broadcasts the receiver handles.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	private class HearRateAdapter extends BaseAdapter {
		private List<HeartRecord> list;
		private Context mContext;

		public HearRateAdapter(List<HeartRecord> list, Context mContext) {
			super();
			this.list = list;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates the layout and stores its holder as the tag; a recycled row
			// reuses that tag, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_list_heart_record, null);
				holder.tv_bpmNum = (TextView) convertView
						.findViewById(R.id.tv_bpmNum);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HeartRecord hr = list.get(position);
			holder.tv_bpmNum.setText(hr.getHeartRate() + "");
			holder.tv_date.setText(hr.getSignDate());
			holder.tv_time.setText(hr.getSignTime());

			return convertView;
		}

		private ViewHolder holder;

		class ViewHolder {
			TextView tv_bpmNum, tv_date, tv_time;
		}

		/**
		 * Clears and refills the list from the constructor, which is the same object the DAO
		 * returned in init.
		 */
		public void addAllData(List<HeartRecord> data) {
			list.clear();
			list.addAll(data);
			notifyDataSetChanged();
		}
	}
}

/*
 * Backs the history list, with one swipeable row per UserRecord showing time, date, weight, and
 * either BMI or fat percent. Each row's SlidingMenu is tied to the drag layout of the TabActivity
 * passed in as context. The isDelete flag opens or closes every row's menu on the next redraw. A
 * row's delete button asks for confirmation, then removes the record, stores a DeleteRecord copy,
 * broadcasts the change and reloads the list. Tapping a row opens HisReportActivity with that
 * record.
 */
package com.drarebex.health.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.health.HisReportActivity;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.DeleteRecordDAO;
import com.drarebex.health.dao.User_RecordDAOImpl;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.SlidingMenu;
import com.drarebex.health.service.BroadCast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 历史记录列表adapter
 */
public class HisListAdapter extends BaseAdapter {
	// 填充数据的list
	private List<UserRecord> list = new ArrayList<>();
	private Context context;
	
	private static final String TAG = "HisListAdapter";

	private boolean isDelete;
	/**
	 * Set to true as soon as a delete is confirmed and to false on cancel. Callers read it through
	 * getIsDeleteSuccess.
	 */
	private boolean isDeleteSuccess=false;

	public HisListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Empties the current list object in place, which is also the very list a caller last passed
	 * to setmAppList.
	 */
	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();

	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;

		if (convertView == null) {
			mHolder = new ViewHolder();
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_list_record_detail, parent, false);
			mHolder.sm = (SlidingMenu) convertView.findViewById(R.id.sm);

			mHolder.recordTime = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.recordDate = (TextView) convertView.findViewById(R.id.tv_date);
			mHolder.record1 = (TextView) convertView.findViewById(R.id.tv_record1);
			mHolder.record2 = (TextView) convertView.findViewById(R.id.tv_record2);
			mHolder.layout_record = (LinearLayout) convertView.findViewById(R.id.layout_record);

			mHolder.layout_delete = (LinearLayout) convertView.findViewById(R.id.dele_btn);
			mHolder.layout_common = (LinearLayout) convertView.findViewById(R.id.ll_common);
			// 关联外层的侧滑布局
			mHolder.sm.setmMenu(((TabActivity) context).getDragLayout());
			mHolder.sm.open();
			convertView.setTag(mHolder);
			Log.d(TAG, "getView: new");
			notifyDataSetChanged();
		} else {
			Log.d(TAG, "getView:  old");
			mHolder = (ViewHolder) convertView.getTag();
		}

		final UserRecord userRecord = list.get(position);
		// The listener is set again on every bind, so a recycled row's delete button always acts
		// on the record now at its position.
		mHolder.layout_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DeleteDialog(userRecord);
			}
		});

		if (userRecord != null) {
			// A record whose time formats as 00:00:00 shows the sync_data label instead of a clock
			// time. It always shows weight and fat percent, whatever the device type.
			if (MyApp.time2.format(userRecord.getSignDate()).equals("00:00:00")) {
				mHolder.recordTime.setText(context.getString(R.string.sync_data));
				mHolder.recordDate.setText(MyApp.date.format(userRecord.getSignDate()));
				mHolder.record1.setText(MyApp.getUnitData(userRecord.getWeight(), false));
				// Fat percent is divided by 10 for display, so a value of 235 shows as 23.5%.
				mHolder.record2.setText(
						String.format(Locale.ENGLISH, "%.1f", userRecord.getFatPercent() / 10.0f) + "" + "%");
			} else {
				mHolder.recordTime.setText(MyApp.time.format(userRecord.getSignDate()));
				mHolder.recordDate.setText(MyApp.date.format(userRecord.getSignDate()));
				// Types 1, 5 and 6 show BMI, while 2, 3, 4, 8 and 9 show fat percent, as the
				// history tabs head the column. Any other type leaves record1 and record2 with
				// whatever the recycled row last held.
				switch (MyApp.mDevice.getDeviceType()) {
					case 1:
					case 5:
					case 6:
						mHolder.record1.setText(MyApp.getUnitData(userRecord.getWeight(), false));
						mHolder.record2.setText(
								String.format(Locale.ENGLISH, "%.1f", (float) userRecord.getBmi()) + "");
						break;
					case 2:
					case 3:
					case 4:
					case 8:
					case 9:
						mHolder.record1.setText(MyApp.getUnitData(userRecord.getWeight(), false));
						// A zero or negative fat percent shows the placeholder "- -" instead of
						// 0.0%.
						if (userRecord.getFatPercent() <= 0)
							mHolder.record2.setText("- -");
						else
							mHolder.record2.setText(
									String.format(Locale.ENGLISH, "%.1f", userRecord.getFatPercent() / 10.0f) + "" + "%");
						break;
					default:
				}

			}

			mHolder.layout_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					// Reads list.get(position) at click time, so after a list swap the click opens
					// whatever record then sits at that position. The cast throws at runtime
					// unless the record is Serializable.
					mBundle.putSerializable("UserRecord", (Serializable) list.get(position));
					mIntent.putExtras(mBundle);
					mIntent.setClass(context, HisReportActivity.class);
					context.startActivity(mIntent);
				}
			});

			// The flag applies to all rows: on every bind, true opens the row's sliding menu and
			// false closes it.
			if (isDelete) {

				mHolder.sm.open();
			}
			else{
				mHolder.sm.close();
			}

			Log.d(TAG, "getView: "+isDelete+"   position:"+position);
		}

		return convertView;
	}

	/**
	 * The dialog cannot be cancelled with Back, so it closes only through the confirm or cancel
	 * button.
	 */
	private void DeleteDialog(final UserRecord userRecord) {
		new AlertDialog.Builder(context).setTitle("").setIcon(null)
				.setCancelable(false)
				.setMessage(R.string.sure_delete)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									isDeleteSuccess=true;
									User_RecordDAOImpl recordBiz = new User_RecordDAOImpl();
									DeleteRecordDAO deleteRecordBiz = DAOFactory.getDeleteRecordDAOInstance();
									// The steps run in order: delete the row, broadcast, toast,
									// store the DeleteRecord, then reload. An exception at any
									// step is caught and ignored, so later steps are skipped and
									// the list keeps its previous contents.
									recordBiz.deleteById(context, userRecord.getId());
									BroadCast.Update(context, "com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
									BroadCast.Update(context, "com.supra_elektronik.BodyMonitor.ACTION_DELETEHIS_SUCCESS");
									Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
									// cal2 holds the deleted record's time and cal3 the same time
									// minus one calendar day. They bound the reload: a record at
									// 10:00 on the 5th reloads from 10:00 on the 4th to 10:00 on
									// the 5th.
									Calendar cal2 = Calendar.getInstance();// 使用日历类
									cal2.setTime(userRecord.getSignDate());

									Calendar cal3 = Calendar.getInstance();// 使用日历类
									cal3.setTime(userRecord.getSignDate());
									cal3.add(Calendar.DATE, -1);
									// 保存被删除的记录
									DeleteRecord deleteRecord = new DeleteRecord();
									deleteRecord.setSignDate(userRecord.getSignDate());
									deleteRecord.setU_id(userRecord.getU_id());
									deleteRecord.setWeight(userRecord.getWeight());
									deleteRecord.setDataType(userRecord.getDataType());
									deleteRecord.setUserId(userRecord.getUserId());
									// The insert result only decides whether a log line is
									// written.
									if (deleteRecordBiz.insert(context, deleteRecord))
										Log.i("删除记录", "删除记录");

									List<UserRecord> queryRecordDate = recordBiz.queryRecordDate(context,
											MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), cal3.getTime(),
											cal2.getTime());
									// Replaces the whole list with the query result. Rows outside
									// that one-day span disappear from this adapter until a new
									// list is set.
									setmAppList(queryRecordDate);
								} catch (Exception e) {
								}
							}
						})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						isDeleteSuccess=false;
						dialog.dismiss();
					}

				}).create()
				.show();
	}

	/**
	 * 设置新list
	 */
	public void setmAppList(List<UserRecord> appList) {
		// The list is kept by reference, not copied, so later changes made by the caller, or by
		// clear, affect both.
		list = appList;
		this.notifyDataSetChanged();
	}

	public boolean isDelete() {
		return isDelete;
	}

	/**
	 * Notifying makes every visible row rebind, so each row's sliding menu follows the new flag.
	 */
	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
		this.notifyDataSetChanged();
	}

	public boolean getIsDeleteSuccess() {
		return isDeleteSuccess;
	}

	/**
	 * 列表项的视图缓存
	 */
	private class ViewHolder {
		TextView recordTime;
		TextView recordDate;
		TextView record1;
		TextView record2;
		LinearLayout layout_record;
		LinearLayout layout_delete;
		LinearLayout layout_common;
		SlidingMenu sm;
	}

}

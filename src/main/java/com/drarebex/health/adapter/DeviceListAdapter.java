/*
 * Fills a ListView with BleDevice entries, each shown as one text row with an icon on its left.
 * getView either reuses a recycled row through the holder kept in the view's tag or inflates a new
 * row. It then chooses the icon and label: an entry with id -1 gets the add icon and the
 * add-device text, and any other entry gets an icon chosen by its device type plus its device
 * name.
 */
package com.drarebex.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.entity.BleDevice;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
	// 填充数据的list
	private List<BleDevice> mAppList;
	/**
	 * Holder of the row bound most recently. Every getView call overwrites it, so it means
	 * something only during that call.
	 */
	private buttonViewHolder holder;
	private LayoutInflater mInflater;
	private Context mContext;
	private Intent intent = new Intent();

	public DeviceListAdapter(Context c, List<BleDevice> appList) {
		mContext = c;
		mAppList = appList;
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only swaps the list reference and sends no notifyDataSetChanged, so the caller must trigger
	 * the redraw.
	 */
	public void setmAppList(List<BleDevice> appList) {
		mAppList = appList;
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public BleDevice getItem(int arg0) {
		return mAppList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row already carries the holder that was put in its tag when it was first
		// inflated below.
		if (convertView != null) {
			holder = (buttonViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_list, null);
			holder = new buttonViewHolder();
			holder.textName = (TextView) convertView.findViewById((R.id.textName));
			convertView.setTag(holder);
		}

		BleDevice mApplicationInfo = mAppList.get(position);
		if (mApplicationInfo != null) {
			// The icon is 22 dp converted to pixels. SetBound applies that size because
			// setCompoundDrawables draws a drawable only within bounds that are already set.
			int width = DensityUtil.dip2px(mContext, 22);
			int height = DensityUtil.dip2px(mContext, 22);
			// id -1 marks the "add device" entry
			if (mApplicationInfo.getId()==-1){
				Drawable drawable= mContext.getResources().getDrawable(R.mipmap.icon_add);
				holder.textName.setCompoundDrawables(BitmapUtil.SetBound(drawable,0,0,width,height),null,null,null);
				holder.textName.setText(R.string.addDevice);
			}else{
				// Types 2 and 3 share one icon and type 4 has its own. Every other type, including
				// any unlisted value, falls through to the default icon.
				switch (mApplicationInfo.getDeviceType()) {
					case 2:
						holder.textName.setCompoundDrawables(BitmapUtil.SetBound(mContext.getResources().getDrawable(R.mipmap.icon_scan2),0,0,width,height),null,null,null);
						break;
					case 3:
						holder.textName.setCompoundDrawables(BitmapUtil.SetBound(mContext.getResources().getDrawable(R.mipmap.icon_scan2),0,0,width,height),null,null,null);
						break;
					case 4:
						holder.textName.setCompoundDrawables(BitmapUtil.SetBound(mContext.getResources().getDrawable(R.mipmap.icon_scan3),0,0,width,height),null,null,null);
						break;
					default:
						holder.textName.setCompoundDrawables(BitmapUtil.SetBound(mContext.getResources().getDrawable(R.mipmap.icon_scan1),0,0,width,height),null,null,null);
				}
				holder.textName.setText(mApplicationInfo.getDeviceName());
			}

		}

		return convertView;
	}

	/**
	 * 列表项的视图缓存
	 */
	public class buttonViewHolder {
		public TextView textName;
	}
}

/*
 * Backs a Gallery of history records, each drawn by a SelectHisView in a 65 dp square cell showing
 * the record's sign date. setmData and SetItem each replace state and call notifyDataSetChanged,
 * so the gallery redraws with the new list or with the new highlighted position.
 */
package com.drarebex.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.SelectHisView;
import com.util.dip2px.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录画廊adapter
 */
public class HisGalleryAdapter extends BaseAdapter {
	// 填充数据的list
	private List<UserRecord> mData=new ArrayList<>();
	/**
	 * Position to highlight. It starts at 0, so the first record is highlighted until SetItem is
	 * called.
	 */
	private int requestPosition;
	private Context mContext;


	public HisGalleryAdapter(Context c) {
		mContext = c;
	}


	public void setmData(List<UserRecord> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public UserRecord getItem(int arg0) {
		return mData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void SetItem(int requestPosition) {
		this.requestPosition = requestPosition;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectHisView selectView = null;
		if (convertView == null) {
			selectView = new SelectHisView(mContext);
			selectView.setLayoutParams(new Gallery.LayoutParams(DensityUtil.dip2px(mContext, 65),
					DensityUtil.dip2px(mContext, 65)));
		} else {
			selectView = (SelectHisView) convertView;
		}

		UserRecord userInfo = mData.get(position);
		if (userInfo != null) {
			selectView.SetInfo(userInfo.getSignDate());
			// Only the view at requestPosition receives RequestColor.
			if (requestPosition == position) {
				selectView.RequestColor();
			}
		}
		return selectView;
	}

}

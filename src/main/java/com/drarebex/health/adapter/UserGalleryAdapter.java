/*
 * Backs a Gallery of user profiles, each drawn by a SelectUserView in a 65 dp cell with an avatar
 * and a name. setmData may append an extra blank UserInfo before storing the list. getView shows
 * the add icon and add-user label for any entry whose id is -1, and otherwise the user's stored
 * avatar. SetItem picks the one position that is highlighted.
 */
package com.drarebex.health.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.drarebex.health.R;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.relative.SelectUserView;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户选择画廊adapter
 */
public class UserGalleryAdapter extends BaseAdapter {
	// 填充数据的list
	private List<UserInfo> mData=new ArrayList<>();
	private int requestPosition;
	private Context mContext;


	public UserGalleryAdapter(Context c) {
		mContext = c;
	}


	/**
	 * Adds to the caller's list itself and then keeps that list. With 11 users it grows to 12
	 * entries; a list of 12 or more is left unchanged.
	 */
	public void setmData(List<UserInfo> data) {
		// 未满12个用户时追加"添加用户"项
		if(data.size()<12)
		data.add(new UserInfo());
		this.mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public UserInfo getItem(int arg0) {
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
		SelectUserView selectView = null;
		if (convertView == null) {
			selectView = new SelectUserView(mContext);
			selectView.setLayoutParams(new Gallery.LayoutParams(DensityUtil.dip2px(mContext, 65),
					DensityUtil.dip2px(mContext, 65)));
		} else {
			selectView = (SelectUserView) convertView;
		}

		UserInfo userInfo = mData.get(position);
		if (userInfo != null) {

			if (userInfo.getId()==-1){
                selectView.SetInfo(BitmapUtil.ToRoundBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.icon_add)),mContext.getString(R.string.addUser));
            }else
			selectView.SetInfo(BitmapUtil.ToRoundBitmap(BitmapFactory.decodeFile(mContext.getFilesDir().getPath()+"/img" +userInfo.getHeadIcon())), userInfo.getName());
			// Only the view at requestPosition receives RequestColor. The position starts at 0
			// until SetItem changes it.
			if (requestPosition == position) {
				selectView.RequestColor();
			}
		}
		return selectView;
	}

}

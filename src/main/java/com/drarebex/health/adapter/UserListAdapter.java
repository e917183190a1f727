/*
 * Fills a ListView with UserInfo entries as single text rows showing a name with a 22 dp icon on
 * the left. getView reuses recycled rows through the holder kept in the view's tag. An entry with
 * id -1 becomes the add-user row, and any other entry loads its avatar from a file in app storage.
 * setmAppList only swaps the reference, so the caller must tell the list to redraw.
 */
package com.drarebex.health.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.entity.UserInfo;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
	// 填充数据的list
	private List<UserInfo> mAppList;
	/**
	 * Holder of the row bound most recently. Every getView call overwrites it, so it is meaningful
	 * only inside that call.
	 */
	private buttonViewHolder holder;
	private LayoutInflater mInflater;
	private Context mContext;

	public UserListAdapter(Context c, List<UserInfo> appList) {
		mContext = c;
		mAppList = appList;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Sends no notifyDataSetChanged, so the caller must refresh the list view after calling this.
	 */
	public void setmAppList(List<UserInfo> appList) {
		mAppList = appList;
	}

	@Override
	public int getCount() {
		return mAppList.size();
	}

	@Override
	public UserInfo getItem(int arg0) {
		return mAppList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			holder = (buttonViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_list, null);
			holder = new buttonViewHolder();
			holder.textName = (TextView) convertView.findViewById((R.id.textName));
			convertView.setTag(holder);
		}

		UserInfo mApplicationInfo = mAppList.get(position);
		if (mApplicationInfo != null) {
			int width = DensityUtil.dip2px(mContext, 22);
			int height = DensityUtil.dip2px(mContext, 22);
			// id -1 marks the "add user" entry
			if (mApplicationInfo.getId()==-1){
				Drawable drawable= mContext.getResources().getDrawable(R.mipmap.icon_add);
				holder.textName.setCompoundDrawables(BitmapUtil.SetBound(drawable,0,0,width,height),null,null,null);
				holder.textName.setText(R.string.addUser);
			}else{
				// The path joins "/img" directly to the head icon value, so a head icon of 5 reads
				// <filesDir>/img5.
				Bitmap bitmap=BitmapFactory.decodeFile(mContext.getFilesDir().getPath()+"/img" +mApplicationInfo.getHeadIcon());
				// Wrapping the bitmap with the resources lets BitmapDrawable use the screen
				// density. SetBound then sizes it to 22 dp, because setCompoundDrawables draws
				// only within bounds that are already set.
				Drawable drawable=new BitmapDrawable(mContext.getResources(),BitmapUtil.ToRoundBitmap(bitmap) );
				holder.textName.setCompoundDrawables(BitmapUtil.SetBound(drawable,0,0,width,height),null,null,null);
				holder.textName.setText(mApplicationInfo.getName());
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

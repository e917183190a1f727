/*
 * Shows a two-wheel target-weight picker in stones and pounds inside a popup. The first wheel
 * offers 4 to 31 stone and the second 0 to 13 pounds. view() fills the static label arrays, binds
 * each wheel to a NumberAdapter, sets a default and wires the confirm and cancel buttons. Confirm
 * packs the two values into a CountWeight, saves it as the user's target weight and writes the
 * values to the label. All state is static, and one listener recolours both wheels around their
 * selected items on each change.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.Utils;
import com.lee.wheel.widget.WheelView;
import com.drarebex.health.R;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;

public class WheelViewSTLBWeight {
	
	private static boolean mStart;  //之转圈
	
	/**
	 * Stone labels run from 4 to 31 (index i shows i + 4); the pound labels run from 0 to 13,
	 * since 14 pounds make a stone.
	 */
	private static String[] mData1 = new String[28];
	private static String[] mData2 = new String[14];
	
	private static  TextView mTextView;

	private static Activity activity;
	
	/**
	 * Built in view() after activity is set, because the adapter constructor reads activity.
	 */
	private static NumberAdapter numberAdapter1,numberAdapter2;


	public static void view(View v, Activity activity, final PopupWindow pop, final TextView currST, final UserInfo user) {
		WheelViewSTLBWeight.activity = activity;
		for (int i = 0; i < 28; i++) {
			mData1[i] = String.valueOf(i + 4);
		}
		
		mWheel1 = (WheelView) v.findViewById(R.id.wheel1);
		mWheel1.setScrollCycle(true);
		numberAdapter1 = new NumberAdapter(mData1);
		mWheel1.setAdapter(numberAdapter1);
	    mWheel1.setOnItemSelectedListener(mListener);
		
		for (int i = 0; i < 14; i++) {
			mData2[i] = String.valueOf(i);
		}
		
		mWheel2 = (WheelView) v.findViewById(R.id.wheel2);
		mWheel2.setScrollCycle(true);
		numberAdapter2 = new NumberAdapter(mData2);
		mWheel2.setAdapter(numberAdapter2);
		mWheel2.setOnItemSelectedListener(mListener);
		//设置默认体重
		mWheel1.setSelection(7);
		// Position 7 on the stone wheel shows 11, so the picker opens on 11 st 5 lb.
		mWheel2.setSelection(5);
		
		//确认逻辑
		v.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//得到体重
				int st = mWheel1.getSelectedItemPosition()+4;
				int lb = mWheel2.getSelectedItemPosition();
				
				// Positions 7 and 5 become st 11 and lb 5, because only the stone wheel is offset
				// by 4.
				CountWeight stlbWeight = new CountWeight();
				stlbWeight.setStWeight(st,lb,true);
				user.setTargetWeight(stlbWeight);  //保存于 user 用户信息内
				// Gives a label such as "11 st 5 lb ", with a trailing space.
				currST.setText(st+" st "+ lb +" lb "); //实时更新界面 体重状态
				pop.dismiss();

			}
		});


		//取消逻辑
		v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();

			}
		});

	}

	private static WheelView mWheel1,mWheel2;
	
	/**
	 * Both wheels share this listener; it pushes each wheel's current selection into that wheel's
	 * adapter, so both recolour together.
	 */
	private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view,
				int position, long id) {
			//改变字体颜色
			numberAdapter1.change(mWheel1.getSelectedItemPosition());
			numberAdapter2.change(mWheel2.getSelectedItemPosition());
			
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
			
		}
		
		
	};

	
	
	
	private static void startScrolling() {  
		mWheel1.post(new ScrollRunnable(mWheel1));  
	} 
	
	private static class ScrollRunnable implements Runnable {  
		  
		WheelView mWheelView;  
		public ScrollRunnable(WheelView v) {  
			this.mWheelView = v;  
		}  
		
		@Override  
		public void run() {  
			int position = (mWheelView.getSelectedItemPosition() + 1) % mWheelView.getCount();  
			mWheelView.setSelection(position);  
			if (mStart) {  
				mWheelView.postDelayed(this, 0); //转圈的速度  
			}  
		}  
	}  
	
	private static class NumberAdapter extends BaseAdapter {
		
		/**
		 * The selected position that the colours centre on; change() sets it.
		 */
		int currPosition = 0 ;//中心position
		int mHeight = 50;
		
		String[] mData ;
		public NumberAdapter(String[] data) {
	         this.mData = data ;
	         // The row height starts at 50 and is passed through Utils.pixelToDp with the static
	         // activity.
	         mHeight = (int) Utils.pixelToDp(activity, mHeight);
		}
		
		@Override
		public int getCount() {
			return mData != null ? mData.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			TextView tv = null;
			if (view == null) {
				tv = new TextView(activity);
				tv.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						mHeight));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.CENTER);
				view = tv;

			}
			String text = String.valueOf(mData[position]);
			// Uses the new TextView when one was just created; otherwise it uses the view passed
			// in.
			tv = (tv != null ? tv : (TextView) view);
			
		
				
			// Wrap-around shading for the cyclic wheel: with 28 items and centre 0, positions 26
			// and 27 get sele_col3 and sele_col2; with centre 1, position 27 gets sele_col3.
			if(currPosition <= mData.length-2){//前一半数据
				
				if (position == (currPosition + mData.length-2)) {
					tv.setTextColor(activity.getResources().getColor(R.color.sele_col3));
				}	
				
				if (position == (currPosition + mData.length - 1)) {
					tv.setTextColor(activity.getResources().getColor(R.color.sele_col2));
				}
			}
			
			// With centre 27, positions 0 and 1 get sele_col2 and sele_col3; with centre 26,
			// position 0 gets sele_col3.
			if(currPosition >= mData.length-2){//后一半数据
				
				if (position == (currPosition-mData.length+1)) {
					tv.setTextColor(activity.getResources().getColor(R.color.sele_col2));
				}
				
				if (position == (currPosition-mData.length+2)) {
					tv.setTextColor(activity.getResources().getColor(R.color.sele_col3));
				}
			}
			
			
			// Each check only sets a colour, so when several match, the last one wins; the centre
			// ends with sele_col1.
			if (position == (currPosition + 2)) {
				tv.setTextColor(activity.getResources().getColor(R.color.sele_col3));
			}
			
			
			if (position == (currPosition + 1)) {
				tv.setTextColor(activity.getResources().getColor(R.color.sele_col2));
			}
			
			if (position == currPosition) {
				tv.setTextColor(activity.getResources().getColor(R.color.sele_col1));
			}
			
			if (position == (currPosition -1)) {
				tv.setTextColor(activity.getResources().getColor(R.color.sele_col2));
			}
			
			if (position == (currPosition - 2)) {
				tv.setTextColor(activity.getResources().getColor(R.color.sele_col3));
			}
			
			tv.setText(text);
			return view;
		}
 
		 /**
		  * Stores the new centre and calls notifyDataSetChanged, so the visible rows are rebound
		  * with the new colours.
		  */
		 public void change(int currPosition) {
			 this.currPosition = currPosition;
			 this.notifyDataSetChanged();
		 }
	}
	
	
	
}

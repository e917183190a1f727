/*
 * Shows a single non-cycling wheel of five life-mode choices in a popup and stores the choice in
 * the user as a 1-based mode. viewLife() builds the five entries from pairs of string resources
 * joined by "--", binds the wheel to NumberAdapter2, preselects the user's current mode and wires
 * the confirm and cancel buttons. NumberAdapter2 inflates a two-line row, splits each entry at
 * "--" into its two text views, and colours both by their distance from the selected item. The
 * activity, data array, wheel and adapter are static, so viewLife() must run before the listener
 * or the adapter is used. An image getter is also declared; it loads drawables by numeric resource
 * id.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.Utils;
import com.lee.wheel.widget.WheelView;
import com.drarebex.health.R;
import com.drarebex.health.entity.UserInfo;

public class WheelViewLife {
	
	
	
	private static Activity activity;
	
	private static NumberAdapter2 numberAdapter2;

	private static String[] mData;
	
	private static WheelView mWheel1;
	
	private static boolean mStart;
	
	/**
	 * Fixed pixel bounds, 120 by 60, applied to every drawable that imageGetter returns.
	 */
	private static int BoundRight = 120;
	private static int BoundBottom = 60;
	
	final static Html.ImageGetter imageGetter = new Html.ImageGetter(){

		@Override
		public Drawable getDrawable(String source) {
			// The source must be a decimal resource id, or Integer.parseInt throws
			// NumberFormatException. The method also reads the static activity, so viewLife() must
			// have run first.
			int id = Integer.parseInt(source);

			Drawable drawable = activity.getResources().getDrawable(id);

			drawable.setBounds(0, 0, BoundRight, BoundBottom);
			
			return drawable;
		}
	};
	public static void viewLife(View v, Activity activity, final PopupWindow pop, final TextView inputTargetLifeFunction, final UserInfo user) {
		WheelViewLife.activity = activity;

		// Each entry has the form "first--second"; getView splits it at "--" and shows only the
		// first two pieces, in tv1 and tv2.
		mData = new String[5];
		mData[0] = activity.getString(R.string.lifeMode1)+"--"+activity.getString(R.string.lifeMode11);
		mData[1] = activity.getString(R.string.lifeMode2)+"--"+activity.getString(R.string.lifeMode22);
		mData[2] = activity.getString(R.string.lifeMode3)+"--"+activity.getString(R.string.lifeMode33);
		mData[3] = activity.getString(R.string.lifeMode4)+"--"+activity.getString(R.string.lifeMode44);
		mData[4] = activity.getString(R.string.lifeMode5)+"--"+activity.getString(R.string.lifeMode55);
		mWheel1 = (WheelView) v.findViewById(R.id.wheel1);
		// The wheel does not cycle, so its selection stays within positions 0 to 4.
		mWheel1.setScrollCycle(false);
		numberAdapter2 = new NumberAdapter2();
		mWheel1.setAdapter(numberAdapter2);
	    mWheel1.setOnItemSelectedListener(mListener);
	    
	    
	    // The life mode is stored 1-based, with 0 meaning none, so mode 3 selects position 2. With
	    // no braces, the else takes the following setSelection(0), which runs for a mode of 0 or
	    // less.
	    if (user.getLifeMode() > 0) {
	    	//默认选中当前的生活方式
			mWheel1.setSelection(user.getLifeMode()-1);
		}else

		mWheel1.setSelection(0);
		
		
		//确认逻辑
		v.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//得到生活方式
				int weigit_ = mWheel1.getSelectedItemPosition();
				// Adding one maps positions 0 to 4 onto modes 1 to 5, the reverse of the
				// preselection in viewLife().
				user.setLifeMode(weigit_ + 1); // 0 表示无选择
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


	
	/**
	 * Runs on each selection change and passes the wheel's current position to the adapter; the
	 * Log calls only trace the positions.
	 */
	private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view,
				int position, long id) {
			Log.i("index","OnItemSelectedListener.position=="+position);
			Log.i("index","mWheel1.getSelectedItemPosition()=="+mWheel1.getSelectedItemPosition());
			//改变字体颜色
			numberAdapter2.change(mWheel1.getSelectedItemPosition());
			
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
			
		}
		
		
	};

	

	
	
	private static class NumberAdapter2 extends BaseAdapter {
		
		int currPosition = 0 ;//中心position
		int mHeight = 50;
		/**
		 * Holds the row's two text views and is stored as the view's tag, so a recycled row skips
		 * findViewById.
		 */
		class ViewHodler{
			TextView tv1;
			TextView tv2;
		}
		
		public NumberAdapter2() {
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
			
			ViewHodler viewHodler = null;
			if(view == null){
				viewHodler = new ViewHodler();
				// Inflated against the wheel with attachToRoot false, so the wheel adds the row
				// itself.
				view = LayoutInflater.from(activity).inflate(R.layout.list_item_select, viewgroup, false);
				viewHodler.tv1 = (TextView) view.findViewById(R.id.tv1_item_slelct);
				viewHodler.tv2 = (TextView) view.findViewById(R.id.tv2_item_slelct);
				view.setTag(viewHodler);
			}else {
				viewHodler = (ViewHodler) view.getTag();
			}
		
			// When the position is greater than the array length, the row is returned without text
			// or colour.
			if (mData.length < position) {
				return view ;
			}
			Log.i("index","mData.size"+ mData.length +",position"+position);
			String text = String.valueOf(mData[position]);
			String[] textArray = text.split("--");
			
			for (int i = 0; i < textArray.length; i++) {
				Log.i("index","textArray=="+ textArray[i]);
			}
			
			// Shading for items at the far end of the list from the centre: with 5 items and
			// centre 0, position 3 gets sele_col3 and position 4 gets sele_col2; with centre 1,
			// position 4 gets sele_col3.
			if(currPosition <= mData.length-2){//前一半数据
				
				if (position == (currPosition + mData.length-2)) {
					viewHodler.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col3));
					viewHodler.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col3));
				}	
				
				if (position == (currPosition + mData.length - 1)) {
					viewHodler.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col2));
					viewHodler.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col2));
				}
			}
			
			// With centre 4, position 0 gets sele_col2 and position 1 gets sele_col3. With centre
			// 3, Math.abs turns -1 into 1, so position 1 first gets sele_col2 here and the later
			// currPosition - 2 check then sets it to sele_col3.
			if(currPosition >= mData.length-2){//后一半数据
				
				if (position == Math.abs(currPosition-mData.length+1)) {
					viewHodler.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col2));
					viewHodler.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col2));
				}
				
				if (position == (currPosition-mData.length+2)) {
					viewHodler.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col3));
					viewHodler.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col3));
				}
			}
			
			
			// The checks run in order, so when several match, the last one decides the colour; the
			// centre gets sele_col1 on both lines.
			if (position == (currPosition + 2)) {
				viewHodler.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col3));
				viewHodler.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col3));
			}
			
			
			if (position == (currPosition + 1)) {
				viewHodler.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col2));
				viewHodler.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col2));
			}
			
			if (position == currPosition) {
				viewHodler.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col1));
				viewHodler.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col1));
			}
			
			if (position == (currPosition -1)) {
				viewHodler.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col2));
				viewHodler.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col2));
			}
			
			if (position == (currPosition - 2)) {
				viewHodler.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col3));
				viewHodler.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col3));
			}
			
			viewHodler.tv1.setText(textArray[0]);
			viewHodler.tv2.setText(textArray[1]);
			return view;
		}
 
		 /**
		  * Stores the centre and notifies the wheel, so the visible rows are rebound with the new
		  * colours; the two logs bracket the call.
		  */
		 public void change(int currPosition) {
			 Log.i("index","notifyDataSetChanged开始");
			 this.currPosition = currPosition;
			 this.notifyDataSetChanged();
			 Log.i("index","notifyDataSetChanged完毕");
	   }
	}
	
}

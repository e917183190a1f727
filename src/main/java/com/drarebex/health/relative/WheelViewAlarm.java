/*
 * Fills a wheel picker with fifteen bell names from string resources and draws each as a centered
 * black text row of fixed height. All state lives in static fields, so viewMusic must run before
 * the adapter is built, because NumberAdapter reads the static activity in its constructor and
 * mData when counting and binding rows. After setup the strong references are cleared and only a
 * weak reference to the activity remains, which the image getter uses to load drawables.
 */
package com.drarebex.health.relative;

import java.lang.ref.WeakReference;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.Utils;
import com.lee.wheel.widget.WheelView;
import com.drarebex.health.R;

public class WheelViewAlarm {
	private static Activity activity;
	private static WeakReference<Activity> activityRef;
	private static WheelView mWheel1;
	private static boolean mStart = false;
	private static String[] mData;
	private static NumberAdapter numberAdapter;
	static public void viewMusic(Activity now,WheelView wheel) {

		activity = now;
		// Size 15 matches bell_1 to bell_15, so index i holds bell_(i+1), and getCount reports
		// this length.
		mData = new String[15];
		mData[0] =activity.getString(R.string.bell_1);
		mData[1] =activity.getString(R.string.bell_2);
		mData[2] =activity.getString(R.string.bell_3);
				mData[3] =activity.getString(R.string.bell_4);
		mData[4] =activity.getString(R.string.bell_5);
				mData[5] =activity.getString(R.string.bell_6);
				mData[6] =activity.getString(R.string.bell_7);
						mData[7] =activity.getString(R.string.bell_8);
						mData[8] =activity.getString(R.string.bell_9);
								mData[9] =activity.getString(R.string.bell_10);
								mData[10] =activity.getString(R.string.bell_11);
										mData[11] =activity.getString(R.string.bell_12);
												mData[12] =activity.getString(R.string.bell_13);

														mData[13] =activity.getString(R.string.bell_14);
														mData[14] =activity.getString(R.string.bell_15);



		mWheel1 =wheel; 
		mWheel1.setScrollCycle(false);
		// The adapter must be created while activity is still set, since its constructor passes
		// activity to Utils.pixelToDp; the fields are cleared only afterwards.
		numberAdapter = new NumberAdapter();
		mWheel1.setAdapter(numberAdapter);
		// Only a weak reference to the activity is kept once the wheel is set up.
		activityRef = new WeakReference<Activity>(now);
		activity = null;
		mWheel1 = null;
		numberAdapter = null;

	}

	static private void startScrolling() {
		mWheel1.post(new ScrollRunnable(mWheel1));
	}

	private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			int pos = mWheel1.getSelectedItemPosition();
			// change ignores the position it is given and only calls notifyDataSetChanged, so
			// every visible row is bound again.
			numberAdapter.change(pos);
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
		}
	};

	// Advances the wheel by one item, repeating while mStart is set
	private static class ScrollRunnable implements Runnable {

		WheelView mWheelView;

		public ScrollRunnable(WheelView view) {
			mWheelView = view;
		}

		@Override
		public void run() {
			int itemCount = mWheelView.getCount();
			int selectedItem = mWheelView.getSelectedItemPosition();
			// The modulo wraps the last item back to the first: with 15 items, position 14 becomes
			// 15 % 15 = 0.
			selectedItem = (selectedItem + 1) % itemCount;
			mWheelView.setSelection(selectedItem);
			if (mStart) {
				// A delay of 0 queues the runnable again straight away, so it moves one item per
				// pass until mStart is false.
				mWheelView.postDelayed(this, 0);
			}
		}
	}

	private static class NumberAdapter extends BaseAdapter {

		/**
		 * Starts at 50 and is converted in the constructor; the result is the layout height of
		 * every new row.
		 */
		int mHeight = 50;

		public NumberAdapter() {
			
			mHeight = (int) Utils.pixelToDp(activity, mHeight);
		}

		@Override
		public int getCount() {
			// With mData unset the count is 0, so the wheel binds no rows.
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

		public void change(int currentItem) {
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView text = null;

			// Styling is applied only to a newly created TextView; a recycled view keeps its style
			// and just gets new text.
			if (convertView == null) {

				convertView = new TextView(parent.getContext());
				convertView.setLayoutParams(new TosGallery.LayoutParams(TosGallery.LayoutParams.MATCH_PARENT,
						mHeight));

				text = (TextView) convertView;
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
				text.setTextColor(Color.BLACK);
				text.setGravity(Gravity.CENTER);
			}

			String html = String.valueOf(mData[position]);

			// text is assigned only in the create branch, so a recycled convertView is cast here.
			text = text != null ? text : (TextView) convertView;
			text.setText(html);

			return convertView;
		}
	}
	static final Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// source must be a decimal resource id, otherwise parseInt throws
			// NumberFormatException.
			int id = Integer.parseInt(source);

			Drawable d = activityRef.get().getResources().getDrawable(id);
			// Bounds are fixed at 120 by 60 pixels whatever the drawable's own size.
			d.setBounds(0, 0, 120, 60);
			
			return d;
		}
	};
}

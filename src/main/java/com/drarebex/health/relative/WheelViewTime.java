/*
 * Fills two WheelView widgets with two-digit labels, 00 to 23 on the first and 00 to 59 on the
 * second. Each wheel gets its own NumberAdapter, whose rows are centred 25sp black TextViews.
 * view() builds the arrays and adapters and attaches them, then drops its static references. A
 * selection listener feeds each wheel's position to its adapter, and ScrollRunnable steps a wheel
 * forward one item at a time while mStart is true.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.graphics.Color;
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

import java.util.Locale;

public class WheelViewTime {
    /**
     * Read by ScrollRunnable after each step; while it is true the runnable posts itself again.
     */
    private static boolean mStart;
    private static Activity activity;
    private static WheelView mWheel1,mWheel2;
    private static NumberAdapter numberAdapter1,numberAdapter2;
    /**
     * view() replaces these with arrays of 24 and 60 elements.
     */
    private static String[] mData1 =new String[6];
    private static String[] mData2 =new String[12];
    /**
     * On any selection, passes both wheels' current positions to their adapters, whose change()
     * stores the position and calls notifyDataSetChanged so the rows are rebound.
     */
    private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(final TosAdapterView<?> parent, View view,
                                   int position, long id) {
            numberAdapter1.change(mWheel1.getSelectedItemPosition());
            numberAdapter2.change(mWheel2.getSelectedItemPosition());
        }

        @Override
        public void onNothingSelected(final TosAdapterView<?> parent) {
        }
    };

    public static void view(Activity act,WheelView wheelView1,WheelView wheelView2) {
        // Must be assigned before the adapters are built, because the NumberAdapter constructor
        // reads this static field.
        activity=act;

        mData1=new String[24];
        for (int i=0;i<24;i++){
           // %02d pads to two digits, so 7 becomes "07"; Locale.ENGLISH keeps ASCII digits
           // whatever the device locale.
           mData1[i]=String.format(Locale.ENGLISH, "%02d",i);
        }
        mWheel1 = wheelView1;
        mWheel1.setScrollCycle(true);
        numberAdapter1 = new NumberAdapter(mData1);
        mWheel1.setAdapter(numberAdapter1);


        mData2= new String[60];
        for (int i=0;i<60;i++){
            mData2[i]=String.format(Locale.ENGLISH, "%02d",i);
        }
        mWheel2 = wheelView2;
        mWheel2.setScrollCycle(true);
        numberAdapter2 = new NumberAdapter(mData2);
        mWheel2.setAdapter(numberAdapter2);
        // The activity and its wheels are not kept once the wheels are set up.
        activity = null;
        mWheel1 = null;
        mWheel2 = null;
        numberAdapter1 = null;
        numberAdapter2 = null;

    }

    private static void startScrolling() {
           mWheel1.post(new ScrollRunnable(mWheel1));
    }


    private static class NumberAdapter extends BaseAdapter {

        int mHeight = 50;
        int currPosition = 0;
        String[] mData;

        public NumberAdapter(String[] data) {

            this.mData = data;

            // Row height starts at 50 and is passed through Utils.pixelToDp with the static
            // activity, which view() sets before any adapter exists.
            mHeight=(int) Utils.pixelToDp(activity,mHeight);
        }

        @Override
        public int getCount() {
            // Zero rows when no array was given.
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

        public void change(int currentPosition) {
            currPosition = currentPosition;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            TextView textView = null;
            // Only a newly created TextView gets layout params and styling; a recycled one already
            // has them, so textView stays null and the text is set through a cast below.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                convertView.setLayoutParams(new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mHeight));

             textView = (TextView) convertView;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
            }


            final String text = String.valueOf(mData[position]);
            if (textView == null) {
                ((TextView) convertView).setText(text);
            } else {
               textView.setText(text);
            }

            return convertView;
        }

    }


    private static class ScrollRunnable implements Runnable {
        WheelView mWheelView;

        public ScrollRunnable(WheelView wheelView) {
            this.mWheelView = wheelView;
        }

        @Override
        public void run() {
            int position = mWheelView.getSelectedItemPosition();
            int count = mWheelView.getCount();
            // Advances one item and wraps: position 59 of 60 gives (59 + 1) % 60 = 0. A count of
            // zero would make the modulo throw.
            int center = (position + 1) % count;
            mWheelView.setSelection(center);
            if (mStart) {
                // A zero delay requeues this step on the view's message queue, so stepping goes on
                // until mStart turns false.
                mWheelView.postDelayed(this, 0);
            }
        }

    }

}

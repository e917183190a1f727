/*
 * Builds a three-wheel height picker (feet, whole inches, half inches) inside a popup and restores
 * a stored height. On confirm it writes a new CountHeight to the user and a text form to hint.
 * view fills the static label arrays, attaches a NumberAdapter to each wheel and wires the
 * buttons; one shared listener only moves each adapter's highlight to its wheel's selection.
 * Values come from positions by arithmetic: feet = position + 3, inches = position, and the last
 * wheel adds 0 or 5 tenths of an inch. view sets the static activity first, because the adapter
 * constructor needs it.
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
import com.drarebex.health.entity.CountHeight;
import com.drarebex.health.entity.UserInfo;

public class WheelViewFTINHeight {

    private static WheelView mWheel1;
    private static WheelView mWheel2;
    private static WheelView mWheel3;
    private static NumberAdapter numberAdapter1;
    private static NumberAdapter numberAdapter2;
    private static NumberAdapter numberAdapter3;
    /**
     * Feet labels 3 to 8.
     */
    private static String[] mData1 = new String[6];
    private static String[] mData2 = new String[12];
    /**
     * Tenths of an inch, so the last wheel picks a whole or a half inch.
     */
    private static String[] mData3 = new String[2];
    private static boolean mStart;
    private static TextView mTextView;

    private static Activity activity;

    /**
     * Restores from the stored CountHeight only when its cm value is at least 40; otherwise the
     * wheels stay at 5 ft 3 in. The inch wheels are restored only when inPos1 is not -1.
     */
    public static void view(View view, final Activity activity, final PopupWindow pop, final TextView hint, final UserInfo user) {
        WheelViewFTINHeight.activity = activity;
        for (int i = 0; i <= 5; i++) {
            mData1[i] = String.valueOf(i + 3);
        }

        mWheel1 = (WheelView) view.findViewById(R.id.wheel1);
        mWheel1.setScrollCycle(true);
        numberAdapter1 = new NumberAdapter(mData1);
        mWheel1.setAdapter(numberAdapter1);
        mWheel1.setOnItemSelectedListener(mListener);


        for (int i = 0; i <= 11; i++) {
            mData2[i] = String.valueOf(i);
        }

        mWheel2 = (WheelView) view.findViewById(R.id.wheel2);
        mWheel2.setScrollCycle(true);
        numberAdapter2 = new NumberAdapter(mData2);
        mWheel2.setAdapter(numberAdapter2);
        mWheel2.setOnItemSelectedListener(mListener);

        mData3[0] = "0";
        mData3[1] = "5";

        mWheel3 = (WheelView) view.findViewById(R.id.wheel3);
        mWheel3.setScrollCycle(true);
        numberAdapter3 = new NumberAdapter(mData3);
        mWheel3.setAdapter(numberAdapter3);
        mWheel3.setOnItemSelectedListener(mListener);
        // Defaults: position 2 is 5 ft and position 3 is 3 in.
        mWheel1.setSelection(2);
        mWheel2.setSelection(3);
        CountHeight height = user.getCountHeight();
        if(height.getCmHeight() >= 40) {
            // Feet are stored as a value, so 3 is subtracted to get the position, e.g. 6 ft goes
            // to position 3.
            mWheel1.setSelection(height.getFtHeight() -3);
            if (height.getInPos1() != -1) {
                mWheel2.setSelection(height.getInPos1());
                mWheel3.setSelection(height.getInPos2());
            }
        }

        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are derived from positions, not from the label arrays. For example,
                // positions 2, 7 and 1 give 5 ft, 7 in and 5 tenths.
                int ftHeight = mWheel1.getSelectedItemPosition()+3;
                int inHeight = mWheel2.getSelectedItemPosition();
                int inHeightp2 = mWheel3.getSelectedItemPosition()* 5;

                CountHeight height = new CountHeight();
                // Raw positions are kept so the next call can restore both inch wheels directly.
                height.setInPos1(mWheel2.getSelectedItemPosition());
                height.setInPos2(mWheel3.getSelectedItemPosition());
                // Inches are passed in tenths: 7 in plus 5 tenths gives 75.
                height.setFtInHeight(ftHeight,inHeight * 10 + inHeightp2,0);
                user.setCountHeight(height);
                // For the example above, the hint reads 5 ' 7.5 " with those spaces.
                hint.setText(ftHeight +" ' "+ inHeight +"."+inHeightp2+ " \" " );
                pop.dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    private static void startScrolling() {
        mWheel1.post(new ScrollRunnable(mWheel1));
    }

    private static class ScrollRunnable implements Runnable {

        WheelView mWheelView;

        public ScrollRunnable(WheelView w) {
            mWheelView = w;
        }

        @Override
        public void run() {
            int pos = (mWheelView.getSelectedItemPosition() + 1) % mWheelView.getCount();
            mWheelView.setSelection(pos);
            if (mStart) {
                mWheelView.postDelayed(this, 0);
            }
        }
    }



    /**
     * Ignores which wheel fired and refreshes all three highlights. The label lists never change
     * here.
     */
    private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {

            numberAdapter1.change(mWheel1.getSelectedItemPosition());
            numberAdapter2.change(mWheel2.getSelectedItemPosition());
            numberAdapter3.change(mWheel3.getSelectedItemPosition());
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };

    /**
     * Same coloring scheme as the birthday picker's adapter, but with taller rows, and every row
     * is reset to black before coloring.
     */
    private static class NumberAdapter extends BaseAdapter {
        int mHeight = 50;
        int currPosition = 0;
        String[] mData;

        public NumberAdapter(String[] data) {
            mData = data;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            if (convertView == null) {
                convertView = new TextView(activity);
                convertView.setLayoutParams(new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                textView = (TextView) convertView;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
            }
            String t = mData[position] + "";
            if (textView == null) {
                textView = (TextView) convertView;
            }
            textView.setTextColor(Color.BLACK);

            // With only two entries in the half-inch list, several rules match at once. For
            // currPosition 0, position 0 first gets sele_col3 here and then sele_col1 below, while
            // position 1 gets sele_col2; the last match wins.
            if (currPosition <= mData.length - 2) {

                if (position == currPosition + mData.length - 2) {
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                }

                if (position == currPosition + mData.length - 1) {
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                }
            }

            if (currPosition >= mData.length - 2) {

                if (position == currPosition - mData.length + 1) {
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                }

                if (position == currPosition - mData.length + 2) {
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                }
            }

            if (position == currPosition + 2) {
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
            }
            if (position == currPosition + 1) {
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
            }
            if (position == currPosition) {

                textView.setTextColor(activity.getResources().getColor(R.color.sele_col1));
            }

            if (position == currPosition - 1) {
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
            }
            if (position == currPosition - 2) {
                textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
            }


            textView.setText(t);

            return convertView;
        }

        /**
         * Sets the highlighted position and redraws.
         */
        public void change(int currPosition) {
            this.currPosition = currPosition;
            notifyDataSetChanged();
        }
    }
}

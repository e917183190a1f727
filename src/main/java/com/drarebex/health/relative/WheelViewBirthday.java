/*
 * Builds and runs a three-wheel date picker inside a popup, for either a birth date or a due date,
 * and writes the confirmed date to a UserInfo and to a hint TextView. birView and dueView each
 * fill the shared static year, month and day arrays, attach a new NumberAdapter to each wheel,
 * preselect values and wire the confirm and cancel buttons. All three wheels share one selection
 * listener, which rebuilds the day list for the chosen month and year and moves each adapter's
 * highlight. The wheels, adapters, arrays and activity are static, so only one picker can be live
 * at a time, and activity must be set before any adapter is created.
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
import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.UserInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WheelViewBirthday {

    private static WheelView mWheel1;
    private static WheelView mWheel2;
    private static WheelView mWheel3;
    private static NumberAdapter numberAdapter1;
    private static NumberAdapter numberAdapter2;
    private static NumberAdapter numberAdapter3;
    /**
     * Year labels. Index 99 holds the current year and index 0 the year 99 years earlier, so a
     * wheel position maps straight to this array.
     */
    private static String[] mData1 = new String[100];
    /**
     * Two-digit month numbers "01" to "12". The listener and both confirm handlers parse this
     * array by wheel position, even when the wheel shows month names.
     */
    private static String[] mData2 = new String[12];
    /**
     * Day labels, filled up to the current month's length by birView and dueView.
     */
    private static String[] mData3 = new String[31];
    /**
     * Display-only month names. Their order must match mData2 so that position 0 means month 1 in
     * both.
     */
    private static String[] mMonthTableEn = {"January","February","March","April","May","June","July","August","September","October","November","December"};
    private static String[] mMonthTableFr = {"Janvier","Février","Mars","Avril","Mai","Juin","Juillet","Août","Septembre","Octobre","Novembre","Décembre"};


    private static boolean mStart;


    /**
     * Context used to build row views and read colors. It is set at the start of birView and
     * dueView, before any NumberAdapter is built, because the adapter constructor reads it.
     */
    private static Activity activity;

    /**
     * Sets up the wheels for a birth date. It preselects the user's stored birth date, or, when
     * none is stored, the year 20 years back with today's month and day. Confirming turns the
     * three positions back into a date at midnight, moves any year less than ten years ago back to
     * ten years ago, stores the date on the user, shows it in hint and closes pop.
     */
    public static void birView(View view, final Activity activity, final PopupWindow pop, final TextView hint, final UserInfo user) {
        WheelViewBirthday.activity = activity;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int maxDay =calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The loop writes from the end: i = 0 puts the current year at index 99, and i = 99 puts
        // the year 99 years back at index 0.
        for (int i = 0; i<=99;i++) {
            mData1[99 - i] = String.valueOf(year - i);
        }

        mWheel1 = (WheelView) view.findViewById(R.id.wheel1);
        mWheel1.setScrollCycle(true);
        numberAdapter1 = new NumberAdapter(mData1);
        mWheel1.setAdapter(numberAdapter1);
        mWheel1.setOnItemSelectedListener(mListener);


        for (int i = 1; i<=12;i++) {
            mData2[i-1] = i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
        }
        mWheel2 = (WheelView) view.findViewById(R.id.wheel2);
        mWheel2.setScrollCycle(true);
        // Only the month labels depend on the language. Positions still mean months 1 to 12, so
        // code that reads mData2 is unaffected.
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        switch (lang) {
            case "en":
                numberAdapter2 = new NumberAdapter(mMonthTableEn);
                break;
            case "fr":
                numberAdapter2 = new NumberAdapter(mMonthTableFr);
                break;
            default:
                numberAdapter2 = new NumberAdapter(mData2);
                break;
        }

        mWheel2.setAdapter(numberAdapter2);
        mWheel2.setOnItemSelectedListener(mListener);


        // Uses the current month's length, e.g. 30 entries in a 30-day month. The listener
        // replaces the adapter's list once a wheel reports a selection.
        for (int i = 1; i<=maxDay;i++) {
            mData3[i-1] = i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
        }
        mWheel3 = (WheelView) view.findViewById(R.id.wheel3);
        mWheel3.setScrollCycle(true);
        numberAdapter3 = new NumberAdapter(mData3);
        mWheel3.setAdapter(numberAdapter3);
        mWheel3.setOnItemSelectedListener(mListener);
        // A stored year outside the 100-year range matches no entry, so the year wheel stays at
        // its initial position.
        if(user.getBirthDate()!=null) {
            Date birth = user.getBirthDate();
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTime(birth);
            int by = cal.get(Calendar.YEAR);
            int bm = cal.get(Calendar.MONTH);
            int bd = cal.get(Calendar.DAY_OF_MONTH);
            for (int i = 0; i < mData1.length; i++) {
                if (by == Integer.valueOf(mData1[i])) {
                    mWheel1.setSelection(i);
                    break;
                }
            }
            for (int i = 0; i < mData2.length; i++) {
                // Calendar.MONTH is zero-based while mData2 holds 1 to 12, so a stored month value
                // of 2 matches "03" at index 2.
                if ((bm + 1) == Integer.valueOf(mData2[i])) {
                    mWheel2.setSelection(i);
                    break;
                }
            }
            // Zero-pads the day to the same form as mData3, e.g. 7 becomes "07".
            String dy = bd < 10 ? "0" + String.valueOf(bd) : String.valueOf(bd);
            for (int i = 0; i < mData3.length; i++) {
                if (dy.equals(mData3[i])) {
                    mWheel3.setSelection(i);
                }
            }
        }else {
            // Index 79 holds the year 20 years before the current one (99 - 79 = 20). month is
            // zero-based, so it equals its index; day is one-based, so it is shifted down by one.
            mWheel1.setSelection(79);
            mWheel2.setSelection(month);
            mWheel3.setSelection(day - 1);
        }
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month is converted back to Calendar's zero-based form. The day round-trips
                // through "%02d" and parsing, so it ends up equal to position + 1.
                int yearPos = Integer.valueOf(mData1[mWheel1.getSelectedItemPosition()]);
                int monthPos = Integer.valueOf(mData2[mWheel2.getSelectedItemPosition()]) - 1;
                int dayPos = Integer.valueOf(String.format(Locale.ENGLISH,"%02d",mWheel3.getSelectedItemPosition() + 1));
                int currYear = Calendar.getInstance().get(Calendar.YEAR);
                // A birth year less than ten years ago is moved back to ten years ago
                if(currYear - yearPos < 10) {
                    // For example, a selected year 4 years back becomes exactly 10 years back,
                    // while the month and day are kept.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.YEAR, - 10);
                     yearPos = calendar.get(Calendar.YEAR);
                }
                activity.getResources().getConfiguration();
                Calendar cal = Calendar.getInstance();
                // Hour, minute and second are zeroed so the birth date sits at the start of the
                // day. Calendar is lenient, so a day past the month's end rolls into the next
                // month.
                cal.set(yearPos, monthPos, dayPos, 0, 0, 0);
                user.setBirthDate(cal.getTime());
                hint.setText(MyApp.defaultDF.format(cal.getTime()));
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
    /**
     * Same wheel setup as birView, but for a due date. It preselects today (index 99, the current
     * month and day), restores no stored value and makes no minimum-age adjustment. The year wheel
     * still offers only the current year and the 99 years before it.
     */
    public static void dueView(View view, final Activity activity, final PopupWindow pop, final TextView hint, final UserInfo user) {
        WheelViewBirthday.activity = activity;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 0; i <= 99; i++) {
            mData1[99 - i] = String.valueOf(year - i);
        }

        mWheel1 = (WheelView) view.findViewById(R.id.wheel1);
        mWheel1.setScrollCycle(true);
        numberAdapter1 = new NumberAdapter(mData1);
        mWheel1.setAdapter(numberAdapter1);
        mWheel1.setOnItemSelectedListener(mListener);


        for (int i = 1; i <= 12; i++) {
            mData2[i - 1] = i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
        }
        mWheel2 = (WheelView) view.findViewById(R.id.wheel2);
        mWheel2.setScrollCycle(true);
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        switch (lang) {
            case "en":
                numberAdapter2 = new NumberAdapter(mMonthTableEn);
                break;
            case "fr":
                numberAdapter2 = new NumberAdapter(mMonthTableFr);
                break;
            default:
                numberAdapter2 = new NumberAdapter(mData2);
                break;
        }

        mWheel2.setAdapter(numberAdapter2);
        mWheel2.setOnItemSelectedListener(mListener);


        for (int i = 1; i <= maxDay; i++) {
            mData3[i - 1] = i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
        }
        mWheel3 = (WheelView) view.findViewById(R.id.wheel3);
        mWheel3.setScrollCycle(true);
        numberAdapter3 = new NumberAdapter(mData3);
        mWheel3.setAdapter(numberAdapter3);
        mWheel3.setOnItemSelectedListener(mListener);

        // Index 99 is the current year, as filled above.
        mWheel1.setSelection(99);
        mWheel2.setSelection(month);
        mWheel3.setSelection(day - 1);


        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int yearPos = Integer.valueOf(mData1[mWheel1.getSelectedItemPosition()]);
                int monthPos = Integer.valueOf(mData2[mWheel2.getSelectedItemPosition()]) - 1;
                int dayPos = Integer.valueOf(String.format(Locale.ENGLISH,"%02d",mWheel3.getSelectedItemPosition() + 1));
                activity.getResources().getConfiguration();
                Calendar cal = Calendar.getInstance();
                // The three-argument set leaves the time of day from getInstance in place, unlike
                // birView, which zeroes it.
                cal.set(yearPos, monthPos, dayPos);
                user.setDueDate(cal.getTime());
                hint.setText(MyApp.defaultDF.format(cal.getTime()));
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


    /**
     * Gregorian rule: a year is leap if divisible by 4 but not by 100, or if divisible by 400. For
     * example, a year divisible by 100 but not by 400 is not a leap year.
     */
    private static boolean isLeapYear(int i) {

        return i % 4 == 0 && i % 100 != 0 || i % 400 == 0;
    }




    /**
     * Posts one step of auto-advance on the year wheel. ScrollRunnable keeps reposting itself
     * while mStart is true.
     */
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
            // Wraps with modulo: with 12 items, position 11 advances to 0, matching the cyclic
            // scrolling set on each wheel.
            int pos = (mWheelView.getSelectedItemPosition() + 1) % mWheelView.getCount();
            mWheelView.setSelection(pos);
            if (mStart) {
                mWheelView.postDelayed(this, 0);
            }
        }
    }




    /**
     * One listener serves all three wheels and ignores its arguments. It reads every wheel's
     * current selection instead, so a change on any wheel recomputes the day list and all
     * highlights.
     */
    private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {

            // Rebuild the day list for the selected month and year
            int selectedItemPosition = mWheel3.getSelectedItemPosition();
            String[] days = null;
            // Parses mData2 rather than the adapter's labels, so it works whatever language the
            // month wheel shows. mData2 holds only 1 to 12, so days is never left null here.
            switch (Integer.valueOf(mData2[mWheel2.getSelectedItemPosition()])) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    days = new String[31];
                    for (int i = 1; i <=31; i++) {
                        days[i-1] = String.format(Locale.ENGLISH,"%02d",i);
                    }
                    break;

                case 2:
                    // February's length depends on the selected year, so moving the year wheel
                    // also refreshes this list.
                    if (isLeapYear(Integer.valueOf(mData1[mWheel1.getSelectedItemPosition()]))) {
                        days = new String[29];
                        for (int i = 1; i <= 29; i++) {
                            days[i-1] = String.format(Locale.ENGLISH,"%02d",i);
                        }
                        // Clamps the highlight to the last valid day, e.g. position 30 (day 31)
                        // becomes 28 (day 29) in a leap-year February.
                        if(selectedItemPosition > 28)selectedItemPosition=28;
                    } else {
                        days = new String[28];
                        for (int i = 1; i <= 28; i++) {
                            days[i-1] = String.format(Locale.ENGLISH,"%02d",i);
                        }
                        if(selectedItemPosition > 27)selectedItemPosition=27;
                    }
                    break;

                case 4:
                case 6:
                case 9:
                case 11:
                    days = new String[30];
                    for (int i = 1; i <= 30; i++) {
                        days[i-1] = String.format(Locale.ENGLISH,"%02d",i);
                    }
                    if(selectedItemPosition > 29)selectedItemPosition=29;
                    break;
            }

            // The day list is swapped first so the following change call redraws against the new
            // length.
            numberAdapter3.setmData(days);
            numberAdapter3.change(selectedItemPosition);
            // The year and month adapters are refreshed too, because the listener does not know
            // which wheel moved.
            numberAdapter1.change(mWheel1.getSelectedItemPosition());
            numberAdapter2.change(mWheel2.getSelectedItemPosition());


        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };



    /**
     * Shows a String array as fixed-height, centered rows and colors them by distance from
     * currPosition: sele_col1 on it, sele_col2 one step away and sele_col3 two steps away.
     * Distances count around the ends because the wheels cycle.
     */
    private static class NumberAdapter extends BaseAdapter {
        int mHeight = 35;
        int currPosition = 0;
        String[] mData;

        public NumberAdapter(String[] data) {
            mData = data;
            // Relies on the static activity already being set by birView or dueView.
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
            // New rows get their size, gravity and layout once. Reused rows keep those and only
            // have their color reset, which clears a stale highlight.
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
                textView.setTextColor(Color.BLACK);
            }

            // Wrap-around near the start: with 12 items and currPosition 0, position 11 (0 + 12 -
            // 1) gets sele_col2 and position 10 gets sele_col3.
            if (currPosition <= mData.length - 2) {

                if (position == currPosition + mData.length - 2) {
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                }

                if (position == currPosition + mData.length - 1) {
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                }
            }

            // Wrap-around near the end: with 12 items and currPosition 11, position 0 (11 - 12 +
            // 1) gets sele_col2 and position 1 gets sele_col3.
            if (currPosition >= mData.length - 2) {

                if (position == currPosition - mData.length + 1) {
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                }

                if (position == currPosition - mData.length + 2) {
                    textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                }
            }

            // These direct checks come after the wrap-around ones, and the last matching
            // setTextColor wins.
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
         * Moves the highlight and redraws. The listener calls it after every selection.
         */
        public void change(int currPosition) {
            this.currPosition = currPosition;
            notifyDataSetChanged();
        }

        public void setmData(String[] mData){
            this.mData = mData;
            notifyDataSetChanged();
        }
    }
}

/*
 * Builds single-column wheel pickers for a user profile: sex, height, a numeric id, target weight,
 * unit system, and a bell list. Each view method fills the shared static label array, points the
 * shared static wheel and a fresh adapter at the given view, preselects a row from the user's
 * current values, and wires confirm and cancel buttons that dismiss the popup. Confirm writes the
 * chosen row back to the UserInfo and, in most pickers, to the input text. All state is static, so
 * the latest view call owns mData, mWheel1, numberAdapter and activity; the selection listener and
 * the adapter both read these. The adapter colours the selected row and its neighbours by
 * distance, and splits entries containing "--" into an icon and a label.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.Utils;
import com.lee.wheel.widget.WheelView;
import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.CountHeight;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.util.dip2px.DensityUtil;

import java.util.Arrays;
import java.util.List;

public class WheelViewSelect {

    /**
     * Wheel set up by the latest view call; the shared listener and every confirm handler read its
     * selected position.
     */
    private static WheelView mWheel1;

    /**
     * Replaced on each view call; mListener pushes the selected index into it so the rows are
     * recoloured.
     */
    private static NumberAdapter numberAdapter;

    /**
     * ScrollRunnable reposts itself only while this is true.
     */
    private static boolean mStart;

    /**
     * Labels of the current picker, one per row; the row index maps to a value by a per-picker
     * offset, e.g. height index plus 40, weight and sex index plus 1.
     */
    private static String mData[];

    /**
     * Context used to build rows, load colours and drawables, and find views in viewUnit; each
     * view call replaces it.
     */
    private static Activity activity;

    /**
     * Pixel width given to drawables from imageGetter; viewSex sets it to 70 and nothing here sets
     * it back.
     */
    private static int BoundRight = 120;

    /**
     * Pixel height given to drawables from imageGetter, changed together with BoundRight.
     */
    private static int BoundBottom = 60;

    /**
     * Turns an image source holding a decimal resource id into a drawable bounded to BoundRight by
     * BoundBottom pixels. Integer.parseInt throws NumberFormatException for a non-numeric source,
     * and the static activity must already be set by a view call.
     */
    static final Html.ImageGetter imageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = activity.getResources().getDrawable(id);
            d.setBounds(0, 0, BoundRight, BoundBottom);
            return d;
        }
    };

    /**
     * Sex picker with two fixed rows. The stored sex is 1-based, and the wheel row is 0-based.
     */
    public static void viewSex(View view, Activity activity1, final PopupWindow pop, final TextView inputText, final UserInfo user) {
        // Both bounds stay at 70 for any picker opened afterwards.
        BoundRight = 70;
        BoundBottom = 70;
        mData = new String[2];
        // entries of the form "<drawable id>--<label>"
        mData[0] = "2131558434--" + activity1.getString(R.string.female);
        mData[1] = "2131558455--" + activity1.getString(R.string.male);

        activity = activity1;
        mWheel1 = (WheelView) (view.findViewById(R.id.wheel1));
        // With only two rows, a non-cycling wheel stops at each end instead of wrapping.
        mWheel1.setScrollCycle(false);
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
        mWheel1.setOnItemSelectedListener(mListener);
        // A stored sex of 2 selects row 1; 0 or a negative value falls back to row 0.
        if (user.getSex() > 0) {
            mWheel1.setSelection(user.getSex() - 1);
        }else{
            mWheel1.setSelection(0);
        }

        view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts back to 1-based: row 0 is stored as 1 and row 1 as 2.
                user.setSex(mWheel1.getSelectedItemPosition() + 1);
                pop.dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    /**
     * Height picker in whole centimetres from 40 to 250, cycling.
     */
    public static void viewHeight(View view, Activity activity1, final PopupWindow pop, final TextView inputText, final UserInfo user) {
        mData = new String[211];
        activity = activity1;
        // The loop runs i from 0 to 210 inclusive, filling all 211 slots; mData[210] is "250cm".
        for (int i = 0; i <= 210; i++) {
            mData[i] = (i + 40) + "cm";
        }
        mWheel1 = (WheelView) (view.findViewById(R.id.wheel1));
        mWheel1.setScrollCycle(true);
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
        mWheel1.setOnItemSelectedListener(mListener);
        CountHeight countHeight = user.getCountHeight();
        // A stored height of 175 selects row 135; anything under 40 falls back to row 120, which
        // is "160cm".
        if(countHeight.getCmHeight() >= 40){
            mWheel1.setSelection(countHeight.getCmHeight() - 40);
        }else{
            mWheel1.setSelection(120);
        }

        view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the offset, so row 135 becomes 175.
                int height1 = mWheel1.getSelectedItemPosition() + 40;
                user.getCountHeight().setCmHeight(height1, 1);
                // The shown text is the selected row's label, so it always matches height1
                // followed by "cm".
                inputText.setText(mData[mWheel1.getSelectedItemPosition()]);
                pop.dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    /**
     * Picker over the ids from 1 to 12 that no stored user holds, computed by setData.
     */
    public static void viewUid(View view, Activity activity1, final PopupWindow pop, final TextView inputText, final UserInfo user) {
        mData = setData(activity1);
        activity = activity1;
        mWheel1 = (WheelView) (view.findViewById(R.id.wheel1));
        mWheel1.setScrollCycle(true);
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
        mWheel1.setOnItemSelectedListener(mListener);
        // Row 0 is the default. If the user's id is still in the free list, its row replaces it;
        // candidate ids are distinct, so at most one row matches.
        mWheel1.setSelection(0);
        if (!TextUtils.isEmpty(user.getU_id())) {
            for (int i = 0; i < mData.length; i++) {
                if (mData[i].equals(user.getU_id())) {
                    mWheel1.setSelection(i);
                }

            }
        }

        view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCount is 0 when all twelve ids are taken. The guard then skips the write so
                // the empty mData is never indexed, and the popup still closes.
                if (mWheel1.getCount() > 0) {
                    user.setU_id(mData[mWheel1.getSelectedItemPosition()]);
                    inputText.setText(mData[mWheel1.getSelectedItemPosition()]);
                }

                pop.dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    /**
     * Returns, in ascending order, the ids "1" to "12" that match no id among the users from the
     * DAO. For example, stored ids 3 and 7 give ten entries: "1","2","4","5","6","8" up to "12".
     */
    private static String[] setData(Context context) {
        String mArray[] = new String[]{
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};//设置总的数字集
        String newArray[] = null;//设置未使用的数字集
        //获取已使用的数字集
        List<UserInfo> infos = DAOFactory.getUserInfoDAOInstance().queryAll(context);
        String lastArray[] = new String[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            // Concatenating with "" turns a null id into the text "null", which matches no
            // candidate.
            lastArray[i] = infos.get(i).getU_id() + "";
        }
        //通过循环判断得到未使用数字集
        int temp = 0;
        if (lastArray == null) {
            newArray = new String[mArray.length];
        } else {
            // The array has room for all 12 ids and is trimmed to the free ones before returning.
            newArray = new String[mArray.length];
        }
        // For each of the 12 candidates, the loop scans every stored id. temp counts the kept ids
        // and is also the next free slot in newArray.
        for (int i = 0; i < mArray.length; i++) {
            String str_num = mArray[i];//未判断数字
            boolean flag = true; //设置循环判断标识符
            for (int j = 0; j < lastArray.length; j++) {
                if (str_num.equals(lastArray[j])) {
                    flag = false;
                    break;
                }
            }
            // Every id not held by a stored user is kept, whatever the stored ids contain.
            if (flag) {
                newArray[temp] = str_num;
                temp++;
            }
        }
        // Cuts off the unused tail slots; when all ids are taken, temp is 0 and an empty array is
        // returned.
        return Arrays.copyOf(newArray, temp);
    }
    /**
     * Target weight picker whose unit comes from MyApp.selectWeightUnit: 0 gives 1 to 200 kg and 1
     * gives 1 to 500 lb. Any other value keeps whatever mData the previous picker left.
     */
    public static void viewWeight(View view, Activity activity1, final PopupWindow pop, final TextView inputText, final UserInfo user) {
        activity = activity1;
        switch (MyApp.selectWeightUnit) {
            case 0:
                mData = new String[200];
                for (int i = 0; i < 200; i++) {
                    mData[i] = (i + 1) + "kg";
                }
                break;
            case 1:
                mData = new String[500];
                for (int i = 0; i < 500; i++) {
                    mData[i] = (i + 1) + "lb";
                }
                break;
            default:
                break;

        }
        mWheel1 = (WheelView) (view.findViewById(R.id.wheel1));
        mWheel1.setScrollCycle(true);
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
        mWheel1.setOnItemSelectedListener(mListener);
        switch (MyApp.selectWeightUnit) {
            case 0:
                // Defaults before the stored target is read: row 49 is "50kg" and row 109 is
                // "110lb".
                mWheel1.setSelection(49);
                break;
            case 1:
                mWheel1.setSelection(109);
                break;

        }
        CountWeight countWeight = user.getTargetWeight();
        // A kg target of 70 selects row 69. In lb mode the stored lb value is used instead, so 154
        // selects row 153. The int cast drops any fraction, so 70.6 also gives row 69.
        if(countWeight.getKgWeight()>0){
            switch (MyApp.selectWeightUnit) {
                case 0:
                    mWheel1.setSelection((int) ((countWeight.getKgWeight()-1)));
                    break;
                case 1:
                    mWheel1.setSelection((int) ((countWeight.getLbWeight()-1)));
                    break;

            }
        }
        view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row index back to a 1-based weight, so row 69 becomes 70, written in the unit
                // chosen when the picker was built.
                int range = mWheel1.getSelectedItemPosition() + 1;
                switch (MyApp.selectWeightUnit) {
                    case 0:
                        user.getTargetWeight().setKgWeight(range,true);
                        break;
                    case 1:
                        user.getTargetWeight().setLbWeight(range,true);
                        break;
                }
                inputText.setText(mData[mWheel1.getSelectedItemPosition()]);
                pop.dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    /**
     * Unit picker where row 0 is metric and row 1 is imperial. It always opens on row 0, whatever
     * unit the user already has.
     */
    public static void viewUnit(View view, Activity activity1, final PopupWindow pop, final TextView inputText, final UserInfo user) {
        mData = new String[2];
        mData[0] = activity1.getString(R.string.metric);
        mData[1] = activity1.getString(R.string.imperial);
        activity = activity1;
        mWheel1 = (WheelView) (view.findViewById(R.id.wheel1));
        mWheel1.setScrollCycle(true);
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
        mWheel1.setOnItemSelectedListener(mListener);

        mWheel1.setSelection(0);

        view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // These views are looked up in the activity's layout, not in the popup view, so
                // that layout must contain both ids.
                TextView tarWeight = (TextView) activity.findViewById(R.id.tarWeight);
                TextView height = (TextView) activity.findViewById(R.id.height);
                user.setUnitType(mWheel1.getSelectedItemPosition());
                inputText.setText(mData[mWheel1.getSelectedItemPosition()]);
                // Reads back the value just stored; the position can only be 0 or 1 with two rows,
                // so both cases are covered.
                switch (user.getUnitType()) {
                    case 0:
                        height.setText(user.getCountHeight().getCmHeight() + " cm ");
                        tarWeight.setText(user.getTargetWeight().getKgWeight() + "kg");
                        break;
                    case 1:
                        // Shows feet, then the inch value divided by 10.0, so an inch value of 75
                        // prints as 7.5.
                        height.setText(user.getCountHeight().getFtHeight() + "' " + user.getCountHeight().getInHeight() / 10.0 + "\"");
                        tarWeight.setText(user.getTargetWeight().getLbWeight() + "lb");
                        break;
                }
                pop.dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }

    /**
     * 闹铃
     *
     * @param activity1
     * @param bell
     */
    public static void viewMusic(Activity activity1, final WheelView bell) {
        // Fills fifteen bell labels and attaches a new adapter to the caller's wheel. No listener,
        // selection or buttons are set here, so change is never called and the colouring stays
        // relative to row 0.
        activity = activity1;
        mData = new String[15];
        mData[0] = activity.getString(R.string.bell_1);
        mData[1] = activity.getString(R.string.bell_2);
        mData[2] = activity.getString(R.string.bell_3);
        mData[3] = activity.getString(R.string.bell_4);
        mData[4] = activity.getString(R.string.bell_5);
        mData[5] = activity.getString(R.string.bell_6);
        mData[6] = activity.getString(R.string.bell_7);
        mData[7] = activity.getString(R.string.bell_8);
        mData[8] = activity.getString(R.string.bell_9);
        mData[9] = activity.getString(R.string.bell_10);
        mData[10] = activity.getString(R.string.bell_11);
        mData[11] = activity.getString(R.string.bell_12);
        mData[12] = activity.getString(R.string.bell_13);
        mData[13] = activity.getString(R.string.bell_14);
        mData[14] = activity.getString(R.string.bell_15);
        mWheel1 = bell;
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
    }

    /**
     * Builds each row in code as a centred horizontal layout: a 30dp icon with a 10dp right
     * margin, then 15dp black text. Text colour depends on the row's distance from currPosition.
     */
    private static class NumberAdapter extends BaseAdapter {
        public NumberAdapter() {
            // The field initialiser has already set mHeight to 50 here, so this converts 50
            // through Utils.pixelToDp using the current activity.
            mHeight = (int) Utils.pixelToDp(activity, mHeight);
        }

        @Override
        public int getCount() {
            // Reads the static mData live, so the count follows whatever array the latest view
            // call stored.
            return mData != null ? mData.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Row height passed to each row's TosGallery.LayoutParams.
         */
        int mHeight = 50;

        /**
         * Index of the selected row; rows up to two positions away from it are recoloured.
         */
        int currPosition = 0;

        /**
         * Stores the new selection and notifies the wheel, so visible rows rebind with colours
         * relative to mPos.
         */
        public void change(int mPos) {
            Log.i("index", "notifyDataSetChanged开始");
            currPosition = mPos;
            notifyDataSetChanged();
            Log.i("index", "notifyDataSetChanged完毕");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout itemLayout = null;
            ImageView imageView = null;
            TextView textView = null;
            // The child views are created only for a fresh row. For a recycled row, the local
            // imageView and textView stay null.
            if (null == convertView) {
                convertView = itemLayout = new LinearLayout(activity);
                itemLayout.setLayoutParams(new TosGallery.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                itemLayout.setGravity(Gravity.CENTER);
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);

                imageView = new ImageView(activity);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 30), DensityUtil.dip2px(activity, 30));
                imageParams.setMargins(0, 0, DensityUtil.dip2px(activity, 10), 0);
                imageView.setLayoutParams(imageParams);


                textView = new TextView(activity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setTextColor(Color.BLACK);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);

                itemLayout.addView(imageView);
                itemLayout.addView(textView);

            }
            if (mData.length < position) {
                return convertView;
            }
            Log.i("index", "mData.size" + mData.length + ",position" + position + "   currPosition:" + currPosition);
            String content = String.valueOf(mData[position]);

            if (textView == null) {
                textView = (TextView) convertView;
            }

            // These two branches carry the highlight across the ends of a cycling wheel. With 211
            // rows and currPosition 0, rows 209 and 210 equal currPosition + length - 2 and - 1
            // and get sele_col3 and sele_col2. With currPosition 210, rows 0 and 1 get sele_col2
            // and sele_col3.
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

            // The direct-neighbour checks run after the wrap checks, so they win where the two
            // overlap. The selected row gets sele_col1, one step away gets sele_col2, and two
            // steps away gets sele_col3. Rows further away are not recoloured here.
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
            // An entry such as the ones viewSex builds is split at "--". The first part is parsed
            // as a drawable id for the icon and the second becomes the text. Plain entries hide
            // the icon, so the text is centred alone.
            if (content.contains("--")) {
                String[] contentArray = content.split("--");
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(Integer.valueOf(contentArray[0]));
                textView.setText(contentArray[1]);
            } else {
                textView.setText(content);
                imageView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Alternative adapter that inflates list_item_select and reuses its views through a holder. It
     * applies the same distance colouring as NumberAdapter to both text views at once.
     */
    private static class NumberAdapter2 extends BaseAdapter {
        public NumberAdapter2() {
            mHeight = (int) Utils.pixelToDp(activity, mHeight);
        }

        @Override
        public int getCount() {
            return mData != null ? mData.length : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        int mHeight = 50;

        int currPosition = 0;

        public void change(int mPos) {
            Log.i("index", "notifyDataSetChanged开始");
            currPosition = mPos;
            notifyDataSetChanged();
            Log.i("index", "notifyDataSetChanged完毕");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is kept as the view's tag, so a recycled row skips the findViewById
            // lookups.
            ViewHodler mViewHoder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_select, parent, false);
                mViewHoder = new ViewHodler();
                mViewHoder.tv1 = (TextView) convertView.findViewById(R.id.tv1_item_slelct);
                mViewHoder.tv2 = (TextView) convertView.findViewById(R.id.tv2_item_slelct);
                convertView.setTag(mViewHoder);
            } else {
                mViewHoder = (ViewHodler) convertView.getTag();
            }
            if (mData.length < position) {
                return convertView;
            }
            Log.i("index", "mData.size" + mData.length + ",position" + position);
            String content = String.valueOf(mData[position]);

            if (currPosition <= mData.length - 2) {
                if (position == currPosition + mData.length - 2) {
                    mViewHoder.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                    mViewHoder.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                }
                if (position == currPosition + mData.length - 1) {
                    mViewHoder.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                    mViewHoder.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                }
            }
            if (currPosition >= mData.length - 2) {
                // Same wrap rule as NumberAdapter: with currPosition at the last index, row 0 gets
                // sele_col2 and row 1 gets sele_col3.
                if (position == Math.abs(currPosition - mData.length + 1)) {
                    mViewHoder.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                    mViewHoder.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                }
                if (position == currPosition - mData.length + 2) {
                    mViewHoder.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                    mViewHoder.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                }
            }

            if (position == currPosition + 2) {
                mViewHoder.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                mViewHoder.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col3));
            }
            if (position == currPosition + 1) {
                mViewHoder.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                mViewHoder.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col2));
            }
            if (position == currPosition) {
                mViewHoder.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col1));
                mViewHoder.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col1));
            }
            if (position == currPosition - 1) {
                mViewHoder.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col2));
                mViewHoder.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col2));
            }
            if (position == currPosition - 2) {
                mViewHoder.tv1.setTextColor(activity.getResources().getColor(R.color.sele_col3));
                mViewHoder.tv2.setTextColor(activity.getResources().getColor(R.color.sele_col3));
            }
            if (content.contains("--")) {
                String[] contentArray = content.split("--");
                mViewHoder.iv.setVisibility(View.VISIBLE);
                mViewHoder.iv.setImageResource(Integer.valueOf(contentArray[0]));
                mViewHoder.tv1.setText(contentArray[1]);
                mViewHoder.tv1.setText(contentArray[2]);
            } else {
                mViewHoder.tv1.setText(content);
                mViewHoder.iv.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Per-row cache of the child views, filled once when the row is inflated.
         */
        class ViewHodler {
            ImageView iv;
            TextView tv1;
            TextView tv2;
        }
    }

    /**
     * Queues a ScrollRunnable on the wheel's message queue, so it runs on the UI thread after the
     * current work.
     */
    private static void startScrolling() {
        mWheel1.post(new ScrollRunnable(mWheel1));
    }

    /**
     * Advances the wheel by one row per run, wrapping past the last row to row 0.
     */
    private static class ScrollRunnable implements Runnable {

        WheelView mWheelView;

        public ScrollRunnable(WheelView wheelView) {
            mWheelView = wheelView;
        }

        @Override
        public void run() {
            int position = mWheelView.getSelectedItemPosition();

            int count = mWheelView.getCount();

            int speed = 0;
            int moveCount = 1;
            // With 211 rows, position 210 becomes (210 + 1) % 211 = 0. A count of 0 makes the
            // modulo throw ArithmeticException.
            position = (position + moveCount) % count;
            Log.i("index", "position=" + position + ",count=" + count);
            mWheelView.setSelection(position);

            if (mStart) {
                // With speed 0 the runnable is queued again right away, so the wheel keeps
                // stepping until mStart becomes false.
                mWheelView.postDelayed(this, speed);
            }
        }
    }

    /**
     * On each selection, passes the wheel's position to the adapter so the highlight follows it.
     * It reads the static mWheel1 and numberAdapter rather than parent, so it always acts on the
     * latest view call's wheel.
     */
    private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view,
                                   int position, long id) {
            numberAdapter.change(mWheel1.getSelectedItemPosition());
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {
        }
    };
}

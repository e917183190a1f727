/*
 * Lets the user pick a number from 1 to 12 for a user record on a looping wheel, then saves it.
 * onCreate calls init first, which reads the UserInfo and the array of numbers already taken from
 * the launching intent's extras. It then shows the user's head image and name, builds mData from
 * the free numbers plus the user's current one, and binds NumberAdapter to the wheel. Each
 * selection change passes the wheel position to the adapter, which redraws the rows so the
 * selected one gets its own colour. The confirm button writes the selected entry into the record
 * through User_InfoDAO, returns RESULT_OK and finishes.
 */
package com.drarebex.health;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.Utils;
import com.lee.wheel.widget.WheelView;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.entity.UserInfo;
import com.util.dip2px.DensityUtil;

import java.util.List;

public class SetUidDetailActivity extends BaseActivity {
    private Activity activity;
    private TextView name;
    private ImageView head;
    private UserInfo userInfo;
    /**
     * Entries the wheel shows; a wheel position is an index into this array, both in the adapter
     * and in the confirm handler.
     */
    private String[] mData;
    private NumberAdapter numberAdapter;
    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    private List<UserInfo> userInfos_List;
    /**
     * Numbers from the "int" extra; setData leaves them out of mData, except for the user's own.
     */
    private String[] arrayInt;

    private WheelView mWheel1;
    private int BoundRight = 120;
    private int BoundBottom = 60;
    private boolean mStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setuiddetail);
        init();
        // The image path is the app's files directory, then "/img", then the head icon value.
        // decodeFile returns null for a missing or unreadable file, and setImageBitmap takes null
        // as no image.
        Bitmap bmp = BitmapFactory.decodeFile(getFilesDir() + "/img" + userInfo.getHeadIcon());
        head.setImageBitmap(bmp);
        name.setText(userInfo.getName());

        // Example: with arrayInt {"2","5","7"} and u_id 5, mData becomes the ten entries 1, 3, 4,
        // 5, 6 and 8 through 12.
        mData = setData(arrayInt, userInfo.getU_id() + "");
        mWheel1.setScrollCycle(true);
        // The adapter must exist before the listener is attached, since mListener calls
        // numberAdapter.change on every selection; its constructor also needs activity, which init
        // sets.
        numberAdapter = new NumberAdapter();
        mWheel1.setAdapter(numberAdapter);
        mWheel1.setOnItemSelectedListener(mListener);
        // The wheel starts on the first entry, not on the user's current number.
        mWheel1.setSelection(0);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("long629", "mData=" + mData[mWheel1.getSelectedItemPosition()]);

				// The selected entry is looked up in mData by the wheel's position, so mData must
				// match the rows the adapter shows.
				if (mData[mWheel1.getSelectedItemPosition()].equals("- -")){
                    userInfo.setU_id("- -");
                }else {

                    userInfo.setU_id(mData[mWheel1.getSelectedItemPosition()]);
                }
                // The whole record is written back with the activity as context; the caller then
                // gets an intent whose "result" extra is "ok".
                userInfoDAO.update(activity, userInfo);
                Intent i_back = new Intent();
                i_back.putExtra("result", "ok");
                setResult(RESULT_OK, i_back);
                finish();
            }
        });
    }

    /**
     * Keeps, in order, each of "1" to "12" that equals u_id or is absent from data, so the user's
     * own number stays selectable even though data lists it as taken. The array has 12 -
     * data.length + 1 slots, which equals the count kept when data holds distinct numbers from
     * this list and includes u_id.
     */
    private String[] setData(String[] data, String u_id) {
        String[] tempData2 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        String[] tempData3 = new String[tempData2.length - data.length + 1];
        int k = 0;
        for (int i = 0; i < tempData2.length; i++) {
            boolean isTrue = true;
            String string = tempData2[i];
            // The u_id match is tested first, so it wins over the taken list.
            if (string.equals(u_id)) {
                isTrue = true;
            } else {
                for (int j = 0; j < data.length; j++) {
                    if (string.equals(data[j])) {
                        isTrue = false;
                        break;
                    }
                }
            }
            if (isTrue) {
                tempData3[k] = string;
                k++;
            }
        }
        return tempData3;
    }

    /**
     * Same filtering, with "- -" as a thirteenth candidate and no exception for a current id; the
     * result has 13 - data.length slots, matching the count kept when the entries of data are
     * distinct and in the list. Example: data {"3"} gives twelve entries: 1, 2, 4 through 12, and
     * "- -".
     */
    private String[] setData(String[] data) {
        String[] tempData2 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "- -"};
        String[] tempData3 = new String[tempData2.length - data.length];

        int k = 0;
        for (int i = 0; i < tempData2.length; i++) {
            boolean isTrue = true;
            String string = tempData2[i];
            for (int j = 0; j < data.length; j++) {
                if (string.equals(data[j])) {
                    isTrue = false;
                    break;
                }
            }

            if (isTrue) {
                tempData3[k] = string;
                k++;

            }
        }
        return tempData3;
    }

    /**
     * Must run before anything in onCreate reads userInfo, arrayInt or the views; the activity
     * expects both the "userInfo" and "int" extras in its intent.
     */
    private void init() {
        activity = this;

        Bundle bundle = getIntent().getExtras();
        userInfo = (UserInfo) bundle.getSerializable("userInfo");
        arrayInt = bundle.getStringArray("int");
        name = (TextView) findViewById(R.id.tv_name);
        head = (ImageView) findViewById(R.id.iv_head);
        userInfos_List = userInfoDAO.queryAll(this);
        mWheel1 = (WheelView) findViewById(R.id.wheel1);
    }

    /**
     * Created with the activity object, before onCreate runs; it reads the wheel's selected
     * position rather than the p argument and hands it to numberAdapter.change.
     */
    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(TosAdapterView<?> parent, View v, int p, long id) {
            numberAdapter.change(mWheel1.getSelectedItemPosition());
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {
        }
    };

    /**
     * Builds one row per mData entry: an optional 30dp icon beside centred 15dip text.
     * currPosition holds the last selected wheel position and decides the colouring.
     */
    private class NumberAdapter extends BaseAdapter {
        /**
         * Row height, converted once in the constructor from 50 through Utils.pixelToDp.
         */
        int mHeight = 50;
        int currPosition = 0;

        public NumberAdapter() {
            mHeight = (int) Utils.pixelToDp(activity, mHeight);
        }

        @Override
        public int getCount() {
            // An unset mData gives an empty wheel rather than an exception.
            return (mData != null) ? mData.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Called from mListener; notifyDataSetChanged makes the wheel ask getView for its rows
         * again, so the colours follow the new selection.
         */
        public void change(int position) {
            Log.i("index", "notifyDataSetChanged开始");
            currPosition = position;
            notifyDataSetChanged();
            Log.i("index", "notifyDataSetChanged完毕");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            ImageView iv = null;
            // A null convertView means a new row: it is built here, and tv and iv point at its
            // children. A recycled row leaves them null, and they are fetched from the layout
            // below.
            if (convertView == null) {
                convertView = new LinearLayout(activity);
                convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
                ((LinearLayout) convertView).setGravity(Gravity.CENTER);
                ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
                iv = new ImageView(activity);
                LinearLayout.LayoutParams imageLl = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(SetUidDetailActivity.this, 30),
                        DensityUtil.dip2px(SetUidDetailActivity.this, 30));
                // A 10dp right margin separates the icon from the text.
                imageLl.setMargins(0, 0, DensityUtil.dip2px(SetUidDetailActivity.this, 10), 0);
                iv.setLayoutParams(imageLl);

                tv = new TextView(activity);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tv.setTextColor(activity.getResources().getColor(R.color.sele_col22));
                LinearLayout.LayoutParams tl = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(tl);
                tv.setGravity(Gravity.CENTER);
                ((LinearLayout) convertView).addView(iv);
                ((LinearLayout) convertView).addView(tv);

            }
            // A position greater than mData.length returns the row without filling it.
            if (mData.length < position)
                return convertView;
            Log.i("index", "mData.size" + mData.length + ",position" + position);
            String str = String.valueOf(mData[position]);
            if (tv == null) {
                // Recycled row: icon and text are the layout's two children
                LinearLayout layout = (LinearLayout) convertView;
                iv = (ImageView) layout.getChildAt(0);
                tv = (TextView) layout.getChildAt(1);
            }

            // The selected row gets sele_col11 and its two neighbours get sele_col22. Any other
            // row is reset to sele_col22, the colour a new row starts with.
            tv.setTextColor(activity.getResources().getColor(R.color.sele_col22));
            if (position == currPosition + 1) {
                tv.setTextColor(activity.getResources().getColor(R.color.sele_col22));
            }

            if (position == currPosition) {

                tv.setTextColor(activity.getResources().getColor(R.color.sele_col11));
            }
            if (position == (currPosition - 1)) {
                tv.setTextColor(activity.getResources().getColor(R.color.sele_col22));
            }
            // An entry of the form "<resource id>--<text>" shows the drawable with that id and the
            // text after the separator. Plain entries such as "7" show only text and hide the
            // icon. "- -" has a space, so it contains no "--" and is shown as text.
            if (str.contains("--")) {
                String[] strArray = str.split("--");
                iv.setVisibility(View.VISIBLE);
                iv.setImageResource(Integer.valueOf(strArray[0]));
                tv.setText(strArray[1]);
            } else {
                tv.setText(str);
                iv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}

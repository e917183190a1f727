/*
 * Lets the user pick a weight unit (kg, lb, st) and a distance unit (cm, ft). Once both are
 * chosen, it stores them in MyApp and the "sp" preferences and moves on to AddUserActivity. The
 * two group listeners track whether each group has been touched and recolour the next button when
 * both have. Each tap on next restarts a repeating Timer that marks taps within 2500 ms of the
 * last one, so missing-choice toasts are not repeated on rapid taps. onDestroy cancels that timer.
 */
package com.drarebex.health;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.drarebex.health.application.MyApp;
import com.util.ActionBar.zdyActionBar;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择设备单位界面
 */
public class SelectUnitActivity extends BaseActivity implements OnClickListener {

    private Button next;
    RadioButton kgBtn ;
    RadioButton lbBtn;
    RadioButton stBtn ;
    RadioButton cmBtn;
    RadioButton ftBtn ;
    private RadioGroup weightGroup,distanceGroup;
    /**
     * Background timer that rechecks every 200 ms how long ago next was tapped. It is replaced on
     * each tap and cancelled in onDestroy so its thread does not outlive the activity.
     */
    private Timer TimerOne;
    /**
     * Both fields are volatile because the Timer thread reads binding_time and writes
     * isNoticeToas, while the UI thread does the opposite.
     */
    private volatile long binding_time=0;
    private volatile boolean isNoticeToas=false;
    /**
     * Each flag is set once its group first reports a change and never cleared, so the next button
     * colour shows that both groups were touched, not what is currently checked.
     */
    boolean isWeight;
    boolean isDistance;
    private zdyActionBar zdyActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_unit);
        init();
    }

    private void init() {
        zdyActionBar = (zdyActionBar) this.findViewById(R.id.actionbar);
        zdyActionBar.setBackgroundResource(R.color.menuColor);

        kgBtn = (RadioButton) this.findViewById(R.id.kgBtn);
        lbBtn  = (RadioButton) this.findViewById(R.id.lbBtn);
        stBtn  = (RadioButton) this.findViewById(R.id.stBtn);
        cmBtn = (RadioButton) this.findViewById(R.id.cmBtn);
        ftBtn  = (RadioButton) this.findViewById(R.id.ftBtn);
        next = (Button) this.findViewById(R.id.next);
        // Compound drawables need bounds set before they are drawn, so each check image is sized
        // to 30 by 21 dp, converted to pixels for the screen density.
        int width =DensityUtil.dip2px(this, 30);
        int height = DensityUtil.dip2px(this, 21);

        kgBtn.setCompoundDrawables(null, null, BitmapUtil.SetBound(getResources().getDrawable(R.drawable.unit_check_select),0,0,width,height), null);
        lbBtn.setCompoundDrawables(null, null, BitmapUtil.SetBound(getResources().getDrawable(R.drawable.unit_check_select),0,0,width,height), null);
        stBtn.setCompoundDrawables(null, null, BitmapUtil.SetBound(getResources().getDrawable(R.drawable.unit_check_select),0,0,width,height), null);
        cmBtn.setCompoundDrawables(null, null, BitmapUtil.SetBound(getResources().getDrawable(R.drawable.unit_check_select),0,0,width,height), null);
        ftBtn.setCompoundDrawables(null, null, BitmapUtil.SetBound(getResources().getDrawable(R.drawable.unit_check_select),0,0,width,height), null);

        weightGroup = (RadioGroup) this.findViewById(R.id.weightGroup);

        distanceGroup = (RadioGroup) this.findViewById(R.id.distanceGroup);
        weightGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               isWeight=true;
               if (isDistance){
                   next.setBackgroundColor(ContextCompat.getColor(SelectUnitActivity.this, R.color.menuColor));
               }
            }
        });

        distanceGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isDistance=true;
                if (isWeight){
                    next.setBackgroundColor(ContextCompat.getColor(SelectUnitActivity.this, R.color.menuColor));
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (TimerOne != null) {
            TimerOne.cancel();
            TimerOne = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // The toast check below reads the flag from the previous tap's timer, taken before the
                // timer restarts. The first tap shows a toast, and taps within 2500 ms of the one
                // before show none.
                boolean repeatedTap = isNoticeToas;
                timingStart();
                binding_time = System.currentTimeMillis();
                if (kgBtn.isChecked()||lbBtn.isChecked()||stBtn.isChecked()){
                    //说明选中了体重单位,先判断距离单位
                    if (cmBtn.isChecked()||ftBtn.isChecked()){
                        //说明选中了距离单位，可以直接跳转
                        MyApp.selectWeightUnit = weightGroup.getCheckedRadioButtonId() == R.id.kgBtn ? 0 : (weightGroup.getCheckedRadioButtonId() == R.id.lbBtn ? 1 : 2);
                        // Distance maps cm to 0 and otherwise ft to 1; the line above maps kg to
                        // 0, lb to 1 and st to 2, so lb with ft stores 1 and 1.
                        MyApp.selectDistanceUnit = distanceGroup.getCheckedRadioButtonId() == R.id.cmBtn ? 0 : 1;
                        //保存在偏好设置中。
                        SharedPreferences.Editor editor = getSharedPreferences("sp", Activity.MODE_PRIVATE).edit();
                        editor.putInt("SelectDisntanceUnit", MyApp.selectDistanceUnit);
                        editor.putInt("SelectWeightUnit", MyApp.selectWeightUnit);
                        // IsFirstUnit true is what PermissionStatementActivity's routing checks to
                        // skip this screen on later launches; commit writes synchronously before
                        // the next screen starts.
                        editor.putBoolean("IsFirstUnit",true);
                        editor.commit();
                        Intent intent = new Intent();
                        intent.setClass(this,AddUserActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so pressing back from
                        // AddUserActivity does not return here.
                        finish();

                    }else {
                        if (!repeatedTap){
                            Toast.makeText(this, getString(R.string.unit_distance), Toast.LENGTH_SHORT).show();
                        }
                    }

                }else {
                    if (!repeatedTap){
                        Toast.makeText(this,getString(R.string.unit_weight), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 判断用户是否连续2次点击
     */
    public void timingStart() {
        // Cancelling the previous timer first keeps only one ticking, so a burst of taps does not
        // leave several threads writing isNoticeToas.
        if (TimerOne != null) {
            TimerOne.cancel();
            TimerOne = null;
        }
        TimerOne = new Timer();

        TimerOne.schedule(new TimerTask() {
            @Override
            public void run() {
                // With a 200 ms period, the flag becomes true on the first tick after a tap and
                // falls back to false about 2.5 s after the last tap. For example, a tap at time 0
                // reads true from roughly 200 ms until 2500 ms.
                if ((System.currentTimeMillis() - binding_time) > 2500) {
                    isNoticeToas = false;
                } else {

                    isNoticeToas = true;
                }
            }
        }, 0, 200);
    }

}

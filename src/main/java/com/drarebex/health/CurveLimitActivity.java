/*
 * Builds a list of checkboxes for choosing which curves the curve tabs draw. Index i ties together
 * KEYS[i], NAMES[i] and case i of getFlag and setFlag. Each box starts from the current MyApp
 * flag. Each toggle updates that flag and saves it to preferences right away, so there is no save
 * step.
 */
package com.drarebex.health;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.drarebex.health.application.MyApp;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

/**
 * Opened from the curve tab's onAdd button. One checkbox per curve sets the MyApp *Curve flag and
 * the "sp" key that MyApp.onCreate reads it from; the curve tabs apply the flags in onResume.
 * FatWeiCurve, ProteinCurve and UviCurve are not offered, because MyApp forces those flags off
 * after loading them.
 */
public class CurveLimitActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Parallel to NAMES: adding or reordering a curve means changing both arrays and the matching
     * case in getFlag and setFlag. Index 8 (HeartCurve) is reached through their default branches.
     */
    private static final String[] KEYS = {"WeightCurve", "BmiCurve", "FatCurve", "MoistureCurve",
            "MuscleCurve", "BoneCurve", "BmrCurve", "AmrCurve", "HeartCurve"};
    private static final int[] NAMES = {R.string.ingredient_weight, R.string.ingredient_bmi,
            R.string.ingredient_fat_per, R.string.ingredient_moisture, R.string.ingredient_muscle,
            R.string.ingredient_bone, R.string.ingredient_bmr, R.string.ingredient_amr,
            R.string.ingredient_heart};

    private zdyActionBar zdyActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curve_limit);
        zdyActionBar = (zdyActionBar) findViewById(R.id.actionbar);
        zdyActionBar.setBackgroundResource(R.color.menuColor);
        zdyActionBar.setTitle(R.string.curve_limit_title);
        zdyActionBar.setHomeAction(new OnBackAction(this, R.mipmap.icon_back, 0));

        // With no device, type is -1: the heart box is skipped (type != 3) and the AMR box is
        // shown.
        int type = MyApp.mDevice == null ? -1 : MyApp.mDevice.getDeviceType();
        LinearLayout curveList = (LinearLayout) findViewById(R.id.curveList);
        for (int i = 0; i < KEYS.length; i++) {
            // Only the heart-rate scale (type 3) draws a heart curve, and the body composition
            // tab (type 4) draws no AMR curve.
            if ((KEYS[i].equals("HeartCurve") && type != 3) || (KEYS[i].equals("AmrCurve") && type == 4)) {
                continue;
            }
            CheckBox box = new CheckBox(this);
            box.setText(NAMES[i]);
            // The box is checked before its listener is attached, so setting the starting state
            // does not count as a toggle and writes nothing.
            box.setChecked(getFlag(i));
            // The tag holds the array index, not the position in the layout. Skipped entries make
            // the two differ: on type 4, seven boxes are shown and the last one still carries 8.
            box.setTag(i);
            box.setOnCheckedChangeListener(this);
            curveList.addView(box);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int i = (Integer) buttonView.getTag();
        // The static flag is set first, so tabs that read MyApp on resume see the choice without
        // reloading preferences.
        setFlag(i, isChecked);
        SharedPreferences.Editor editor = getSharedPreferences("sp", MODE_PRIVATE).edit();
        editor.putBoolean(KEYS[i], isChecked);
        // commit writes synchronously, so the key is stored before the screen can be left.
        editor.commit();
    }

    /**
     * The MyApp flag for KEYS[i].
     */
    private boolean getFlag(int i) {
        switch (i) {
            case 0:
                return MyApp.weightCurve;
            case 1:
                return MyApp.bmiCurve;
            case 2:
                return MyApp.fatCurve;
            case 3:
                return MyApp.moistureCurve;
            case 4:
                return MyApp.muscleCurve;
            case 5:
                return MyApp.boneCurve;
            case 6:
                return MyApp.bmrCurve;
            case 7:
                return MyApp.amrCurve;
            // Index 8 and any other index fall here.
            default:
                return MyApp.heartCurve;
        }
    }

    private void setFlag(int i, boolean on) {
        switch (i) {
            case 0:
                MyApp.weightCurve = on;
                break;
            case 1:
                MyApp.bmiCurve = on;
                break;
            case 2:
                MyApp.fatCurve = on;
                break;
            case 3:
                MyApp.moistureCurve = on;
                break;
            case 4:
                MyApp.muscleCurve = on;
                break;
            case 5:
                MyApp.boneCurve = on;
                break;
            case 6:
                MyApp.bmrCurve = on;
                break;
            case 7:
                MyApp.amrCurve = on;
                break;
            default:
                MyApp.heartCurve = on;
                break;
        }
    }
}

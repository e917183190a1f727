/*
 * Builds the settings tab from fragment_setting and wires its controls. Six buttons share one
 * click handler that chooses which screen to start. A radio group and a checkbox are loaded from
 * the "sp" preferences and write back on each change. The action bar's home icon opens the drawer
 * of the hosting TabActivity. init must run after the layout is inflated and activity is set,
 * because every view lookup and the preferences read go through those two fields.
 */
package com.drarebex.health.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.drarebex.health.AboutActivity;
import com.drarebex.health.FeedBackActivity;
import com.drarebex.health.HelpActivity;
import com.drarebex.health.PrivacyActivity;
import com.drarebex.health.R;
import com.drarebex.health.SensitivityActivity;
import com.drarebex.health.TabActivity;
import com.drarebex.health.UpdateActivity;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.service.BroadCast;
import com.util.ActionBar.zdyActionBar;

/**
 * Tab 5 of TabActivity. Opens the sensitivity, about, help, feedback, update and privacy screens,
 * and writes the weight unit ("SelectWeightUnit" and MyApp.selectWeightUnit, then
 * ACTION_UNIT_CHANGE) and the "ShareGoogleFit" flag read by TabActivity.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private View settingLayout;
    /**
     * Set from getActivity in onCreateView before init runs; init reads preferences through it,
     * and the listeners and OnBackAction use it later.
     */
    private Activity activity;
    private RadioGroup weightGroup;
    private CheckBox googleFitCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        settingLayout = inflater.inflate(R.layout.fragment_setting, container, false);
        activity = getActivity();
        init();
        return settingLayout;
    }

    private void init() {
        zdyActionBar actionBar = (zdyActionBar) settingLayout.findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.menu_settings);
        actionBar.setHomeAction(new OnBackAction());

        settingLayout.findViewById(R.id.sensitivityBtn).setOnClickListener(this);
        settingLayout.findViewById(R.id.aboutBtn).setOnClickListener(this);
        settingLayout.findViewById(R.id.helpBtn).setOnClickListener(this);
        settingLayout.findViewById(R.id.feedbackBtn).setOnClickListener(this);
        settingLayout.findViewById(R.id.updateBtn).setOnClickListener(this);
        settingLayout.findViewById(R.id.privacyBtn).setOnClickListener(this);

        // Declared final so both listeners below can capture it; each change is saved with commit,
        // which writes synchronously before the listener goes on.
        final SharedPreferences sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
        // 0 = kg, 1 = lb, 2 = st + lb, as in MyApp.selectWeightUnit. The current value is checked
        // before the listener is set, so opening the tab sends no broadcast.
        weightGroup = (RadioGroup) settingLayout.findViewById(R.id.weightGroup);
        // Any stored value other than 1 or 2 checks kgBtn: a value of 5, for example, shows kg,
        // but MyApp.selectWeightUnit stays 5 until the user picks a unit.
        weightGroup.check(MyApp.selectWeightUnit == 1 ? R.id.lbBtn : (MyApp.selectWeightUnit == 2 ? R.id.stBtn : R.id.kgBtn));
        weightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This reverses the mapping above: lbBtn gives 1, stBtn gives 2, and any other id,
                // kgBtn included, gives 0.
                MyApp.selectWeightUnit = checkedId == R.id.lbBtn ? 1 : (checkedId == R.id.stBtn ? 2 : 0);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("SelectWeightUnit", MyApp.selectWeightUnit);
                editor.commit();
                // The hidden home tab's fragments stay resumed, so their receivers redraw in the
                // new unit.
                BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
            }
        });

        googleFitCheck = (CheckBox) settingLayout.findViewById(R.id.googleFitCheck);
        // The box is unchecked when the key was never written; as with the weight group,
        // setChecked comes before the listener, so loading the saved state writes nothing back.
        googleFitCheck.setChecked(sp.getBoolean("ShareGoogleFit", false));
        googleFitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("ShareGoogleFit", isChecked);
                editor.commit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The intent gets a target class only in a matching case; any other view id returns before
        // startActivity, so no screen is opened for it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.sensitivityBtn:
                intent.setClass(activity, SensitivityActivity.class);
                break;
            case R.id.aboutBtn:
                intent.setClass(activity, AboutActivity.class);
                break;
            case R.id.helpBtn:
                intent.setClass(activity, HelpActivity.class);
                break;
            case R.id.feedbackBtn:
                intent.setClass(activity, FeedBackActivity.class);
                break;
            case R.id.updateBtn:
                intent.setClass(activity, UpdateActivity.class);
                break;
            case R.id.privacyBtn:
                intent.setClass(activity, PrivacyActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * Home item drawn with icon_menu; tapping it opens the side drawer, and the cast requires the
     * fragment to be hosted by TabActivity.
     */
    private class OnBackAction extends zdyActionBar.AbstractAction {
        public OnBackAction() {
            super(R.mipmap.icon_menu, 0);
        }

        @Override
        public void performAction(View view) {
            ((TabActivity) activity).getDragLayout().open();
        }
    }
}

/*
 * Lists seven body-measure topics and opens ExplanationDetailActivity for the tapped one.
 * onCreateView inflates the layout, registers the fragment as the click listener for each row and
 * installs the menu action. onClick sends a number from 1 to 7 under the "Explanation" extra to
 * identify the tapped row.
 */
package com.drarebex.health.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarebex.health.ExplanationDetailActivity;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.util.ActionBar.zdyActionBar;

public class ExplanationFragment extends BaseFragment implements View.OnClickListener {

    private View explanationFragment;
    private Activity activity;
    /**
     * Extra key sent with the topic number; the value runs from 1 for BMI up to 7 for AMR, in the
     * order of the cases.
     */
    private final String INTENT_NAME = "Explanation";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        explanationFragment = inflater.inflate(R.layout.layout_explanation, container, false);
        init();
        // activity is only read inside OnBackAction.performAction, which runs on a later tap, so
        // setting it after init is enough.
        activity = getActivity();
        ((zdyActionBar) explanationFragment.findViewById(R.id.actionbar)).setHomeAction(new OnBackAction());
        return explanationFragment;
    }

    private void init() {
        explanationFragment.findViewById(R.id.ex_BMI).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_Fat).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_Hydration).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_Muscle).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_Bone).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_BMR).setOnClickListener(this);
        explanationFragment.findViewById(R.id.ex_AMR).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch; an id outside the seven cases creates it but
        // starts nothing.
        Intent intent = new Intent(getActivity(), ExplanationDetailActivity.class);
        switch (v.getId()) {
            case R.id.ex_BMI: {
                intent.putExtra(INTENT_NAME, 1);
                startActivity(intent);
                break;
            }
            case R.id.ex_Fat: {
                intent.putExtra(INTENT_NAME, 2);
                startActivity(intent);
                break;
            }
            case R.id.ex_Hydration: {
                intent.putExtra(INTENT_NAME, 3);
                startActivity(intent);
                break;
            }
            case R.id.ex_Muscle: {
                intent.putExtra(INTENT_NAME, 4);
                startActivity(intent);
                break;
            }
            case R.id.ex_Bone: {
                intent.putExtra(INTENT_NAME, 5);
                startActivity(intent);
                break;
            }
            case R.id.ex_BMR: {
                intent.putExtra(INTENT_NAME, 6);
                startActivity(intent);
                break;
            }
            case R.id.ex_AMR: {
                intent.putExtra(INTENT_NAME, 7);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Opens the drawer of the host TabActivity; a host of any other type makes the tap throw
     * ClassCastException.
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

/*
 * Working replacement, not the library's code: stands for com.sensun.baseutil.TipViewManager,
 * which no registry serves. Written from HomeFragment: builds one TipView per broadcast action,
 * puts them at the head of a layout of the activity, and finds a tip again by its action.
 */
package com.sensun.baseutil;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sensun.baseutil.tipview.ui.TipView;

import java.util.LinkedHashMap;
import java.util.Map;

public class TipViewManager {

    private static final String TAG = "TipViewManager";

    private final Activity mActivity;
    /** Tips by action, in the order they were built (the order they show in). */
    private final Map<String, TipView> mTips = new LinkedHashMap<>();

    private TipViewManager(Activity activity) {
        mActivity = activity;
    }

    public static TipViewManager newInstance(Activity activity) {
        return new TipViewManager(activity);
    }

    /** Adds a tip for a broadcast action; a second tip for the same action replaces the first. */
    public TipViewManager buildTip(String action, String text, TipView.OnTipViewListener listener) {
        mTips.put(action, new TipView(mActivity, action, text, listener));
        return this;
    }

    /** The tip built for this action, or null. */
    public TipView getTipView(String action) {
        return mTips.get(action);
    }

    /** Puts the tips first in the given layout of the activity, full width, in build order. */
    public void attachToLayoutHead(int layoutId) {
        View layout = mActivity.findViewById(layoutId);
        if (!(layout instanceof ViewGroup)) {
            Log.w(TAG, "no layout to attach the tips to");
            return;
        }
        ViewGroup group = (ViewGroup) layout;
        int index = 0;
        for (TipView tip : mTips.values()) {
            if (tip.getParent() instanceof ViewGroup) {
                ((ViewGroup) tip.getParent()).removeView(tip);
            }
            group.addView(tip, index++, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}

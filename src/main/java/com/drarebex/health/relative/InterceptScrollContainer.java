/*
 * A LinearLayout that intercepts every touch event from the first down, so its children never
 * receive touches and all of them go to its own onTouchEvent; each interception is logged.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptScrollContainer extends LinearLayout {
    public InterceptScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptScrollContainer(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.i("pdwy", "ScrollContainer onInterceptTouchEvent");
        return true;
    }
}

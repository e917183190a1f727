/*
 * A ViewPager that, once a DragLayout is handed to it through setmMenu, asks that layout not to
 * intercept on every touch event it dispatches or intercepts, so horizontal swipes reach the pager
 * instead of the enclosing drag layout. With no DragLayout set it behaves as a plain ViewPager.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.util.Side.DragLayout;

public class CustomViewPager extends ViewPager {
    private boolean isScrollable = true;
    
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private DragLayout mMenu;

    public DragLayout getmMenu() {
        return mMenu;
    }

    public void setmMenu(DragLayout mMenu) {
        this.mMenu = mMenu;
    }

    float x = 0;

    float moveX;

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        return super.onTouchEvent(arg0);

    }

    public boolean dispatchTouchEvent(MotionEvent arg0) {
        if (mMenu != null) {
            // This runs before super on every event, including each down, so the flag is set again
            // after the parent ViewGroup clears it at the start of a gesture.
            mMenu.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(arg0);
    }

    /**
     * This repeats the request from dispatchTouchEvent, so it is in place when the pager itself
     * decides whether to intercept.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMenu != null) {
            mMenu.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(event);
    }


}

/*
 * LinearLayout that, when a DragLayout has been attached with setmMenu, asks that layout not to
 * intercept touches at the dispatch, intercept and touch stages. It then lets LinearLayout handle
 * each event as usual.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.util.Side.DragLayout;

public class ZdyLinearLayout extends LinearLayout {
    private DragLayout mMenu;
    public DragLayout getmMenu() {
        return mMenu;
    }
    public void setmMenu(DragLayout mMenu) {
        this.mMenu = mMenu;
    }

    public ZdyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * Runs first for every event that reaches this view, so the request is made before any child
     * sees the event.
     */
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if(mMenu!=null){
            mMenu.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);

    }
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if(mMenu!=null){
            mMenu. requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
    public boolean onTouchEvent(MotionEvent ev) {
        if(mMenu!=null){
            mMenu. requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }
}

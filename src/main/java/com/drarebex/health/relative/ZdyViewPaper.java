/*
 * ViewPager that, when a DragLayout has been attached with setmMenu, asks that layout not to
 * intercept touches at the dispatch, intercept and touch stages. It then lets ViewPager handle
 * each event, so paging swipes still work.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.util.Side.DragLayout;

public class ZdyViewPaper extends ViewPager {
    private DragLayout mMenu;
    public DragLayout getmMenu() {
        return mMenu;
    }
    public void setmMenu(DragLayout mMenu) {
        this.mMenu = mMenu;
    }

    public ZdyViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * Runs first for every event that reaches this pager, so the request is made before paging
     * logic sees the event.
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

package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.util.Side.DragLayout;

/**
 * ListView that asks the attached DragLayout not to intercept at every touch stage; with no menu
 * set it behaves as ListView.
 */
public class ZdyListView extends ListView {
    private DragLayout mMenu;
    public DragLayout getmMenu() {
        return mMenu;
    }
    public void setmMenu(DragLayout mMenu) {
        this.mMenu = mMenu;
    }

    public ZdyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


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

        // Every touch is passed on to ListView, so the list's own touch scrolling and clicks run.
        return super.onTouchEvent(ev);
    }
}

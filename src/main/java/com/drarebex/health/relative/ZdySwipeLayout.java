/*
 * SwipeLayout that carries three references set by callers, a HisListAdapter, a UserRecord and a
 * DragLayout, through plain getters and setters. It adds no touch handling of its own. Its
 * coordinate fields start at zero and isOpenning starts false.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;

import com.daimajia.swipe.SwipeLayout;
import com.drarebex.health.adapter.HisListAdapter;
import com.drarebex.health.entity.UserRecord;
import com.util.Side.DragLayout;

public class ZdySwipeLayout extends SwipeLayout {
    private HisListAdapter adapter;
    private UserRecord userRecord;
    private DragLayout mMenu;
    public HisListAdapter getadapter() {
        return adapter;
    }


    public void setadapter(HisListAdapter adapter) {
        this.adapter = adapter;
    }
    public UserRecord getuserRecord() {
        return userRecord;
    }
    public void setuserRecord(UserRecord userRecord) {
        this.userRecord = userRecord;
    }
    public DragLayout getmMenu() {
        return mMenu;
    }
    public void setmMenu(DragLayout mmenu) {
        this.mMenu = mmenu;
    }
    /**
     * Only the (Context, AttributeSet) constructor is declared, so the view is meant to be
     * inflated from XML.
     */
    public ZdySwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }




    float x1  = 0 ;

    float x2 = 0;
    float y1=0;
    float y2=0;
    boolean isOpenning = false;
}

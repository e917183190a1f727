/*
 * ListView that logs the whole-number x coordinate of touch down, move and up events. Down goes
 * under the tag "startX" and move and up under "endX". Every event is then handed to ListView
 * unchanged, so scrolling and clicks still work.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

public class ZdyListView2 extends ListView {
    public ZdyListView2(Context context) {
        super(context);
    }

    public ZdyListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZdyListView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The cast truncates, so an x of 123.7 is logged as "123".
            Log.i("startX", (int) event.getX() + "");
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.i("endX", (int) event.getX() + "");
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Log.i("endX", (int) event.getX() + "");
        }


        return super.onTouchEvent(event);
    }
}

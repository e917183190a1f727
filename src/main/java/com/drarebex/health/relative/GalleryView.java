/*
 * A Gallery that, once given a DragLayout through setmMenu, asks that layout not to intercept on
 * every dispatched, intercepted and handled touch event, so the gallery's flings are not taken by
 * the drag layout.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.util.Side.DragLayout;

public class GalleryView extends Gallery implements GestureDetector.OnGestureListener {

    private DragLayout mMenu;

    public DragLayout getmMenu() {
        return mMenu;
    }

    public void setmMenu(DragLayout mMenu) {
        this.mMenu = mMenu;
    }

    public GalleryView(Context context) {
        super(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean dispatchTouchEvent(MotionEvent arg0) {
        if (mMenu != null) {
            mMenu.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(arg0);
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMenu != null) {
            mMenu.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * The request is repeated here as well, so touches that arrive while the gallery already owns
     * the gesture keep the drag layout from taking them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMenu != null) {
            mMenu.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

}

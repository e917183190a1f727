package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.util.Side.DragLayout;

/**
 * History list row that slides sideways to show its delete button. It holds one horizontal
 * LinearLayout: first the record content, which is made as wide as the row, then the menu (the
 * delete button). open() scrolls the menu into view, close() scrolls it out again; a finger drag
 * that is let go settles on the nearer end. While the row is being touched, the attached DragLayout
 * (setmMenu) is kept from taking the swipe for the side menu.
 */
public class SlidingMenu extends HorizontalScrollView {

    private DragLayout mMenu;
    private int menuWidth;
    private boolean isOpen;

    public DragLayout getmMenu() {
        return mMenu;
    }

    public void setmMenu(DragLayout mMenu) {
        this.mMenu = mMenu;
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup wrapper = (ViewGroup) getChildAt(0);
            if (wrapper.getChildCount() > 0) {
                // The content fills the row; the menu keeps its own width beyond the right edge.
                View content = wrapper.getChildAt(0);
                content.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        ViewGroup wrapper = getChildCount() > 0 && getChildAt(0) instanceof ViewGroup
                ? (ViewGroup) getChildAt(0) : null;
        menuWidth = wrapper != null && wrapper.getChildCount() > 1
                ? wrapper.getChildAt(wrapper.getChildCount() - 1).getWidth() : 0;
        // open() or close() may have been called before the row was laid out.
        scrollTo(isOpen ? menuWidth : 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMenu != null) {
            mMenu.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMenu != null) {
            mMenu.requestDisallowInterceptTouchEvent(true);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (getScrollX() > menuWidth / 2) {
                open();
            } else {
                close();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Shows the delete button.
     */
    public void open() {
        isOpen = true;
        smoothScrollTo(menuWidth, 0);
    }

    /**
     * Hides the delete button.
     */
    public void close() {
        isOpen = false;
        smoothScrollTo(0, 0);
    }
}

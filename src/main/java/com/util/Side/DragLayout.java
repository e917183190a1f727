package com.util.Side;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * TabActivity's side menu drawer. The first child is the menu, lying behind; the last child is
 * the main content, which slides right by four fifths of the width to show the menu. open() and
 * close() slide it there and back; the main content can also be dragged with a finger, and a tap
 * on it while the menu is open closes the menu. Views that need horizontal swipes for themselves
 * (pagers, galleries, lists) call requestDisallowInterceptTouchEvent(true) on this layout.
 */
public class DragLayout extends FrameLayout {

    private static final float RANGE_RATIO = 0.8f;

    private final ViewDragHelper dragHelper;
    private final int touchSlop;
    private View menuView;
    private View mainView;
    private int range;
    private int mainLeft;
    private float downX, downY;
    /**
     * open() called before the first layout: the menu is shown as soon as the size is known.
     */
    private boolean openPending;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == mainView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, range));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mainLeft = left;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A fling decides the direction; otherwise the nearer end wins.
                if (xvel > 0 || (xvel == 0 && mainLeft > range / 2)) {
                    open();
                } else {
                    close();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuView = getChildAt(0);
        mainView = getChildAt(getChildCount() - 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boolean wasOpen = isOpen();
        range = (int) (w * RANGE_RATIO);
        mainLeft = (wasOpen || openPending) ? range : Math.min(mainLeft, range);
        openPending = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new layout pass (e.g. a list in the menu growing) keeps the main content where it is.
        if (mainView != null && mainLeft != 0) {
            mainView.layout(mainLeft, mainView.getTop(), mainLeft + mainView.getWidth(), mainView.getBottom());
        }
    }

    /**
     * True while the menu is fully shown.
     */
    private boolean isOpen() {
        return range > 0 && mainLeft == range;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mainView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        // With the menu open, every touch on the main content is ours: a drag moves it, a tap
        // closes the menu.
        if (isOpen() && ev.getX() >= mainLeft) {
            dragHelper.shouldInterceptTouchEvent(ev);
            return true;
        }
        // A gesture that starts mostly vertical is a scroll of the content, not a drag.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mainView == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isOpen()
                && Math.abs(event.getX() - downX) < touchSlop
                && Math.abs(event.getY() - downY) < touchSlop
                && event.getX() >= mainLeft) {
            close();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Slides the main content right until the menu is shown.
     */
    public void open() {
        if (range == 0) {
            // Not laid out yet: onSizeChanged shows the menu once the size is known.
            openPending = true;
            return;
        }
        slideTo(range);
    }

    /**
     * Slides the main content back over the menu.
     */
    public void close() {
        openPending = false;
        slideTo(0);
    }

    private void slideTo(int left) {
        if (mainView == null || range == 0) {
            return;
        }
        if (dragHelper.smoothSlideViewTo(mainView, left, mainView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}

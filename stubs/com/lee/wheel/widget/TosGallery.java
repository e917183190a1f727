/*
 * Working replacement, not the library's code: stands for com.lee.wheel.widget.TosGallery of the
 * wheel widget, which no registry serves. Written from the app's callers: a vertical strip of
 * adapter rows with the selected row in the middle, moved by dragging and flinging, that settles
 * on a whole row and then reports it; with setScrollCycle(true) the rows wrap around.
 */
package com.lee.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TosGallery extends TosAdapterView<SpinnerAdapter> {

    /** Rows shown when the height is not fixed by the layout: the centre row and two each side. */
    private static final int DEFAULT_VISIBLE_ROWS = 5;
    private static final int SNAP_DURATION = 200;

    private SpinnerAdapter mAdapter;
    private boolean mScrollCycle;
    /** Row count when last looked at, to keep the selection when the adapter's count changes. */
    private int mItemCount;

    /** Logical index of the centred row; with cycling it runs past the ends and wraps by count. */
    private int mCenter;
    /** How far, in pixels, the strip has moved past the centred row (positive: towards later rows). */
    private float mDelta;
    private int mRowHeight;

    /** Row views of the last layout by logical index, so a row keeps its view while it stays on screen. */
    private Map<Integer, View> mRows = new HashMap<>();
    private final ArrayList<View> mScrap = new ArrayList<>();
    private View mCenterView;

    private final Scroller mScroller;
    private final FlingRunnable mFlingRunnable = new FlingRunnable();
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The count may have changed (the birthday wheel swaps its day list): the selection
            // stays on the same position, or on the last row if that is gone.
            int count = getCount();
            if (count > 0) {
                int position = mItemCount > 0 ? selectedPosition(mItemCount) : mCenter;
                moveCenter(Math.max(0, Math.min(position, count - 1)));
            }
            mItemCount = count;
            requestLayout();
            invalidate();
            selectionChanged();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    /** true lets the wheel wrap from the last row to the first and back. */
    public void setScrollCycle(boolean scrollCycle) {
        mScrollCycle = scrollCycle;
        requestLayout();
        invalidate();
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        stopMotion();
        mCenter = 0;
        mDelta = 0;
        mItemCount = getCount();
        mRows.clear();
        mScrap.clear();
        mCenterView = null;
        removeAllViewsInLayout();
        resetNotifiedSelection();
        requestLayout();
        invalidate();
        selectionChanged();
    }

    @Override
    public int getSelectedItemPosition() {
        int count = getCount();
        if (count <= 0) {
            return INVALID_POSITION;
        }
        return selectedPosition(count);
    }

    private int selectedPosition(int count) {
        if (mScrollCycle) {
            return Math.floorMod(mCenter, count);
        }
        return Math.max(0, Math.min(mCenter, count - 1));
    }

    /**
     * Sets the centred logical row, carrying the row views along so each row keeps its view
     * (the cyclic wheel's logical index is brought back into 0..count-1 this way once it settles).
     */
    private void moveCenter(int center) {
        int shift = center - mCenter;
        if (shift == 0) {
            return;
        }
        Map<Integer, View> moved = new HashMap<>();
        for (Map.Entry<Integer, View> e : mRows.entrySet()) {
            moved.put(e.getKey() + shift, e.getValue());
        }
        mRows = moved;
        mCenter = center;
    }

    @Override
    public View getSelectedView() {
        return mCenterView;
    }

    /** Centres the given row at once; a position outside the rows goes to the nearest end. */
    @Override
    public void setSelection(int position) {
        stopMotion();
        int count = getCount();
        moveCenter(count > 0 ? Math.max(0, Math.min(position, count - 1)) : Math.max(position, 0));
        mDelta = 0;
        layoutRows();
        invalidate();
        selectionChanged();
    }

    protected int getRowHeight() {
        return mRowHeight;
    }

    // ---- measuring and laying out the rows ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = (int) (100 * getResources().getDisplayMetrics().density);
        }
        int rowHeight = measureRowHeight(width);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int wanted = rowHeight * DEFAULT_VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = wanted;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(wanted, height);
        }
        setMeasuredDimension(width, height);
    }

    /** Height of one row, taken from the centred row as the adapter builds it. */
    private int measureRowHeight(int width) {
        int count = getCount();
        if (count <= 0) {
            return mRowHeight > 0 ? mRowHeight : defaultRowHeight();
        }
        View convert = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
        // No convertView, as android.widget.Gallery does: the app's adapters cast it to the row type
        // of the view they build (WheelViewSelect's rows are LinearLayouts, yet it casts to TextView).
        View row = mAdapter.getView(getSelectedItemPosition(), null, this);
        measureRow(row, width);
        if (row.getParent() == null) {
            mScrap.add(row);
        }
        if (convert != null && convert != row) {
            mScrap.add(convert);
        }
        int h = row.getMeasuredHeight();
        mRowHeight = h > 0 ? h : defaultRowHeight();
        return mRowHeight;
    }

    private int defaultRowHeight() {
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    private void measureRow(View row, int width) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(lp);
        }
        int inner = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int ws;
        if (lp.width == LayoutParams.MATCH_PARENT) {
            ws = MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY);
        } else if (lp.width == LayoutParams.WRAP_CONTENT) {
            ws = MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST);
        } else {
            ws = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        }
        int hs = lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        row.measure(ws, hs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRows();
    }

    /** Puts a view for every row that shows, the centred row in the middle shifted by mDelta. */
    private void layoutRows() {
        int count = getCount();
        Map<Integer, View> old = mRows;
        mRows = new HashMap<>();
        removeAllViewsInLayout();
        mCenterView = null;
        mItemCount = count;
        if (count <= 0 || getWidth() == 0) {
            mScrap.addAll(old.values());
            return;
        }
        if (!mScrollCycle) {
            mCenter = Math.max(0, Math.min(mCenter, count - 1));
        }
        if (mRowHeight <= 0) {
            measureRowHeight(getWidth());
        }
        int width = getWidth();
        int top = getPaddingTop();
        int innerHeight = getHeight() - top - getPaddingBottom();
        float middle = top + innerHeight / 2f;
        int reach = innerHeight / (2 * mRowHeight) + 2;
        for (int k = -reach; k <= reach; k++) {
            int logical = mCenter + k;
            if (!mScrollCycle && (logical < 0 || logical >= count)) {
                continue;
            }
            float rowMiddle = middle + k * mRowHeight - mDelta;
            if (rowMiddle + mRowHeight < 0 || rowMiddle - mRowHeight > getHeight()) {
                continue;
            }
            int position = mScrollCycle ? Math.floorMod(logical, count) : logical;
            View convert = old.remove(logical);
            if (convert == null && !mScrap.isEmpty()) {
                convert = mScrap.remove(mScrap.size() - 1);
            }
            View row = mAdapter.getView(position, null, this);
            if (convert != null && row != convert) {
                mScrap.add(convert);
            }
            ViewGroup.LayoutParams lp = row.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(row, -1, lp, true);
            measureRow(row, width);
            int rw = row.getMeasuredWidth();
            int rh = row.getMeasuredHeight();
            int left = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - rw) / 2;
            int rowTop = Math.round(rowMiddle - rh / 2f);
            row.layout(left, rowTop, left + rw, rowTop + rh);
            mRows.put(logical, row);
            if (k == 0) {
                mCenterView = row;
            }
        }
        mScrap.addAll(old.values());
        // Keep a few spare views only.
        while (mScrap.size() > 2 * reach + 1) {
            mScrap.remove(mScrap.size() - 1);
        }
    }

    // ---- moving ----

    /**
     * Moves the strip by dy pixels (positive: towards later rows). Returns true when a wheel that
     * does not cycle stopped at its first or last row.
     */
    private boolean scrollRows(float dy) {
        int count = getCount();
        if (count <= 0 || mRowHeight <= 0) {
            mDelta = 0;
            return true;
        }
        boolean stopped = false;
        mDelta += dy;
        float half = mRowHeight / 2f;
        while (mDelta > half) {
            if (!mScrollCycle && mCenter >= count - 1) {
                break;
            }
            mCenter++;
            mDelta -= mRowHeight;
        }
        while (mDelta < -half) {
            if (!mScrollCycle && mCenter <= 0) {
                break;
            }
            mCenter--;
            mDelta += mRowHeight;
        }
        if (!mScrollCycle) {
            if (mCenter >= count - 1 && mDelta > 0) {
                mDelta = 0;
                stopped = true;
            }
            if (mCenter <= 0 && mDelta < 0) {
                mDelta = 0;
                stopped = true;
            }
        }
        layoutRows();
        invalidate();
        return stopped;
    }

    private void stopMotion() {
        removeCallbacks(mFlingRunnable);
        mScroller.forceFinished(true);
        mFlingRunnable.mode = FlingRunnable.IDLE;
    }

    /** After a drag, fling or tap: move to a whole row and report it once there. */
    private void settle() {
        int offset = Math.round(mDelta);
        if (offset != 0) {
            mFlingRunnable.startSnap(-offset);
        } else {
            settled();
        }
    }

    /** The strip rests on a whole row: lay it out there and report the row. */
    private void settled() {
        mDelta = 0;
        int count = getCount();
        if (count > 0) {
            moveCenter(selectedPosition(count));
        }
        layoutRows();
        invalidate();
        selectionChanged();
    }

    private class FlingRunnable implements Runnable {
        static final int IDLE = 0;
        static final int FLING = 1;
        static final int SNAP = 2;
        int mode = IDLE;
        private int lastY;

        void startFling(int velocity) {
            stopMotion();
            if (mRowHeight <= 0) {
                settled();
                return;
            }
            mode = FLING;
            lastY = 0;
            int count = getCount();
            int min = Integer.MIN_VALUE / 2;
            int max = Integer.MAX_VALUE / 2;
            if (!mScrollCycle) {
                min = (int) -(mCenter * mRowHeight + mDelta);
                max = (int) ((count - 1 - mCenter) * mRowHeight - mDelta);
            }
            mScroller.fling(0, 0, 0, velocity, 0, 0, min, max);
            // End the fling on a whole row.
            float end = mDelta + mScroller.getFinalY();
            int target = Math.round(Math.round(end / mRowHeight) * mRowHeight - mDelta);
            mScroller.setFinalY(Math.max(min, Math.min(max, target)));
            postOnAnimation(this);
        }

        void startSnap(int dy) {
            stopMotion();
            mode = SNAP;
            lastY = 0;
            mScroller.startScroll(0, 0, 0, dy, SNAP_DURATION);
            postOnAnimation(this);
        }

        @Override
        public void run() {
            if (mode == IDLE) {
                return;
            }
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int dy = y - lastY;
            lastY = y;
            if (dy != 0 && scrollRows(dy) && mode == FLING) {
                more = false;
            }
            if (more) {
                postOnAnimation(this);
                return;
            }
            int finished = mode;
            mode = IDLE;
            mScroller.forceFinished(true);
            if (finished == SNAP) {
                settled();
            } else {
                settle();
            }
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                if (mFlingRunnable.mode != FlingRunnable.IDLE) {
                    stopMotion();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mLastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || getCount() <= 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopMotion();
                mDownY = mLastY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    scrollRows(mLastY - y);
                    mLastY = y;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mFlingRunnable.startFling(-velocity);
                    } else {
                        settle();
                    }
                } else {
                    // A tap on a row above or below the centre brings that row to the centre.
                    int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                    float fromMiddle = ev.getY() - (getPaddingTop() + innerHeight / 2f) + mDelta;
                    int rows = mRowHeight > 0 ? Math.round(fromMiddle / mRowHeight) : 0;
                    if (rows != 0) {
                        int count = getCount();
                        if (!mScrollCycle) {
                            rows = Math.max(-mCenter, Math.min(count - 1 - mCenter, rows));
                        }
                        mFlingRunnable.startSnap(Math.round(rows * mRowHeight - mDelta));
                    } else {
                        settle();
                    }
                    performClick();
                }
                recycleVelocityTracker();
                mDragging = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                mDragging = false;
                settle();
                return true;
            default:
                return true;
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A motion cut short by closing the window ends on the row it had reached.
        if (mFlingRunnable.mode != FlingRunnable.IDLE || mDelta != 0) {
            stopMotion();
            settled();
        }
        super.onDetachedFromWindow();
    }

    /** Row layout params; the adapters give each row MATCH_PARENT width and a fixed height. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}

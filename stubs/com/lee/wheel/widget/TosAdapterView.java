/*
 * Working replacement, not the library's code: stands for com.lee.wheel.widget.TosAdapterView of
 * the wheel widget, which no registry serves. Written from the app's callers: it holds the
 * adapter, the selected position and the OnItemSelectedListener, and tells the listener about a
 * new selection once the wheel has settled on it.
 */
package com.lee.wheel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    static final int INVALID_POSITION = -1;

    private OnItemSelectedListener mOnItemSelectedListener;
    /** Position last reported to the listener; a new selection is reported only when it differs. */
    private int mNotifiedPosition = INVALID_POSITION;
    private boolean mNotifyPending;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reports the selection on a later turn of the main loop, as the callers expect: they set up
     * all their wheels, adapters and listeners first and then call setSelection, and the listener
     * reads every wheel.
     */
    private final Runnable mSelectionNotifier = new Runnable() {
        @Override
        public void run() {
            mNotifyPending = false;
            if (mOnItemSelectedListener == null) {
                return;
            }
            int position = getSelectedItemPosition();
            if (position == mNotifiedPosition) {
                return;
            }
            mNotifiedPosition = position;
            if (position == INVALID_POSITION) {
                mOnItemSelectedListener.onNothingSelected(TosAdapterView.this);
            } else {
                T adapter = getAdapter();
                long id = adapter != null ? adapter.getItemId(position) : 0;
                mOnItemSelectedListener.onItemSelected(TosAdapterView.this, getSelectedView(), position, id);
            }
        }
    };

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /** The centred row's view, or null when none is laid out. */
    public abstract View getSelectedView();

    public abstract int getSelectedItemPosition();

    public abstract void setSelection(int position);

    public int getCount() {
        T adapter = getAdapter();
        return adapter != null ? adapter.getCount() : 0;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public final OnItemSelectedListener getOnItemSelectedListener() {
        return mOnItemSelectedListener;
    }

    /** Asks for the listener to hear of the current selection (once, however often asked). */
    protected void selectionChanged() {
        if (!mNotifyPending) {
            mNotifyPending = true;
            mHandler.post(mSelectionNotifier);
        }
    }

    /** After a new adapter the first selection is reported again. */
    protected void resetNotifiedSelection() {
        mNotifiedPosition = INVALID_POSITION;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }
}

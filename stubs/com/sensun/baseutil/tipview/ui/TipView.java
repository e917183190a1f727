/*
 * Working replacement, not the library's code: stands for com.sensun.baseutil.tipview.ui.TipView,
 * which no registry serves. Written from HomeFragment: a bar with one line of text that belongs
 * to one system broadcast action. While the bar is on screen it listens for that broadcast and
 * hands each one to its listener's onTipStatus, which shows or hides the bar; a tap on the bar
 * goes to the listener's onClick.
 */
package com.sensun.baseutil.tipview.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TipView extends TextView {

    private final String mAction;
    private final OnTipViewListener mListener;
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null && mAction.equals(intent.getAction())) {
                mListener.onTipStatus(TipView.this);
            }
        }
    };

    /** Starts hidden; the listener decides when it shows. */
    public TipView(Context context, String action, String text, OnTipViewListener listener) {
        super(context);
        mAction = action;
        mListener = listener;
        setText(text);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE57373);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        setPadding(pad * 2, pad, pad * 2, pad);
        setVisibility(View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(TipView.this);
                }
            }
        });
    }

    public String getAction() {
        return mAction;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mReceiverRegistered) {
            IntentFilter filter = new IntentFilter(mAction);
            // The flags overload exists from API 33; system broadcasts still reach a receiver
            // that is not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(mReceiver, filter);
            }
            mReceiverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mReceiverRegistered) {
            getContext().unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    public interface OnTipViewListener {
        /** The bar was tapped. */
        void onClick(TipView v);

        /** The bar's broadcast arrived: show or dismiss the bar for the new state. */
        void onTipStatus(TipView t);
    }
}

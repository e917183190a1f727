/*
 * Working replacement, not the library's code: stands for com.lee.wheel.widget.WheelView of the
 * wheel widget, which no registry serves. Written from the app's callers and layouts: the value
 * pickers' wheel, a TosGallery (vertical, settling on whole rows) that marks the centred row with
 * a line above and below it. The rows and their colours come from the app's adapters.
 */
package com.lee.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class WheelView extends TosGallery {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(0xFFD0D0D0);
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int rowHeight = getRowHeight();
        if (rowHeight <= 0 || getCount() <= 0) {
            return;
        }
        float middle = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = middle - rowHeight / 2f;
        float bottom = middle + rowHeight / 2f;
        canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, mLinePaint);
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, mLinePaint);
    }
}

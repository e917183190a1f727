/*
 * Working replacement, not the library's code: stands for
 * org.adw.library.widgets.discreteseekbar.DiscreteSeekBar in the form this app uses (its
 * NumericTransformer gives a double), which no registry serves. Written from SensitivityActivity:
 * a seek bar on whole steps (android.widget.SeekBar, so the layout sets its range with
 * android:max) that asks its NumericTransformer for the value to show each time the progress
 * changes and when the transformer is set, and shows that value above the thumb while it is
 * dragged.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    private NumericTransformer mNumericTransformer;
    private String mIndicatorText = "";
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        mTextPaint.setColor(0xFF333333);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateIndicator(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                invalidate();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                invalidate();
            }
        });
    }

    /** Sets how a step is shown; the current step is shown through it at once. */
    public void setNumericTransformer(NumericTransformer transformer) {
        mNumericTransformer = transformer;
        updateIndicator(getProgress());
    }

    private void updateIndicator(int progress) {
        if (mNumericTransformer == null) {
            mIndicatorText = String.valueOf(progress);
        } else {
            double value = mNumericTransformer.transform(progress);
            mIndicatorText = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
        }
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        if (!isPressed() || thumb == null) {
            return;
        }
        Rect bounds = thumb.getBounds();
        float x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
        float y = Math.max(-mTextPaint.ascent(), getPaddingTop() + bounds.top - mTextPaint.descent());
        canvas.drawText(mIndicatorText, x, y, mTextPaint);
    }

    /** Turns a step of the bar into the value shown for it. */
    public abstract static class NumericTransformer {
        public abstract double transform(int value);
    }
}

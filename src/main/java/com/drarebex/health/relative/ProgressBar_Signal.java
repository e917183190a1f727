/*
 * Draws a signal indicator of five rising bars, lighting more of them the closer the stored signal
 * value is to zero. setSignal stores the value and requests a redraw, and onDraw rebuilds the bars
 * from the view's height each time.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;

public class ProgressBar_Signal extends View{
    private int viewWidth=20;
    private int viewHeight=20;
    private int targetSignal=80;

    public ProgressBar_Signal(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

    }

    public ProgressBar_Signal(Context context) {
        this(context, null);
    }

    public ProgressBar_Signal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置当前信号强度
     * @param progress 当前信号强度
     */
    public void setSignal(int progress) {

        this.targetSignal = progress;

        // postInvalidate may be called from any thread, not only the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        viewWidth=this.getHeight();
        viewHeight=this.getHeight();
        int count=0;

        // With a height of 100, the step is 10, so bar i spans x from 10i to 10i+5 and rises 10i
        // from the bottom.
        int progess=viewHeight/10;
        Paint signalPaint = new Paint();
        signalPaint.setAntiAlias(true);
        signalPaint.setStrokeWidth(1);
        for(int i=1;i<10;i++){
            if(i%2!=0) {
                // The threshold drops by 12 per lit bar, and count stops rising once a bar is
                // unlit. For example, at -70 the checks are 70<90 (lit), then 70<78 (lit), then
                // 70<66 (unlit), leaving two bars lit.
                if (Math.abs(targetSignal) < 90-count*12) {
                    signalPaint.setColor(getResources().getColor(R.color.menuColor));
                    signalPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(progess * (i) + 0, viewHeight - progess * (i), progess * (i) + 5, viewHeight, signalPaint);
                    count++;
                } else {
                    signalPaint.setColor(getResources().getColor(R.color.mainColor));
                    signalPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(progess * (i) + 0, viewHeight - progess * (i), progess * (i) + 5, viewHeight, signalPaint);

                }
            }
        }

    }
}

/*
 * Draws a ring chart of four proportions with an image in its centre. SetInfo stores the
 * fractions, which are read only when onDraw runs. The ring is built from cumulative arcs starting
 * at the top, drawn longest first, so each shorter arc covers the start of the previous one and
 * the visible segments show the shares in order.
 */
package com.drarebex.health.relative;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;
import com.util.dip2px.DensityUtil;

@SuppressLint("DrawAllocation")
public class PercentageView extends View {

    /**
     * Fractions of a full turn, each multiplied by 360 degrees; together they are expected to stay
     * at or below 1.
     */
    private float percentage_1, percentage_2, percentage_3, percentage_4;

    public PercentageView(Context context) {
        this(context, null);
    }

    public PercentageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void SetInfo(float percentage_1, float percentage_2,
                        float percentage_3, float percentage_4) {
        this.percentage_1 = percentage_1;
        this.percentage_2 = percentage_2;
        this.percentage_3 = percentage_3;
        this.percentage_4 = percentage_4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔为抗锯齿
        paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 42));// 线宽
        int c_x = viewWidth / 2;
        // The radius leaves half the 42 dp stroke on each side, so the ring's outer edge meets the
        // view's left and right edges.
        int r = (viewWidth - DensityUtil.dip2px(getContext(), 42)) / 2;// 圆环的半径
        RectF oval = new RectF(c_x - r, c_x - r, c_x + r, c_x + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.proportion_color4));
        // Example: shares 0.2, 0.3, 0.1, 0.4 give arcs of 360, 216, 180 and 72 degrees, leaving
        // color1 on 0–72, color2 on 72–180, color3 on 180–216 and color4 on 216–360.
        canvas.drawArc(oval, -90,
                (percentage_1 + percentage_2 + percentage_3 + percentage_4)
                        * 360, false, paint);
        paint.setColor(getResources().getColor(R.color.proportion_color3));
        canvas.drawArc(oval, -90, (percentage_1 + percentage_2 + percentage_3)
                * 360, false, paint);
        paint.setColor(getResources().getColor(R.color.proportion_color2));
        canvas.drawArc(oval, -90, (percentage_1 + percentage_2) * 360, false,
                paint);
        paint.setColor(getResources().getColor(R.color.proportion_color1));
        canvas.drawArc(oval, -90, percentage_1 * 360, false, paint);
        Bitmap mbBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.img_body);
        // Scales the image so its height becomes twice the stroke width, 84 dp, keeping its aspect
        // ratio; it is then centred on the ring's x and the view's vertical middle.
        float WidthZoom = (float) (DensityUtil.dip2px(getContext(), 42) * 2)
                / (mbBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(WidthZoom, WidthZoom); // 长和宽放大缩小的比例
        mbBitmap = Bitmap.createBitmap(mbBitmap, 0, 0, mbBitmap.getWidth(),
                mbBitmap.getHeight(), matrix, true);
        canvas.drawBitmap(mbBitmap, c_x - (mbBitmap.getWidth() / 2), viewHeight
                / 2 - (mbBitmap.getHeight() / 2), paint);
    }
}

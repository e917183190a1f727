/*
 * Draws a horizontal BMI scale of four equal coloured segments, with band labels inside and
 * threshold values under the segment boundaries, plus a marker icon and the numeric BMI placed
 * above the bar. setPointNum picks thresholds by locale, stores the value, schedules a redraw and
 * returns a band index. Each onDraw rebuilds the bar bitmap through createRangeImage at the view
 * width minus side margins, then maps the value onto the bar piecewise linearly, one quarter of
 * the width per band. Until setPointNum is called, the default value 27 with the default
 * 18.5/24/28 thresholds is drawn.
 */
package com.drarebex.health.relative;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;
import com.util.dip2px.DensityUtil;

@SuppressLint("DrawAllocation")
public class BmiRangeView extends View {

    private int messSize = DensityUtil.sp2px(getContext(), 12);//文字大小
    private int numSize = DensityUtil.sp2px(getContext(), 12);//文字大小
    private int rangeBitY;
    private int pointWidth = DensityUtil.dip2px(getContext(), 12);  //图片

    /**
     * Defaults equal the "zh" set; setPointNum overwrites them, and createRangeImage prints them
     * under the bar.
     */
    private float range_1 = 18.5f;  //判断指标
    private float range_2 = 24.0f;  //判断指标
    private float range_3 = 28.0f;  //判断指标

    /**
     * A value of exactly 0 suppresses the marker and its text in onDraw.
     */
    private float point_Num = 27f;  //指标

    /**
     * Offset from the bar's left edge; no branch assigns it for values at or above 100 or below 0,
     * so it keeps the previous position (initially 0).
     */
    private float pointLocation;   //point位置

    private int intervalY = DensityUtil.dip2px(getContext(), 8);
    private int intervalX = DensityUtil.dip2px(getContext(), 10);

    private int arcNum = DensityUtil.dip2px(getContext(), 9);   //圆角尺寸

    public BmiRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BmiRangeView(Context context) {
        this(context, null);
    }

    public BmiRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns -1, 0, 1 or 2 for the four bands with inclusive lower bounds; for example 22 with
     * the non-"zh" thresholds gives 0.
     */
    public int setPointNum(float pointNum) {

        boolean isChiness = false;
        if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            isChiness = true;
        } else {
            isChiness = false;
        }

        if (isChiness) {
            range_1 = 18.5f;
            range_2 = 24.0f;
            range_3 = 28.0f;
        } else {
            range_1 = 18.5f;
            range_2 = 25.0f;
            range_3 = 30.0f;
        }

        point_Num = pointNum;
        // postInvalidate may be called off the UI thread; the redraw uses the new thresholds for
        // both the marker and the numbers under the bar.
        postInvalidate();
        if (pointNum < range_1) {
            return -1;
        } else if (pointNum >= range_1 && pointNum < range_2) {
            return 0;
        } else if (pointNum >= range_2 && pointNum < range_3) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        Paint bitPaint = new Paint();
        bitPaint.setAntiAlias(true);  //抗锯齿

        Paint pirntPaint = new Paint();
        pirntPaint.setAntiAlias(true);  //抗锯齿
        pirntPaint.setStyle(Paint.Style.FILL);
        pirntPaint.setColor(getResources().getColor(R.color.white));

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);  //抗锯齿
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.normalTextColor));
        textPaint.setTextSize(messSize);   //文字大小

        Bitmap bit = createRangeImage(viewWidth - intervalX * 2, DensityUtil.dip2px(getContext(), 40));
        // The 40dp bar bitmap sits intervalY above the view bottom; the marker and value are drawn
        // above rangeBitY, so the view needs height for them.
        rangeBitY = viewHeight - bit.getHeight() - intervalY;
        canvas.drawBitmap(bit, intervalX, rangeBitY, pirntPaint); //背景

        if (point_Num != 0.0) {

            // Worked example: bar width 300 gives wBit 75; BMI 27 with thresholds 24/28 lands at
            // 75*2 + (75/4)*3 = 206.25. The last band stretches from range_3 to 100.
            int wBit = (viewWidth - intervalX * 2) / 4;
            if (point_Num > 0.0 && point_Num < range_1) {
                pointLocation = (wBit / range_1) * point_Num;
            } else if (point_Num >= range_1 && point_Num < range_2) {
                pointLocation = wBit + (wBit / (range_2 - range_1)) * (point_Num - range_1);
            } else if (point_Num >= range_2 && point_Num < range_3) {
                pointLocation = wBit * 2 + (wBit / (range_3 - range_2)) * (point_Num - range_2);
            } else if (point_Num >= range_3 && point_Num < 100.0f) {
                pointLocation = wBit * 3 + (wBit / (100.0f - range_3)) * (point_Num - range_3);
            }

            Bitmap pointBit = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_range_point);
            // Scales the icon uniformly so its width becomes pointWidth (12dp) while keeping its
            // aspect ratio.
            float scaleWidth = Float.valueOf(pointWidth) / pointBit.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);

            Bitmap mBitPoint = Bitmap.createBitmap(pointBit, 0, 0, pointBit.getWidth(), pointBit.getHeight(), matrix, true);
            // Centres the marker horizontally on pointLocation, with its bottom touching the top
            // of the bar bitmap.
            canvas.drawBitmap(mBitPoint, intervalX + pointLocation - pointWidth / 2, rangeBitY - mBitPoint.getHeight(), bitPaint);//point

            // Text such as "27.0" is centred over the marker by shifting left half of the
            // difference between its width and the marker's width, with the baseline 1dp above the
            // marker.
            String message = String.valueOf(point_Num);
            float massageWidth = textPaint.measureText(message);
            canvas.drawText(message, intervalX + pointLocation - pointWidth / 2-( massageWidth- mBitPoint.getWidth())/2, rangeBitY - mBitPoint.getHeight() - DensityUtil.dip2px(getContext(), 1), textPaint);
        }
    }

    /**
     * The coloured band is hBit (20dp) tall. The two end segments are closed paths with quadratic
     * corners of radius arcNum, and the two middle ones are plain rectangles. Because wBit is
     * truncated, up to 3 pixels at the right edge stay transparent. The area below hBit holds the
     * threshold numbers.
     */
    private Bitmap createRangeImage(int width, int height) {

        Bitmap bitImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  //创建图片
        Canvas canvasTemp = new Canvas(bitImage);
        Paint backgroundPaint = new Paint();  //画笔
        backgroundPaint.setAntiAlias(true);  //抗锯齿
        backgroundPaint.setStyle(Paint.Style.FILL);

        Paint textPaint = new Paint();  //画笔
        textPaint.setAntiAlias(true);  //抗锯齿
        textPaint.setTextSize(numSize);   //文字大小
        textPaint.setColor(getResources().getColor(R.color.white));

        int wBit = width / 4;    //分4份
        int hBit = DensityUtil.dip2px(getContext(), 20);

        Path slimAreaPath = new Path();
        slimAreaPath.moveTo(wBit, 0);
        slimAreaPath.lineTo(arcNum, 0);
        slimAreaPath.quadTo(0, 0, 0, arcNum);
        slimAreaPath.lineTo(0, hBit - arcNum);
        slimAreaPath.quadTo(0, hBit, arcNum, hBit);
        slimAreaPath.lineTo(wBit, hBit);
        slimAreaPath.close();

        backgroundPaint.setColor(getResources().getColor(R.color.range_color1));
        canvasTemp.drawPath(slimAreaPath, backgroundPaint);

        RectF normalArea = new RectF(wBit, 0, wBit * 2, hBit);
        backgroundPaint.setColor(getResources().getColor(R.color.range_color2));
        canvasTemp.drawRect(normalArea, backgroundPaint);

        RectF tiHeavyArea = new RectF(wBit * 2, 0, wBit * 3, hBit);
        backgroundPaint.setColor(getResources().getColor(R.color.range_color3));
        canvasTemp.drawRect(tiHeavyArea, backgroundPaint);

        Path fatAreaPath = new Path();
        fatAreaPath.moveTo(wBit * 3, 0);
        fatAreaPath.lineTo(wBit * 4 - arcNum, 0);
        fatAreaPath.quadTo(wBit * 4, 0, wBit * 4, arcNum);
        fatAreaPath.lineTo(wBit * 4, hBit - arcNum);
        fatAreaPath.quadTo(wBit * 4, hBit, wBit * 4 - arcNum, hBit);
        fatAreaPath.lineTo(wBit * 3, hBit);
        fatAreaPath.close();

        backgroundPaint.setColor(getResources().getColor(R.color.range_color4));
        canvasTemp.drawPath(fatAreaPath, backgroundPaint);

        String slim = getResources().getString(R.string.bmiRangeSlim);
        int strLength = wBit / 2;
        // Each label is centred in its quarter at wBit*i + wBit/2, with its baseline 5dp above the
        // band's bottom edge.
        canvasTemp.drawText(slim, (float) strLength - textPaint.measureText(getResources().getString(R.string.bmiRangeSlim)) / 2, (float) hBit - DensityUtil.dip2px(getContext(), 5), textPaint);
        canvasTemp.drawText(getResources().getString(R.string.bmiRangeNormal), wBit + (float) strLength - textPaint.measureText(getResources().getString(R.string.bmiRangeNormal)) / 2, (float) hBit - DensityUtil.dip2px(getContext(), 5), textPaint);
        canvasTemp.drawText(getResources().getString(R.string.bmiRangeHeavy), wBit * 2 + (float) strLength - textPaint.measureText(getResources().getString(R.string.bmiRangeHeavy)) / 2, (float) hBit - DensityUtil.dip2px(getContext(), 5), textPaint);
        canvasTemp.drawText(getResources().getString(R.string.bmiRangeObese), wBit * 3 + (float) strLength - textPaint.measureText(getResources().getString(R.string.bmiRangeObese)) / 2, (float) hBit - DensityUtil.dip2px(getContext(), 5), textPaint);

        textPaint.setTextSize(DensityUtil.dip2px(getContext(), 12));   //文字大小
        textPaint.setColor(getResources().getColor(R.color.normalTextColor));
        String range_1Text = "" + (range_1);
        String range_2Text = "" + (range_2);
        String range_3Text = "" + (range_3);

        // Threshold numbers are centred on the boundaries at wBit, 2*wBit and 3*wBit, with their
        // baseline numSize below the band.
        canvasTemp.drawText(range_1Text, wBit - textPaint.measureText(range_1Text) / 2, hBit + numSize, textPaint);
        canvasTemp.drawText(range_2Text, wBit * 2 - textPaint.measureText(range_2Text) / 2, hBit + numSize, textPaint);
        canvasTemp.drawText(range_3Text, wBit * 3 - textPaint.measureText(range_3Text) / 2, hBit + numSize, textPaint);

        return bitImage;
    }
}

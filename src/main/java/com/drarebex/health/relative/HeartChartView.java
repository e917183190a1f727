/*
 * A line chart that draws dashed horizontal grid lines with Y labels, an X axis with day labels,
 * and data points as hollow circles joined by segments. SetInfo supplies the labels, the values
 * and the tick counts, then requests a redraw. onDraw works out the axis geometry from the view's
 * current size on each call. YCoord maps each value string to a pixel height, and returns -999 for
 * values that cannot be plotted. A point whose value cannot be plotted is linked from the nearest
 * earlier point that can.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.util.dip2px.DensityUtil;

public class HeartChartView extends View {
    /**
     * Default size; onDraw recomputes it from the real width and height before drawing.
     */
    public int viewWidth = 456, viewHeight = 250;// 画板大小
    public int XPoint, YPoint;// 原点坐标
    public int XScale, YScale;// 刻度长
    public int XLength, YLength;// X,Y轴长度
    /**
     * Index 0 is empty, so the first column and the baseline row carry no label.
     */
    public String[] XLabel = {"", "日", "一", "二", "三", "四", "五", "六"};// X轴刻度
    public String[] YLabel = {"", "35", "40", "45", "50", "55", "60", "65"};// Y轴刻度
    /**
     * Value strings matched to XLabel by index; each must parse as an integer to be plotted.
     */
    public String[] Data;// 数据
    private int YTextOffset = 90;// Y轴刻度X坐标偏移值
    private int XTextOffset = 15;// X轴刻度X坐标偏移值
    private int TextSize = 50;// 刻度字体大小
    /**
     * Values are clamped to the range from startingpoint to endingpoint before scaling.
     */
    private int startingpoint = 0;// 刻度起点
    private int endingpoint = 130;// 刻度终点
    private int xCalibration = 7;// X轴刻度
    private int yCalibration = 6;// Y轴刻度
    /**
     * State carried from point to point within one onDraw, used only when xCalibration is above
     * 10, and reset after the loop.
     */
    private float qianXCo = 0;
    private float qianYCo = 0;
    private float qianpoint = 0;
    private int frameworkColor;//边框颜色
    private int lineColor;
    private MyApp myApp;

    public HeartChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        myApp = (MyApp) context.getApplicationContext();
        // Attribute index 0 gives the frame colour and index 1 the line colour, each with a colour
        // resource as its fallback.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.LineChart);
        frameworkColor = arr.getColor(0,
                getResources().getColor(R.color.menuColor));//边框颜色

        lineColor = arr.getColor(1,
                getResources().getColor(R.color.heartred));// 折线颜色
        arr.recycle();
    }

    public HeartChartView(Context context) {
        this(context, null);
    }

    public HeartChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 传入数据
     *
     * @param xlab X轴刻度
     * @param ylab Y轴刻度
     * @param data 坐标对应值
     */

    public void SetInfo(String[] xlab, String[] ylab, String[] data, int xCalibration, int yCalibration, int startingpoint) {
        // The arrays are kept, not copied, and onDraw may write "" into null entries of xlab.
        XLabel = xlab;
        YLabel = ylab;
        Data = data;
        this.xCalibration = xCalibration;
        this.yCalibration = yCalibration;
        this.startingpoint = startingpoint;

        this.invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a 600 by 400 view gives viewWidth 460, viewHeight 260 and YPoint 320,
        // leaving 60 px above the plot and 80 px below it.
        XPoint = YTextOffset;
        viewWidth = this.getWidth() - YTextOffset - 50;
        viewHeight = this.getHeight() - 80 - 60;
        YPoint = viewHeight + 60;

        // A tick count of zero gives a scale of 0 instead of a division by zero. With 7 ticks over
        // 460 px, each step is 65 px.
        XScale = (xCalibration == 0)?0:(viewWidth) / (xCalibration);
        YScale = (yCalibration == 0)?0:(viewHeight) / (yCalibration);
        XLength = this.getWidth() - YTextOffset - 50;
        YLength = viewHeight;

        TextSize = DensityUtil.sp2px(getContext(), 11);
        // 声明画笔
        // 画框颜色
        Paint framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        // 打开抗锯齿
        framePaint.setAntiAlias(true);
        framePaint.setColor(frameworkColor);
        framePaint.setTextSize(TextSize);
        // 画线颜色
        Paint rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.FILL);
        // 打开抗锯齿
        rectPaint.setAntiAlias(true);
        rectPaint.setTextSize(TextSize);
        rectPaint.setColor(lineColor);
        rectPaint.setStrokeWidth(3f);
        // 画字颜色
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.STROKE);
        // 打开抗锯齿
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.menuColor));
        textPaint.setTextSize(TextSize);

        // 画Y轴
        canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, framePaint);
        // 画Y坐标刻度
        for (int i = 0; i < YLabel.length; i++) {
            // Row i sits YScale*i above the baseline. Empty or null labels get neither a grid line
            // nor text.
            if (YLabel[i] != null && !YLabel[i].isEmpty()) {
                Path mPath = new Path();
                mPath.moveTo(XPoint, +YPoint - YScale * i);
                mPath.lineTo(XPoint + XLength, +YPoint - YScale * i);
                PathEffect effects = new DashPathEffect(
                        new float[]{8, 8, 8, 8}, 2);
                framePaint.setPathEffect(effects);
                canvas.drawPath(mPath, framePaint);
                canvas.drawText(YLabel[i], XPoint - YTextOffset,
                        YPoint - YScale * i + 5, framePaint);
            }
        }
        // 画水平线刻度线
        canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, framePaint);
        // 画X坐标刻度
        for (int i = 0; i < XLabel.length; i++) {
            // Any exception, such as Data being null or shorter than XLabel, skips the rest of
            // that column, after its label has been drawn.
            try {
                if(XLabel[i] == null){
                    XLabel[i] = "";
                }
                canvas.drawText(XLabel[i], XPoint + XScale
                                * i - XTextOffset, YPoint + YTextOffset - 40,
                        textPaint);


                // This searches back from point i for the nearest earlier point whose value can be
                // plotted and joins the two. With Data {"60","x","70"} at i=2, point 1 returns
                // -999, so z becomes 2 and the segment runs from point 0. If point i itself cannot
                // be plotted, the loop breaks and draws nothing.
                int z = 1;
                // 向前找到最近的有效点并连线，第一点不画线
                while (z - 1 < i) {
                    if(YCoord(Data[i]) == -999){
                    }else{
                        if (i<=0){
                            z++;
                            continue;
                        }else{
                            if(YCoord(Data[i - z]) == -999){
                                z++;
                                continue;
                            }
                        }
                    // Each end of the segment is pulled 4 px (half of r) inward along its
                    // direction. A horizontal segment from x 100 to 165 is drawn from 104 to 161,
                    // so it stops inside the radius-6 circles.
                    float x1 = XPoint + XScale * (i - z);
                    float y1 = (float) (YCoord(Data[i - z]));
                    float x2 = XPoint + XScale * i;
                    float y2 = (float) (YCoord(Data[i]));
                    float h1 = (float) (y2 - y1);
                    float b1 = (float) (x2 - x1);
                    float z1 = h1 * h1 + b1 * b1;
                    double e1 = (h1 / Math.sqrt(z1));
                    float r = 8;
                    float y = (float) (r * e1);
                    float x = (float) (b1 / Math.sqrt(z1));
                    float x5 = (float) (r * x);
                    float bx1 = (float) (x1 + x5 * (double) 0.5f);
                    float by1 = (float) (y1 + y * (double) 0.5f);
                    float ax2 = (float) (x2 - x5 * (double) 0.5f);
                    float ay2 = (float) (y2 - y * (double) 0.5f);
                        canvas.drawLine(bx1, by1, ax2, ay2, rectPaint);
                    }
                    break;
                }

                // STROKE makes the circles hollow; it does not change how later lines are drawn.
                rectPaint.setStyle(Paint.Style.STROKE);
                // A single value is drawn at the horizontal middle of the axis instead of at
                // column 0.
                if (Data.length == 1) {
                    //画点
                    canvas.drawCircle(
                            XPoint + (XLength / 2),
                            YCoord(Data[i]), 6, rectPaint);
                } else {
                    //画点
                    canvas.drawCircle(XPoint + XScale * i, YCoord(Data[i]), 6, rectPaint);
                }
                // The last position is replaced when the new point is more than 60 px away
                // vertically or 100 px horizontally. Otherwise qianpoint switches between 0 and 1,
                // and the position is replaced when it was 0.
                if (xCalibration>10) {
                    if (Math.abs(YCoord(Data[i]) - qianYCo) > 60) {
                        qianXCo = XPoint + XScale * i - (viewWidth * 30 / 1032);
                        qianYCo = YCoord(Data[i]);
                        qianpoint = 1;
                    } else if (Math.abs(XPoint + XScale * i - (viewWidth * 30 / 1032) - qianXCo) > 100) {
                        qianXCo = XPoint + XScale * i - (viewWidth * 30 / 1032);
                        qianYCo = YCoord(Data[i]);
                        qianpoint = 1;
                    } else {
                        if (qianpoint == 0) {
                            qianXCo = XPoint + XScale * i - (viewWidth * 30 / 1032);
                            qianYCo = YCoord(Data[i]);
                            qianpoint = 1;
                        } else {
                            qianpoint = 0;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        // Cleared so the next draw starts without positions from this one.
        qianXCo = 0;
        qianYCo = 0;
        qianpoint = 0;
    }

    /**
     * Y坐标确定
     */
    private float YCoord(String data) {
        // Integer.valueOf rejects decimals, so "70.5" returns -999 just as unparsable text does.
        // Values above endingpoint are clamped to 130. The offset is scaled so that YLabel[1] lies
        // one YScale above the baseline. With startingpoint 0, YLabel[1] "35", YScale 43 and
        // YPoint 320, "70" maps to 320 - 70*43/35 = 234.
        float re;
        try {

            if (Integer.valueOf(data) < startingpoint) {
                data = String.valueOf(startingpoint);
            }
            if (Integer.valueOf(data) > endingpoint) {
                data = String.valueOf(endingpoint);
            }
            if (Float.valueOf(data) < startingpoint) {
                return -999;
            }
            re = Float.valueOf(data) - startingpoint;
        } catch (Exception e) {
            return -999;
        }
        try {
            return (YPoint - (re * YScale)
                    / (Float.valueOf(YLabel[1]) - startingpoint));
        } catch (Exception e) {

            // If YLabel[1] cannot be parsed, the raw offset above startingpoint is returned
            // instead of a pixel position.
            return re;
        }


    }
}

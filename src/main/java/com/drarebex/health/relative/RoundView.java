/*
 * Draws a weight and BMI dial: a BMI caption at the top, a ring bitmap rotated by where the BMI
 * falls in four bands, a fixed centre bitmap over it, the current weight split into a large whole
 * part and smaller decimals in kg, lb or st and lb, then a row with an up or down icon and the
 * difference from the target, and optionally a target line. setWeight, setUnitType and setOver
 * request a redraw, while SetInfo and setIsDisplayTarget only change state that the next draw
 * reads. Paints, text sizes and scaled bitmaps are built lazily in initPaint on the first onDraw
 * from the view size, and the rest of onDraw reads them.
 */
package com.drarebex.health.relative;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@SuppressLint("DrawAllocation")
public class RoundView extends View {
    /**
     * Zero until the first draw; onDraw treats screenW == 0 as the signal to read the view size
     * and call initPaint, so sizes and bitmaps come from the first drawn frame only.
     */
    private int screenW,screenH;

    private float bmiTextSize ;
    private float intTextSize ;
    private float decimalTextSize ;
    private float differTextSize;
    private float targetTextSize;

    private float roundCenter;
    private float circleH;

    private Paint bmiPaint,roundPaint, intTextPaint,decimalTextPaint,differPaint,targetPaint;

    /**
     * Band edges for BMI: below index 1 is slim, below index 2 normal, below index 3 heavy, at or
     * above index 3 obese, and index 4 is only the far end used to scale the obese band. SetInfo
     * replaces the array by language.
     */
    private float[] bmiScale = {0, 18.5f, 24, 28, 60};

    /**
     * Progress units for a full turn, so 10 units make one degree and each 900-unit band covers 90
     * degrees.
     */
    private int max = 3600;

    private int progress = 1350;
    private int distanceValue = 0;//小数位数字距离中心距离

    private BigDecimal bmi = new BigDecimal(0);
    private BigDecimal kgWeight  = new BigDecimal(0d);
    private BigDecimal lbWeight  = new BigDecimal(0d);

    private Bitmap circleBitmap, centreBitmap, upbitmap,downbitmap;
    private int offset;
    /**
     * 1 shows pounds, 2 shows stones and pounds, and any other value falls to the default kg
     * branch.
     */
    private int unitType  = 0 ;
    private static final String TAG = "RoundView";
    /**
     * Passed to MyApp.getTargetDiffWeight; in the kg branch -1 or 0 selects one decimal and any
     * other value two.
     */
    private int division = 0;
    /**
     * When set, onDraw shows "Err" in place of the weight and returns before the difference and
     * target rows.
     */
    private boolean isOver = false;
    private boolean isDisplayTarget = true;



    public RoundView(Context context) {
        this(context,null);
    }

    public RoundView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //按系统语言选择BMI分段
    public void SetInfo(){
        String language = getResources().getConfiguration().locale.getLanguage();

        if (language.equals("zh")){
            bmiScale = new float[]{0, 18.5f, 24, 28, 60};
        }else {
            bmiScale = new float[]{0, 18.5f, 25, 30, 60};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // getWidth and getHeight are only meaningful after layout, which has run by the time
        // onDraw is called.
        if (screenW == 0){
            screenW = getWidth();
            screenH = getHeight();
            initPaint();
        }
        canvas.drawColor(getResources().getColor(R.color.mainColor));
        // BMI is rounded half-up to one decimal before the band is chosen, so caption and angle
        // use the same value, e.g. 24.96 becomes 25.0. An exact zero means no reading: progress
        // becomes 0 and the caption stays empty.
        float mbmi = bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        String bmidata = "";
        if(mbmi != 0)
        {
            // Each band maps linearly onto 900 progress units, starting at 1350 for BMI 0 and
            // falling 900 per band to -2250 at the top edge. With the "zh" edges, BMI 21.25 gives
            // 450 - 900 * 2.75 / 5.5 = 0, so the ring is unrotated, and BMI 9.25 gives 1350 - 450
            // = 900, or 90 degrees. Values past index 4 keep extrapolating below -2250.
            if(mbmi < bmiScale[1])
            {
                progress =   (int) (1350 - 900 * (mbmi - bmiScale[0]) / (bmiScale[1] - bmiScale[0]));
                bmidata = getResources().getString(R.string.exBMI) + "：" + mbmi + " " + getResources().getString(R.string.bmiRangeSlim);
                bmiPaint.setColor(getResources().getColor(R.color.round_color1));
            }else if(mbmi >= bmiScale[1] && mbmi <bmiScale[2])
            {
                progress =   (int) (450 - 900 * (mbmi - bmiScale[1]) / (bmiScale[2] - bmiScale[1]));
                bmidata = getResources().getString(R.string.exBMI) + "：" + mbmi + " " + getResources().getString(R.string.bmiRangeNormal);
                bmiPaint.setColor(getResources().getColor(R.color.round_color2));
            }else if(mbmi >= bmiScale[2] && mbmi < bmiScale[3])
            {
                progress =   (int) (-450 - 900 * (mbmi - bmiScale[2]) / (bmiScale[3] - bmiScale[2]));
                bmidata = getResources().getString(R.string.exBMI) + "：" + mbmi + " " + getResources().getString(R.string.bmiRangeHeavy);
                bmiPaint.setColor(getResources().getColor(R.color.round_color3));
            }else if(mbmi >= bmiScale[3])
            {

                progress =   (int) (-1350 - 900 * (mbmi - bmiScale[3]) / (bmiScale[4] - bmiScale[3]));
                bmidata = getResources().getString(R.string.exBMI) + "：" + mbmi + " " + getResources().getString(R.string.bmiRangeObese);
                bmiPaint.setColor(getResources().getColor(R.color.round_color4));
            }
        }else
        {
            progress = 0;
        }

        float bmiWidth = bmiPaint.measureText(bmidata);
        // The caption baseline sits at y = bmiTextSize, which is 8% of the view height, centred
        // horizontally by its measured width.
        canvas.drawText(bmidata,(screenW-bmiWidth)/2,bmiTextSize,bmiPaint);
        //目标角度
        float circleX = (screenW - circleBitmap.getWidth()) / 2 ;
        // With circleH = 0.9 H from initPaint this gives circleY = (1.1 H - 0.9 H) / 2 = 0.1 H, so
        // the ring's centre lands at about 0.55 H, the same as roundCenter, and its bottom reaches
        // the view's bottom.
        float circleY = (screenH * 1.1f - circleBitmap.getHeight()) / 2;
        // Every operand is an int, so the angle comes out in whole degrees truncated toward zero
        // before it becomes a float, e.g. progress 455 gives 163800 / 3600 = 45.
        float targetAngle = progress * 360 / max;
        Matrix matrix = new Matrix();
        // Rotating about the bitmap's own centre before translating makes the ring spin in place
        // rather than around the canvas origin.
        matrix.postRotate(targetAngle,circleBitmap.getWidth()/2 , circleBitmap.getHeight()/2) ;
        matrix.postTranslate(circleX, circleY);
        canvas.drawBitmap(circleBitmap,matrix,roundPaint);
        // The centre bitmap is offset pixels shorter than the ring (see createCentreImage), so
        // shifting it by offset / 2 centres it vertically inside the ring; it is drawn unrotated
        // on top.
        canvas.drawBitmap(centreBitmap, circleX + offset / 2 , circleY + offset / 2, roundPaint);

        //计算中心数据
        int x = screenW / 2 ;
        String maopengkg;
        float xiaoshu ;
        String xiaoshudata;
        String kg;
        float floxiaoshukong;
        float kgWidth;

        // This branch returns early, so bmiPaint keeps its band colour rather than being reset to
        // white, and the difference and target rows are not drawn.
        if (isOver){
            String measureData = "Err";
            float measureWidth = intTextPaint.measureText(measureData);
            canvas.drawText(measureData, x - measureWidth/2  , roundCenter + 100, intTextPaint);
            return;
        }else {
        switch (unitType) {
            default:
                float g = kgWeight.floatValue();

                // English symbols make "." the separator, which the indexOf(".") split below
                // depends on. Example: 65.43 kg with division 0 formats as "65.4" and splits into
                // "65" and "4"; with division 1 it stays "65.43".
                DecimalFormat format = new DecimalFormat("0.00",new DecimalFormatSymbols(Locale.ENGLISH));
                if(division == -1 || division == 0){// 公斤
                     format = new DecimalFormat("0.0",new DecimalFormatSymbols(Locale.ENGLISH));
                }

                String g_str = format.format(g);
                Log.d(TAG, "onDraw: "+g_str);
                maopengkg = g_str.substring(0, g_str.indexOf("."));
                xiaoshu = intTextPaint.measureText(maopengkg);
                xiaoshudata = g_str.substring(g_str.indexOf(".")+1, g_str.length());
                kg = "kg";

                floxiaoshukong = decimalTextPaint.measureText(xiaoshudata);
                float xh =  decimalTextPaint.measureText(".");

                // Width of whole part, dot, decimals and unit, halved so that starting the group
                // at x - kgWidth centres it on x plus distanceValue. The whole part uses the 60 sp
                // paint and the rest the 30 sp paint, all on the baseline roundCenter +
                // decimalTextSize / 2.
                kgWidth = xiaoshu + xh + floxiaoshukong +  decimalTextPaint.measureText(kg);
                kgWidth = kgWidth/2;
                canvas.drawText(maopengkg,  distanceValue + x - kgWidth, roundCenter + decimalTextSize/2, intTextPaint);

                canvas.drawText(".", distanceValue + x - kgWidth + xiaoshu, roundCenter + decimalTextSize/2, decimalTextPaint);

                canvas.drawText(xiaoshudata,  distanceValue + x - kgWidth + xiaoshu + xh, roundCenter + decimalTextSize/2, decimalTextPaint);

                canvas.drawText(kg, distanceValue + x + -kgWidth + xiaoshu + xh + floxiaoshukong, roundCenter + decimalTextSize/2, decimalTextPaint);
                break;
            case 1:

                BigDecimal lbRounded = lbWeight.setScale(1, BigDecimal.ROUND_HALF_UP);
                int totallb = lbRounded.intValue();
                String lbmaopeng = String.valueOf(totallb);
                float lb_xiaoshu = intTextPaint.measureText(lbmaopeng);
                // The pounds are rounded half-up to one decimal before splitting. For example,
                // 154.36 gives 154.4, then "154" and "4".
                String lbxiaoshudata = String.valueOf(lbRounded.subtract(new BigDecimal(totallb)).movePointRight(1).intValue());
                float lbxiaoshukong =  decimalTextPaint.measureText(lbxiaoshudata);
                float zhib =  decimalTextPaint.measureText(".");
                String lb = "lb";
                float lbWidth = lb_xiaoshu + zhib + lbxiaoshukong + decimalTextPaint.measureText(lb);
                lbWidth = lbWidth / 2;
                canvas.drawText(lbmaopeng, distanceValue + x - lbWidth, roundCenter + decimalTextSize/2, intTextPaint);
                canvas.drawText(".", distanceValue + x - lbWidth + lb_xiaoshu, roundCenter + decimalTextSize/2, decimalTextPaint);
                canvas.drawText(lbxiaoshudata, distanceValue + x - lbWidth + lb_xiaoshu + zhib, roundCenter + decimalTextSize/2, decimalTextPaint);

                canvas.drawText(lb, x + distanceValue - lbWidth + lb_xiaoshu + zhib + lbxiaoshukong, roundCenter + decimalTextSize/2, decimalTextPaint);
                break;
            case 2:
                // The pounds are rounded to one decimal, whole pounds are integer-divided by 14, and
                // the remainder keeps one decimal. For example, 160.5 lb gives 11 and 6.5, shown as "11st6.5lb".
                BigDecimal stRounded = lbWeight.setScale(1, BigDecimal.ROUND_HALF_UP);
                int totalst = stRounded.intValue() / 14;
                String st = String.valueOf(totalst); // 石
                float st_xiaoshu = intTextPaint.measureText(st);
                // String.valueOf on a float always prints a decimal point, so a remainder of
                // exactly 6 lb shows as "6.0", giving "11st6.0lb" for 160.0 lb.
                String shidata = String.valueOf(stRounded.subtract(new BigDecimal(totalst * 14)).floatValue());
                float sh_xiaoshukong = decimalTextPaint.measureText(shidata);
                String stn = "st";
                float stlbzhib =  decimalTextPaint.measureText(stn);
                // The "st" label takes the place of the dot in the width, so the four pieces are
                // centred the same way as in the kg branch.
                float shlbwithDecimalWidth = st_xiaoshu + stlbzhib + sh_xiaoshukong + decimalTextPaint.measureText("lb");
                shlbwithDecimalWidth = shlbwithDecimalWidth / 2;
                canvas.drawText(st, distanceValue + x - shlbwithDecimalWidth, roundCenter + decimalTextSize/2, intTextPaint);
                canvas.drawText(stn, distanceValue + x - shlbwithDecimalWidth + st_xiaoshu, roundCenter + decimalTextSize/2, decimalTextPaint);
                canvas.drawText(shidata, distanceValue + x - shlbwithDecimalWidth + st_xiaoshu + stlbzhib, roundCenter + decimalTextSize/2, decimalTextPaint);
                canvas.drawText("lb", x + distanceValue - shlbwithDecimalWidth + st_xiaoshu + stlbzhib + sh_xiaoshukong, roundCenter + decimalTextSize/2, decimalTextPaint);
                break;

        }
        }

        bmiPaint.setColor(getResources().getColor(R.color.white));
        //和目标的差值数据
        String differData = MyApp.getTargetDiffWeight(kgWeight,lbWeight,division);
        float targetWeight = MyApp.mUser.getTargetWeight().getKgWeight();
        // Positive means the current kg weight is above the target, which selects the down icon;
        // zero or below selects the up icon.
        float targetBalanceKgWeight = kgWeight.floatValue() - targetWeight;

        float differWidth = differPaint.measureText(differData);
        // The row width counts a 10 dp gap, the text and the up icon's width, and both icons are
        // placed with it, so the row is centred on the up icon's width.
        float upWidth = DensityUtil.dip2px(getContext(),10) + differWidth + upbitmap.getWidth();
        if (targetBalanceKgWeight > 0){
            // The icon's top is one differTextSize above the baseline of the text beside it, and
            // initPaint scales icons to differTextSize plus 2 sp, so the icon spans the text
            // height; the row sits decimalTextSize plus 10 sp below roundCenter.
            canvas.drawBitmap(downbitmap, (screenW - upWidth)/2, roundCenter - differTextSize / 2 +  decimalTextSize + DensityUtil.sp2px(getContext(),10), differPaint);
        }else {
            canvas.drawBitmap(upbitmap, (screenW - upWidth)/2, roundCenter - differTextSize / 2 +  decimalTextSize + DensityUtil.sp2px(getContext(),10), differPaint);
        }

        canvas.drawText(differData,(screenW - upWidth)/2 + DensityUtil.dip2px(getContext(),10) + upbitmap.getWidth()  , roundCenter + differTextSize / 2 +  decimalTextSize + DensityUtil.sp2px(getContext(),10), differPaint);

        // The target line's baseline sits one more differTextSize below the difference row.
        if (isDisplayTarget){
            String targetUnitData = MyApp.getTargetUnitData();
            float targetWidth = targetPaint.measureText(targetUnitData);
            canvas.drawText(targetUnitData,(screenW - targetWidth)/2, roundCenter + targetTextSize/2 +  decimalTextSize  +  differTextSize + DensityUtil.sp2px(getContext(),10), targetPaint);

        }

    }

    private void initPaint() {
        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
        bmiPaint = new Paint();
        // Caption size and caption baseline both come from 8% of the view height, so a taller view
        // gets a larger caption.
        bmiTextSize = screenH * 0.08f;
        bmiPaint.setTextSize(bmiTextSize);

        intTextPaint = new Paint();
        intTextPaint.setStrokeWidth(0);
        intTextPaint.setColor(getResources().getColor(R.color.white));
        intTextSize = DensityUtil.sp2px(getContext(),60);
        intTextPaint.setTextSize(intTextSize);

        decimalTextPaint = new Paint();
        decimalTextPaint.setStrokeWidth(0);
        decimalTextPaint.setColor(getResources().getColor(R.color.white));
        decimalTextSize = DensityUtil.sp2px(getContext(),30);
        decimalTextPaint.setTextSize(decimalTextSize);

        differPaint = new Paint();
        differTextSize = DensityUtil.sp2px(getContext(),16);
        differPaint.setTextSize(differTextSize);
        differPaint.setColor(getResources().getColor(R.color.white));

        targetPaint = new Paint();
        targetTextSize = DensityUtil.sp2px(getContext(),16);
        targetPaint.setTextSize(targetTextSize);
        targetPaint.setColor(getResources().getColor(R.color.white));

        // roundCenter = 0.55 H: a 0.1 H band at the top for the caption plus half of the 0.9 H
        // ring.
        roundCenter = screenH * 0.9f / 2 + screenH * 0.1f;
        circleH = screenH * 0.9f;
        circleBitmap = createCircleImage((int)circleH);
        centreBitmap = createCentreImage((int)circleH);
        upbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_up);
        downbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_down);
        Matrix matrix = new Matrix();
        // Icons are scaled uniformly so their height equals the difference text size plus 2 sp,
        // e.g. 16 sp text gives an 18 sp tall icon.
        float scale = (differTextSize + DensityUtil.sp2px(getContext(),2)) * 1.0f / upbitmap.getHeight();
        matrix.postScale(scale, scale);
        upbitmap = Bitmap.createBitmap(upbitmap, 0, 0, upbitmap.getWidth(), upbitmap.getHeight(), matrix, true);
        downbitmap = Bitmap.createBitmap(downbitmap, 0, 0, downbitmap.getWidth(), downbitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the ring resource uniformly to the given height with filtering, so its width follows
     * the resource's aspect ratio.
     */
    private Bitmap createCircleImage(int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_round_img1);
        Matrix matrix = new Matrix();
        float scale = height * 1.0f / bitmap.getHeight();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Also sets offset to 20 dp as a side effect, which onDraw uses to place this bitmap; the
     * result is offset pixels shorter than the ring and is scaled without filtering.
     */
    private Bitmap createCentreImage(int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_round_img2);
        Matrix matrix = new Matrix();
        offset = DensityUtil.dip2px(getContext(),20);
        float scale = (height - offset) * 1.0f / bitmap.getHeight();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * 配置数据
     */
    public void setWeight(BigDecimal g,BigDecimal lb,BigDecimal bmi){
        // This form keeps the previous division. postInvalidate lets the setter be called from a
        // thread other than the UI thread.
        kgWeight = g;
        lbWeight = lb;
        this.bmi = bmi;
        postInvalidate();
    }

    /**
     * 配置数据
     */
    public void setWeight(BigDecimal g,BigDecimal lb,BigDecimal bmi,int division){
        // Also stores division, which switches the kg display between one and two decimals and is
        // passed to MyApp for the difference text.
        kgWeight = g;
        lbWeight = lb;
        this.bmi = bmi;
        this.division = division;
        postInvalidate();
    }

    /**
     * 此转盘的单位，默认为kg
     */
    public void setUnitType(int type){
        unitType = type;
        postInvalidate();
    }

    public void setOver(boolean isOver){
        this.isOver = isOver;
        postInvalidate();
    }

    public void setIsDisplayTarget(boolean isDisplayTarget){
        // No redraw is requested, so the change appears with the next invalidation from another
        // setter or from the system.
        this.isDisplayTarget = isDisplayTarget;
    }

}

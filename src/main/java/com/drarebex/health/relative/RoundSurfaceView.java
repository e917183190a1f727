/*
 * Draws a BMI gauge on a translucent SurfaceView. The gauge has a ring image rotated according to
 * the current BMI, an inner image, the current weight in kg, lb or stones and pounds, and the
 * user's target weight read from MyApp.mUser. surfaceCreated measures the view and builds the
 * paints and scaled bitmaps in initPaint. It then posts ImageRunnable to the view's Handler, which
 * calls draw about every 100 ms until surfaceDestroyed clears flag and removes the pending post.
 * setWeight and setUnitType only store values, and the next frame picks them up. Weights are held
 * in tenths of a unit, so 156 means 15.6.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;

public class RoundSurfaceView extends SurfaceView implements SurfaceHolder.Callback {


    /**
     * Created in the constructor, so ImageRunnable and every draw run on the thread whose Looper
     * was current when the view was built.
     */
    private Handler handler = new Handler();
    private SurfaceHolder sfh;
    /**
     * Set true once the surface exists and false when it is destroyed; ImageRunnable checks it
     * before each frame so the loop stops with the surface.
     */
    private boolean flag ;
    private int screenW, screenH;
    private ImageRunnable imageRunnable = new ImageRunnable();
    private Bitmap bmp, upbitmap, downbitmap;
    /**
     * BMI band edges: under 18.5, 18.5 to 24, 24 to 28, and 28 up to 60. Each band maps to a
     * 900-unit stretch of progress.
     */
    float[] bmiScale = {0, 18.5f, 24f, 28f, 60};
    private float imageX, imageY;
    /**
     * progress * 360 / max turns progress into degrees, so 3600 units make a full turn and each
     * band covers 90 degrees.
     */
    private int max = 3600;
    private int progress = 1350;
    private float bmpW, bmpH;
    private Matrix matrix;
    private Canvas canvas;
    private Paint roundPaint;
    private Paint bmiPaint;
    private Paint intTextPaint;
    private Paint decimalTextPaint;
    private Paint differPaint;
    private Paint targetPaint;
    /**
     * Horizontal shift added to every piece of the weight text; it stays 0 here.
     */
    private int distanceValue = 0;
    /**
     * Chooses the weight layout in draw: 1 shows lb, 2 shows stones and pounds, and any other
     * value shows kg.
     */
    private int unitType = 2;

    private float bmiTextSize;
    private float intTextSize;
    private float decimalTextSize;
    private float differTextSize;
    private float targetTextSize;
    private float circleH;
    private float roundCenter;


    private Bitmap circleBitmap;
    private Bitmap centreBitmap;
    /**
     * Inset in pixels (20dp) of the inner image. It is set by createCentreImage, so draw depends
     * on initPaint having run first.
     */
    private int offset;




    public RoundSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sfh = this.getHolder();
        sfh.addCallback(this);
        sfh.setFormat(PixelFormat.TRANSLUCENT);
        this.setFocusable(false);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("ImageSurfaceView is surfaceCreated");
        // The size is read here because initPaint derives the circle and the BMI text size from
        // screenH.
        screenH = this.getHeight();
        screenW = this.getWidth();
        initPaint();
        flag = true;
        handler.post(imageRunnable);
    }

    private void initPaint() {

        roundPaint = new Paint();
        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);

        bmiPaint = new Paint();
        bmiTextSize = screenH * 0.08f ;
        bmiPaint.setTextSize(bmiTextSize);
        bmiPaint.setColor(getResources().getColor(R.color.white));

        intTextPaint = new Paint();
        intTextPaint.setStrokeWidth( 0);
        intTextPaint.setColor(getResources().getColor(R.color.white));
        intTextSize = DensityUtil.sp2px(getContext(), 60);
        intTextPaint.setTextSize(intTextSize);

        decimalTextPaint = new Paint();
        decimalTextPaint.setStrokeWidth(0);
        decimalTextPaint.setColor(getResources().getColor(R.color.white));
        decimalTextSize = DensityUtil.sp2px(getContext(), 30);
        decimalTextPaint.setTextSize(decimalTextSize);

        differPaint = new Paint();
        differTextSize = DensityUtil.sp2px(getContext(), 16);
        differPaint.setTextSize(differTextSize);
        differPaint.setColor(getResources().getColor(R.color.white));

        targetPaint = new Paint();
        targetTextSize = DensityUtil.sp2px(getContext(), 16);
        targetPaint.setTextSize(targetTextSize);
        targetPaint.setColor(getResources().getColor(R.color.white));

        // For a height of 1000, the ring is 900 tall with its top at 100 and its centre at 550.
        // draw places the ring at that same top, since bgY = (1100 - 900) / 2.
        roundCenter = screenH * 0.9f / 2 + screenH * 0.1f ;
        circleH = screenH * 0.9f;

        // The centre image must be built here, before any frame, because it sets offset, which
        // draw uses to position it.
        circleBitmap = createCircleImage((int) circleH);
        centreBitmap = createCentreImage((int) circleH);

        upbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_up);
        downbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_down);

        Matrix arrowMatrix = new Matrix();
        // Both arrows are scaled so their height equals the difference text size plus 2sp, which
        // keeps them level with that line of text.
        float scaleH = (differTextSize + DensityUtil.sp2px(getContext(), 2)) * 1.0f / upbitmap.getHeight();
        arrowMatrix.postScale(scaleH, scaleH);
        upbitmap = Bitmap.createBitmap(upbitmap, 0, 0, upbitmap.getWidth(), upbitmap.getHeight(), arrowMatrix, true);
        downbitmap = Bitmap.createBitmap(downbitmap, 0, 0, downbitmap.getWidth(), downbitmap.getHeight(), arrowMatrix, true);

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        System.out.println("ImageSurfaceView is surfaceChanged");
    }

    /**
     * Removing the pending post as well as clearing flag keeps a queued frame from locking a
     * surface that no longer exists.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("ImageSurfaceView is surfaceDestroyed");
        flag = false;
        handler.removeCallbacks(imageRunnable);
    }


    class ImageRunnable implements Runnable {

        public void run() {
            // stop the redraw loop once the surface is gone
            if (!flag) {
                return;
            }
            // Frames are spaced from the start of each draw. A draw under 500 ms is followed by a
            // wait of 100 minus its duration, and a longer one is followed by an immediate repost.
            long startTime = System.currentTimeMillis();
            // An exception thrown during a frame is swallowed, so the loop still reposts and tries
            // again on the next frame.
            try {
                draw();
            } catch (Exception e) {
            }
            long endTime =  System.currentTimeMillis() - startTime;
            if (endTime < 500){
                handler.postDelayed(this, 100 - endTime);
            }else {
                handler.post(this);
            }

        }

    }

    private BigDecimal bmi =  new BigDecimal(0);
    private BigDecimal kgWeight = new BigDecimal(156);
    private BigDecimal lbWeight = new BigDecimal(1560);



    public void draw() {
        canvas = sfh.lockCanvas();
        try {
        canvas.drawColor(getResources().getColor(R.color.mainColor));
        // BMI is rounded half-up to one decimal place before banding, so 21.26 becomes 21.3.
        float bmiValue = bmi.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
        String bmiString = "";
        // A BMI of zero means no reading: the ring is not rotated and no BMI text is drawn.
        if (bmiValue == 0) {
            progress = 0;
            bmiString = "";
        } else if (bmiValue < bmiScale[1]) {
            // Each band interpolates linearly across 900 units. For example, BMI 10 gives 1350 -
            // 900 * 10 / 18.5 = 863, and BMI 21.25 gives 450 - 450 = 0.
            progress = (int) (1350 - (900 * (bmiValue - bmiScale[0]) / (bmiScale[1] - bmiScale[0])));
            bmiString = "BMI：" + bmiValue + " " + "偏瘦";
            bmiPaint.setColor(getResources().getColor(R.color.round_color1));
        } else if (bmiValue >= bmiScale[1] && bmiValue < bmiScale[2]) {
            progress = (int) (450 - (900 * (bmiValue - bmiScale[1]) / (bmiScale[2] - bmiScale[1])));
            bmiString = "BMI：" + bmiValue + " " + "正常";
            bmiPaint.setColor(getResources().getColor(R.color.round_color2));
        } else if (bmiValue >= bmiScale[2] && bmiValue < bmiScale[3]) {
            progress = (int) (-450 - (900 * (bmiValue - bmiScale[2]) / (bmiScale[3] - bmiScale[2])));
            bmiString = "BMI：" + bmiValue + " " + "偏壮";
            bmiPaint.setColor(getResources().getColor(R.color.round_color3));
        } else {
            progress = (int) (-1350 - (900 * (bmiValue - bmiScale[3]) / (bmiScale[4] - bmiScale[3])));
            bmiString = "BMI：" + bmiValue + " " + "偏肥";
            bmiPaint.setColor(getResources().getColor(R.color.round_color4));
        }


        canvas.drawText(bmiString, (screenW - bmiPaint.measureText(bmiString)) / 2, bmiTextSize, bmiPaint);


        // bgX centres the ring horizontally. bgY puts its top at 0.1 of the height when the ring
        // is 0.9 of the height tall.
        float bgX = (screenW  - circleBitmap.getWidth()) / 2;
        float bgY = (screenH * 1.1f - circleBitmap.getHeight()) / 2;

        // The product is computed in integer arithmetic before it becomes a float, so progress 863
        // gives 86 degrees rather than 86.3.
        float sweepAngle = progress * 360 / max;

        Matrix circleMatrix = new Matrix();
        // Rotating about the bitmap's own centre before translating spins the ring in place
        // instead of around the canvas origin.
        circleMatrix.postRotate(sweepAngle, circleBitmap.getWidth()/2, circleBitmap.getHeight()/2);
        circleMatrix.postTranslate(bgX, bgY);

        canvas.drawBitmap(circleBitmap,circleMatrix,roundPaint);
        // The inner image is inset by half the offset on each side, because it was scaled to
        // offset pixels shorter than the ring.
        canvas.drawBitmap(centreBitmap,bgX + offset / 2, bgY + offset / 2, roundPaint);

        int centerX = screenW / 2;

        String integerNum = "", pointText = "", decimalNum = "", unitText = "";
        float intNumLength;
        float decimalNumLength;
        float decimalPointLength;
        float unitLength;
        float keyLength;

        // unit type: 1 = lb, 2 = st + lb, otherwise kg
        switch (unitType) {
            case 1:
                // 1560 tenths of a pound splits into 156 and 0, which is displayed as 156.0lb.
                int integer2 = lbWeight.intValue() / 10;
                integerNum = String.valueOf(integer2);
                intNumLength = intTextPaint.measureText(integerNum);
                decimalNum = String.valueOf(lbWeight.intValue() - integer2 * 10);
                decimalNumLength = decimalTextPaint.measureText(decimalNum);
                pointText = ".";
                unitText = "lb";
                decimalPointLength = decimalTextPaint.measureText(".");
                unitLength = decimalTextPaint.measureText("lb");
                keyLength = (intNumLength + decimalPointLength + decimalNumLength + unitLength ) / 2;
                break;
            case 2:
                // The stones come from whole pounds divided by 14, and the remainder is kept as
                // pounds. For example, 1560 gives 111 / 10 = 11 st, and 156.0 - 154 = 2.0, shown
                // as 11st2.0lb.
                int lbInt = lbWeight.intValue() / 14;
                int integer3 = lbInt / 10;
                float lbFloat = lbWeight.floatValue() / 10;
                BigDecimal bigDecimal = new BigDecimal(lbFloat - integer3 * 14.0);
                float stlbValue = Float.valueOf(String.valueOf(bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP)));
                integerNum = String.valueOf(integer3);
                intNumLength = intTextPaint.measureText(integerNum);
                decimalNum = String.valueOf(stlbValue);
                decimalNumLength = decimalTextPaint.measureText(decimalNum);
                pointText = "st";
                unitText = "lb";
                decimalPointLength = decimalTextPaint.measureText("st");
                unitLength = decimalTextPaint.measureText("lb");
                keyLength = (intNumLength + decimalPointLength + decimalNumLength + unitLength ) / 2;
                break;
            default:
                // 156 tenths splits into 15 and 6, which is displayed as 15.6kg.
                int integer1 = (kgWeight.intValue()) / 10;
                integerNum = String.valueOf(integer1);
                intNumLength = intTextPaint.measureText(integerNum);
                decimalNum = String.valueOf(kgWeight.intValue() - integer1 * 10);
                decimalNumLength = decimalTextPaint.measureText(decimalNum);
                pointText = ".";
                unitText = "kg";
                decimalPointLength = decimalTextPaint.measureText(".");
                unitLength = decimalTextPaint.measureText("kg");
                keyLength = (intNumLength + decimalPointLength + decimalNumLength + unitLength) / 2;
                break;

        }

        // The four pieces share one baseline. Each x adds the widths of the earlier pieces, and
        // keyLength is half their total width, so the whole string centres on centerX.
        canvas.drawText(integerNum, distanceValue + centerX - keyLength, roundCenter + decimalTextSize / 2, intTextPaint);
        canvas.drawText(pointText, distanceValue + centerX - keyLength + intNumLength, roundCenter + decimalTextSize / 2, decimalTextPaint);
        canvas.drawText(decimalNum, distanceValue + centerX - keyLength + intNumLength + decimalPointLength, roundCenter + decimalTextSize / 2, decimalTextPaint);
        canvas.drawText(unitText, distanceValue + centerX - keyLength + intNumLength + decimalPointLength + decimalNumLength, roundCenter + decimalTextSize / 2, decimalTextPaint);

        // The label sits one integer-text height above the gauge centre. It uses bmiPaint, so it
        // takes the current band colour.
        canvas.drawText("体重", (screenW - bmiPaint.measureText("体重")) / 2, roundCenter - intTextSize, bmiPaint);

        kgWeight.intValue();
        MyApp.mUser.getTargetWeight().getKgWeight();

        String s = "目标体重";
        String targetWeenString = "";
        // The target weight is formatted in the same unit as the current weight.
        switch (unitType) {
            case 1:
                targetWeenString = MyApp.mUser.getTargetWeight().getLbWeight() + " lb";
                break;
            case 2:
                targetWeenString = MyApp.mUser.getTargetWeight().getStWeight() + " st " + MyApp.mUser.getTargetWeight().getStlbWeight() + " lb";
                break;
            default:
                targetWeenString = MyApp.mUser.getTargetWeight().getKgWeight() + " kg";
                break;

        }
        s += " ";
        s += targetWeenString;
        // The target line is placed below the weight text, offset by the two text sizes plus 10sp.
        canvas.drawText(s, (screenW - targetPaint.measureText(s)) / 2, roundCenter + targetTextSize / 2 + decimalTextSize + differTextSize + DensityUtil.sp2px(getContext(), 10), targetPaint);
        } finally {
            // lockCanvas can return null when no surface is available, and only a locked canvas
            // may be posted back.
            if (canvas != null) {
                sfh.unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
            }
        }
    }

    /**
     * The ring image is scaled uniformly so that its height equals the given size.
     */
    private Bitmap createCircleImage(int width) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.img_round_img1);
        Matrix matrix =  new Matrix();
        float scale = width * 1.0f / bitmap.getHeight();
        matrix.postScale(scale,scale);
        Bitmap newbitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        return newbitmap;
    }

    /**
     * The inner image is scaled to the ring size minus the offset. Unlike the ring, it is scaled
     * without filtering.
     */
    private Bitmap createCentreImage(int circleWidth){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.img_round_img2);
        Matrix matrix0 = new Matrix();
        offset = DensityUtil.dip2px(getContext(), 20);
        float scale0 = (circleWidth - offset) * 1.0f / bitmap.getHeight();
        matrix0.postScale(scale0,scale0);
        Bitmap newbitmap0 = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix0,false);
        return newbitmap0;
    }

    /**
     * Values are in tenths of kg and tenths of lb. The next frame reads them, and the current one
     * is unaffected.
     */
    public void setWeight(BigDecimal kgWeight, BigDecimal lbWeight,BigDecimal bmi) {
        this.kgWeight = kgWeight;
        this.lbWeight = lbWeight;
        this.bmi = bmi;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;//单位类型
    }
}

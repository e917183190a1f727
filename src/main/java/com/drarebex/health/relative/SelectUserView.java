/*
 * Draws a user avatar scaled to a 46 dp square with a shortened name below it, and animates a zoom
 * between 0.9 and 1.0 when RequestColor toggles selection. onDraw composes avatar and name on an
 * offscreen bitmap, scales it by curZoom about the top-left corner and starts a ticker thread
 * while the zoom is still running. The ticker posts a message every 15 ms, and the handler steps
 * curZoom by 0.01 toward the mode's bound, clears display there and invalidates. SetInfo must
 * supply a bitmap and a title before the first draw.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.util.dip2px.DensityUtil;

//显示头像和名称，选中时放大
public class SelectUserView extends View {
    private String title;
    private Bitmap bitmap;

    private float maxZoom = 1.0f;
    private float minZoom = 0.9f;
    private float curZoom = 0.9f;

    private boolean display = true;
    private boolean requestMode = false;
    private Bitmap bitmap2;
    private Thread ticker;

    public SelectUserView(Context context) {
        this(context,null);
    }

    public SelectUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void SetInfo(Bitmap bitmap,String title)
    {
        this.bitmap = bitmap;
        // Names longer than 9 characters keep the first 8 plus "...", e.g. "abcdefghij" becomes
        // "abcdefgh..."; a name of exactly 9 characters is kept whole.
        if(title != null && title.length() > 9)
            title = title.substring(0,8) + "...";
        this.title = title;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setTextSize(DensityUtil.sp2px(getContext(),14));
        //创建一个新的视图
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas2  = new Canvas(bitmap);
        //图形逻辑
        int bitmapWidth = this.bitmap.getWidth();
        int bitmapHeight = this.bitmap.getHeight();
        Matrix m = new Matrix();
        m.postScale(DensityUtil.dip2px(getContext(),46)*1.0f / (float)bitmapWidth, DensityUtil.dip2px(getContext(),46)*1.0f / (float)bitmapHeight);
        this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), m, true);
        canvas2.drawBitmap(this.bitmap, getWidth() / 2 - DensityUtil.dip2px(getContext(),46)/2, 0, paint);

        // The name's baseline sits at 60 dp, below the 46 dp avatar, centred on the view width.
        canvas2.drawText(title, getWidth()/2 - paint.measureText(title)/2, DensityUtil.dip2px(getContext(),60), paint);

        //放大缩小
        Matrix m1 = new Matrix();
        m1.postScale(curZoom, curZoom);
        // bitmap2 holds the latest zoomed frame and is replaced on each draw.
        bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, getWidth(), getHeight(), m1, true);
        canvas.drawBitmap(bitmap2, 0, 0, null);

        // While the zoom runs, a frame starts a ticker, unless one is already running, that steps
        // curZoom by 0.01 every 15 ms until it reaches the bound for the current mode.
        threadStart();

    }

    private void threadStart() {
        // The handler never clears ticker, so isAlive decides whether a running thread already
        // exists; without display set, no thread is started.
        if (!display || (ticker != null && ticker.isAlive()))
            return;
        ticker = new Thread()
        {
            public void run() {
                // The loop ends once the handler sets display false at the bound, or on
                // interruption.
                while (!Thread.currentThread().isInterrupted() && display) {

                    Message message = new Message();
                    handler.sendMessage(message);
                    try {
                        Thread.sleep(15);
                    } catch (InterruptedException e) {
                        System.err.println("InterruptedException！线程关闭");
                        interrupt();
                    }
                }
            }
        };
        ticker.start();
    }

    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(requestMode)
            {
                if(maxZoom>curZoom)
                    curZoom += 0.01;
                else
                    display = false;
            }
            else
            {
                if(minZoom<curZoom)
                    curZoom -= 0.01;
                else
                    display = false;
            }
            // Redrawing after each step also calls threadStart, which returns at once while the
            // current ticker is alive.
            invalidate();
        };
    };

    public void RequestColor()
    {
        if(requestMode)
        {
            requestMode = false;
            display = true;
        }
        else
        {
            requestMode = true;
            display = true;
        }
        invalidate();
    }
}

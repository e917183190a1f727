/*
 * Draws a year label above a filled circle holding the month name, and animates a zoom between 0.9
 * and 1.0 when RequestColor toggles selection. Each onDraw paints into an offscreen bitmap, scales
 * that bitmap by curZoom about its top-left corner and draws it, then starts a background ticker
 * if the zoom is still running. The ticker posts a message every 15 ms to the handler, which steps
 * curZoom by 0.01 toward the bound for the current mode, clears display and ticker on reaching it,
 * and invalidates, so drawing, ticking and stepping form a loop that ends at the bound. SetInfo
 * must supply a date before the first draw.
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

import com.drarebex.health.R;
import com.util.dip2px.DensityUtil;

import java.util.Calendar;
import java.util.Date;

//显示年份和月份的圆形视图，选中时放大

public class SelectHisView extends View {
    private Date date;

    private float maxZoom = 1.0f;
    private float minZoom = 0.9f;
    /**
     * Starts at minZoom to match the initial unselected state; in 0.01 steps, moving between the
     * bounds takes roughly ten ticks of 15 ms.
     */
    private float curZoom = 0.9f;

    /**
     * Field initialisers run after the View super constructor, so getContext() already returns the
     * constructor's context here.
     */
    private int intervalY = DensityUtil.dip2px(getContext(),1);

    /**
     * True while the zoom still has to move; the handler sets it false at the bound and
     * RequestColor sets it true again.
     */
    private boolean display = true;
    private boolean requestMode = false;
    /**
     * Volatile because the worker thread reads it in its loop condition while the handler clears
     * it; a thread that no longer matches this reference exits.
     */
    private volatile Thread ticker;

    public SelectHisView(Context context) {
        this(context,null);
    }

    public SelectHisView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectHisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void SetInfo(Date date)
    {
        this.date = date;

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        int size = DensityUtil.sp2px(getContext(),14);
        paint.setAntiAlias(true);
        paint.setTextSize(size);

        //创建一个新的视图
        Bitmap bitmap1 = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas2  = new Canvas(bitmap1);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        //图形逻辑
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar months are 0-based, so 1 is added to get 1 to 12 for the label and the switch.
        int month = calendar.get(Calendar.MONTH) + 1;
        String text = "";
        String language = getResources().getConfiguration().locale.getLanguage();
        // Chinese locales show the month number with a suffix; every other language maps the month
        // to a string resource.
        if (language.equals("zh")){
            text = month + "月";
        }else {
            switch (month) {
                case 1:
                    text = getResources().getString(R.string.Jan);
                    break;
                case 2:
                    text = getResources().getString(R.string.Feb);
                    break;
                case 3:
                    text = getResources().getString(R.string.Mar);
                    break;

                case 4:
                    text = getResources().getString(R.string.Apr);
                    break;
                case 5:
                    text = getResources().getString(R.string.May);

                    break;
                case 6:
                    text = getResources().getString(R.string.Jun);
                    break;
                case 7:
                    text = getResources().getString(R.string.Jul);
                    break;
                case 8:
                    text = getResources().getString(R.string.Aug);
                    break;
                case 9:
                    text = getResources().getString(R.string.Sept);
                    break;
                case 10:
                    text = getResources().getString(R.string.Oct);
                    break;
                case 11:
                    text = getResources().getString(R.string.Nov);
                    break;
                case 12:
                    text = getResources().getString(R.string.Dec);
                    break;
                default:
                    break;
            }
        }
        float radius = getWidth()/2 - DensityUtil.dip2px(getContext(),10);
        // The circle's top sits just below the year baseline at y = size, with intervalY as the
        // gap, and the month baseline is half a text size below the circle centre so the label
        // sits roughly in the middle.
        float descY = radius + size;

        // Selected state fills the circle with his_color1 and draws white month text; unselected
        // uses his_color2 for the circle and his_textcolor3 for both labels.
        if(requestMode) {

            paint.setColor(getResources().getColor(R.color.his_color1));
            canvas2.drawText(year, getWidth()/2 - paint.measureText(year)/2 , size, paint);
            canvas2.drawCircle(getWidth() / 2, descY + intervalY, radius, paint);
            paint.setColor(getResources().getColor(R.color.white));
            canvas2.drawText(text, getWidth()/2 - paint.measureText(text)/2, descY + intervalY + size /2, paint);
        }
        else
        {
            paint.setColor(getResources().getColor(R.color.his_color2));
            canvas2.drawCircle(getWidth() / 2, descY + intervalY, radius, paint);

            paint.setColor(getResources().getColor(R.color.his_textcolor3));
            canvas2.drawText(year, getWidth()/2 - paint.measureText(year)/2 , size, paint);
            canvas2.drawText(text, getWidth()/2 - paint.measureText(text)/2, descY + intervalY + size /2, paint);
        }

        //放大缩小
        Matrix m = new Matrix();
        // postScale without a pivot scales about (0, 0), and createBitmap returns the scaled size,
        // so at 0.9 the content shrinks toward the top-left corner rather than the view centre.
        m.postScale(curZoom, curZoom);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap1, 0, 0, getWidth(), getHeight(), m, true);
        canvas.drawBitmap(newBitmap, 0, 0, null);

        // A frame starts a ticker only when none is running. It keeps posting steps while display
        // stays true, and display turns false once curZoom reaches the relevant bound.
        if(display && ticker == null)
            threadStart();

    }

    private void threadStart() {
        ticker = new Thread()
        {
            public void run() {
                // The loop stops on interruption, when display turns false, or when ticker no
                // longer points at this thread, so a thread dropped by the handler's reset stops
                // posting.
                while (!Thread.currentThread().isInterrupted() && display && ticker == this) {

                    Message message = new Message();
                    handler.sendMessage(message);
                    try {
                        // About 66 ticks per second; each message leads to one 0.01 step and one
                        // redraw.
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

    /**
     * Created without a Looper argument, so messages are handled on the constructing thread's
     * looper, and curZoom changes and invalidate run there rather than on the ticker.
     */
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
            // Clearing ticker lets the first frame after the next RequestColor start a fresh
            // thread, and makes the old thread's identity check fail.
            if(!display)
                ticker = null;
            invalidate();
        };
    };

    /**
     * This toggles selection and redraws. Either way it sets display, so the zoom runs toward the
     * new bound.
     */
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

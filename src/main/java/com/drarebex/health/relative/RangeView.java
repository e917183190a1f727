/*
 * Draws a gauge card for one measurement: a white rounded card, a coloured bar of three segments
 * (four for type 7) with its boundary values printed below, a scaled marker icon above the bar at
 * the measured value, a label over the marker and a message line at top left. SetInfo picks
 * thresholds and messages for a type from MyApp's device and user data or the locale, and stores
 * the value. setPointNum later replaces the value, schedules a redraw and classifies it. onDraw
 * rebuilds the bar through createRangeImage on every pass and places the marker from the
 * thresholds in the fields, so SetInfo should run before the first useful draw.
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
import com.drarebex.health.application.MyApp;
import com.util.dip2px.DensityUtil;

//脂肪的范围，   1、没有值   2、判定范围大于或小于标准值

@SuppressLint("DrawAllocation")
public class RangeView extends View {
    /**
     * Set by SetInfo; selects both the threshold table there and the bar layout in onDraw and
     * createRangeImage: types 1 and 2 have a six-cell mapping, type 7 has four segments, and every
     * other value uses three plain segments.
     */
    private int ModelType;
    /**
     * Marker position in pixels, measured from the bar's left edge, not the view's. It is a field,
     * so a value that matches no branch in onDraw keeps the position from the previous draw.
     */
    private float pointLocation;
    /**
     * Top edge of the bar in view coordinates, recomputed at the start of every onDraw and used to
     * stand the marker and its label on the bar.
     */
    private int rangeBitY;
    /**
     * Messages drawn at top left when the value is below range_1, between the two thresholds, or
     * above range_2. SetInfo replaces all three, or only mess1 for type 7.
     */
    private String mess1 = "脂肪率有点偏低啦~要注意哦~";
    private String mess2 = "脂肪率在正常范围内，请保持哦～";
    private String mess3 = "脂肪率有点偏高啦～要注意哦～";

    /**
     * Value being displayed. 0 means nothing is drawn beyond card and bar, and -1 (only reachable
     * through SetInfo) hides the marker and label.
     */
    private float point_Num;
    /**
     * Text and marker sizes are converted from sp/dp to pixels here; field initializers run after
     * View's constructor, so getContext() is already available.
     */
    private int messSize = DensityUtil.sp2px(getContext(), 12);
    private int numSize = DensityUtil.sp2px(getContext(), 12);
    private int pointWidth = DensityUtil.dip2px(getContext(), 12);

    /**
     * Lower and upper bounds of the normal segment, plus a third boundary used only by type 7.
     * These defaults stay in effect until SetInfo overwrites them.
     */
    private float range_1 = 8;
    private float range_2 = 15;
    private float range_3 = 28;

    /**
     * Optional inner bounds that split the low and high segments for types 1 and 2 into "very" and
     * plain cells. A value of 0 (or range_high not above range_2) turns the split off. SetInfo
     * does not reset them in every branch, so earlier values can persist.
     */
    private float range_low = 0;
    private float range_high = 0;

    /**
     * intervalY is the gap above the message baseline and below the bar; intervalX is the left and
     * right inset of the bar, so the bar is width - 2 * intervalX wide.
     */
    private int intervalY = DensityUtil.dip2px(getContext(), 8);
    private int intervalX = DensityUtil.dip2px(getContext(), 15);

    /**
     * messX is the message's left x; arcNum is the corner radius of the card and of the bar's
     * rounded ends.
     */
    private int messX = DensityUtil.dip2px(getContext(), 11);
    private int arcNum = DensityUtil.dip2px(getContext(), 9);

    /**
     * All constructors end here. The one- and two-argument forms pass null attributes and a zero
     * default style.
     */
    public RangeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RangeView(Context context) {
        this(context, null);
    }

    public RangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Must be called before the view is meaningful. It does not invalidate, so a draw only
     * reflects it on the next layout or invalidate, or after setPointNum.
     */
    public void SetInfo(int type, float num) {
        ModelType = type;
        switch (type) {
            case 1:
                // For types 1 to 3 this reads MyApp.mDevice and MyApp.mUser directly, so both must
                // already be set. When the device type is 4, only range_1 and range_2 change, and
                // range_low and range_high keep whatever they held before.
                if (MyApp.mDevice.getDeviceType() == 4) {
                    if (MyApp.mUser.getSex() == 1) {
                        range_1 = 18;
                        range_2 = 28;
                    } else {
                        range_1 = 10;
                        range_2 = 20;
                    }

                } else {
                    // Other devices split by getSex() == 1 and by age 30, and also set
                    // range_low/range_high. For example, sex 1 at age 25 gives very low below 16,
                    // low below 20.6, normal up to 25, high below 30.6, and very high from there.
                    if (MyApp.mUser.getSex() == 1) {
                        if (MyApp.mUser.getAge() <= 30) {
                            range_1 = 20.6f;
                            range_2 = 25;
                            range_low = 16;
                            range_high = 30.6f;
                        } else {
                            range_1 = 25.1f;
                            range_2 = 30;
                            range_low = 20;
                            range_high = 35.1f;
                        }
                    } else {
                        if (MyApp.mUser.getAge() <= 30) {
                            range_1 = 15.6f;
                            range_2 = 20;
                            range_low = 11;
                            range_high = 24.6f;
                        } else {
                            range_1 = 19.6f;
                            range_2 = 24;
                            range_low = 15;
                            range_high = 28.6f;
                        }
                    }
                }
                break;
            case 2:
                if (MyApp.mDevice.getDeviceType() == 4) {
                    range_1 = 54f;
                    range_2 = 66f;

                } else {
                    if (MyApp.mUser.getSex() == 1) {
                        if (MyApp.mUser.getAge() <= 30) {
                            range_1 = 51.6f;
                            range_2 = 54.6f;
                            range_low = 47.7f;
                            range_high = 57.7f;
                        } else {
                            range_1 = 48.1f;
                            range_2 = 51.5f;
                            range_low = 44.6f;
                            range_high = 55f;
                        }
                    } else {
                        if (MyApp.mUser.getAge() <= 30) {
                            range_1 = 55f;
                            range_2 = 58f;
                            range_low = 51.8f;
                            range_high = 61.2f;
                        } else {
                            range_1 = 52.3f;
                            range_2 = 55.2f;
                            range_low = 49.1f;
                            range_high = 58.4f;
                        }
                    }
                }
                break;
            case 3:
                if (MyApp.mDevice.getDeviceType() == 4) {
                    range_1 = 67f;
                    range_2 = 83f;

                } else {
                    // Age bands step down per decade. Any age not matched by an earlier test,
                    // including negative ones, lands in the first band (<= 14), and the final >=
                    // 70 test always holds when it is reached. range_low and range_high are left
                    // untouched here.
                    if (MyApp.mUser.getSex() == 1) {
                        if (MyApp.mUser.getAge() <= 14) {
                            range_1 = 36f;
                            range_2 = 43f;
                        } else if (MyApp.mUser.getAge() <= 19) {
                            range_1 = 35f;
                            range_2 = 41f;
                        } else if (MyApp.mUser.getAge() <= 29) {
                            range_1 = 34f;
                            range_2 = 39f;
                        } else if (MyApp.mUser.getAge() <= 39) {
                            range_1 = 33f;
                            range_2 = 38f;
                        } else if (MyApp.mUser.getAge() <= 49) {
                            range_1 = 31f;
                            range_2 = 36f;
                        } else if (MyApp.mUser.getAge() <= 59) {
                            range_1 = 29f;
                            range_2 = 34f;
                        } else if (MyApp.mUser.getAge() <= 69) {
                            range_1 = 28f;
                            range_2 = 33f;
                        } else if (MyApp.mUser.getAge() >= 70) {
                            range_1 = 27f;
                            range_2 = 32f;
                        }
                    } else {
                        if (MyApp.mUser.getAge() <= 14) {
                            range_1 = 44f;
                            range_2 = 57f;
                        } else if (MyApp.mUser.getAge() <= 19) {
                            range_1 = 43f;
                            range_2 = 56f;
                        } else if (MyApp.mUser.getAge() <= 29) {
                            range_1 = 42f;
                            range_2 = 54f;
                        } else if (MyApp.mUser.getAge() <= 39) {
                            range_1 = 41f;
                            range_2 = 52f;
                        } else if (MyApp.mUser.getAge() <= 49) {
                            range_1 = 40f;
                            range_2 = 50f;
                        } else if (MyApp.mUser.getAge() <= 59) {
                            range_1 = 39f;
                            range_2 = 48f;
                        } else if (MyApp.mUser.getAge() <= 69) {
                            range_1 = 38f;
                            range_2 = 47f;
                        } else if (MyApp.mUser.getAge() >= 70) {
                            range_1 = 37f;
                            range_2 = 46f;
                        }
                    }
                }
                break;
            // Types 4 to 6 use fixed thresholds independent of device and user. Any type outside 1
            // to 7 keeps the previous ranges.
            case 4:
                range_1 = 4.5f;
                range_2 = 5.5f;
                break;
            case 5:
                range_1 = 13.0f;
                range_2 = 17.0f;
                break;
            case 6:
                range_1 = 69.0f;
                range_2 = 87.0f;
                break;
            case 7:
                // Only type 7 sets range_3. The choice depends on the locale language: "zh" gives
                // 18.5/24/28, and anything else gives 18.5/25/30.
                if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                    range_1 = 18.5f;
                    range_2 = 24.0f;
                    range_3 = 28.0f;
                } else {
                    range_1 = 18.5f;
                    range_2 = 25.0f;
                    range_3 = 30.0f;
                }
                break;
        }

        // In the foreign build, all three messages become empty strings, so onDraw still calls
        // drawText but nothing appears.
        if (MyApp.IsForeignVersion) {
            mess1 = "";
            mess2 = "";
            mess3 = "";
        } else {
            switch (type) {
                case 1:
                    mess1 = getContext().getString(R.string.fatRange1);
                    mess2 = getContext().getString(R.string.fatRange2);
                    mess3 = getContext().getString(R.string.fatRange3);
                    break;
                case 2:
                    mess1 = getContext().getString(R.string.moistureRange1);
                    mess2 = getContext().getString(R.string.moistureRange2);
                    mess3 = getContext().getString(R.string.moistureRange3);
                    break;
                case 3:
                    mess1 = getContext().getString(R.string.muscleRange1);
                    mess2 = getContext().getString(R.string.muscleRange2);
                    mess3 = getContext().getString(R.string.muscleRange3);
                    break;
                case 4:
                    mess1 = getContext().getString(R.string.boneRange1);
                    mess2 = getContext().getString(R.string.boneRange2);
                    mess3 = getContext().getString(R.string.boneRange3);
                    break;
                case 5:
                    mess1 = getContext().getString(R.string.proteinRange1);
                    mess2 = getContext().getString(R.string.proteinRange2);
                    mess3 = getContext().getString(R.string.proteinRange3);
                    break;
                // Type 6 loads the same proteinRange strings as type 5.
                case 6:
                    mess1 = getContext().getString(R.string.proteinRange1);
                    mess2 = getContext().getString(R.string.proteinRange2);
                    mess3 = getContext().getString(R.string.proteinRange3);
                    break;
                // Type 7 sets only mess1; onDraw prints it whatever the value, so mess2 and mess3
                // keep their earlier text.
                case 7:
                    mess1 = getContext().getString(R.string.bmiRangeText);
                    break;
            }
        }
        // Stored as given, with no range check; unlike setPointNum, 0 and -1 are accepted here.
        point_Num = num;
    }

    /**
     * Updates the value and classifies it against range_1 and range_2 only, returning -1 below, 0
     * within (both ends inclusive) and 1 above. For type 7 a value above range_3 therefore still
     * returns 1.
     */
    public int setPointNum(float num) {
        // Zero or negative input is rejected before storing, so the previous value and display
        // stay as they were and the result is 0.
        if (num <= 0)
            return 0;
        point_Num = num;
        // postInvalidate only schedules onDraw, and may be called from a non-UI thread. The
        // classification below uses the current ranges, so SetInfo should have run first.
        postInvalidate();
        if (num == -1)
            return 0;
        if (num < range_1)
            return -1;
        else if (num >= range_1 && num <= range_2)
            return 0;
        else
            return 1;
    }

    /**
     * Every pass rebuilds paints, the bar bitmap and the scaled marker from scratch; the
     * class-level DrawAllocation suppression covers this.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        Paint fatPaint = new Paint();
        fatPaint.setAntiAlias(true);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(getResources().getColor(R.color.white));

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.normalTextColor));
        textPaint.setTextSize(messSize);

        // White card over the whole view, with corners of radius arcNum.
        canvas.drawRoundRect(new RectF(0, 0, width, height), arcNum, arcNum, backgroundPaint);

        // The bar bitmap is 40 dp tall: 20 dp of coloured bar, with the boundary labels
        // underneath.
        Bitmap fatBitmap = createRangeImage(width - 2 * intervalX, DensityUtil.dip2px(getContext(), 40));
        // Bottom-aligns the bar intervalY above the card's lower edge. For example, with a 300 px
        // view and a 120 px bitmap at intervalY 24, the bar top is at 156.
        rangeBitY = height - fatBitmap.getHeight() - intervalY;
        canvas.drawBitmap(fatBitmap, intervalX, rangeBitY, backgroundPaint);

        String valueText = "";
        String map = "";
        Bitmap pointBitmap;
        Matrix matrix;
        float scale;
        Bitmap resizePointBitmap;
        // no value yet: only the background and the range bar are drawn
        if (point_Num != 0) {
            // Each branch computes pointLocation and label text, draws the matching message, then
            // draws the marker unless the value is -1.
            switch (ModelType) {
                case 1:
                case 2:
                    // The bar is drawn in three equal segments. Here the low and high segments are
                    // each halved into cells (cellWidth = bar / 6) when range_low or range_high is
                    // set, while normal spans cells 2 to 4.
                    int sectionWidth = (width - 2 * intervalX) / 3;
                    if (point_Num > 0 && point_Num < range_1) {
                        int cellWidth = (width - 2 * intervalX) / 6;
                        // Without a range_low, the low segment maps 0..range_1 linearly. For
                        // example, a 300 px bar (sectionWidth 100) with range_1 20 puts a value of
                        // 10 at 100 / 20 * 10 = 50.
                        if (range_low <= 0) {
                            map = getResources().getString(R.string.low);
                            pointLocation = (float) sectionWidth / range_1 * point_Num;
                        } else if (point_Num <= range_low) {
                            pointLocation = cellWidth / range_low * point_Num;
                            map = getResources().getString(R.string.very_low);
                        } else {
                            // The plain-low cell maps range_low..range_1 onto cell 1. For example,
                            // with cellWidth 50, range_low 16 and range_1 20.6, a value of 18
                            // lands at 50 + 50 / 4.6 * 2 ≈ 71.7.
                            pointLocation = cellWidth + (float) cellWidth / (range_1 - range_low) * (point_Num - range_low);
                            map = getResources().getString(R.string.low);
                        }
                        canvas.drawText(mess1, messX, messSize + intervalY, textPaint);
                    } else if (point_Num >= range_1 && point_Num <= range_2) {
                        map = getResources().getString(R.string.normal);
                        pointLocation = sectionWidth + (float) sectionWidth / (range_2 - range_1) * (point_Num - range_1);
                        canvas.drawText(mess2, messX, messSize + intervalY, textPaint);
                    } else if (point_Num > range_2 && point_Num < 100) {
                        int cellWidth = (width - 2 * intervalX) / 6;
                        // A range_high that is not above range_2 disables the split, and the whole
                        // high segment maps range_2..100.
                        if (range_high <= range_2) {
                            map = getResources().getString(R.string.high);
                            pointLocation = sectionWidth * 2 + (float) sectionWidth / (100 - range_2) * (point_Num - range_2);
                        } else if (point_Num >= range_high) {
                            map = getResources().getString(R.string.very_high);
                            pointLocation = cellWidth * 5 + (float) cellWidth / (100 - range_high) * (point_Num - range_high);
                        } else {
                            map = getResources().getString(R.string.high);
                            pointLocation = cellWidth * 4 + (float) cellWidth / (range_high - range_2) * (point_Num - range_2);
                        }
                        canvas.drawText(mess3, messX, messSize + intervalY, textPaint);
                    }
                    pointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_range_point);
                    // Scales the icon uniformly so that its width equals pointWidth (12 dp); the
                    // height keeps the icon's aspect ratio.
                    scale = Float.valueOf(pointWidth) / pointBitmap.getWidth();
                    matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    resizePointBitmap = Bitmap.createBitmap(pointBitmap, 0, 0, pointBitmap.getWidth(), pointBitmap.getHeight(), matrix, true);
                    if (point_Num != -1) {
                        // Centres the marker horizontally on pointLocation, offset by intervalX,
                        // with its bottom resting on the bar's top edge.
                        canvas.drawBitmap(resizePointBitmap, intervalX + pointLocation - pointWidth / 2, rangeBitY
                                - resizePointBitmap.getHeight(), fatPaint);
                        valueText = point_Num + "%";
                        // Centres the label over the marker, 1 dp above it. For example, intervalX
                        // 45, pointLocation 150, pointWidth 36 and a 60 px label give 45 + 150 -
                        // 18 - (60 - 36) / 2 = 165, so the label spans 165..225 around the centre
                        // 195.
                        canvas.drawText(map, intervalX + pointLocation - pointWidth / 2 - (textPaint.measureText(map) - resizePointBitmap.getWidth()) / 2, rangeBitY - resizePointBitmap.getHeight() - DensityUtil.dip2px(getContext(), 1), textPaint);
                    }
                    break;
                case 7:
                    // Four equal segments with boundaries at range_1, range_2 and range_3. The
                    // lower bound of each segment is inclusive, and the last segment maps
                    // range_3..100.
                    int cellWidth = (width - 2 * intervalX) / 4;
                    if (point_Num > 0 && point_Num < range_1) {
                        pointLocation = cellWidth / range_1 * point_Num;
                        map = getResources().getString(R.string.bmiRangeSlim);
                    } else if (point_Num >= range_1 && point_Num < range_2) {
                        pointLocation = cellWidth + (float) cellWidth / (range_2 - range_1) * (point_Num - range_1);
                        map = getResources().getString(R.string.bmiRangeNormal);
                    } else if (point_Num >= range_2 && point_Num < range_3) {
                        pointLocation = cellWidth * 2 + (float) cellWidth / (range_3 - range_2) * (point_Num - range_2);
                        map = getResources().getString(R.string.bmiRangeHeavy);
                    } else if (point_Num >= range_3 && point_Num < 100) {
                        // For example, with a 400 px bar (cellWidth 100), range_3 30 and a value
                        // of 35, the position is 300 + 100 / 70 * 5 ≈ 307.1.
                        pointLocation = cellWidth * 3 + (float) cellWidth / (100 - range_3) * (point_Num - range_3);
                        map = getResources().getString(R.string.bmiRangeObese);
                    }
                    pointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_range_point);
                    scale = Float.valueOf(pointWidth) / pointBitmap.getWidth();
                    matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    resizePointBitmap = Bitmap.createBitmap(pointBitmap, 0, 0, pointBitmap.getWidth(), pointBitmap.getHeight(), matrix, true);

                    if (point_Num != -1) {
                        canvas.drawBitmap(resizePointBitmap, intervalX + pointLocation - pointWidth / 2, rangeBitY
                                - resizePointBitmap.getHeight(), fatPaint);
                        valueText = String.valueOf(point_Num);
                        canvas.drawText(map, intervalX + pointLocation - pointWidth / 2 - (textPaint.measureText(map) - resizePointBitmap.getWidth()) / 2, rangeBitY - resizePointBitmap.getHeight() - DensityUtil.dip2px(getContext(), 1), textPaint);
                    }
                    // The type 7 message is drawn after the marker, in a different colour, and
                    // regardless of where the value falls.
                    textPaint.setColor(getResources().getColor(R.color.menuColor));
                    canvas.drawText(mess1, messX, messSize + intervalY, textPaint);
                    break;
                default:
                    // Types 3 to 6, and any other type, use three segments. Here range_2 itself
                    // already counts as high.
                    sectionWidth = (width - 2 * intervalX) / 3;
                    // Without a lower split, 0..range_1 fills the first third. For example,
                    // range_1 4.5 on a 90 px section puts 3.0 at 90 / 4.5 * 3 = 60.
                    if (point_Num > 0 && point_Num < range_1) {
                        pointLocation = sectionWidth / range_1 * point_Num;
                        map = getResources().getString(R.string.low);
                        canvas.drawText(mess1, messX, messSize + intervalY, textPaint);
                    } else if (point_Num >= range_1 && point_Num < range_2) {
                        map = getResources().getString(R.string.normal);
                        pointLocation = sectionWidth + (float) sectionWidth / (range_2 - range_1) * (point_Num - range_1);

                        canvas.drawText(mess2, messX, messSize + intervalY, textPaint);

                    } else if (point_Num >= range_2 && point_Num < 100) {
                        map = getResources().getString(R.string.high);
                        pointLocation = sectionWidth * 2 + (float) sectionWidth / (100 - range_2) * (point_Num - range_2);
                        canvas.drawText(mess3, messX, messSize + intervalY, textPaint);
                    }
                    pointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_range_point);
                    scale = Float.valueOf(pointWidth) / pointBitmap.getWidth();
                    matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    resizePointBitmap = Bitmap.createBitmap(pointBitmap, 0, 0, pointBitmap.getWidth(), pointBitmap.getHeight(), matrix, true);

                    if (point_Num != -1) {
                        canvas.drawBitmap(resizePointBitmap, intervalX + pointLocation - pointWidth / 2, rangeBitY
                                - resizePointBitmap.getHeight(), fatPaint);
                        valueText = point_Num + "%";

                        canvas.drawText(map, intervalX + pointLocation - pointWidth / 2 - (textPaint.measureText(map) - resizePointBitmap.getWidth()) / 2, rangeBitY - resizePointBitmap.getHeight() - DensityUtil.dip2px(getContext(), 1), textPaint);
                    }
                    break;
            }
        }

    }

    /**
     * 画范围图
     */
    private Bitmap createRangeImage(int imageWidth, int imageHeight) {
        // Draws onto a fresh ARGB bitmap sized by the caller. onDraw passes the bar width and 40
        // dp, and only the top 20 dp get colour.
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Type 7 draws four segments and three labels without "%"; every other type gets three
        // segments and two labels with "%".
        switch (ModelType) {
            default:
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);

                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(numSize);
                textPaint.setColor(getResources().getColor(R.color.white));

                // Integer division can leave a few pixels uncoloured at the right. For example, a
                // 301 px image gives 100 px segments that end at 300.
                int width = imageWidth / 3;
                int height = DensityUtil.dip2px(getContext(), 20);
                Path path = new Path();
                // Left segment outline: the top and bottom edges run from the segment boundary to
                // a quadratic corner of radius arcNum, so only the outer end is rounded.
                path.moveTo(width, 0);
                path.lineTo(arcNum, 0);
                path.quadTo(0, 0, 0, arcNum);
                path.lineTo(0, height - arcNum);
                path.quadTo(0, height, arcNum, height);
                path.lineTo(width, height);
                path.close();
                paint.setColor(getResources().getColor(R.color.range_color1));
                canvas.drawPath(path, paint);
                // The middle segment is a plain rectangle, so it joins both neighbours with square
                // edges.
                RectF rectF = new RectF(width, 0, 2 * width, height);
                paint.setColor(getResources().getColor(R.color.range_color2));
                canvas.drawRect(rectF, paint);

                // The right segment mirrors the left one, with its rounded corners on the outer
                // right end.
                Path path2 = new Path();
                path2.moveTo(2 * width, 0);
                path2.lineTo(3 * width - arcNum, 0);
                path2.quadTo(3 * width, 0, 3 * width, arcNum);
                path2.lineTo(3 * width, height - arcNum);
                path2.quadTo(3 * width, height, 3 * width - arcNum, height);
                path2.lineTo(2 * width, height);
                path2.close();
                paint.setColor(getResources().getColor(R.color.range_color4));
                canvas.drawPath(path2, paint);

                textPaint.setTextSize(DensityUtil.dip2px(getContext(), 12));
                textPaint.setColor(getResources().getColor(R.color.normalTextColor));
                // Each threshold label is centred on its segment boundary, with its baseline
                // numSize below the bar's bottom edge.
                String middleText1 = range_1 + "%";
                String middleText2 = range_2 + "%";

                canvas.drawText(middleText1, width - textPaint.measureText(middleText1) / 2, numSize + height, textPaint);
                canvas.drawText(middleText2, 2 * width - textPaint.measureText(middleText2) / 2, height + numSize, textPaint);
                break;
            case 7:
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);

                textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(numSize);
                textPaint.setColor(getResources().getColor(R.color.white));
                // The same construction with a quarter-width segment: a rounded left end, two
                // square middle segments in two colours, and a rounded right end.
                width = imageWidth / 4;
                height = DensityUtil.dip2px(getContext(), 20);
                path = new Path();
                path.moveTo(width, 0);
                path.lineTo(arcNum, 0);
                path.quadTo(0, 0, 0, arcNum);
                path.lineTo(0, height - arcNum);
                path.quadTo(0, height, arcNum, height);
                path.lineTo(width, height);
                path.close();
                paint.setColor(getResources().getColor(R.color.range_color1));
                canvas.drawPath(path, paint);
                rectF = new RectF(width, 0, 2 * width, height);
                paint.setColor(getResources().getColor(R.color.range_color2));
                canvas.drawRect(rectF, paint);
                rectF = new RectF(2 * width, 0, 3 * width, height);
                paint.setColor(getResources().getColor(R.color.range_color3));
                canvas.drawRect(rectF, paint);

                path2 = new Path();
                path2.moveTo(3 * width, 0);
                path2.lineTo(4 * width - arcNum, 0);
                path2.quadTo(4 * width, 0, 4 * width, arcNum);
                path2.lineTo(4 * width, height - arcNum);
                path2.quadTo(4 * width, height, 4 * width - arcNum, height);
                path2.lineTo(3 * width, height);
                path2.close();
                paint.setColor(getResources().getColor(R.color.range_color4));
                canvas.drawPath(path2, paint);


                textPaint.setTextSize(DensityUtil.dip2px(getContext(), 12));
                textPaint.setColor(getResources().getColor(R.color.normalTextColor));
                // Concatenation uses Java's float formatting, so whole thresholds print with a
                // trailing ".0", for example "25.0".
                middleText1 = range_1 + "";
                middleText2 = range_2 + "";
                String middleText3 = range_3 + "";

                canvas.drawText(middleText1, width - textPaint.measureText(middleText1) / 2, numSize + height, textPaint);
                canvas.drawText(middleText2, 2 * width - textPaint.measureText(middleText2) / 2, numSize + height, textPaint);
                canvas.drawText(middleText3, 3 * width - textPaint.measureText(middleText3) / 2, height + numSize, textPaint);
                break;
        }
        return bitmap;
    }
}

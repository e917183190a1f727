/*
 * Draws a chart card for one body measurement: a rounded background tinted by typeMode, a title
 * and current value at the top, max and min labels, and one ringed point per x label joined by
 * lines with a gradient fill below. SetInfo stores the labels and values, finds the min and max of
 * the non-zero entries and posts a redraw. onDraw then rebuilds every layout field from the view
 * width and formats numbers by MyApp's device type, typeMode and, for weights,
 * MyApp.selectWeightUnit. YCoord maps a value string to a y pixel, and the value -1 marks an
 * absent min, max, current or average, shown as "--".
 */
package com.drarebex.health.relative;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.util.Unit.TransFormUnit;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;

public class CurveChartView extends View {

	private Canvas canvas;

	/**
	 * Start values only: onDraw overwrites both from getWidth(), and viewHeight is always two
	 * thirds of the width rather than the view's measured height.
	 */
	public int viewWidth = 456;
	public int viewHeight = 456;
	private int frameworkColor;
	private int lineColor;

	private int xInterval;
	private int yInterval;

	public int XPoint; // x轴和y轴交点x坐标
	public int YPoint; // x轴和y轴交点y坐标
	public int XLength; // x坐标轴的长度
	public int YLength; // y坐标的长度
	public int XScale; // x轴上的单位间表长度
	public int YScale; // y轴上的单位积分长度

	/**
	 * Default labels for seven points; SetInfo replaces the array reference with the caller's
	 * array.
	 */
	public String[] XLabel = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Read at each index of XLabel, so it needs at least XLabel.length entries; a null or
	 * non-numeric entry gets no point, and lines join across it.
	 */
	public String[] Data = { "", "", "", "", "", "", "" };

	private int YTextOffset = 0;
	private int TextSize = 40;
	/**
	 * Smallest and largest non-zero values from the last SetInfo; -1 means none was found, and the
	 * matching label then shows "--".
	 */
	private float startPoint = -1;
	private float finalPoint = -1;
	/**
	 * Current and average values; SetInfo stores a 0 argument as -1, which onDraw shows as "--".
	 */
	private float currData = -1;
	private float avgData = -1;
	/**
	 * Selects the background colors, title string and number format, with cases 1 to 12; set from
	 * attribute index 2 or SetTypeMode.
	 */
	private int typeMode = 1;
	/**
	 * Number of gaps between x positions, used as XScale = XLength / xCalibration.
	 */
	private int xCalibration = 7;
	/**
	 * Scratch text reused in turn for the title, the max label and the min label within one draw.
	 */
	private String tmpString;

	public CurveChartView(Context context) {
		this(context, null);
	}

	public CurveChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CurveChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read by position, so indexes 0, 1 and 2 must follow the LineChart
		// styleable order: frame color (default opaque white), line color (default R.color.white)
		// and typeMode (default 1).
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.LineChart);
		frameworkColor = a.getColor(0, 0xffffffff);
		lineColor = a.getColor(1, getResources().getColor(R.color.white));

		typeMode = a.getInt(2, 1);
		a.recycle();
	}

	/**
	 * Only stores the mode; nothing is redrawn until the next invalidate, such as the one SetInfo
	 * posts.
	 */
	public void SetTypeMode(int type) {
		typeMode = type;
	}

	/*
	 * 传入坐标轴label和Y轴对应的数据 Data[] 长度要与XLabel一致
	 */
	public void SetInfo(String[] Xlabel, String[] data, float curr, float tggag) {
		// Both extremes restart at the -1 sentinel so values from an earlier call do not carry
		// into this one.
		startPoint = -1;
		finalPoint = -1;

		// A zero current or average value is treated as missing and stored as -1.
		if (curr == 0) {
			currData = -1;
		} else {
			currData = curr;
		}
		if (tggag == 0) {
			avgData = -1;
		} else {
			avgData = tggag;
		}

		// The arrays are kept by reference, so later changes to the caller's arrays show up on the
		// next draw.
		XLabel = Xlabel;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == null) {
				continue;
			}
			// Zero means no value: it is nulled in the caller's own array, which becomes Data, and
			// kept out of the min and max. -1 means "not set yet". A non-null string that is not a
			// number throws NumberFormatException from here.
			if (Float.valueOf(data[i]) == 0) {
				data[i] = null;
				continue;
			}
			// The -1 test lets the first non-zero value set both extremes. Example {"62", "0",
			// "60", null}: start becomes 62 then 60, final stays 62.
			if (startPoint > Float.valueOf(data[i]) || startPoint == -1) {
				startPoint = Float.valueOf(data[i]);
			}
			if (finalPoint < Float.valueOf(data[i]) || finalPoint == -1) {
				finalPoint = Float.valueOf(data[i]);
			}
		}

		Data = data;

		// Seven values give 6 gaps; a single value gives 1, so onDraw never divides by zero.
		xCalibration = Math.max(1, data.length - 1);
		// postInvalidate may be called from any thread; onDraw runs later on the UI thread.
		postInvalidate();

	}

	/**
	 * Draws in a fixed order: background, title and current value, guide lines, max and min
	 * labels, then the points, so later shapes cover earlier ones.
	 */
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;

		// All layout derives from the width W with integer steps. For W = 1080: xInterval 120,
		// viewHeight 720, YPoint 480, XLength 840, YLength 240, so values span y 240 to 480, and
		// XPoint + XLength + xInterval equals W.
		xInterval = getWidth() * 2 / 3 / 2 / 3;
		yInterval = xInterval;
		viewWidth = getWidth();
		viewHeight = getWidth() * 2 / 3;

		XPoint = xInterval;
		YPoint = viewHeight - xInterval * 2;
		XLength = viewWidth - yInterval * 2;
		YLength = viewHeight - xInterval * 4;

		// Integer division. xCalibration comes from SetInfo as data.length - 1, but at least 1.
		XScale = XLength / xCalibration;
		YScale = YLength;
		// With W = 1080 this is 220, putting the x labels' baseline at 700, 20 px above
		// viewHeight.
		YTextOffset = xInterval * 2 - 20;

		Paint paintFrameWork = new Paint();
		paintFrameWork.setStyle(Paint.Style.STROKE);
		paintFrameWork.setAntiAlias(true);
		paintFrameWork.setColor(frameworkColor);

		// p strokes the curve and point rings, lp the dashed middle line, tp the small labels, and
		// Ytp the title and current value.
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		p.setColor(lineColor);
		p.setStrokeWidth(3);

		Paint lp = new Paint();
		lp.setStyle(Paint.Style.STROKE);
		lp.setColor(lineColor);
		lp.setPathEffect(new DashPathEffect(new float[] { 8, 8, 8, 8 }, 2));

		// In pixels; it also sets how far the max label's baseline sits below the top line.
		TextSize = DensityUtil.dip2px(getContext(), 12);
		Paint tp = new Paint();
		tp.setStyle(Paint.Style.STROKE);
		tp.setAntiAlias(true);
		tp.setColor(getResources().getColor(R.color.white));
		tp.setTextSize(TextSize);

		Paint Ytp = new Paint();
		Ytp.setStyle(Paint.Style.STROKE);
		Ytp.setAntiAlias(true);
		Ytp.setColor(getResources().getColor(R.color.white));
		Ytp.setTextSize(DensityUtil.dip2px(getContext(), 16));

		Paint Ntp = new Paint();
		Ntp.setStyle(Paint.Style.STROKE);
		Ntp.setAntiAlias(true);
		Ntp.setColor(getResources().getColor(R.color.white));
		Ntp.setTextSize(DensityUtil.dip2px(getContext(), 13));

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		// Fill color for the card background and the point centers; a typeMode outside 1 to 12
		// leaves Paint's default color.
		switch (typeMode) {
		case 1:
			paint.setColor(getResources().getColor(R.color.curr_bg1));
			break;
		case 2:
			paint.setColor(getResources().getColor(R.color.curr_bg2));
			break;
		case 3:
			paint.setColor(getResources().getColor(R.color.curr_bg3));
			break;
		case 4:
			paint.setColor(getResources().getColor(R.color.curr_bg4));
			break;
		case 5:
			paint.setColor(getResources().getColor(R.color.curr_bg5));
			break;
		case 6:
			paint.setColor(getResources().getColor(R.color.curr_bg6));
			break;
		case 7:
			paint.setColor(getResources().getColor(R.color.curr_bg7));
			break;
		case 8:
			paint.setColor(getResources().getColor(R.color.curr_bg8));
			break;
		case 9:
			paint.setColor(getResources().getColor(R.color.curr_bg9));
			break;
		case 10:
			paint.setColor(getResources().getColor(R.color.curr_bg10));
			break;
		case 11:
			paint.setColor(getResources().getColor(R.color.curr_bg11));
			break;
		case 12:
			paint.setColor(getResources().getColor(R.color.curr_bg12));
			break;
		default:
			break;
		}

		RectF rect1 = new RectF(0, 0, viewWidth, viewHeight);
		canvas.drawRoundRect(rect1, 20, 15, paint);

		Shader mShader = null;
		int[] colors = null;
		// Gradient from -1 (opaque white as an ARGB int) at y = 150 to the mode color at YPoint,
		// mirrored beyond that span; other modes get no shader.
		switch (typeMode) {
		case 1:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg1) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		case 2:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg2) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		case 3:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg3) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		case 4:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg4) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		case 5:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg5) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		case 6:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg6) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		case 7:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg7) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		case 8:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg8) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		case 9:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg9) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		case 10:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg10) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		case 11:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg11) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		case 12:
			colors = new int[] { -1, getResources().getColor(R.color.curr_bg12) };
			mShader = new LinearGradient(0, 150, 0, YPoint, colors, null,
					Shader.TileMode.MIRROR);
			break;
		default:
			break;
		}

		Paint mPaint = new Paint();
		// Alpha 150 of 255 makes the area under the curve partly see-through over the card.
		mPaint.setAlpha(150);
		mPaint.setShader(mShader);

		// Formats avgData into tmpString, or "--" when it is -1.
		if (avgData == -1) {
			tmpString = "--";
		} else {
			// Device types 1, 2, 3, 5, 8 and 9 share one set of formats, type 4 has its own, and
			// any other type leaves tmpString as it was.
			switch (MyApp.mDevice.getDeviceType()) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 8:
			case 9:
				if (typeMode == 8) {
					// new BigDecimal(float) keeps the float's exact binary value before HALF_UP
					// rounding: 21.25 gives "21.3".
					tmpString = new BigDecimal(avgData).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString();
					break;
				}
				switch (typeMode) {
				case 1:
				case 3:
					tmpString = returnWeight(avgData);
					break;

				case 2:
					tmpString = new BigDecimal(avgData).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString();
					break;

				case 10:
				case 11:

					// Scale 0 rounds to a whole number: 1523.5 gives "1524 kcal".
					tmpString = new BigDecimal(avgData).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString() + " kcal";
					break;
				case 12:
					// 心率
					tmpString = new BigDecimal(avgData).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString() + " bpm";
					break;
				default:
					// % 百分数字
					tmpString = new BigDecimal(avgData).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString() + " %";
					break;
				}
				break;

			case 4:
				switch (typeMode) {

				case 2:
					tmpString = new BigDecimal(avgData).setScale(1,
							BigDecimal.ROUND_HALF_UP)
							+ " %";
					break;

				case 8:
				case 9:
					tmpString = new BigDecimal(avgData).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString();
					break;
				case 10:
				case 11:

					tmpString = new BigDecimal(avgData).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " kcal";
					break;
				case 12:
					// 心率
					tmpString = new BigDecimal(avgData).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " bpm";
					break;
				default:
					tmpString = returnWeight(avgData);
					break;
				}
				break;

			default:
				break;
			}
		}

		// num stays empty if typeMode is outside 1 to 12 and currData is set.
		String num = "";
		
		// Picks the title resource and formats currData. The device group changes the mapping:
		// mode 2 is BMI for device type 1 but body fat percent for others, and mode 4 is a percent
		// for type 1 but a weight for others.
		switch (MyApp.mDevice.getDeviceType()) {
		case 1:
		case 2:
		case 3:
		case 5:
		case 8:
		case 9:

			switch (typeMode) {
			case 1:
				tmpString=getResources().getString(R.string.ingredient_weight);
				num = returnWeight(currData);
				break;

			case 2:
				tmpString=getResources().getString(R.string.ingredient_bmi);
				num = new BigDecimal(currData).setScale(1,
						BigDecimal.ROUND_HALF_UP).toString();
				break;

			case 3:
				tmpString=getResources().getString(R.string.ingredient_fatwei);
				num = returnWeight(currData);
				break;

			case 4:
				tmpString=getResources().getString(R.string.ingredient_fat_per);
				num = new BigDecimal(currData).setScale(1,
						BigDecimal.ROUND_HALF_UP)
						+ " %";
				break;

			case 5:
				tmpString=getResources().getString(R.string.ingredient_protein);
				num = new BigDecimal(currData).setScale(1,
						BigDecimal.ROUND_HALF_UP)
						+ "  %";
				break;

			case 6:
				tmpString=getResources().getString(R.string.ingredient_moisture);
				num = new BigDecimal(currData).setScale(1,
						BigDecimal.ROUND_HALF_UP)
						+ "  %";
				break;

			case 7:
				tmpString=getResources().getString(R.string.ingredient_muscle);
				num = new BigDecimal(currData).setScale(1,
						BigDecimal.ROUND_HALF_UP)
						+ "  %";
				break;

			case 8:
				tmpString=getResources().getString(R.string.ingredient_visceral);
				num = new BigDecimal(currData).setScale(1,
						BigDecimal.ROUND_HALF_UP).toString();
				break;

			case 9:
				tmpString=getResources().getString(R.string.ingredient_bone_per);
				num = new BigDecimal(currData).setScale(1,
						BigDecimal.ROUND_HALF_UP)
						+ "  %";
				break;

			case 10:
				tmpString=getResources().getString(R.string.ingredient_bmr);
				num = new BigDecimal(currData).setScale(0,
						BigDecimal.ROUND_HALF_UP)
						+ " kcal";
				break;
			case 11:
				tmpString=getResources().getString(R.string.ingredient_amr);
				num = new BigDecimal(currData).setScale(0,
						BigDecimal.ROUND_HALF_UP)
						+ " kcal";
				break;
			case 12:
				tmpString=getResources().getString(R.string.ingredient_heart);
				num = new BigDecimal(currData).setScale(0,
						BigDecimal.ROUND_HALF_UP)
						+ " bpm";
				break;
			}
			break;
		default:
			switch (typeMode) {
			case 1:
				tmpString=getResources().getString(R.string.ingredient_weight);
				num = returnWeight(currData);
				break;

			case 2:
				tmpString=getResources().getString(R.string.ingredient_fat_per);
				num = new BigDecimal(currData).setScale(1,
						BigDecimal.ROUND_HALF_UP)
						+ " %";
				break;

			case 3:
				tmpString=getResources().getString(R.string.ingredient_fatwei);
				num = returnWeight(currData);
				break;

			case 4:
				tmpString=getResources().getString(R.string.ingredient_bone);
				num = returnWeight(currData);
				break;

			case 5:
				tmpString=getResources().getString(R.string.ingredient_protein);
				num = returnWeight(currData);
				break;

			case 6:
				tmpString=getResources().getString(R.string.ingredient_moisture);
				num = returnWeight(currData);
				break;

			case 7:
				tmpString=getResources().getString(R.string.ingredient_muscle);
				num = returnWeight(currData);
				break;

			case 8:
				tmpString=getResources().getString(R.string.ingredient_visceral);
				num = new BigDecimal(currData).setScale(1,
						BigDecimal.ROUND_HALF_UP).toString();
				break;

			case 9:
				tmpString=getResources().getString(R.string.ingredient_bmi);
				num = new BigDecimal(currData).setScale(1,
						BigDecimal.ROUND_HALF_UP).toString();
				break;

			case 10:
				tmpString=getResources().getString(R.string.ingredient_bmr);
				num = new BigDecimal(currData).setScale(0,
						BigDecimal.ROUND_HALF_UP)
						+ " kcal";
				break;
			case 11:
				tmpString=getResources().getString(R.string.ingredient_amr);
				num = new BigDecimal(currData).setScale(0,
						BigDecimal.ROUND_HALF_UP)
						+ " kcal";
				break;
			case 12:
				tmpString=getResources().getString(R.string.ingredient_heart);
				num = new BigDecimal(currData).setScale(0,
						BigDecimal.ROUND_HALF_UP)
						+ " bpm";
				break;
			}
			break;
		}
		// The value was formatted even when it is -1, so the placeholder replaces it here.
		if (currData == -1) {
			num = "--";
		}
		
		// Measured with Ytp because num is drawn in that paint; subtracting its width ends the
		// text 40 px inside the right edge, since XPoint + XLength + xInterval is the view width.
		float avgtext = Ytp.measureText(num);
		canvas.drawText(tmpString, XPoint / 2, 0 + xInterval / 2, Ytp);
		// This y reduces to xInterval / 2 (60 for W = 1080), the same baseline as the title.
		canvas.drawText(num, XPoint + XLength + xInterval - avgtext - 40,
				YPoint - YLength - xInterval - xInterval / 2, Ytp);

		Path path1 = new Path();

		// Dashed line across the middle at viewHeight / 2, 20 px in from each side, since XPoint -
		// xInterval is 0.
		path1.moveTo(XPoint - xInterval + 20, viewHeight / 2);
		path1.lineTo(XPoint + XLength + xInterval - 20, viewHeight / 2); // 直线
		canvas.drawPath(path1, lp);
		// Solid top line at xInterval + 10 and bottom line at YPoint + xInterval, which is
		// viewHeight - xInterval; for W = 1080 they sit at y 130 and 600, around the plot range
		// 240 to 480.
		canvas.drawLine(XPoint - xInterval + 20, YPoint - YLength
				- xInterval + 10, XPoint + XLength + xInterval - 20, YPoint
				- YLength - xInterval + 10, paintFrameWork);
		canvas.drawLine(XPoint - xInterval + 20, YPoint + xInterval,
				XPoint + XLength + xInterval - 20, YPoint + xInterval,
				paintFrameWork);

		// Formats the max value; every device type outside 1, 2, 3, 5, 8 and 9, type 4 included,
		// takes the second set of formats.
		if (finalPoint == -1) {
			tmpString = "--";
		} else {

			switch (MyApp.mDevice.getDeviceType()) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 8:
			case 9:

				if (typeMode == 8) {
					tmpString = new BigDecimal(finalPoint).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString();
					break;
				}
				switch (typeMode) {
				case 1:
				case 3:
					tmpString = returnWeight(finalPoint);
					break;

				case 2:
					tmpString = new BigDecimal(finalPoint).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString();
					break;

				case 10:
					tmpString = new BigDecimal(finalPoint).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " kcal";
					break;
				case 11:

					tmpString = new BigDecimal(finalPoint).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " kcal";
					break;
				case 12:
					// 心率
					tmpString = new BigDecimal(finalPoint).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " bpm";
					break;
				default:
					// % 百分数字
					tmpString = new BigDecimal(finalPoint).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " %";
					break;
				}
				break;

			default:
				switch (typeMode) {

				case 2:
					tmpString = new BigDecimal(finalPoint).setScale(1,
							BigDecimal.ROUND_HALF_UP)
							+ " %";
					break;

				case 8:
				case 9:
					tmpString = new BigDecimal(finalPoint).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString();
					break;
				case 10:
					tmpString = new BigDecimal(finalPoint).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " kcal";
					break;
				case 11:

					tmpString = new BigDecimal(finalPoint).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " kcal";
					break;
				case 12:
					// 心率
					tmpString = new BigDecimal(finalPoint).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " bpm";
					break;
				default:
					tmpString = returnWeight(finalPoint);
					break;
				}
				break;
			}
			
		}

		avgtext = tp.measureText(tmpString);
		// Right-aligned like the current value, one text height plus 10 px below the top line.
		canvas.drawText(tmpString, XPoint + XLength + xInterval - avgtext - 40,
				YPoint - YLength - xInterval + TextSize + 10, tp);

		// The min value follows the same formatting rules as the max.
		if (startPoint == -1) {

			tmpString = "--";
		} else {

			switch (MyApp.mDevice.getDeviceType()) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 8:
			case 9:

				if (typeMode == 8) {
					tmpString = new BigDecimal(startPoint).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString();
					break;
				}
				switch (typeMode) {
				case 1:
				case 3:
					tmpString = returnWeight(startPoint);
					break;

				case 2:
					tmpString = new BigDecimal(startPoint).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString();
					break;

				case 10:
				case 11:
					tmpString = new BigDecimal(startPoint).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " kcal";
					break;
				case 12:
					// 心率
					tmpString = new BigDecimal(startPoint).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " bpm";
					break;
				default:
					// % 百分数字
					tmpString = new BigDecimal(startPoint).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " %";
					break;
				}
				break;

			default:
				switch (typeMode) {

				case 2:
					tmpString = new BigDecimal(startPoint).setScale(1,
							BigDecimal.ROUND_HALF_UP)
							+ " %";
					break;

				case 8:
				case 9:
					tmpString = new BigDecimal(startPoint).setScale(1,
							BigDecimal.ROUND_HALF_UP).toString();
					break;
				case 10:
				case 11:
					tmpString = new BigDecimal(startPoint).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " kcal";
					break;
				case 12:
					// 心率
					tmpString = new BigDecimal(startPoint).setScale(0,
							BigDecimal.ROUND_HALF_UP).toString()
							+ " bpm";
					break;
				default:
					tmpString = returnWeight(startPoint);
					break;
				}
				break;
			}
			
		}

		avgtext = tp.measureText(tmpString);
		// Baseline 10 px above the bottom line.
		canvas.drawText(tmpString, XPoint + XLength + xInterval - avgtext - 40,
				YPoint + xInterval - 10, tp);

		for (int i = 0; i < XLabel.length; i++) {

			avgtext = tp.measureText(XLabel[i]);
			// Each label is centered on its point's x, XPoint + XScale * i.
			canvas.drawText(XLabel[i], XPoint + XScale * i - avgtext / 2,
					YPoint + YTextOffset, tp);
			// Searches back from i - 1 for the nearest earlier point that has a coordinate and
			// joins to it only. Example Data {"60", null, "61"}: at i = 2, c = 1 hits the null,
			// and c = 2 draws from x0 to x2.
			for (int c = 1; c - 1 < i; c++) { // 每个点的连线
				// A missing current point gets no line at all.
				if (YCoord(Data[i]) == -999) {
					break;
				}

				if (i > 0 && YCoord(Data[i - c]) != -999) {

					canvas.drawLine(XPoint + XScale * (i - c),
							YCoord(Data[i - c]), XPoint + XScale * i,
							YCoord(Data[i]), p);
					// The area from the segment straight down to YPoint is filled with the
					// gradient.
					Path path = new Path();
					path.moveTo(XPoint + XScale * (i - c), YCoord(Data[i - c]));
					path.lineTo(XPoint + XScale * i, YCoord(Data[i]));
					path.lineTo(XPoint + XScale * i, YPoint); // 直线
					path.lineTo(XPoint + XScale * (i - c), YPoint);
					path.close();
					canvas.drawPath(path, mPaint);
					// The ring at i - c is drawn again because the new line and fill covered the
					// one from its own iteration: radius 6 in the line color, then radius 4 in the
					// fill color to hollow it.
					canvas.drawCircle(XPoint + XScale * (i - c),
							YCoord(Data[i - c]), 6, p);
					canvas.drawCircle(XPoint + XScale * (i - c),
							YCoord(Data[i - c]), 4, paint);

					break;
				}
			}
			// For a missing value YCoord gives -999, so these circles land above the top of the
			// view.
			canvas.drawCircle(XPoint + XScale * (i), YCoord(Data[i]), 6, p);
			canvas.drawCircle(XPoint + XScale * (i), YCoord(Data[i]), 4, paint);
		}
	}

	/**
	 * Returns -999 as a no-point marker for null, non-numeric or below-min input; Float.valueOf
	 * throws on the first two, and the catch turns that into -999.
	 */
	private float YCoord(String data) {
		try {
			if (Float.valueOf(data) < startPoint) {
				return -999;
			}
		} catch (Exception e) {
			return -999;
		}

		try {
			float tempData = Float.valueOf(data) - startPoint;
			float element = finalPoint - startPoint;
			// When all values are equal the point goes to YPoint - xInterval, which for W = 1080
			// is 360, on the dashed middle line.
			if (element == 0) {
				return YPoint - xInterval;
			}
			// Linear scale: min maps to YPoint and max to YPoint - YLength. With min 60, max 64
			// and value 62, ty = 2 * 240 / 4 = 120, so y = 360 for W = 1080.
			float ty = tempData * YScale / element;
			return YPoint - ty;
		} catch (Exception e) {
			return Float.valueOf(data) - startPoint;
		}
	}

	/**
	 * Rounds to one decimal and appends the unit chosen by MyApp.selectWeightUnit: 1 gives lb, 2
	 * gives st and lb parts, anything else kg. In case 1 and the default, the number is only
	 * rounded, not converted.
	 */
	private String returnWeight(float arg) {

		switch (MyApp.selectWeightUnit) {
		case 1:
			// floatValue turns the rounded decimal back into a float before printing, so 70 prints
			// as "70.0 lb".
			return new BigDecimal(arg).setScale(1, BigDecimal.ROUND_HALF_UP)
					.floatValue() + " lb";
		case 2:
			// Joins the first two entries of the returned array as the st and lb parts.
			String[] st = TransFormUnit.lbTostlb(arg);

			return st[0] + " st" + st[1] + " lb";
		}
		return new BigDecimal(arg).setScale(1, BigDecimal.ROUND_HALF_UP)
				.floatValue() + " kg";
	}
}

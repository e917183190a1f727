/*
 * Shows a full-screen popup anchored at the bottom that holds a wheel selector for one user field.
 * showPopWindow inflates the layout for the given type, hands the view, activity, popup, target
 * TextView and UserInfo to a wheel helper class, then configures and shows the popup and dismisses
 * it when a tap lands above the panel.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.UserInfo;

/**
 * pop and pwview are static while a popup is built; once it is shown they are cleared, so a
 * finished activity's popup is not kept, and the touch listener acts on its own popup.
 */
public class PopWindow_Option {
	static PopupWindow pop;
	static View pwview;

	/**
	 * type picks the field: 1 and 6 use the birthday layout, 2, 5 and 7 the option layout, 3
	 * depends on MyApp.selectDistanceUnit and 4 on MyApp.selectWeightUnit; a null popu gets a
	 * fresh PopupWindow.
	 */
	public static void showPopWindow(PopupWindow popu, View anchor,
			final Activity activity, final TextView textView, int type, UserInfo userInfo) {
		pop = popu;
		if (pop == null) {
			pop = new PopupWindow();
		}
		pwview = null;
		LayoutInflater inflater = (LayoutInflater) anchor.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (type) {
		case 1:
			pwview = inflater.inflate(R.layout.select_birthday, null);
			WheelViewBirthday.birView(pwview, activity, pop,
					textView, userInfo);
			break;
		case 2:
			pwview = inflater.inflate(R.layout.select_option, null);
			WheelViewSelect.viewSex(pwview, activity, pop, textView, userInfo);
			break;
		case 3:
			switch (MyApp.selectDistanceUnit) {
			case 0:
				pwview = inflater.inflate(R.layout.select_option, null);
				// For height, the passed or newly made popup is replaced by one built around this
				// view, so the caller's instance is not the one shown.
				pop = new PopupWindow(pwview);
				WheelViewSelect.viewHeight(pwview, activity, pop,
						textView, userInfo);
				break;
			case 1:
				pwview = inflater.inflate(R.layout.select_ft_inheight, null);
				pop = new PopupWindow(pwview);
				WheelViewFTINHeight.view(pwview, activity, pop,
						textView, userInfo);
				break;
			default:
				break;
			}
			break;
		case 4:
			switch (MyApp.selectWeightUnit) {
			// Units 0 and 1 share the same layout and helper; unit 2 has its own layout and
			// helper.
			case 0:
				pwview = inflater.inflate(R.layout.select_option, null);
				WheelViewSelect.viewWeight(pwview, activity, pop,
						textView, userInfo);
				break;
			case 1:
				pwview = inflater.inflate(R.layout.select_option, null);
				WheelViewSelect.viewWeight(pwview, activity, pop,
						textView, userInfo);
				break;
			case 2:
				pwview = inflater.inflate(R.layout.select_st_lbweight, null);
				 WheelViewSTLBWeight.view(pwview, activity, pop,
				 textView, userInfo);
				break;
			default:
				break;
			}
			break;
		case 5:
			pwview = inflater.inflate(R.layout.select_option, null);
			WheelViewLife.viewLife(pwview, activity, pop, textView, userInfo);
			break;
		case 6:
			pwview = inflater.inflate(R.layout.select_birthday, null);
			WheelViewBirthday.dueView(pwview, activity, pop,
			 textView, userInfo);
			break;
		case 7:
			pwview = inflater.inflate(R.layout.select_option, null);
			WheelViewSelect.viewUid(pwview, activity, pop, textView, userInfo);
			break;
		default:
			break;
		}

		// Match-parent size makes the popup cover the whole screen, so a tap outside the visible
		// panel still lands on pwview and its listener.
		pop.setContentView(pwview);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		pop.setAnimationStyle(R.style.ImgPopupAnimation);
		final PopupWindow shown = pop;
		final View shownView = pwview;
		// 点击外部popueWindow消失
		pwview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top of the panel inside the popup view; an ACTION_UP above it dismisses.
				// Returning true consumes every touch, so none reaches views beneath the popup.
				int height = shownView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						shown.dismiss();
					}
				}
				return true;
			}

		});
		pop.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		pop = null;
		pwview = null;
	}

}

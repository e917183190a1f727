package com.util.ActionBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.util.dip2px.DensityUtil;

/**
 * The custom title bar every screen finds as R.id.actionbar: a home action on the left (back or
 * menu), the title in the middle, and on the right a progress bar (hidden at first) followed by
 * the added actions. An action shows its drawable, or its text when the drawable is 0, and runs
 * performAction when tapped. The title can be given in the layout with android:text.
 */
public class zdyActionBar extends RelativeLayout {

    private LinearLayout homeLayout;
    private TextView titleView;
    private LinearLayout actionsLayout;
    private ProgressBar progressBar;
    private final int barHeight;

    public zdyActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = DensityUtil.dip2px(context, 48);
        setMinimumHeight(barHeight);
        // Full width when added in code without layout params (HisReportActivity); a layout that
        // inflates the bar sets its own params over these.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The title spans the whole bar, so it stays centred whatever sits on either side; the
        // home action and the actions are added after it and lie on top of its side padding.
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(barHeight * 3 / 2, 0, barHeight * 3 / 2, 0);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        titleParams.addRule(CENTER_VERTICAL);
        addView(titleView, titleParams);

        homeLayout = new LinearLayout(context);
        homeLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams homeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        homeParams.addRule(ALIGN_PARENT_LEFT);
        homeParams.addRule(CENTER_VERTICAL);
        addView(homeLayout, homeParams);

        actionsLayout = new LinearLayout(context);
        actionsLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams actionsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        actionsParams.addRule(ALIGN_PARENT_RIGHT);
        actionsParams.addRule(CENTER_VERTICAL);
        addView(actionsLayout, actionsParams);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        int padding = DensityUtil.dip2px(context, 12);
        progressBar.setPadding(padding, padding, padding, padding);
        actionsLayout.addView(progressBar, new LinearLayout.LayoutParams(barHeight, barHeight));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence title = a.getText(0);
            a.recycle();
            if (title != null) {
                titleView.setText(title);
            }
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resid) {
        titleView.setText(resid);
    }

    /**
     * Puts action on the left, replacing any earlier home action.
     */
    public void setHomeAction(AbstractAction action) {
        homeLayout.removeAllViews();
        homeLayout.addView(inflateAction(action),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight));
    }

    /**
     * Adds action at the right end.
     */
    public void addAction(AbstractAction action) {
        actionsLayout.addView(inflateAction(action),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight));
    }

    /**
     * Removes the view of action; nothing happens when it was not added.
     */
    public void removeAction(AbstractAction action) {
        for (int i = actionsLayout.getChildCount() - 1; i >= 0; i--) {
            View view = actionsLayout.getChildAt(i);
            if (view != progressBar && view.getTag() == action) {
                actionsLayout.removeViewAt(i);
            }
        }
    }

    /**
     * View.VISIBLE, View.INVISIBLE or View.GONE for the progress bar on the right.
     */
    public void setProgressBarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public void setOnProgressBarClickListener(OnClickListener listener) {
        progressBar.setOnClickListener(listener);
    }

    private View inflateAction(final AbstractAction action) {
        View view;
        int padding = DensityUtil.dip2px(getContext(), 12);
        if (action.getDrawable() != 0) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(action.getDrawable());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setMinimumWidth(barHeight);
            view = imageView;
        } else {
            TextView textView = new TextView(getContext());
            if (action.getText() != 0) {
                textView.setText(action.getText());
            }
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER);
            view = textView;
        }
        view.setPadding(padding, 0, padding, 0);
        view.setTag(action);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        return view;
    }

    /**
     * One button of the bar: a drawable resource, or 0 to show the text resource instead.
     */
    public static abstract class AbstractAction {
        private final int mDrawable;
        private final int mText;

        public AbstractAction(int drawable, int text) {
            mDrawable = drawable;
            mText = text;
        }

        public int getDrawable() {
            return mDrawable;
        }

        public int getText() {
            return mText;
        }

        public abstract void performAction(View view);
    }
}

/*
 * A LinearLayout that shows or hides a child content view by animating that child's height between
 * zero and its measured natural height. The child, tagged "ExpandValue", is found and hidden after
 * inflation, and its height is measured on each measure pass. Taps on the layout, ExpandOpen and
 * ExpandClose all flip the shared isExpand flag and start a DropDownAnim. After each of these
 * calls the registered OnExpandListener receives the new state.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 *         可伸缩控件
 */

public class ExpandableLayout extends LinearLayout {
    /**
     * Receives the layout and its new state after every toggle; ExpandOpen and ExpandClose call it
     * even when the state did not change.
     */
    public interface OnExpandListener{
        void OnExpandListener(ViewGroup expandableLayout, boolean isExpand);
    }
    /**
     * Full height of the content view, used as the animation's target; onMeasure overwrites any
     * value passed to setmContentHeight.
     */
    int mContentHeight = 0;
    OnExpandListener mOnExpandListener = null;
    private LinearLayout mContentView;
    private boolean isExpand;
    /**
     * When false, taps are ignored, but ExpandOpen and ExpandClose still work.
     */
    private boolean isClick = true;
    private Animation animationUp;
    private Animation animationDown;
    private Context mContext;
    private ExpandListener expandListener = new ExpandListener();
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public ExpandListener getExpandListener() {
        return expandListener;
    }

    public void setmContentHeight(int height){
        mContentHeight = height;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A spec of 0 means UNSPECIFIED, so the content reports its natural height, whatever its
        // current animated or zero height.
        mContentView.measure(widthMeasureSpec, 0);
        mContentHeight = mContentView.getMeasuredHeight();
        // Each measure pass installs a new listener; the tap behaviour is the same each time.
        this.setOnClickListener(new ExpandListener());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout needs a LinearLayout descendant tagged "ExpandValue"; if there is none,
        // mContentView stays null and onMeasure throws.
        mContentView = ((LinearLayout)findViewWithTag("ExpandValue"));
        mContentView.setVisibility(GONE);
    }

    /**
     * Calling this when already closed starts no animation but still notifies the listener with
     * false.
     */
    public void ExpandClose(){
        clearAnimation();
        if (isExpand){
            isExpand = false;
            animationUp = new DropDownAnim(mContentView, mContentHeight, false);
            animationUp.setStartOffset(0);
            animationUp.setDuration(300);
            startAnimation(animationUp);
        }
        if (mOnExpandListener != null){
            mOnExpandListener.OnExpandListener(this,isExpand);
        }
    }

    public void ExpandOpen(){
        clearAnimation();
        if (!isExpand){
            isExpand = true;
            animationDown = new DropDownAnim(mContentView, mContentHeight, true);
            animationDown.setStartOffset(0);
            animationDown.setDuration(300);
            startAnimation(animationDown);
        }
        if (mOnExpandListener != null){
            mOnExpandListener.OnExpandListener(this,isExpand);
        }
    }
    /**
     * Each frame sets the content height to a share of targetHeight. With targetHeight 200 at
     * interpolatedTime 0.25, opening gives 50 and closing gives 150.
     */
    class DropDownAnim extends Animation {


        private View view;
        private int targetHeight;
        private boolean down;

        public DropDownAnim(View view, int targetHeight, boolean down) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.down = down;
        }

        public void initialize(int width, int height, int parentWidth,
                                  int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);

        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;
            if (down) {
                newHeight = (int) (targetHeight * interpolatedTime);
            } else {
                newHeight = (int) (targetHeight * (1 - interpolatedTime));
            }
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
            // The content is made visible on the first frame. After a close it stays VISIBLE with
            // height 0, not GONE.
            if(view.getVisibility() == View.GONE)  {
                view.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returning true tells the framework that the animation changes the layout's bounds, which
         * it does by resizing the child each frame.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }

    }
    public void setOnExpandListener(OnExpandListener onExpandListener){
        mOnExpandListener = onExpandListener;
    }
    public class ExpandListener implements OnClickListener
    {
        private ExpandListener()
        {
        }

        /**
         * The animation runs on this layout, and each frame resizes the content view. Where
         * isExpand is set around startAnimation makes no difference, because frames run later.
         */
        public final void onClick(View paramAnonymousView)
        {
            if (isClick) {
                clearAnimation();
                if (!isExpand) {
                    animationDown = new DropDownAnim(mContentView, mContentHeight, true);
                    animationDown.setStartOffset(0);
                    animationDown.setDuration(300);
                    startAnimation(animationDown);
                    isExpand = true;
                } else {
                    isExpand = false;
                    animationUp = new DropDownAnim(mContentView, mContentHeight, false);
                    animationUp.setStartOffset(0);
                    animationUp.setDuration(300);
                    startAnimation(animationUp);
                }
                if (mOnExpandListener != null){
                    mOnExpandListener.OnExpandListener(ExpandableLayout.this, isExpand);
                }
            }
        }

    }
}

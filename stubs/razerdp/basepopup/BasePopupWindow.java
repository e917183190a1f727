/*
 * Working replacement, not the library's code: stands for razerdp.basepopup.BasePopupWindow (the
 * 2.x form), which no registry serves. Written from the app's callers (PopFailWeightView and
 * FatWeightTabHomeFragment) on android.widget.PopupWindow: the subclass builds its content in
 * onCreateContentView, usually with createPopupById; showPopupWindow shows it over the window of
 * the Context it was made with, placed by the popup gravity, with the screen dimmed behind it.
 */
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    private final Context mContext;
    private final PopupWindow mPopupWindow;
    private final FrameLayout mRoot;
    private final View mContentView;
    private int mGravity = Gravity.CENTER;
    private boolean mAllowDismissWhenTouchOutside = true;
    private OnDismissListener mOnDismissListener;

    /** Builds the content at once (onCreateContentView runs here), ready to be shown. */
    public BasePopupWindow(Context context) {
        mContext = context;
        // A full-window frame: its dim colour darkens the screen and its touches outside the
        // content close the popup when allowed.
        mRoot = new FrameLayout(context);
        mRoot.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        mContentView = onCreateContentView();
        if (mContentView != null) {
            ViewGroup.LayoutParams given = mContentView.getLayoutParams();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    given != null ? given.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                    given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT,
                    mGravity);
            mContentView.setClickable(true);
            mRoot.addView(mContentView, lp);
        }
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAllowDismissWhenTouchOutside) {
                    dismiss();
                }
            }
        });
        mPopupWindow = new PopupWindow(mRoot, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
    }

    /** The popup's content; subclasses usually return createPopupById(layout). */
    public abstract View onCreateContentView();

    /** Inflates a layout for the content, keeping its root layout_width/height. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, mRoot, false);
    }

    /** false keeps the popup open on touches outside its content (Back still closes it). */
    public BasePopupWindow setAllowDismissWhenTouchOutside(boolean allow) {
        mAllowDismissWhenTouchOutside = allow;
        return this;
    }

    /** Where the content sits on the screen, as a Gravity value. */
    public BasePopupWindow setPopupGravity(int gravity) {
        mGravity = gravity;
        if (mContentView != null && mContentView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) mContentView.getLayoutParams()).gravity = gravity;
            mContentView.requestLayout();
        }
        return this;
    }

    public BasePopupWindow setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    /** Shows the popup over the window of the activity it was made with. */
    public void showPopupWindow() {
        Activity activity = findActivity(mContext);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Told when the popup has closed, by a button, Back or a touch outside. */
    public interface OnDismissListener {
        void onDismiss();
    }
}

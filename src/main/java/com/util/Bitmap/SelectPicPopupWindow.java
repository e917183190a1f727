package com.util.Bitmap;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.drarebex.health.R;

/**
 * Bottom popup of the head image picker: take a photo (R.id.btn_take_photo), pick one from the
 * gallery (R.id.btn_pick_photo) or cancel. The two choices go to the listener given by the
 * caller; cancel and a touch outside close the popup. While it is shown the screen behind is
 * dimmed (toggleBright), and closing brightens it again.
 * It holds its PopupWindow rather than being one, so showAtLocation has only the View form and a
 * call with findViewById(...) as parent is not ambiguous.
 */
public class SelectPicPopupWindow {

    private Activity context;
    private PopupWindow popupWindow;
    private boolean isBright = true;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        this.context = context;
        View menuView = LayoutInflater.from(context).inflate(R.layout.layout_select_pic_popup, null);
        menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        menuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // A background is needed for a touch outside to close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!isBright) {
                    toggleBright();
                }
            }
        });
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Switches the activity window between bright and dimmed (half alpha).
     */
    public void toggleBright() {
        isBright = !isBright;
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = isBright ? 1.0f : 0.5f;
        context.getWindow().setAttributes(lp);
    }
}

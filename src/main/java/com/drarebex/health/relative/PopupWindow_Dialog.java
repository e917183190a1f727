/*
 * Shows a confirm/cancel popup inflated from dialog_confirm, with its title and message text taken
 * from the constructor arguments. The caller's listener receives the clicks of both buttons. The
 * popup spans the screen width over a translucent black background. Releasing a touch outside the
 * pop_layout box closes it.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.R;

//创建自定义弹窗

public class PopupWindow_Dialog extends PopupWindow {

    private Button btn_confirm,btn_cancel; //获得确认和取消的按钮
    private TextView dialogTitle,dialogMess;// 获得标题、内容
    private View mMenuView;


    public PopupWindow_Dialog(Activity context, String title, String mess, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  //这是获得并转换ＸＭＬ文件资源
        mMenuView = inflater.inflate(R.layout.dialog_confirm, null);
        btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);

        dialogTitle=(TextView)mMenuView.findViewById(R.id.dialogTitle);
        dialogMess=(TextView)mMenuView.findViewById(R.id.dialogMess);

        dialogTitle.setText(title);
        dialogMess.setText(mess);

        // A view keeps only one click listener, so the call below replaces this one and cancel
        // clicks reach itemsOnClick rather than this dismiss.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        // 按钮的监听
        btn_confirm.setOnClickListener(itemsOnClick);
        btn_cancel.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key input, such as the back key, ahead of the window beneath it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // ARGB 0xb0000000 is black with alpha 0xb0 (176 of 255), which dims whatever lies behind
        // the popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // These are pop_layout's edges relative to its parent, while the touch point is in
                // mMenuView's coordinates. For example, with top 600 and bottom 900, a release at
                // y 300 closes the popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int left = mMenuView.findViewById(R.id.pop_layout).getLeft();
                int right = mMenuView.findViewById(R.id.pop_layout).getRight();
                int bo = mMenuView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                 int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y>bo) {
                        dismiss();

                    }
                    if (x < left || x>right) {
                        dismiss();
                    }
                }
                // Returning true consumes every event that reaches the root view, including those
                // that close nothing.
                return true;
            }
        });

    }
}

/*
 * Shows a popup with a text field prefilled from the constructor and a single confirm button wired
 * to the caller's listener. The caller reads the entered text back through getMessView. The popup
 * is full width over translucent black, and releasing a touch outside pop_layout closes it.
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
import android.widget.EditText;
import android.widget.PopupWindow;

import com.drarebex.health.R;

//创建自定义弹窗

public class PopupWindow_Edit extends PopupWindow {

    private Button btn_confirm; //获得确认按钮
    private EditText messView;// 获得内容

    /**
     * Returns the EditText inflated in the constructor unless setMessView has replaced it. Its
     * getText gives the user's current input.
     */
    public EditText getMessView() {
        return messView;
    }

    /**
     * Only swaps the field; the inflated layout keeps showing its own EditText.
     */
    public void setMessView(EditText messView) {
        this.messView = messView;
    }

    private View mMenuView;


    public PopupWindow_Edit(Activity context, String mess, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  //这是获得并转换ＸＭＬ文件资源
        mMenuView = inflater.inflate(R.layout.dialog_edit, null);
        btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
        messView = (EditText) mMenuView.findViewById(R.id.editText);
        messView.setText(mess);


        // 按钮的监听
        btn_confirm.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int left = mMenuView.findViewById(R.id.pop_layout).getLeft();
                int right = mMenuView.findViewById(R.id.pop_layout).getRight();
                int bo = mMenuView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                int x = (int) event.getX();
                // The edges are checked on ACTION_UP only, so a drag that starts inside the box
                // and ends outside it still closes the popup. The x and y ranges are tested
                // separately, and leaving either one is enough.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > bo) {
                        dismiss();
                    }
                    if (x < left || x > right) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
}

package com.util.Toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts through one shared Toast, so a new message replaces the one on screen
 * instead of queueing behind it.
 */
public class ToastUtil {

    private static Toast toast;

    public static void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}

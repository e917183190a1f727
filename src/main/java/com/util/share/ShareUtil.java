package com.util.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.drarebex.health.R;
import com.util.Toast.ToastUtil;

/**
 * Shares a picture of what a view shows on screen.
 */
public class ShareUtil {

    /**
     * Draws view into a bitmap, stores it as a picture in the media store and offers it to the
     * apps that can receive an image. A view that is not laid out yet has nothing to share.
     */
    public static void SharedImage(Activity activity, View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view's own background may be transparent; the shot gets the window's white.
        canvas.drawColor(0xFFFFFFFF);
        view.draw(canvas);

        String path = null;
        try {
            path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                    "share_" + System.currentTimeMillis(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path == null) {
            ToastUtil.showToast(activity, activity.getString(R.string.fail_create_file));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_image_title)));
    }
}

package com.util.Bitmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drawable bounds, round head images, saving bitmaps, and the camera / gallery / crop steps of the
 * head image picker. The request codes are the ones UserFragment.onActivityResult handles: 1 for
 * the camera, Crop.REQUEST_PICK (9162) for the gallery and Crop.REQUEST_CROP (6709) for the crop.
 */
public class BitmapUtil {

    /**
     * Request code of the camera shot, answered in UserFragment.onActivityResult case 1.
     */
    public static final int REQUEST_CAMERA = 1;

    /**
     * Sets the bounds the drawable is drawn in (needed before setCompoundDrawables) and returns
     * the same drawable.
     */
    public static Drawable SetBound(Drawable drawable, int left, int top, int right, int bottom) {
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
        return drawable;
    }

    /**
     * Cuts the largest centred circle out of the bitmap; the corners become transparent. A null
     * bitmap (a head image file that could not be decoded) gives null.
     */
    public static Bitmap ToRoundBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
                new Rect(0, 0, side, side), paint);
        return output;
    }

    /**
     * Makes sure the folder path exists, so that a bitmap can be saved in it. Returns false when
     * there is no bitmap or the folder cannot be made.
     */
    public static boolean SaveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Writes the bitmap as a JPEG (quality 100) to file, making the folder path first. Returns
     * false when nothing was written.
     */
    public static boolean SaveBitmapFile(Bitmap bitmap, String path, File file) {
        if (bitmap == null) {
            return false;
        }
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the camera; the shot is written to uri and the result comes back with request
     * code 1.
     */
    public static void startCamearPicCut(Activity activity, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Opens the gallery; the chosen picture comes back with request code 9162.
     */
    public static void CropPickImage(Activity activity) {
        Crop.pickImage(activity);
    }

    /**
     * Opens the square crop of source. The cropped picture is written to "cropped" in the cache
     * folder and comes back with request code 6709 (Crop.getOutput gives its uri).
     */
    public static void beginCrop(Activity activity, Uri source) {
        Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(activity);
    }
}

package com.util.File;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the head images shipped in assets to the "img" folder of the app's files, where the
 * user screens read head icons from (files + "/img" + head icon).
 */
public class ImageFromAssetsFile {

    /**
     * Copies assets/fileName to files/img/fileName and returns that file. A copy already there is
     * kept as it is. Returns null when the asset cannot be read or the copy cannot be written.
     */
    public static File getImageFromAssetsFile(Context context, String fileName) {
        File dir = new File(context.getFilesDir(), "img");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        if (file.exists() && file.length() > 0) {
            return file;
        }
        // Written under a temporary name and renamed when complete, so a screen reading the head
        // icon meanwhile never sees half a picture.
        File tmp = new File(dir, fileName + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        boolean copied = false;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                copied = false;
            }
        }
        if (copied && tmp.renameTo(file)) {
            return file;
        }
        tmp.delete();
        return null;
    }
}

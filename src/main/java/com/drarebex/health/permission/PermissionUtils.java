package com.drarebex.health.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permissions, asked from the screen in front (BaseActivity registers itself):
 * PermissionUtils.permission(groups or permissions).callback(callback).request(). A permission
 * group name such as "android.permission-group.LOCATION" stands for the permissions of that group
 * the app uses. Below API 23 every permission counts as granted.
 */
public class PermissionUtils {

    private static final String GROUP_LOCATION = "android.permission-group.LOCATION";
    private static final int REQUEST_CODE = 0x2121;

    private static WeakReference<Activity> sActivity = new WeakReference<Activity>(null);
    /**
     * The request waiting for its answer in onRequestPermissionsResult.
     */
    private static PermissionUtils sPending;

    private final List<String> mPermissions;
    private FullCallback mCallback;

    private PermissionUtils(String... permissions) {
        Set<String> set = new LinkedHashSet<String>();
        for (String permission : permissions) {
            if (GROUP_LOCATION.equals(permission)) {
                set.add(Manifest.permission.ACCESS_FINE_LOCATION);
                set.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            } else {
                set.add(permission);
            }
        }
        mPermissions = new ArrayList<String>(set);
    }

    /**
     * Called by BaseActivity when a screen is created or comes to the front.
     */
    public static void setActivity(Activity activity) {
        sActivity = new WeakReference<Activity>(activity);
    }

    /**
     * True when every one of permissions is granted; false when there is no screen to ask with.
     */
    public static boolean isGranted(String... permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        Activity activity = sActivity.get();
        if (activity == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(FullCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Asks for the permissions not yet granted. When all are granted already, onGranted is called
     * at once; otherwise the answer comes through onRequestPermissionsResult.
     */
    public void request() {
        Activity activity = sActivity.get();
        List<String> missing = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : mPermissions) {
                if (activity == null || ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            if (mCallback != null) {
                mCallback.onGranted(new ArrayList<String>(mPermissions));
            }
            return;
        }
        if (activity == null) {
            if (mCallback != null) {
                mCallback.onDenied(Collections.<String>emptyList(), missing);
            }
            return;
        }
        sPending = this;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * Called by BaseActivity with every permission answer. onGranted gets all permissions when
     * none was refused; otherwise onDenied gets the refused ones, and among them, in
     * deniedForever, those the system will not ask for again ("don't ask again").
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || sPending == null) {
            return;
        }
        PermissionUtils request = sPending;
        sPending = null;
        List<String> denied = new ArrayList<String>();
        List<String> deniedForever = new ArrayList<String>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    deniedForever.add(permissions[i]);
                }
            }
        }
        // An empty answer means the request was cancelled: nothing was granted.
        if (permissions.length == 0) {
            denied.addAll(request.mPermissions);
        }
        if (request.mCallback == null) {
            return;
        }
        if (denied.isEmpty()) {
            request.mCallback.onGranted(new ArrayList<String>(request.mPermissions));
        } else {
            request.mCallback.onDenied(deniedForever, denied);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}

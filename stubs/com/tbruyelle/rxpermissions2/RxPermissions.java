/*
 * Working replacement, not the library's code: stands for com.tbruyelle.rxpermissions2.RxPermissions
 * of RxPermissions, which no registry serves. Written from the app's callers (new
 * RxPermissions(activity).requestEach(names...).subscribe(consumer)) on the platform's runtime
 * permission API and RxJava 2: on subscription the names not yet granted are asked for in one
 * system request, made from a headless fragment that receives the answer, and one Permission is
 * emitted per name, in the order given.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private static final String FRAGMENT_TAG = "com.tbruyelle.rxpermissions2.RequestFragment";

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    /**
     * Emits one Permission per name: at once for names already granted (and for every name
     * before Android 6, where permissions are granted at install), otherwise when the user has
     * answered the system dialog.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                return request(permissions);
            }
        });
    }

    private Observable<Permission> request(String[] permissions) {
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        RequestFragment fragment = null;
        for (String name : permissions) {
            if (isGranted(name)) {
                results.add(Observable.just(new Permission(name, true, false)));
                continue;
            }
            if (fragment == null) {
                fragment = getRequestFragment();
            }
            ReplaySubject<Permission> subject = fragment.subjects.get(name);
            if (subject == null) {
                subject = ReplaySubject.create();
                fragment.subjects.put(name, subject);
                toAsk.add(name);
            }
            results.add(subject);
        }
        if (!toAsk.isEmpty()) {
            Log.i(TAG, "requesting " + toAsk);
            fragment.requestPermissions(toAsk.toArray(new String[0]), RequestFragment.REQUEST_CODE);
        }
        return Observable.concat(Observable.fromIterable(results));
    }

    private boolean isGranted(String name) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || mActivity.checkPermission(name, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private RequestFragment getRequestFragment() {
        FragmentManager fm = mActivity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return fragment;
    }

    /** Headless fragment: asks the system and hands each answer to the waiting subject. */
    public static class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 42;
        final Map<String, ReplaySubject<Permission>> subjects = new HashMap<>();

        public RequestFragment() {
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (permissions.length == 0) {
                // The request was cut short (the system says so with empty arrays): every name
                // still waiting counts as refused, so no subscriber waits for ever.
                permissions = subjects.keySet().toArray(new String[0]);
                grantResults = new int[0];
            }
            for (int i = 0; i < permissions.length; i++) {
                String name = permissions[i];
                ReplaySubject<Permission> subject = subjects.remove(name);
                if (subject == null) {
                    continue;
                }
                boolean granted = i < grantResults.length
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                boolean rationale = !granted && shouldShowRequestPermissionRationale(name);
                Log.i(TAG, name + " granted=" + granted + " rationale=" + rationale);
                subject.onNext(new Permission(name, granted, rationale));
                subject.onComplete();
            }
        }
    }
}

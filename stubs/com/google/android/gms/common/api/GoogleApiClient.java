/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.common.api.GoogleApiClient
 * of Google Play services, which no registry serves here, and no Google service can be reached
 * from here. Written from TabActivity: the Builder logs the APIs and scopes asked for, and a client
 * built with enableAutoManage connects at once, with no account or network: onConnected is called
 * on the main thread right after build() has returned.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    private final List<Api> mApis;
    private final List<Scope> mScopes;
    private final List<ConnectionCallbacks> mCallbacks;
    private volatile boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mApis = new ArrayList<>(builder.mApis);
        mScopes = new ArrayList<>(builder.mScopes);
        mCallbacks = new ArrayList<>(builder.mCallbacks);
    }

    /** The stand-in's connection: nothing to reach, so it succeeds; the callbacks hear of it later. */
    private void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                Log.i(TAG, "connected (stand-in, no Google service): apis=" + mApis + ", scopes=" + mScopes);
                for (ConnectionCallbacks callbacks : mCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<Scope> mScopes = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private boolean mAutoManage;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        /** The client connects as soon as it is built; the failure listener is never needed here. */
        public Builder enableAutoManage(Activity activity, int clientId, OnConnectionFailedListener listener) {
            mAutoManage = true;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            Log.i(TAG, "built for " + mContext.getPackageName() + " (stand-in)");
            if (mAutoManage) {
                client.connect();
            }
            return client;
        }
    }

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }
}

/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.common.api.Api of
 * Google Play services, which no registry serves here. Only a name, such as Fitness.HISTORY_API,
 * for GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}

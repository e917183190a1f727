/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.common.api.Scope of
 * Google Play services, which no registry serves here. An OAuth scope URI the client asks for;
 * the stand-in client only logs it.
 */
package com.google.android.gms.common.api;

public class Scope {

    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    public String getScopeUri() {
        return mScopeUri;
    }

    @Override
    public String toString() {
        return mScopeUri;
    }
}

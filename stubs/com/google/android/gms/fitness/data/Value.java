/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.fitness.data.Value of
 * Google Play services, which no registry serves here. One field's value in a data point.
 */
package com.google.android.gms.fitness.data;

public final class Value {

    private boolean mSet;
    private float mFloat;

    Value() {
    }

    public void setFloat(float value) {
        mFloat = value;
        mSet = true;
    }

    public float asFloat() {
        return mFloat;
    }

    public boolean isSet() {
        return mSet;
    }

    @Override
    public String toString() {
        return mSet ? String.valueOf(mFloat) : "unset";
    }
}

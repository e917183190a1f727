/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.fitness.data.DataSource
 * of Google Play services, which no registry serves here. Where data comes from: app package, data
 * type, raw or derived, and stream name, as UpdateAndVerifyDataTaskWeight builds it.
 */
package com.google.android.gms.fitness.data;

import android.content.Context;

/**
 * Stands for Google Fit's DataSource, but unlike it does not override equals, so two sources built
 * alike compare unequal here.
 */
public final class DataSource {

    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final String mAppPackageName;
    private final DataType mDataType;
    private final int mType;
    private final String mStreamName;

    private DataSource(Builder builder) {
        mAppPackageName = builder.mAppPackageName;
        mDataType = builder.mDataType;
        mType = builder.mType;
        mStreamName = builder.mStreamName;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public int getType() {
        return mType;
    }

    public String getStreamName() {
        return mStreamName;
    }

    @Override
    public String toString() {
        return "DataSource{" + (mType == TYPE_RAW ? "raw" : "derived") + ":" + mDataType.getName()
                + ":" + mAppPackageName + ":" + mStreamName + "}";
    }

    public static final class Builder {
        private String mAppPackageName;
        private DataType mDataType;
        private int mType = -1;
        private String mStreamName = "";

        public Builder setAppPackageName(Context context) {
            mAppPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            mStreamName = streamName;
            return this;
        }

        public DataSource build() {
            if (mDataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            if (mType < 0) {
                throw new IllegalStateException("Must set data source type");
            }
            return new DataSource(this);
        }
    }
}

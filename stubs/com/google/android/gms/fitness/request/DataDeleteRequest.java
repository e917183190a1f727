/*
 * Plain stand-in, not the library's code: stands for
 * com.google.android.gms.fitness.request.DataDeleteRequest of Google Play services, which no
 * registry serves here. Which data types to delete over which time interval.
 */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataDeleteRequest {

    private final long mStartNanos;
    private final long mEndNanos;
    private final List<DataType> mDataTypes;

    private DataDeleteRequest(Builder builder) {
        mStartNanos = builder.mStartNanos;
        mEndNanos = builder.mEndNanos;
        mDataTypes = Collections.unmodifiableList(new ArrayList<>(builder.mDataTypes));
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(mStartNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(mEndNanos, TimeUnit.NANOSECONDS);
    }

    public List<DataType> getDataTypes() {
        return mDataTypes;
    }

    @Override
    public String toString() {
        return "DataDeleteRequest{" + mDataTypes + " from " + getStartTime(TimeUnit.MILLISECONDS)
                + "ms to " + getEndTime(TimeUnit.MILLISECONDS) + "ms}";
    }

    public static final class Builder {
        private long mStartNanos;
        private long mEndNanos;
        private final List<DataType> mDataTypes = new ArrayList<>();

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            mStartNanos = unit.toNanos(startTime);
            mEndNanos = unit.toNanos(endTime);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            mDataTypes.add(dataType);
            return this;
        }

        /**
         * Throws only when the start is not positive or the end comes before the start, so an
         * empty type list still builds, whereas Play services rejects a request that marks nothing
         * for deletion.
         */
        public DataDeleteRequest build() {
            if (mStartNanos <= 0 || mEndNanos < mStartNanos) {
                throw new IllegalStateException("Must specify a valid time interval");
            }
            return new DataDeleteRequest(this);
        }
    }
}

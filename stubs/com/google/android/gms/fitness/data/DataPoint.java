/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.fitness.data.DataPoint
 * of Google Play services, which no registry serves here. One reading: a time and one value per
 * field of its source's data type.
 */
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataSource mDataSource;
    private final Map<Field, Value> mValues = new LinkedHashMap<>();
    private long mTimestampNanos;

    private DataPoint(DataSource dataSource) {
        mDataSource = dataSource;
        for (Field field : dataSource.getDataType().getFields()) {
            mValues.put(field, new Value());
        }
    }

    public static DataPoint create(DataSource dataSource) {
        return new DataPoint(dataSource);
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit unit) {
        mTimestampNanos = unit.toNanos(timestamp);
        return this;
    }

    public long getTimestamp(TimeUnit unit) {
        return unit.convert(mTimestampNanos, TimeUnit.NANOSECONDS);
    }

    /** The value slot of a field of this point's data type. */
    public Value getValue(Field field) {
        Value value = mValues.get(field);
        if (value == null) {
            throw new IllegalArgumentException(field + " is not a field of " + getDataType());
        }
        return value;
    }

    public DataType getDataType() {
        return mDataSource.getDataType();
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DataPoint{").append(getDataType().getName())
                .append(" time=").append(getTimestamp(TimeUnit.MILLISECONDS)).append("ms");
        for (Map.Entry<Field, Value> e : mValues.entrySet()) {
            sb.append(' ').append(e.getKey().getName()).append('=').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}

/*
 * Plain stand-in, not the library's code: stands for com.google.android.gms.fitness.data.Field of
 * Google Play services, which no registry serves here. A named value slot of a data type; only the
 * weight field the app writes.
 */
package com.google.android.gms.fitness.data;

public final class Field {

    public static final int FORMAT_FLOAT = 2;

    /** Body weight in kilograms. */
    public static final Field FIELD_WEIGHT = new Field("weight", FORMAT_FLOAT);

    private final String mName;
    private final int mFormat;

    private Field(String name, int format) {
        mName = name;
        mFormat = format;
    }

    public String getName() {
        return mName;
    }

    public int getFormat() {
        return mFormat;
    }

    @Override
    public String toString() {
        return mName;
    }
}

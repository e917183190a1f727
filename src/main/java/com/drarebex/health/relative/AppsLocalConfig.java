package com.drarebex.health.relative;

import android.content.Context;

/**
 * Reads one value of the app's SharedPreferences files (the app keeps its settings in "sp").
 */
public class AppsLocalConfig {

    /**
     * Type code 1: the value is read as an int.
     */
    public static final int TYPE_INT = 1;

    /**
     * Returns the value stored under key in the preferences file name, or defValue when nothing
     * is stored there. With type TYPE_INT the result is an Integer whatever number type the value
     * was saved as: a float such as "NearWeight3" loses its fraction (2.7 gives 2), and defValue
     * (a Number) is turned into an Integer the same way. With any other type the stored value is
     * returned as it is.
     */
    public static Object readConfig(Context context, String name, String key, Object defValue, int type) {
        Object value = context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().get(key);
        switch (type) {
            case TYPE_INT:
                if (value instanceof Number) {
                    return ((Number) value).intValue();
                }
                return defValue instanceof Number ? Integer.valueOf(((Number) defValue).intValue()) : defValue;
            default:
                return value != null ? value : defValue;
        }
    }
}

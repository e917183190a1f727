/*
 * Formats MessageFormat patterns. myFormat always uses the English locale, so numbers come out
 * with English digits and separators whatever the device language is.
 */
package com.drarebex.health.utils;

import android.support.annotation.NonNull;

import java.text.MessageFormat;
import java.util.Locale;

public class MyMessageFormat extends MessageFormat {

    public MyMessageFormat(@NonNull String pattern) {
        super(pattern);
    }

    public MyMessageFormat(@NonNull String pattern, Locale locale) {
        super(pattern, locale);

    }
    public static String myFormat(String pattern, Object... arguments){


        return new MessageFormat(pattern,Locale.ENGLISH).format(arguments);
    }





}

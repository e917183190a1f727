/*
 * Caps the length of text typed into an Android field, counting each CJK ideograph from U+4E00 to
 * U+9FA5 as two units and any other char as one. filter works out how many units are left once the
 * replaced range is removed, then accepts, rejects or trims the incoming text, using string_length
 * and isCN to weigh it.
 */
package com.drarebex.health.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import java.util.regex.Pattern;

public class LengthFilter implements InputFilter {
    private static final String TAG = "LengthFilter";

    /**
     * The maximum is in weighted units, not chars.
     */
    private final int mMax;

    public LengthFilter(int max) {
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        Log.d(TAG, "filter: source" + source.toString() + " start:" + start + " end" + end + "  dest" + dest.toString() + "   dest" + dest.length() + "  dstart: " + dstart + "    dend:" + dend);
        int destLen ;
        int keep = 0;

        destLen = (dest.length() > 0) ? string_length(dest.toString()) : 0;

        // From here on, end holds the weighted length of the whole source, so the comparison below
        // is in units, while start is still a char index.
        end = (end > 0) ? string_length(source.toString()) : end;

        // The units left for the insert are the maximum minus the text that stays. For example,
        // with max 10 and dest "abcdefgh", inserting "中文" at the end gives keep 10 - 8 = 2 against
        // a source weight of 4, so the input is trimmed.
        keep = mMax - (destLen - string_length(dest.subSequence(dstart, dend).toString()));
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            // This is the quick path for when the first keep chars of the source hold no
            // ideograph, so keep chars equal keep units.
            if (keep <= dend - dstart && start + keep <= source.length()
                    && string_length(source.subSequence(start, start + keep).toString()) == keep) {
                return source.subSequence(start, start + keep);
            }

            int jj = keep + start;
            Log.d(TAG, "filter: keep:" + jj);
            int i = 0;
            // Adds up the weights and cuts just before the char that pushes the total past keep.
            // In the example, '中' brings the total to 2 and '文' to 4, so "中" is returned.
            for (int iint =0; iint <= jj; iint++) {
                if (!isCN(source.subSequence(iint, iint + 1).toString())) {
                    i++;
                } else {
                    i += 2;
                }
                if (i > keep) {
                    return source.subSequence(start, iint);

                }
            }


            //check whether truncate to high surrogate
            if (Character.isHighSurrogate(source.charAt(jj - 1)) && --jj == start) {
                return "";
            }
            return source.subSequence(start, jj);
        }
    }

    /**
     * Length of the text, each Chinese character counted as two.
     */
    @SuppressWarnings("null")
    public int string_length(String c) {
        int len = 0;
        String temp;
        for (int i = 0; i < c.length(); i = i + 1) {
            temp = (c.substring(i, i + 1));

            if (temp.matches("[\u4E00-\u9FA5]")) {
                len = len + 2;
            } else {
                len = len + 1;
            }
        }
        return len;
    }


    /*
     * Whether the text is a Chinese character, Chinese punctuation excluded
     */

    boolean isCN(String str) {
        Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
        return pattern.matcher(str).matches();
    }

}

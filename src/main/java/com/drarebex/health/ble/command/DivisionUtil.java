/*
 * Turns raw integer weight readings into decimal strings whose scale and digit count depend on a
 * division code. Formatting uses English symbols, so the decimal separator is '.' whatever the
 * device locale, and DecimalFormat rounds half-even.
 */
package com.drarebex.health.ble.command;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DivisionUtil {

    /**
     * Codes 1 and 2 treat the reading as hundredths with two decimals, while 0, 3 and any other
     * code treat it as tenths with one; 655 gives "65.5" for code 0 and "6.55" for code 2.
     */
    public static String getWeightByDivision(int division, float weight) {

        Float f = (float) (weight);

        String r = "0.0";
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        DecimalFormat dfK = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
        symbols.setDecimalSeparator('.');

        switch (division) {
            case 0:  //千克 0.1kg
                r = dfK.format(f / 10);
                break;
            case 1: //斤 st:lb:oz 0.01kg
                r = df.format(f / 100);
                break;
            case 2: //磅 0.01kg
                r = df.format(f / 100);
                break;
            case 3: //st:lb  0.1kg
                r = dfK.format(f / 10);
                break;

            default: //st:lb
                r = dfK.format(f / 10);

        }

        return String.valueOf(r);
    }

    /**
     * Here only code 2 reads hundredths with two decimals; 0, 1 and 3 read tenths with one, so
     * 1234 with code 1 gives "123.4". Other codes return the plain float text of the tenth, not
     * rounded to one digit. A null weight throws on unboxing.
     */
    public static String getWeightByDivisionLB(int division, Float weight) {
        Float f = (float) (weight);

        String r = "0";
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);

        DecimalFormat df = null;
        if (division == 2) {
            df = new DecimalFormat("0.00", symbols);

        } else {
            df = new DecimalFormat("0.0", symbols);

        }
        symbols.setDecimalSeparator('.');

        switch (division) {
            case 0:  //千克 0.1kg
                r = df.format(f / 10);

                break;
            case 1: //斤 st:lb:oz 0.01kg
                r = df.format(f / 10);
                break;
            case 2: //磅 0.01kg
                r = df.format(f / 100);
                break;
            case 3: //st:lb  0.1kg
                r = df.format(f / 10);
                break;

            default: //st:lb
                r = String.valueOf(f / 10);
                break;
        }

        return String.valueOf(r);
    }

    //磅和斤显示去除kg
    public static String getLBFormat(int division, Float weight) {
        // The value is used as given, not divided: codes 1 and 2 format it with one and two
        // decimals, so 143.3 with code 2 gives "143.30", while 0, 3 and other codes return its
        // plain float text.
        Float f = (float) (weight);

        String r = "0";
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);

        DecimalFormat df = null;
        if (division == 2) {
            df = new DecimalFormat("0.00", symbols);

        } else {
            df = new DecimalFormat("0.0", symbols);

        }
        symbols.setDecimalSeparator('.');

        switch (division) {
            case 0:  //千克 0.1kg
                r = String.valueOf(f);

                break;
            case 1: //斤 st:lb:oz 0.01kg
                r = df.format(f);
                break;
            case 2: //磅 0.01kg
                r = df.format(f);
                break;

            default: //st:lb
                r = String.valueOf(f);
                break;
        }

        return String.valueOf(r);
    }

}

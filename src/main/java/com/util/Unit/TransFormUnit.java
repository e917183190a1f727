package com.util.Unit;

import java.math.BigDecimal;

/**
 * Weight and height unit conversions. Weights: 1 kg = 2.2046227 lb, 1 lb = 0.4535924 kg,
 * 1 st = 14 lb; converted weights are rounded half up to one decimal. Heights: 1 in = 2.54 cm,
 * 1 ft = 12 in.
 */
public class TransFormUnit {

    private static final BigDecimal LB_PER_KG = new BigDecimal("2.2046227");
    private static final BigDecimal KG_PER_LB = new BigDecimal("0.4535924");
    private static final BigDecimal CM_PER_IN = new BigDecimal("2.54");

    /**
     * 70 kg gives 154.3 lb.
     */
    public static float kgTolb(float kg) {
        return new BigDecimal(Float.toString(kg)).multiply(LB_PER_KG)
                .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 154.3 lb gives 70.0 kg.
     */
    public static float lbTokg(float lb) {
        return new BigDecimal(Float.toString(lb)).multiply(KG_PER_LB)
                .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Kilograms to stones and pounds, through kgTolb: 70 kg is 154.3 lb and gives {"11", "0.3"}.
     */
    public static String[] kgTostlb(float kg) {
        return lbTostlb(kgTolb(kg));
    }

    /**
     * Whole stones are the whole pounds divided by 14; the rest of the pounds is rounded half up to
     * one decimal. 160.5 lb gives {"11", "6.5"} and 154 lb gives {"11", "0.0"}.
     */
    public static String[] lbTostlb(float lb) {
        int st = (int) lb / 14;
        float rest = new BigDecimal(Float.toString(lb)).subtract(new BigDecimal(st * 14))
                .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return new String[]{String.valueOf(st), String.valueOf(rest)};
    }

    /**
     * Centimetres to inches, rounded half up to scale decimals: 170 cm with scale 1 gives 66.9.
     */
    public static float cmToin(int cm, int scale) {
        return new BigDecimal(cm).divide(CM_PER_IN, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Inches to centimetres, rounded half up to scale decimals: 67.5 in with scale 0 gives 171.
     */
    public static float inTocm(float in, int scale) {
        return new BigDecimal(Float.toString(in)).multiply(CM_PER_IN)
                .setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}

/*
 * Declares a fixed set of static native functions that take body measurements (height, weight,
 * sex, age and various derived values) and return a single number, with every computation done in
 * the native library loaded by the static block. The Java side holds no state and no logic of its
 * own. Callers must follow each signature's own argument order, because the order changes between
 * methods.
 */
package com.branoro.mwellness.bluetoothcommunicationsdk.weight;

public class CouStru {
    static {
        // Runs once, when the class is initialised, so the library is bound before any native
        // method below can run. If the library cannot be loaded, class initialisation fails with
        // UnsatisfiedLinkError, and every later use of the class fails too.
        System.loadLibrary("countjniV2");
    }
    public static native int plus(int num1, int num2);

    /**
     * The ForMS1 variants do not always share parameters with the unsuffixed methods of the same
     * name. For example, CountGetAMRForMS1 takes height and an int bmr, while CountGetAMR takes no
     * height and an int bmi, so the two cannot be swapped by name.
     */
    public static native float CountGetSkeletalMuscleForMS1(float height, float weight, float lean,
                                                            int sex, int age);
    public static native float CountGetProteinForMS1(float height, float weight, float fat, float lean,
                                                     int sex, int age);
    public static native float CountGetSubFatForMS1(float height, float weight, float lean, int sex,
                                                    int age);
    public static native float CountGetVisceralFatForMS1(float height, float weight, float fat,
                                                         int sex, int age);
    public static native float CountGetBodyScoreForMS1(float height, float weight, float fat, int sex,
                                                       int age);
    public static native float CountGetAMRForMS1(float height, float weight, float lean, int bmr, int sex, int age);
    public static native float CountGetBodyAgeForMS1(float height, float weight, float fat, int sex, int age);
    public static native float CountGetBodyTypeForMS1(float height, float weight, float fat, float lean, int sex, int age);
    /**
     * Returns a float, but the AMR functions take their bmr/bmi argument as an int, so a caller
     * feeding one into the other must convert it explicitly and loses the fraction.
     */
    public static native float CountGetBMR(float height, float weight, float score, int sex, int age);
    public static native float CountGetMoisture(float weight, float fat, float bond, int sex, int age);
    public static native float CountGetFat(float weight,float bond,float muscle,int sex,int age);
    public static native float CountGetMuscle(float weight,float lean,float fat,int sex,int age);
    public static native float CountGetBoneMass(float weight,float fat,float musycle,int sex,int age);
    public static native float CountGetProtein(float weight,float fat,float lean,int sex,int age);
    public static native float CountGetSubFat(float height,float weight,float lean,int sex,int age);
    public static native float CountGetVisceralFat(float height,float weight,float fat,int sex,int age);
    public static native float CountGetBodyScore(float height,float weight,float fat,int sex,int age);
    public static native float CountGetAMR(float weight,float fat,float lean,int bmi,int sex,int age);
    public static native float CountGetBodyAge(float height,float weight,float fat,int sex,int age);
    public static native float CountGetBodyType(float height,float weight,float fat,int sex,int age);
    public static native float CountGetSkeletalMuscle(float height,float weight,float lean,int sex,int age);
    public static native float CountGetMuscleMass(float weight, float lean, float fat, int sex, int age);

}

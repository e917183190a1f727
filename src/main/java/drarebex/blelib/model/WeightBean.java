/*
 * Carries one scale reading: weight in kilograms and pounds, unit, division, an impedance value, a
 * stability flag and the kind of measurement. @Keep stops code shrinking from removing or renaming
 * the marked members. The two getDivisionWeight methods pass division and the stored weight to
 * WeightConverter to build display strings.
 */
package drarebex.blelib.model;

import android.support.annotation.Keep;

import drarebex.blelib.utils.WeightConverter;

@Keep
public class WeightBean {
    private final int baseValue = 0;
    private final int offsetValue = 1;

    @Keep
    int unit;//单位
    @Keep
    int division;//分度值
    @Keep
    float weightKG;//公斤体重
    @Keep
    float weightLB;//英镑体重
    @Keep
    int zuKang;//阻抗值
    @Keep
    boolean isStable;//标识是否稳定  true稳定
    @Keep
    DataType dataType;//数据类型

    /**
     * Each constant stores a numeric code: 0 for weight only, 1 for body composition, 6 for a
     * failed body-composition test.
     */
    public enum DataType {
        SSDataTypeWeigh(0),//测量  体重
        SSDataTypeTestFat(1),//身体成分
        SSDataTypeTestFatError(6);//身体成分测量失败


        int code;

        /**
         * Looks up by constant name, not by code; an unknown name makes Enum.valueOf throw
         * IllegalArgumentException.
         */
        public static DataType fromName(String name) {
            return Enum.valueOf(DataType.class, name);
        }

        /**
         * Returns a fresh array, so callers editing it cannot change what later calls see.
         */
        public static DataType[] getAll() {
            return values().clone();
        }

        private DataType(int i) {
            code = i;
        }
    }

    public WeightBean() {
    }

    /**
     * The int weights widen to float on assignment; dataType stays null here.
     */
    public WeightBean(int weightKG, int unit, int division, int weightLB, int zuKang, boolean isStable) {
        this.weightKG = weightKG;
        this.unit = unit;
        this.division = division;
        this.weightLB = weightLB;
        this.zuKang = zuKang;
        this.isStable = isStable;
    }

    @Keep
    public int getUnit() {
        return unit;
    }

    @Keep
    public void setUnit(int unit) {
        this.unit = unit;
    }

    @Keep
    public int getDivision() {
        return division;
    }

    @Keep
    public void setDivision(int division) {
        this.division = division;
    }


    @Keep
    public float getWeightKG() {
        return weightKG;
    }


    @Keep
    public void setWeightKG(float weightKG) {
        this.weightKG = weightKG;
    }


    @Keep
    public float getWeightLB() {
        return weightLB;
    }


    @Keep
    public void setWeightLB(float weightLB) {
        this.weightLB = weightLB;
    }


    @Keep
    public boolean isStable() {
        return isStable;
    }


    @Keep
    public void setStable(boolean stable) {
        isStable = stable;
    }

    @Keep
    public int getZuKang() {
        return zuKang;
    }

    @Keep
    public void setZuKang(int zuKang) {
        this.zuKang = zuKang;
    }

    @Keep
    public String getDivisionWeightKG() {
        return WeightConverter.formatWeightKG(division, weightKG);
    }

    @Keep
    public String getDivisionWeightLB() {
        return WeightConverter.formatWeightLB(division, weightLB);
    }

    @Keep
    public DataType getDataType() {
        return dataType;
    }

    /**
     * The constructors leave dataType unset, so getDataType returns null until this is called.
     */
    public void setDataType(DataType code) {
        this.dataType = code;
    }
}

/*
 * Holds one user's profile as public fields with getters. The int fields start at -1 (unit at 0)
 * so unset values stand out. Weight is kept as text.
 */
package drarebex.blelib.model;

public class UserInfo {

    public static final int Male = 1;//男
    public static final int Female = 2;//女

    public String mac;
    public String pin;
    public int sex = -1;//性别1男；2女
    public int age = -1;//年龄
    public String weight;
    public int height = -1;//身高
    public int activity = -1;
    public int unit = 0;

    public String getPin() {
        return pin;
    }

    public int getUnit() {
        return unit;
    }

    public int getActivity() {
        return activity;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns "0" when weight is null or empty, so callers never get null.
     */
    public String getWeightNoNull() {
        if (null == weight || weight.isEmpty()) {
            return "0";
        }
        return weight;
    }
}

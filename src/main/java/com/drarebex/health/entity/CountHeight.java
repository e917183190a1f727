package com.drarebex.health.entity;

import com.util.Unit.TransFormUnit;

import java.io.Serializable;

/**
 * One height held both in cm and in feet plus inches. inHeight is in tenths of an inch, so 5 ft
 * 7.5 in is ftHeight 5 and inHeight 75. height is the height last picked, in cm; it stays 0 until
 * a height is chosen. inPos1 and inPos2 remember the inch wheels of the feet/inch picker (whole
 * inches and the half-inch step); -1 means not known, e.g. for a height read from the database.
 */
public class CountHeight implements Serializable {

    private int height;
    private int cmHeight;
    private int ftHeight;
    private int inHeight;
    private int inPos1 = -1;
    private int inPos2 = -1;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getCmHeight() {
        return cmHeight;
    }

    public void setCmHeight(int cmHeight) {
        this.cmHeight = cmHeight;
    }

    /**
     * Sets the height in cm and works out feet and inches from it, the inches rounded half up to
     * scale decimals: 170 cm with scale 1 is 66.9 in, so 5 ft and inHeight 69. The inch wheel
     * positions no longer match and go back to -1.
     */
    public void setCmHeight(int cmHeight, int scale) {
        this.cmHeight = cmHeight;
        this.height = cmHeight;
        float inches = TransFormUnit.cmToin(cmHeight, scale);
        this.ftHeight = (int) (inches / 12);
        this.inHeight = Math.round((inches - ftHeight * 12) * 10);
        this.inPos1 = -1;
        this.inPos2 = -1;
    }

    public int getFtHeight() {
        return ftHeight;
    }

    public void setFtHeight(int ftHeight) {
        this.ftHeight = ftHeight;
    }

    public int getInHeight() {
        return inHeight;
    }

    public void setInHeight(int inHeight) {
        this.inHeight = inHeight;
    }

    /**
     * Sets feet and inches (inches in tenths) and works out the cm, rounded half up to scale
     * decimals and then cut to whole cm: 5 ft 7.5 in with scale 0 is 67.5 in = 171 cm.
     */
    public void setFtInHeight(int ftHeight, int inHeight, int scale) {
        this.ftHeight = ftHeight;
        this.inHeight = inHeight;
        this.cmHeight = (int) TransFormUnit.inTocm(ftHeight * 12 + inHeight / 10f, scale);
        this.height = this.cmHeight;
    }

    public int getInPos1() {
        return inPos1;
    }

    public void setInPos1(int inPos1) {
        this.inPos1 = inPos1;
    }

    public int getInPos2() {
        return inPos2;
    }

    public void setInPos2(int inPos2) {
        this.inPos2 = inPos2;
    }
}

package com.drarebex.health.entity;

import com.util.Unit.TransFormUnit;

import java.io.Serializable;

/**
 * One weight held in all three units: kg, lb, and stones plus the pounds left over (stWeight,
 * stlbWeight). The one-argument setters store a single unit as given; the setters with a true
 * flag also fill the other units through TransFormUnit.
 */
public class CountWeight implements Serializable {

    private float kgWeight;
    private float lbWeight;
    private int stWeight;
    private float stlbWeight;

    public float getKgWeight() {
        return kgWeight;
    }

    public void setKgWeight(float kgWeight) {
        this.kgWeight = kgWeight;
    }

    /**
     * With convert true, lb and st + lb are worked out from kg: 70 kg gives 154.3 lb and
     * 11 st 0.3 lb.
     */
    public void setKgWeight(float kgWeight, boolean convert) {
        this.kgWeight = kgWeight;
        if (convert) {
            setLbAndSt(TransFormUnit.kgTolb(kgWeight));
        }
    }

    public float getLbWeight() {
        return lbWeight;
    }

    public void setLbWeight(float lbWeight) {
        this.lbWeight = lbWeight;
    }

    /**
     * With convert true, kg and st + lb are worked out from lb: 110 lb gives 49.9 kg and
     * 7 st 12.0 lb.
     */
    public void setLbWeight(float lbWeight, boolean convert) {
        if (convert) {
            this.kgWeight = TransFormUnit.lbTokg(lbWeight);
            setLbAndSt(lbWeight);
        } else {
            this.lbWeight = lbWeight;
        }
    }

    public int getStWeight() {
        return stWeight;
    }

    public void setStWeight(int stWeight) {
        this.stWeight = stWeight;
    }

    /**
     * Stones plus pounds. With convert true, the total pounds are st * 14 + lb and kg follows
     * from them: 11 st 5 lb gives 159 lb and 72.1 kg.
     */
    public void setStWeight(int stWeight, float stlbWeight, boolean convert) {
        this.stWeight = stWeight;
        this.stlbWeight = stlbWeight;
        if (convert) {
            this.lbWeight = stWeight * 14 + stlbWeight;
            this.kgWeight = TransFormUnit.lbTokg(this.lbWeight);
        }
    }

    public float getStlbWeight() {
        return stlbWeight;
    }

    public void setStlbWeight(float stlbWeight) {
        this.stlbWeight = stlbWeight;
    }

    private void setLbAndSt(float lb) {
        this.lbWeight = lb;
        String[] stlb = TransFormUnit.lbTostlb(lb);
        this.stWeight = Integer.parseInt(stlb[0]);
        this.stlbWeight = Float.parseFloat(stlb[1]);
    }
}

/*
 * Plain holder for one reading's division, weight, zuKang, unit and stability flag; the division
 * and unit getters shift the stored value down by one.
 */
package com.drarebex.health.service;

public class BroadCastDataBean {
	int division;
	int weight;
	int zuKang;
	int unit;
	boolean isStable;

	public int getDivision() {
		// A stored 1 reads back as 0, and a stored 0 as -1.
		return division-1;
	}

	public void setDivision(int division) {
		this.division = division;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getZuKang() {
		return zuKang;
	}

	public void setZuKang(int zuKang) {
		this.zuKang = zuKang;
	}

	public int getUnit() {
		// Zero stays 0, so stored 0 and 1 both read as 0; a stored 3 reads as 2.
		return unit==0?unit:unit-1;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public boolean isStable() {
		return isStable;
	}

	public void setStable(boolean stable) {
		isStable = stable;
	}
}

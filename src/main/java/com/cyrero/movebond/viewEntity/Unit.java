package com.cyrero.movebond.viewEntity;

/**
 * Height units (metric = cm, british = inch) and weight units (kg, lbs). getValue is the number
 * stored in the account's unit_value / unit_weight_value and in the profile preferences: 0 for the
 * metric units, 1 for the british ones, so kg shares metric's value and lbs shares british's.
 */
public enum Unit {
    metric(0),
    british(1),
    kg(0),
    lbs(1);

    private final int value;

    Unit(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

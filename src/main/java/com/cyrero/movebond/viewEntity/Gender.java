package com.cyrero.movebond.viewEntity;

/**
 * The constant names are the account's gender text ("male", "female"). getValue is the number the
 * profile preferences and the band use: 1 for male, 0 for female.
 */
public enum Gender {
    male(1),
    female(0);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

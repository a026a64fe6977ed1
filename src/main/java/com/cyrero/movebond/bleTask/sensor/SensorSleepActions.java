/*
 * Maps sleep-stage codes to enum constants and back: valueOfSensor decodes a raw byte, valueOf
 * finds a constant by its stored order, and valueOfString matches by name after uppercasing the
 * input. Each constant's order equals its Type code, so valueOf and valueOfSensor agree for codes
 * 1 to 6.
 */
package com.cyrero.movebond.bleTask.sensor;

public enum SensorSleepActions {
    START_SLEEP(Type.START_SLEEP, false),
    DEEP(Type.DEEP_SLEEP, true),
    LIGHT(Type.LIGHT_SLEEP, true),
    AWAKE(Type.WAKE_UP, true),
    END_SLEEP(Type.END_SLEEP, false),
    IDLE_SLEEP(Type.IDLE_SLEEP, false),
    ;


    private final boolean mUse;
    private final boolean mShow;
    private int mOrder = 0;

    /**
     * mUse is set true for every constant, so isUse never returns false.
     */
    SensorSleepActions(int order, boolean isShow) {
        mUse = true;
        mOrder = order;
        mShow = isShow;
    }
    public boolean isUse() {
        return mUse;
    }
    public boolean isShow() {
        return mShow;
    }

    /**
     * Returns null when no constant has the given order, for example 0 or 7.
     */
    public static SensorSleepActions valueOf(int order) {
        for(SensorSleepActions actions : values()) {
            if(actions.getOrder() == order) return actions;
        }
        return null;
    }

    public int getOrder() {
        return mOrder;
    }

    static class Type {
        static final byte DEEP_SLEEP = 1;
        static final byte LIGHT_SLEEP = 2;
        static final byte WAKE_UP = 3;

        static final byte START_SLEEP = 4;
        static final byte END_SLEEP = 5;

        static final byte IDLE_SLEEP = 6;

        /**
         * valueOfSensor has no case for these two, so mode 0 or 7 yields null.
         */
        static final byte SLEEP_MODE_NONE = 0;
        static final byte SLEEP_MODE_ALL = 7;
    }

    public static SensorSleepActions valueOfSensor(byte mode) {
        SensorSleepActions a = null;
        switch(mode) {
            case Type.DEEP_SLEEP:
                a = SensorSleepActions.DEEP;
                break;
            case Type.LIGHT_SLEEP:
                a = SensorSleepActions.LIGHT;
                break;
            case Type.WAKE_UP:
                a = SensorSleepActions.AWAKE;
                break;
            case Type.START_SLEEP:
                a = START_SLEEP;
                break;
            case Type.END_SLEEP:
                a = END_SLEEP;
                break;
            case Type.IDLE_SLEEP:
                a = IDLE_SLEEP;
                break;
        }
        return a;
    }

    /**
     * Returns an empty string for every constant.
     */
    public String getSummeryString() {
        return "";
    }
    public int geFormatStringID(int summeryPosition) {
        return 0;
    }

    /**
     * Throws NullPointerException if value is null; input "deep" uppercases to DEEP and matches.
     */
    public static SensorSleepActions valueOfString(String value) {
        for(SensorSleepActions a : values()) {
            if(a.name().equals(value.toUpperCase())) return a;
        }
        return null;
    }
}

/*
 * Declares an enum with no constants, so values() returns an empty array.
 */
package com.cyrero.movebond.bleTask.sensor;

public enum SensorSportActions {

    ;
}

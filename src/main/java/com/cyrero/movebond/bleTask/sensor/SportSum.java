/*
 * Declares a class with no members beyond those inherited from Object.
 */
package com.cyrero.movebond.bleTask.sensor;

public class SportSum {
}

/*
 * Enum of four named states, RESET, PULL, LOADING and COMPLETE, with no behavior attached.
 */
package com.cyrero.movebond.models.fitness.widget;

public enum State {
	RESET, PULL, LOADING, COMPLETE
}

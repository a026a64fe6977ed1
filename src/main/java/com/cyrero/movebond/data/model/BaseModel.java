package com.cyrero.movebond.data.model;

/**
 * Common base type of the data models. Each model is a process-wide singleton that builds its own
 * repository from the Context given to its initModel, so nothing is shared here.
 */
public abstract class BaseModel {
}

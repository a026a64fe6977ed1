/*
 * Declares an empty class with no fields or methods, so it has no behavior of its own.
 */
package com.cyrero.movebond.data.datasource.impl;

public class CloudFileDataSource  {
}

/*
 * Declares an empty public class with no fields or methods.
 */
package com.cyrero.movebond.data.dataBase;

public class AccountDao {
}

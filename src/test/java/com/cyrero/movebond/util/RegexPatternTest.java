/*
 * Pins down which strings RegexPattern's email, phone and password patterns accept, each tried
 * against the whole string by String.matches.
 */
package com.cyrero.movebond.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The account checks the sign-up, login and password screens make. */
public class RegexPatternTest {

    @Test
    public void emailAddresses() {
        assertTrue("ann@mail.example".matches(RegexPattern.EMAIL_MATCH));
        assertTrue("ann.lee-2@mail.co.uk".matches(RegexPattern.EMAIL_MATCH));
        // Rejected: no dot after the @, nothing before it, a doubled @ and a space in the local
        // part.
        assertFalse("ann@mail".matches(RegexPattern.EMAIL_MATCH));
        assertFalse("@mail.example".matches(RegexPattern.EMAIL_MATCH));
        assertFalse("ann@@mail.example".matches(RegexPattern.EMAIL_MATCH));
        assertFalse("ann @mail.example".matches(RegexPattern.EMAIL_MATCH));
        // one character before the @ is enough
        assertTrue("a@mail.example".matches(RegexPattern.EMAIL_MATCH));
    }

    @Test
    public void phoneNumbers() {
        // Eleven plain digits pass, as does the same number after +86; dashes, a twenty-digit run
        // and the empty string fail.
        assertTrue("13800001111".matches(RegexPattern.PHONE_MATCH));
        assertTrue("+8613800001111".matches(RegexPattern.PHONE_MATCH));
        assertFalse("138-0000-1111".matches(RegexPattern.PHONE_MATCH));
        assertFalse("12345678901234567890".matches(RegexPattern.PHONE_MATCH));
        assertFalse("".matches(RegexPattern.PHONE_MATCH));
    }

    @Test
    public void passwords() {
        // Lengths 8 and 16 pass while 7 and 17 fail, so these bound the accepted range; an
        // underscore or a space also fails.
        assertTrue("abc12345".matches(RegexPattern.PASSWORD_MATCH));
        assertTrue("ABCDEFGH12345678".matches(RegexPattern.PASSWORD_MATCH));
        assertFalse("abc1234".matches(RegexPattern.PASSWORD_MATCH));
        assertFalse("abcdefgh123456789".matches(RegexPattern.PASSWORD_MATCH));
        assertFalse("abc_12345".matches(RegexPattern.PASSWORD_MATCH));
        assertFalse("abc 12345".matches(RegexPattern.PASSWORD_MATCH));
    }
}

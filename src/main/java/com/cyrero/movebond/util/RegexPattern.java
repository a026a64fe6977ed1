package com.cyrero.movebond.util;

/**
 * Patterns without ^ and $ enforce their length limits only under a whole-string match such as
 * String.matches(). With find() a longer input still matches.
 */
public final class RegexPattern {

    /**
     * Pattern to match a string to user password
     */
    public static final String PASSWORD_MATCH = "[a-zA-Z0-9]{8,16}";

    /**
     * Accepts 8 to 16 letters, digits, dots, underscores or whitespace. \s also admits tabs and
     * newlines.
     */
    public static final String ACCOUNT_MATCH = "[a-zA-Z0-9\\._\\s]{8,16}";

    /**
     * Pattern to match letters, digits, dots, underscores and blanks input
     */
    public static final String CHAR_NUMBER_INPUT_MATCH = "[a-zA-Z0-9\\._\\s]{0,16}";

    /**
     * Pattern to match letters, digits and blanks input starting with a letter or digit
     */
    public static final String CHAR_NUMBER_BLANK_INPUT_MATCH = "^[a-zA-Z0-9][a-zA-Z0-9 ]{0,15}";

    /**
     * Pattern to match to email input
     */
    public static final String EMAIL_INPUT_MATCH = "[a-zA-Z0-9\\.@-]*";

    /**
     * Pattern to email
     */
    public static final String EMAIL_MATCH = "^[a-zA-Z0-9](?:[\\w\\.-]*[a-zA-Z0-9])?@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";


    /**
     * Pattern to match a name string to user name
     */
    public static final String NAME_INPUT_MATCH = "^\\w{0,15}$";

    /**
     * Pattern to match a phone input string to user phone
     */
    public static final String PHONE_INPUT_MATCH = "^\\+?[0-9]{0,19}";

    /**
     * Pattern to match a phone string to user phone
     */
    public static final String PHONE_MATCH = "^\\+?[0-9]{1,19}";

    /**
     * Pattern to match a kid's name string
     */
    public static final String KID_NAME_MATCH = "[a-zA-Z0-9]{1,16}";
    /**
     * Pattern to match a nickname string
     */
    public static final String NIKE_NAME_MATCH = "[^\\/^'^\"*\\n]{1,16}";

    /**
     * Accepts up to 12 digits or '+' signs in any position, and the empty string matches.
     */
    public static final String EMERGENCE_NUMBER_MATCH = "[+0-9]{0,12}";
}

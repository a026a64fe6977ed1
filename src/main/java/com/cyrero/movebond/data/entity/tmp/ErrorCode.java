/*
 * Lists result codes by integer value, with 0 for success and 1 to 12 plus 99 for failures, and
 * maps a received value back to its constant. Values in the gap, such as 13 or 50, resolve to
 * null.
 */
package com.cyrero.movebond.data.entity.tmp;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ErrorCode {
    SUCCESS(0),
    UNSUPPORTED(1),
    REQUIRED_PARAMS(2),
    PARAMS_TYPE_ERROR(3),
    PARAMS_ERROR(4),
    INVALID(5),
    NOT_FOUND(6),
    EXIST(7),
    DATABASE_ERROR(8),
    INTERNAL_ERROR(9),
    UNAUTHORIZED(10),
    FORBIDDEN(11),
    LOCKED(12),
    OTHER_ERROR(99);

    private final int value;

    private ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    private static final Map<Integer, ErrorCode> lookup = new HashMap<>();

    static
    {
        for (ErrorCode s : EnumSet.allOf(ErrorCode.class))
            lookup.put(s.getValue(), s);
    }

    public static ErrorCode lookup(int value) {
        return lookup.get(value);
    }
}

package com.cyrero.movebond.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

    /**
     * Four bytes from offset, little-endian like the rest of the band protocol: 01 00 00 00
     * gives 1.
     */
    public static int getInt(byte[] data, int offset) {
        return ByteUtil.getIntByStart(data, offset);
    }

    /**
     * Rounds half up to the given number of decimals: 1.235 with 2 gives 1.24.
     */
    public static float roundNumber(float value, int scale) {
        return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }
}

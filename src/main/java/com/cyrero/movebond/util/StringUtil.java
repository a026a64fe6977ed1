package com.cyrero.movebond.util;

import com.cyrero.movebond.AndroidApplication;

public class StringUtil {

    /**
     * dp to pixels with the app's display metrics, e.g. 22 dp at density 2.0 gives 44.
     */
    public static float getDip(int dp) {
        return AndroidApplication.getDip(dp);
    }

    /**
     * Hex text to bytes, two digits a byte, upper or lower case: "0A1b" gives 0x0A 0x1B.
     */
    public static byte[] hexStr2Bytes(String hex) {
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}

/*
 * Reads little-endian integers and a float from a byte array at a given offset, and writes an int
 * back as four little-endian bytes. Each byte is masked before it is shifted into place because
 * Java bytes are signed and would otherwise sign-extend into the higher bits. The caller must make
 * sure offset plus the field width stays inside the array.
 */
package com.cyrero.movebond.util;

public class ByteUtil {

    /**
     * Returns the four bytes as an unsigned value held in a long. For example, FF FF FF FF gives
     * 4294967295.
     */
    public static long getInt(byte[] data, int offset) {

        long value;

        value = (data[offset] & 0x00000000000000FFL);
        value |= (data[offset + 1] << 8 & 0x000000000000FF00L);
        value |= (data[offset + 2] << 16 & 0x0000000000FF0000L);
        value |= (data[offset + 3] << 24 & 0x00000000FF000000L);
        return value;


    }

    /**
     * Same layout, but the result is an int, so a set top bit makes it negative: FF FF FF FF gives
     * -1.
     */
    public static int getIntByStart(byte[] data, int offset) {

        int value;

        value = (data[offset] & 0x000000FF);
        value |= (data[offset + 1] << 8 & 0x0000FF00);
        value |= (data[offset + 2] << 16 & 0x00FF0000);
        value |= (data[offset + 3] << 24 & 0xFF000000);
        return value;

    }


    /**
     * Same unsigned 4-byte little-endian read as getInt.
     */
    public static long getTimestampInt(byte[] data, int offset) {

        long value;

        value = (data[offset] & 0x00000000000000FFL);
        value |= (data[offset + 1] << 8 & 0x000000000000FF00L);
        value |= (data[offset + 2] << 16 & 0x0000000000FF0000L);
        value |= (data[offset + 3] << 24 & 0x00000000FF000000L);

        return value;


    }


    /**
     * Reads the first two bytes little-endian, then shifts them up and adds the third byte as the
     * lowest byte. For example, 01 02 03 gives 0x0201, then 0x020103, which is 131331.
     */
    public static long getRealtimeStepsInt(byte[] data, int offset) {


        long value;

        value = (data[offset] & 0x00000000000000FFL);
        value |= (data[offset + 1] << 8 & 0x000000000000FF00L);
        value = (value << 8) | (data[offset + 2] & 0x00000000000000FFL);

        return value;


    }

    /**
     * Unsigned 2-byte little-endian value, from 0 to 65535.
     */
    public static long getHistoryStepsInt(byte[] data, int offset) {


        long value;

        value = (data[offset] & 0x00000000000000FFL);
        value |= (data[offset + 1] << 8 & 0x000000000000FF00L);

        return value;


    }


    /**
     * Assembles the same 4-byte little-endian int and reinterprets its bits as an IEEE 754 float.
     */
    public static float getFloat(byte[] bb, int offset) {
        int value = 0;
        value = (int) ((bb[offset] & 0xFF)
                | ((bb[offset + 1] << 8) & 0xFF00)
                | ((bb[offset + 2] << 16) & 0xFF0000)
                | ((bb[offset + 3] << 24) & 0xFF000000));
        return Float.intBitsToFloat(value);
    }

    /**
     * Reads one byte as an unsigned value from 0 to 255.
     */
    public static int getShort(byte[] bb, int offset) {
        return (int) ((bb[offset] & 0xFF));
    }

    /**
     * Inverse of getIntByStart: getIntByStart(getBytesByInt(v), 0) returns v for any int.
     */
    public static byte[] getBytesByInt(int value) {

        byte[] src = new byte[4];
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) ((value) & 0XFF);

        return src;
    }

    /**
     * System.arraycopy throws if begin plus count runs past the end of src.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {

        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }


}

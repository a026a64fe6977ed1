/*
 * Checks how ByteUtil packs and unpacks values: four-byte reads as an unsigned long or a signed
 * int, int-to-bytes writes, three- and two-byte step counts, single unsigned bytes, floats from
 * their bit pattern and sub-array copies.
 */
package com.cyrero.movebond.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The band's little-endian byte packing, as the BLE entities read it. */
public class ByteUtilTest {

    @Test
    public void fourByteValuesAreLittleEndianUnsignedOrSigned() {
        byte[] data = {0x7f, 0x01, 0x02, 0x03, 0x04};
        // Reads four bytes from offset 1, lowest first: 01 02 03 04 gives 0x04030201.
        assertEquals(0x04030201L, ByteUtil.getInt(data, 1));
        byte[] ones = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
        assertEquals(4294967295L, ByteUtil.getInt(ones, 0));
        assertEquals(4294967295L, ByteUtil.getTimestampInt(ones, 0));
        assertEquals(-1, ByteUtil.getIntByStart(ones, 0));
        // 10000 is 0x2710, so the low byte 0x10 comes first.
        assertArrayEquals(new byte[]{0x10, 0x27, 0, 0}, ByteUtil.getBytesByInt(10000));
        assertEquals(-123456, ByteUtil.getIntByStart(ByteUtil.getBytesByInt(-123456), 0));
    }

    @Test
    public void stepCountsAndSmallFields() {
        // 131331 is 0x020103, with byte 1 high, byte 0 middle and byte 2 low.
        assertEquals(131331L, ByteUtil.getRealtimeStepsInt(new byte[]{0x01, 0x02, 0x03}, 0));
        assertEquals(0xfe01L, ByteUtil.getHistoryStepsInt(new byte[]{0x01, (byte) 0xfe}, 0));
        assertEquals(200, ByteUtil.getShort(new byte[]{(byte) 200}, 0));
        int bits = Float.floatToIntBits(1.5f);
        assertEquals(1.5f, ByteUtil.getFloat(ByteUtil.getBytesByInt(bits), 0), 0f);
        assertArrayEquals(new byte[]{2, 3}, ByteUtil.subBytes(new byte[]{1, 2, 3, 4}, 1, 2));
    }
}

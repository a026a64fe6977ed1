/*
 * Checks the 10-byte record AlarmBleEntity builds from a Clock: the alarm's number, hour, minute,
 * day mask, two flag bytes, then a date.
 */
package com.cyrero.movebond.ble.bleEntity;

import static org.junit.Assert.assertArrayEquals;

import com.cyrero.movebond.bleTask.clock.provider.DaysOfWeek;
import com.cyrero.movebond.data.uiEntity.Clock;

import org.junit.Test;

/** An alarm of the band's table as its 10-byte SYNC_ALARM record. */
public class AlarmBleEntityTest {

    @Test
    public void aRepeatingAlarmHasItsDaysMondayFirstAndNoDate() {
        // Monday to Friday and Sunday: bits 0..4 and 6
        Clock clock = new Clock(true, 2, 0, 0, 0, 7, 30, new DaysOfWeek(0x5f), true, false, "Work");
        // The mask goes out unchanged as byte 3, and bytes 5 to 9 stay zero because a repeating
        // alarm carries no date.
        assertArrayEquals(new byte[]{2, 7, 30, 0x5f, 1, 0, 0, 0, 0, 0}, new AlarmBleEntity(clock).makeSyncSingleAlarmCommand());
    }

    @Test
    public void aOneTimeAlarmHasNoDaysAndItsDateWithTheYearLittleEndian() {
        Clock clock = new Clock(false, 5, 2025, 12, 31, 23, 59, new DaysOfWeek(0), true, true, "");
        // 2025 is 0x07E9, so its low byte 0xE9 comes before 0x07; month 12 and day 31 follow as
        // plain bytes, and the day mask is 0.
        assertArrayEquals(new byte[]{5, 23, 59, 0, 0, 1, (byte) 0xE9, 0x07, 12, 31},
                new AlarmBleEntity(clock).makeSyncSingleAlarmCommand());
    }
}

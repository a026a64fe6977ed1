package com.cyrero.movebond.ble.bleEntity;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.util.Calendar;

/** A posted notification as its SEND_POSTED_NOTIFICATIONS value. */
public class NotificationBleEntityTest {

    @Test
    public void itIsThePostTimeInLocalTimeThenThePlatformAndTheAppType() {
        Calendar posted = Calendar.getInstance();
        posted.clear();
        posted.set(2023, Calendar.DECEMBER, 31, 23, 59, 58);
        NotificationBleEntity entity = new NotificationBleEntity();
        entity.setTypeId(20);
        entity.setTimeStemp(posted.getTimeInMillis() + 999);
        // year - 2000, month 1..12, day, hour, minute, second; platform 1; type; six bytes unused
        assertArrayEquals(new byte[]{23, 12, 31, 23, 59, 58, 1, 20, 0, 0, 0, 0, 0, 0}, entity.makeSendPostNotifCommand());
    }
}

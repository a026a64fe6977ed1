package com.cyrero.movebond.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The framing the link rests on (ble/BleCommand), as BleCmdManager and BleCmdService use it on a
 * connected link: 20-byte pieces rebuilt into packets, a bad magic dropped, a command without its
 * ack sent again and then given up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class BleFramingTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    private static final String RENAME = "com.cyrero.movebond.models.moveband.renameactivity.renamechange";
    private AppLink link;
    private BandStandIn.Band band;

    @Before
    public void setUp() throws Exception {
        link = AppLink.start();
        band = link.air.add(ADDRESS, "MOVEBAND-01").bindTo(link.uid);
    }

    @After
    public void tearDown() {
        link.stop();
    }

    /** The band setting screen's rename (MovebandSettingActivity). */
    private void rename(String name) {
        Intent rename = new Intent(RENAME);
        rename.putExtra("name", name);
        link.app.sendBroadcast(rename);
    }

    @Test
    public void packetsLongerThanOnePieceAreRebuiltBothWays() throws Exception {
        band.versions("MB12-1ALCEU1-2017", "V0.5.7", "357000000000042");
        link.connect(ADDRESS);
        SyncSettingsDataPreference settings = SyncSettingsDataPreference.getInstance(link.app);
        // the version answer: 47 bytes in three notifications
        assertTrue(link.until(() -> "357000000000042".equals(settings.getSerialVersion()), 10000));
        assertEquals("MB12-1ALCEU1-2017", settings.getRomCUREFData());
        assertEquals("V0.5.7", settings.getRomVersion());
        // a rename of 24 characters: 35 bytes in two writes
        rename("Ann's band on the left");
        assertTrue(link.until(() -> "Ann's band on the left".equals(band.name()), 10000));
        // both of the rename's commands report back, the duplicate too
        assertTrue(link.until(() -> link.sent("com.cyrero.movebond.models.moveband.movebandsetting.renamesuccess").size() == 2, 20000));
    }

    @Test
    public void aNotificationWithABadMagicIsDropped() throws Exception {
        link.connect(ADDRESS);
        // SEND_FINE_ME_START (82, 1) with its magic's high byte wrong
        band.notifyRaw(new byte[]{(byte) 0xBA, (byte) 0xAC, 0, 0, 10, 0, 1, 0, 82, 1});
        link.run(1000);
        assertEquals(0, band.acks(82, 1));
        band.findPhone(true);
        assertTrue(link.until(() -> band.acks(82, 1) == 1, 5000));
    }

    @Test
    public void aCommandWithoutItsAckIsSentAgainThenGivenUp() throws Exception {
        link.connect(ADDRESS);
        link.run(3000);
        band.losing(true);
        rename("Lost");
        // the rename goes out twice (SET_RENAME and its duplicate), in either order; the second
        // waits until the first is given up, 18 s on
        assertTrue(link.until(() -> band.received(87, 1).size() == 3, 40000));
        assertTrue(link.until(() -> !link.sent("com.cyrero.movebond.models.moveband.movebandsetting.renamefail").isEmpty(), 10000));
        assertEquals(3, band.received(87, 1).size());
    }
}

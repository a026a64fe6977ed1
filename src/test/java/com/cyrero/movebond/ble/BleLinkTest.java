package com.cyrero.movebond.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrero.movebond.util.ByteUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TimeUtil;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The band's link, from the app's start, through its own services, against the band stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class BleLinkTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    private AppLink link;

    /**
     * A new AppLink per test resets the BLE and account singletons, signs a user in and sleeps 10
     * s, so each test starts slowly but with no state from the last.
     */
    @Before
    public void setUp() throws Exception {
        link = AppLink.start();
    }

    @After
    public void tearDown() {
        link.stop();
    }

    @Test
    public void theUsersBandConnectsLogsInIsSetUpAndDisconnects() throws Exception {
        // The battery level and versions set here are the values the settings are expected to read
        // back below.
        BandStandIn.Band band = link.air.add(ADDRESS, "MOVEBAND-01").bindTo(link.uid).battery(73, false)
                .versions("MB12-1ALCEU1", "V0.5.9", "357000000000042");
        link.connect(ADDRESS);
        assertEquals(BluetoothState.CONNECT_STATE_CONNECTED, BluetoothState.getInstance().getBleState());
        assertEquals(ADDRESS, Tracker.getTrackerAddress(link.app));
        // logged in as this user, the band's token read
        assertTrue(new String(band.received(86, 2).get(0), StandardCharsets.UTF_8).contains(link.uid));
        assertEquals(1, band.received(86, 8).size());

        SyncSettingsDataPreference settings = SyncSettingsDataPreference.getInstance(link.app);
        // These values arrive after the connected status, so the test waits up to 10 s instead of
        // checking at once.
        assertTrue(link.until(() -> band.clock() >= 0 && settings.getBatteryLevel() == 73
                && "357000000000042".equals(settings.getSerialVersion()), 10000));
        assertEquals("V0.5.9", settings.getRomVersion());
        // The phone's clock is read in the same form as the band's; a gap of up to 2 passes, e.g.
        // 1000 against 1002, but 1003 fails.
        long phone = ByteUtil.getIntByStart(TimeUtil.getClock(-1), 0);
        assertTrue(Math.abs(band.clock() - phone) <= 2);

        link.command(BluetoothState.BLE_CONNECT_COMMAND_ONLY_DISCONNECT, null, false);
        assertTrue(link.until(() -> !band.connected(), 5000));
        // Runs 3 s more so the app's own disconnect handling ends before its state and tracker are
        // checked.
        link.run(3000);
        assertEquals(BluetoothState.CONNECT_STATE_DISCONNECTED, BluetoothState.getInstance().getBleState());
        assertFalse(Tracker.hasTracker(link.app));
    }

    @Test
    public void aBandThatComesBackIsFoundByTheScanAndConnectedAgain() throws Exception {
        BandStandIn.Band band = link.air.add(ADDRESS, "MOVEBAND-01").bindTo(link.uid);
        link.connect(ADDRESS);
        band.power(false);
        assertTrue(link.until(() -> BluetoothState.getInstance().getBleState() != BluetoothState.CONNECT_STATE_CONNECTED, 5000));
        // Only statuses after this index count: the CONNECTED from the first connect would
        // otherwise satisfy the wait at once, e.g. with 3 so far only subList(3, n) is searched.
        int before = link.statuses().size();
        band.power(true);
        assertTrue(link.until(() -> {
            List<Integer> statuses = link.statuses();
            return statuses.subList(before, statuses.size()).contains(BluetoothState.CONNECT_STATE_CONNECTED);
        }, 30000));
        assertTrue(band.connected());
    }

    @Test
    public void aBandBoundToAnotherUserRefusesTheLogin() throws Exception {
        BandStandIn.Band band = link.air.add(ADDRESS, "MOVEBAND-02").bindTo("someone-else");
        // The command is sent directly because link.connect asserts a connected status, which
        // never comes here.
        link.command(BluetoothState.BLE_CONNECT_COMMAND_START_CONNECT, ADDRESS, false);
        assertTrue(link.until(() -> link.statuses().contains(BluetoothState.CONNECT_CONNECTING_LOGIN_FAILED), 20000));
        assertFalse(link.statuses().contains(BluetoothState.CONNECT_STATE_CONNECTED));
        assertTrue(link.until(() -> !band.connected(), 5000));
        assertFalse(Tracker.hasTracker(link.app));
        // The refused login leaves the band's owner as it was.
        assertEquals("someone-else", band.owner());
    }

    @Test
    public void thePhoneIsKeptAwakeWhileALostBandIsReconnected() throws Exception {
        BandStandIn.Band band = link.air.add(ADDRESS, "MOVEBAND-01").bindTo(link.uid);
        link.connect(ADDRESS);
        band.power(false);
        // No wake lock may exist yet, so null is checked before isHeld.
        assertTrue(link.until(() -> ShadowPowerManager.getLatestWakeLock() != null
                && ShadowPowerManager.getLatestWakeLock().isHeld(), 5000));
    }
}

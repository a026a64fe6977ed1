/*
 * Drives the band's settings screen and the screens it opens, with a band paired and connected
 * through Bands before each test and everything stopped after it. Each test goes through open(),
 * which waits until the connect has stored the band's reported versions and only then builds the
 * settings activity. Presses, typing, dialogs and toasts go through CloudScreens. Results are then
 * checked in three places: the band handle (name, owner, link, messages), the cloud records
 * reached through bands.screens.cloud, and SyncSettingsDataPreference on the phone.
 */
package com.cyrero.movebond.models.moveband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.models.Bands;
import com.cyrero.movebond.models.activity.RenameActivity;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The band's settings screen, with the paired band connected, against the band and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MovebandSettingActivityTest {

    /**
     * The one band address used throughout: it keys the cloud paths under "device/" and
     * "activity/" and the paired-list entries, and the about screen must show it.
     */
    private static final String ADDRESS = "C0:FF:EE:00:00:21";
    private Bands bands;
    /**
     * Handle on the band itself. Tests read its name, owner, link state and received messages
     * after each action.
     */
    private BandStandIn.Band band;

    @Before
    public void setUp() throws Exception {
        bands = Bands.start();
        // The second and third version strings are what the screens must show as firmware version
        // and serial number.
        band = bands.paired(ADDRESS, "MOVEBAND-A").battery(64, false)
                .versions("MB12-1ALCEU1", "V0.5.9", "357000000000042");
        // Pairing comes before connecting, and open() relies on this connect having stored the
        // versions.
        bands.connect(ADDRESS);
    }

    @After
    public void tearDown() {
        bands.stop();
    }

    /**
     * Polls for up to 10000 ms because the versions arrive some time after the connect. A screen
     * built before they are stored would not have them for the firmware assertion.
     */
    private MovebandSettingActivity open() throws InterruptedException {
        SyncSettingsDataPreference settings = SyncSettingsDataPreference.getInstance(bands.app);
        // the versions the band reported on connecting
        assertTrue(bands.until(() -> "V0.5.9".equals(settings.getRomVersion()), 10000));
        return Robolectric.buildActivity(MovebandSettingActivity.class).setup().get();
    }

    @Test
    public void aboutShowsTheFirmwareSerialAndAddressTheBandReported() throws Exception {
        MovebandSettingActivity setting = open();
        assertEquals("V0.5.9", text(setting.findViewById(R.id.firmware_version)));
        // The press starts AboutDeviceActivity, and follow builds the activity that was started.
        CloudScreens.press(setting, R.id.rl_about_device);
        AboutDeviceActivity about = CloudScreens.follow(AboutDeviceActivity.class);
        assertEquals("357000000000042", text(about.findViewById(R.id.serial_number_textview)));
        assertEquals(ADDRESS, text(about.findViewById(R.id.mac_add_view)));
    }

    @Test
    public void renamingTheBandRenamesItOnTheBandAndOnTheAccount() throws Exception {
        MovebandSettingActivity setting = open();
        CloudScreens.press(setting, R.id.rename_ll);
        // next hands back the starting intent rather than a running screen. The rename screen is
        // built from it here, and CloudScreens.result returns its outcome to setting.
        Intent request = CloudScreens.next(RenameActivity.class);
        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, request).setup().get();
        assertEquals("MOVEBAND-A", text(rename.findViewById(R.id.activity_rename_edittext)));
        CloudScreens.type(rename, R.id.activity_rename_edittext, "Ann band");
        CloudScreens.press(rename, R.id.title_right);
        CloudScreens.result(setting, request, rename);

        CloudScreens.toast(R.string.rename_success);
        assertEquals("Ann band", band.name());
        assertEquals("Ann band", text(setting.findViewById(R.id.rename_edit)));
        // The paired list is one string of "address,name," entries, so the new name must follow
        // the address and its comma.
        assertTrue(SyncSettingsDataPreference.getInstance(bands.app).getPairedDeviceList()
                .contains(ADDRESS + ",Ann band,"));
        // The cloud update lands later than the local one, so it is polled. The first record under
        // the band's device path must carry the new name in device_model.
        assertTrue(bands.until(() -> "Ann band".equals(
                bands.screens.cloud.records("device/" + ADDRESS).get(0).get("device_model").getAsString()), 5000));
    }

    @Test
    public void unpairingUnbindsTheBandDeletesItFromTheAccountAndItsDataFromThePhone() throws Exception {
        // One day of steps is stored first, so the final check can show that unpairing removed it.
        bands.stepsToday(ADDRESS, 1200);
        assertEquals(1, bands.daysStored(ADDRESS));
        MovebandSettingActivity setting = open();
        CloudScreens.press(setting, R.id.unbind_ll);
        // The unbind press opens a dialog, and its positive button leads to a second, confirming
        // dialog. Both are accepted here.
        CloudScreens.press(CloudScreens.dialog(), R.id.dialog_custom_positive);
        // are you sure?
        CloudScreens.press(CloudScreens.dialog(), R.id.dialog_custom_positive);

        CloudScreens.toast(R.string.delete_success);
        assertTrue(setting.isFinishing());
        assertNull(band.owner());
        assertNull(bands.screens.cloud.deviceOwner(ADDRESS));
        // The band's link drops some time after the unbind, hence a poll rather than a direct
        // check.
        assertTrue(bands.until(() -> !band.connected(), 5000));
        assertFalse(Tracker.hasTracker(bands.app));
        SyncSettingsDataPreference settings = SyncSettingsDataPreference.getInstance(bands.app);
        assertFalse(settings.getPairedDeviceList().contains(ADDRESS));
        // After unpairing, the stored band address must be the empty string.
        assertEquals("", settings.getDeviceBandMac());
        assertEquals(0, bands.daysStored(ADDRESS));
    }

    /**
     * A comma in the name falls inside the comma-separated entries of the paired list. This test
     * checks that unpairing still removes the address from that list.
     */
    @Test
    public void aBandRenamedWithACommaCanStillBeUnpaired() throws Exception {
        MovebandSettingActivity setting = open();
        CloudScreens.press(setting, R.id.rename_ll);
        Intent request = CloudScreens.next(RenameActivity.class);
        RenameActivity rename = Robolectric.buildActivity(RenameActivity.class, request).setup().get();
        CloudScreens.type(rename, R.id.activity_rename_edittext, "Ann, band");
        CloudScreens.press(rename, R.id.title_right);
        CloudScreens.result(setting, request, rename);
        CloudScreens.toast(R.string.rename_success);

        CloudScreens.press(setting, R.id.unbind_ll);
        CloudScreens.press(CloudScreens.dialog(), R.id.dialog_custom_positive);
        CloudScreens.press(CloudScreens.dialog(), R.id.dialog_custom_positive);

        CloudScreens.toast(R.string.delete_success);
        assertTrue(setting.isFinishing());
        assertFalse(SyncSettingsDataPreference.getInstance(bands.app).getPairedDeviceList().contains(ADDRESS));
    }

    @Test
    public void aFactoryResetResetsTheBandAndDeletesItsDataOnTheCloud() throws Exception {
        // Puts one activity hour for this band on the cloud, stamped with the current time in
        // seconds, so the reset has cloud data to delete.
        bands.cloudPost("activity/" + ADDRESS, "{\"activity\":[{\"dateHour\":" + System.currentTimeMillis() / 1000
                + ",\"steps\":1200,\"device_id\":\"" + ADDRESS + "\"}]}");
        MovebandSettingActivity setting = open();
        CloudScreens.press(setting, R.id.reset_ll);
        CloudScreens.press(CloudScreens.dialog(), R.id.dialog_custom_positive);
        CloudScreens.press(CloudScreens.dialog(), R.id.dialog_custom_positive);

        assertTrue(setting.isFinishing());
        // Within 5000 ms the band must receive exactly one 87/11 message.
        assertTrue(bands.until(() -> band.received(87, 11).size() == 1, 5000));
        assertTrue(bands.until(() -> bands.screens.cloud.records("activity/" + ADDRESS).isEmpty(), 5000));
        assertFalse(SyncSettingsDataPreference.getInstance(bands.app).getPairedDeviceList().contains(ADDRESS));
    }

    @Test
    public void withTheBandDisconnectedItCanBeNeitherRenamedNorUnpaired() throws Exception {
        MovebandSettingActivity setting = open();
        // Turns the band off. The comment below gives the delay before the app treats the link as
        // lost.
        band.power(false);
        // the app reports a lost link after 2 s, unless it comes back
        assertTrue(bands.until(() -> BluetoothState.getInstance().getBleState() != BluetoothState.CONNECT_STATE_CONNECTED, 5000));
        // With the link down, each press only shows the connect_device toast.
        CloudScreens.press(setting, R.id.rename_ll);
        CloudScreens.toast(R.string.connect_device);
        CloudScreens.press(setting, R.id.unbind_ll);
        CloudScreens.toast(R.string.connect_device);
        // The owner is unchanged on both the band and the cloud, which shows that neither press
        // unpaired anything.
        assertEquals(bands.uid, band.owner());
        assertEquals(bands.uid, bands.screens.cloud.deviceOwner(ADDRESS));
    }

    /**
     * Casts whatever findViewById returned to TextView, so a view that is not text fails with
     * ClassCastException.
     */
    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}

/*
 * Each test starts a fresh Bands session, pairs a band at ADDRESS whose battery is set to 64,
 * grants the app its requested permissions and builds MainActivity. It then drives the band or the
 * phone's Bluetooth adapter and lets Bands.until run the app until the fitness and band tabs show
 * the expected views. The connection test depends on order: it waits for connecting, then
 * connected with the battery, then the band powered off.
 */
package com.cyrero.movebond.models.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.R;
import com.cyrero.movebond.models.Bands;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The band's state as the main screen's fitness and band tabs show it, against the band stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FitnessFragmentBandTest {

    private static final String ADDRESS = "C0:FF:EE:00:00:41";
    private Bands bands;
    private BandStandIn.Band band;

    @Before
    public void setUp() throws Exception {
        bands = Bands.start();
        // The returned Band is kept so a test can later power it off, and the 64 set here is what
        // the "64%" checks below expect.
        band = bands.paired(ADDRESS, "MOVEBAND-A").battery(64, false);
        // Every permission the package declares as requested, read through PackageManager with
        // GET_PERMISSIONS, is granted before any activity is built.
        shadowOf(bands.app).grantPermissions(bands.app.getPackageManager()
                .getPackageInfo(bands.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        // Ends the session Bands.start began, so the next test starts with none of this one's
        // state.
        bands.stop();
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as not shown; an id missing from the
     * layout would throw a NullPointerException here.
     */
    private boolean shown(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theBandIsShownConnectingThenConnectedWithItsBatteryThenDisconnected() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no connection yet, the fitness tab shows the unpaired image.
        assertTrue(shown(main, R.id.fitness_unpair_img));

        // The connecting panel must appear within 10 s, then within 20 s vanish while the battery
        // text shows "64%".
        bands.startConnect(ADDRESS);
        assertTrue("connecting", bands.until(() -> shown(main, R.id.connecting_rl), 10000));
        assertTrue("connected", bands.until(() -> !shown(main, R.id.connecting_rl) && shown(main, R.id.fitness_battert_tv)
                && "64%".equals(((TextView) main.findViewById(R.id.fitness_battert_tv)).getText().toString()), 20000));
        assertTrue(!shown(main, R.id.fitness_unpair_img));
        // The band tab already holds the connected state, so its battery view is checked at once,
        // without polling.
        CloudScreens.press(main, R.id.main_tab_moveband_rb);
        assertTrue(shown(main, R.id.battery_text));
        assertEquals("64%", ((TextView) main.findViewById(R.id.battery_text)).getText().toString());

        // With the band powered off, the band tab must hide its battery within 10 s, and the
        // fitness tab falls back to the unpaired image.
        band.power(false);
        assertTrue("disconnected", bands.until(() -> !shown(main, R.id.battery_text), 10000));
        CloudScreens.press(main, R.id.main_tab_fitness_rb);
        assertTrue(shown(main, R.id.fitness_unpair_img));
        assertTrue(!shown(main, R.id.fitness_battert_tv));
    }

    @Test
    public void withBluetoothOffTheUserIsAskedToSwitchItOn() throws Exception {
        // The adapter is off before the activity is set up, so the prompt is already open when the
        // test looks for it.
        BluetoothAdapter.getDefaultAdapter().disable();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main, R.id.fitness_unpair_img));
        Dialog asked = CloudScreens.dialog();
        assertEquals(main.getString(R.string.bluetooth_off),
                ((TextView) asked.findViewById(R.id.dialog_custom_message)).getText().toString());
        // Pressing the dialog's positive button must turn the adapter back on.
        CloudScreens.press(asked, R.id.dialog_custom_positive);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}

package com.cyrero.movebond.models.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.Bands;
import com.cyrero.movebond.models.me.DailyGoalActivity;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.preference.ProfilePreference;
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

/** Pairing a band on the pairing screen: scan, list, connect, bind, against the band and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PairActivityTest {

    /**
     * Two addresses, so a test can check that only the tapped band gets bound.
     */
    private static final String ONE = "C0:FF:EE:00:00:11", TWO = "C0:FF:EE:00:00:12";
    private Bands bands;

    @Before
    public void setUp() throws Exception {
        bands = Bands.start();
    }

    @After
    public void tearDown() {
        bands.stop();
    }

    /** The listed band with that name, once the scan has found it. */
    private View listed(PairActivity pair, String name) throws InterruptedException {
        ListView list = (ListView) pair.findViewById(R.id.device_info_list_view);
        // A one-element array lets the lambda hand the matching row out, since a lambda cannot
        // assign a local variable.
        View[] row = new View[1];
        assertTrue("listed", bands.until(() -> {
            // Asks Robolectric to create the adapter's rows as child views, so each poll also sees
            // rows the scan has added since the last one.
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.add_device_name);
                if (name.equals(shown.getText().toString())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 20000));
        return row[0];
    }

    private PairActivity open(Intent intent) {
        return Robolectric.buildActivity(PairActivity.class, intent).setup().get();
    }

    @Test
    public void aNewUserPairsTheBandTheyPickAndGoesOnToTheDailyGoal() throws Exception {
        PlanPreference.getInstance(bands.app).setGoalSteps(9000);
        BandStandIn.Band one = bands.air.add(ONE, "MOVEBAND-A");
        BandStandIn.Band two = bands.air.add(TWO, "MOVEBAND-B");
        // The signInterface extra marks the sign-up path, which goes on to the daily goal screen
        // after pairing.
        Intent fromSignUp = new Intent(bands.app, PairActivity.class).putExtra(ProfileActivity.signInterface, true);
        PairActivity pair = open(fromSignUp);
        // Waits for both bands, so the user picks A from a list that also holds B.
        listed(pair, "MOVEBAND-B");
        listed(pair, "MOVEBAND-A").findViewById(R.id.device_info_layout).performClick();

        bands.opens(DailyGoalActivity.class);
        assertEquals(bands.uid, one.owner());
        // the device added to the account, then the token written to the band
        assertTrue(bands.until(() -> bands.uid.equals(one.token()), 10000));
        assertEquals(bands.uid, bands.screens.cloud.deviceOwner(ONE));
        assertEquals(null, two.owner());
        // on connect the band is given the phone's time, the user's goal and profile
        assertTrue(bands.until(() -> one.clock() >= 0 && one.goal() == 9000 && one.profile() != null, 10000));
        // The height written to the band must equal the height saved in the profile preferences.
        assertEquals(ProfilePreference.getInstance(bands.app).getHeight(), one.profile().height);
    }

    @Test
    public void aBandTheCloudGivesToAnotherAccountIsRefused() throws Exception {
        // The band already carries another owner's binding, and the cloud is set to report the
        // device as owned by another account.
        BandStandIn.Band theirs = bands.air.add(ONE, "MOVEBAND-A").bindTo("bobs-uid");
        bands.ownedByAnother(ONE);
        PairActivity pair = open(new Intent(bands.app, PairActivity.class));
        View row = listed(pair, "MOVEBAND-A");
        row.findViewById(R.id.device_info_layout).performClick();

        String refused = pair.getString(R.string.this_band_is_already_binded);
        // Allows up to 30 seconds for the refusal toast to appear.
        assertTrue(bands.until(() -> ShadowToast.showedToast(refused), 30000));
        assertEquals(pair.getString(R.string.bt_connection_fail),
                ((TextView) row.findViewById(R.id.add_device_status)).getText().toString());
        assertEquals("bobs-uid", theirs.owner());
        assertTrue(bands.until(() -> !theirs.connected(), 5000));
        assertNotEquals(bands.uid, bands.screens.cloud.deviceOwner(ONE));
        // The flow stops at the refusal, and the daily goal screen is never started.
        assertFalse(bands.started().contains(DailyGoalActivity.class.getName()));
    }

    @Test
    public void withBluetoothOffNothingIsFoundUntilTheUserSwitchesItOn() throws Exception {
        // Bluetooth is off before the screen opens, so the screen starts with its switch off.
        BluetoothAdapter.getDefaultAdapter().disable();
        bands.air.add(ONE, "MOVEBAND-A");
        PairActivity pair = open(new Intent(bands.app, PairActivity.class));
        Switch bluetooth = (Switch) pair.findViewById(R.id.bluetooth_switch);
        ListView list = (ListView) pair.findViewById(R.id.device_info_list_view);
        // The condition never holds, so this simply waits the full 3 seconds. That gives a scan
        // the time to list the band if one ran while Bluetooth was off.
        bands.until(() -> false, 3000);
        assertFalse(bluetooth.isChecked());
        assertEquals(0, list.getAdapter().getCount());

        // Clicking the switch turns the adapter on, and the band is then listed and the switch
        // shown as checked.
        bluetooth.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        listed(pair, "MOVEBAND-A");
        assertTrue(bluetooth.isChecked());
    }
}

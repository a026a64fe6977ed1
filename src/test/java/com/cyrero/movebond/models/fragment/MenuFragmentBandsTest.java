package com.cyrero.movebond.models.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.models.Bands;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.HostApplication;
import com.cyrero.standin.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The drawer's device menu with two paired bands, against the band and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MenuFragmentBandsTest {

    private static final String A = "C0:FF:EE:00:00:31", B = "C0:FF:EE:00:00:32";
    private Bands bands;
    private BandStandIn.Band a, b;
    private MenuFragment menu;

    /** Two bands paired, A the current one and connected; the drawer opened on its menu. */
    @Before
    public void setUp() throws Exception {
        bands = Bands.start();
        b = bands.paired(B, "MOVEBAND-B");
        a = bands.paired(A, "MOVEBAND-A");
        bands.connect(A);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        menu = new MenuFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        menu.onOpenMenu();
        ServiceHost.idleFor(300);
    }

    @After
    public void tearDown() {
        bands.stop();
    }

    /** The row of a list that shows this text in that view, or null. */
    private View shownRow(int list, int view, String text) {
        ListView shown = (ListView) menu.getView().findViewById(list);
        shadowOf(shown).populateItems();
        for (int i = 0; i < shown.getChildCount(); i++) {
            if (text.equals(((TextView) shown.getChildAt(i).findViewById(view)).getText().toString())) {
                return shown.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of a list that shows this text in that view, once it does. */
    private View row(int list, int view, String text) throws InterruptedException {
        assertTrue(text + " listed", bands.until(() -> shownRow(list, view, text) != null, 20000));
        return shownRow(list, view, text);
    }

    /** The state the paired list shows for that band. */
    private String state(String address) {
        View row = shownRow(R.id.paired_listview, R.id.movebond_mac_text, address);
        return row == null ? null : ((TextView) row.findViewById(R.id.pair_state_switch)).getText().toString();
    }

    /** Whether the paired list shows the one band connected and the other not. */
    private boolean shows(String connected, String notConnected) {
        return menu.getString(R.string.str_connected).equals(state(connected))
                && menu.getString(R.string.str_not_connected).equals(state(notConnected));
    }

    /** How many times the app has had the band's token written. */
    private long tokenWrites() {
        return Arrays.stream(shadowOf(bands.app).getBroadcastIntents().toArray())
                .filter(i -> Constants.INTENT_ACTION_WRITE_TOKEN.equals(((Intent) i).getAction())).count();
    }

    /**
     * Taps a paired band and lets the menu's connect handler end: the band connected, added to the
     * account again (its token written), then made the current one.
     */
    private void switchTo(String address, BandStandIn.Band to, BandStandIn.Band from) throws Exception {
        long writes = tokenWrites();
        row(R.id.paired_listview, R.id.movebond_mac_text, address).findViewById(R.id.rl_item_device).performClick();
        assertTrue(bands.until(() -> to.connected() && !from.connected(), 20000));
        assertTrue(bands.until(() -> BluetoothState.getInstance().getBleState() == BluetoothState.CONNECT_STATE_CONNECTED, 10000));
        assertTrue(bands.until(() -> tokenWrites() > writes, 10000));
        ServiceHost.idleFor(600);
    }

    @Test
    public void tappingTheOtherPairedBandSwitchesToIt() throws Exception {
        assertTrue(bands.until(() -> shows(A, B), 5000));

        switchTo(B, b, a);
        assertEquals(B, CloudURL.DEVICE_ID());
        assertEquals(B, SyncSettingsDataPreference.getInstance(bands.app).getDeviceBandMac());
        assertTrue(bands.until(() -> shows(B, A), 5000));

        // and back (the menu takes one tap on a band in 5 s): the list shows the current band
        // first, in another order than the one stored
        ServiceHost.idleInPace(5000);
        switchTo(A, a, b);
        assertEquals(A, CloudURL.DEVICE_ID());
        assertTrue(bands.until(() -> shows(A, B), 5000));
    }

    @Test
    public void aLongPressDeletesAPairedBandFromTheAccount() throws Exception {
        View other = row(R.id.paired_listview, R.id.movebond_mac_text, B).findViewById(R.id.rl_item_device);
        assertTrue(other.performLongClick());
        CloudScreens.press(CloudScreens.dialog(), R.id.dialog_custom_positive);
        // are you sure?
        CloudScreens.press(CloudScreens.dialog(), R.id.dialog_custom_positive);

        CloudScreens.toast(R.string.delete_success);
        assertNull(bands.screens.cloud.deviceOwner(B));
        assertFalse(SyncSettingsDataPreference.getInstance(bands.app).getPairedDeviceList().contains(B));
        ListView paired = (ListView) menu.getView().findViewById(R.id.paired_listview);
        assertTrue(bands.until(() -> paired.getAdapter().getCount() == 1, 3000));
        // the current band stays paired and connected
        assertEquals(bands.uid, bands.screens.cloud.deviceOwner(A));
        assertTrue(a.connected());
        assertEquals(A, CloudURL.DEVICE_ID());
    }

    @Test
    public void aNewBandFoundByTheMenusScanIsPairedAndBecomesCurrent() throws Exception {
        String c = "C0:FF:EE:00:00:33";
        BandStandIn.Band added = bands.air.add(c, "MOVEBAND-C");
        CloudScreens.press(menu.getActivity(), R.id.btn_refresh_device);
        // paired bands are not offered again
        row(R.id.device_info_list_view, R.id.add_device_address, c).findViewById(R.id.device_info_layout).performClick();

        assertTrue(bands.until(() -> added.connected() && bands.uid.equals(added.token()), 30000));
        assertEquals(bands.uid, added.owner());
        assertTrue(bands.until(() -> bands.uid.equals(bands.screens.cloud.deviceOwner(c)), 5000));
        assertEquals(c, CloudURL.DEVICE_ID());
        String paired = SyncSettingsDataPreference.getInstance(bands.app).getPairedDeviceList();
        assertTrue(paired, paired.contains(A) && paired.contains(B) && paired.contains(c));
        assertFalse(a.connected());
    }

    @Test
    public void theMenuClosedRightAfterTappingAFoundBandLeavesNothingBehind() throws Exception {
        String c = "C0:FF:EE:00:00:33";
        bands.air.add(c, "MOVEBAND-C");
        CloudScreens.press(menu.getActivity(), R.id.btn_refresh_device);
        row(R.id.device_info_list_view, R.id.add_device_address, c).findViewById(R.id.device_info_layout).performClick();
        // the connect is sent after a delay that the menu does not outlive
        menu.getActivity().getSupportFragmentManager().beginTransaction().remove(menu).commitNow();
        ServiceHost.idleFor(6000);
    }

    @Test
    public void theCurrentBandIsDisconnectedAndBluetoothSwitchedOff() throws Exception {
        row(R.id.paired_listview, R.id.movebond_mac_text, A).findViewById(R.id.rl_item_device).performClick();
        CloudScreens.press(CloudScreens.dialog(), R.id.dialog_custom_positive);
        assertTrue(bands.until(() -> !a.connected(), 5000));
        assertEquals("", CloudURL.DEVICE_ID());
        assertEquals(bands.uid, a.owner());

        Switch bluetooth = (Switch) menu.getView().findViewById(R.id.bluetooth_switch);
        assertTrue(bluetooth.isChecked());
        bluetooth.performClick();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(View.INVISIBLE, menu.getView().findViewById(R.id.device_info_list_view).getVisibility());
    }
}

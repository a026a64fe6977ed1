/*
 * Checks that tapping a saved paired band in the side menu, once Bluetooth reports a connect, adds
 * the band to the cloud account again, broadcasts a token write and makes it the current device.
 * LoggedInCloud logs a user in with AccountModel and DeviceModel in setUp and is stopped in
 * tearDown.
 */
package com.cyrero.movebond.models.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.LoggedInCloud;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.standin.CloudStandIn;
import com.cyrero.standin.HostApplication;
import com.cyrero.standin.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The side menu's paired bands: reconnecting one adds it to the account again and has its token written. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MenuFragmentTest {

    /**
     * The one saved band's address, used as the cloud record key and the expected device id.
     */
    private static final String BAND = "AA:BB:CC:DD:EE:03";

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = LoggedInCloud.start("menu@mail.example", AccountModel.class, DeviceModel.class);
    }

    @After
    public void tearDown() {
        LoggedInCloud.stop(cloud);
    }

    @Test
    public void aReconnectedPairedBandIsAddedAgainAndGetsItsToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncSettingsDataPreference preference = SyncSettingsDataPreference.getInstance(app);
        // not the first sync, which would replace the saved bands by the account's (none yet)
        preference.setIsFristSyncDeviceList(false);
        // The saved list holds this one band, as an entry ending in ";".
        preference.savePairedDeviceList(BAND + ",MoveBand,false;");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MenuFragment menu = new MenuFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        // Lets the menu load its list before its rows are read.
        ServiceHost.idleFor(300);

        ListView paired = (ListView) menu.getView().findViewById(R.id.paired_listview);
        // Lays out the list's rows so row 0 can be tapped.
        shadowOf(paired).populateItems();
        paired.getChildAt(0).findViewById(R.id.rl_item_device).performClick();
        // The connect status broadcast the tap waits for.
        app.sendBroadcast(new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS).putExtra("extra.connect.status", 12));

        boolean token = false;
        // Up to 500 rounds of 10 ms, about 5 s, rescanning every broadcast sent so far. The loop
        // ends as soon as a token write is seen.
        for (int i = 0; i < 500 && !token; i++) {
            ServiceHost.idleFor(10);
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                token |= Constants.INTENT_ACTION_WRITE_TOKEN.equals(sent.getAction());
            }
        }
        assertTrue(token);
        // The account's device record for this band carries the band's address as its device_id.
        assertEquals(BAND, cloud.records("device/" + BAND).get(0).get("device_id").getAsString());
        assertEquals(BAND, DeviceModel.getInstance().getCurrDevice().getDevice_id());
    }
}

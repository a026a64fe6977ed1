/*
 * Checks how NotificationsManagerClient maps a package name to the band's notification type:
 * com.whatsapp gives 10, com.twitter.android gives 7, and an unknown package gives -1. Once a
 * selection is saved in SyncSettingsDataPreference, getNotificationsType passes only the selected
 * packages, while getNoFilterNotificationsType still ignores the selection.
 */
package com.cyrero.movebond.bleTask.notification;

import static org.junit.Assert.assertEquals;

import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.standin.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Which app's notification may go to the band: its type, or -1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class NotificationsManagerClientTest {

    @Test
    public void everyAppTheBandKnowsPassesUntilTheUserChoosesThenOnlyTheChosen() {
        NotificationsManagerClient client = new NotificationsManagerClient(RuntimeEnvironment.getApplication());
        assertEquals(10, client.getNotificationsType("com.whatsapp"));
        assertEquals(7, client.getNotificationsType("com.twitter.android"));
        assertEquals(-1, client.getNotificationsType("com.example.game"));

        // The selection is a set of ids from generateSimId, here with the package name passed as
        // both arguments, so com.twitter.android is left out of it.
        SyncSettingsDataPreference.getInstance(RuntimeEnvironment.getApplication()).setApplicatonsSelectIDs(
                Collections.singleton(client.generateSimId("com.whatsapp", "com.whatsapp")));
        assertEquals(10, client.getNotificationsType("com.whatsapp"));
        assertEquals(-1, client.getNotificationsType("com.twitter.android"));
        assertEquals(7, client.getNoFilterNotificationsType("com.twitter.android"));
    }
}

/*
 * Checks FencesModel against a CloudStandIn. A fence added and then updated for a band is stored
 * with that band's device_id and read back by getFenceList. When lists for two bands are requested
 * back to back, each comes back with its own band's fence. As in AgendaModelTest, each test starts
 * a new cloud with a logged-in account and fresh AccountModel and FencesModel singletons, and
 * tearDown stops it.
 */
package com.cyrero.movebond.data.model;

import static org.junit.Assert.assertEquals;

import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.Fence;
import com.cyrero.standin.CloudStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A band's fences through the app's model, repository and API layers, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FencesModelTest {

    private static final String BAND = "AA:BB:CC:DD:EE:01";

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = LoggedInCloud.start("fence@mail.example", AccountModel.class, FencesModel.class);
    }

    @After
    public void tearDown() {
        LoggedInCloud.stop(cloud);
    }

    @Test
    public void aFenceAddedToABandIsKeptAndReadBack() throws Exception {
        Fence fence = new Fence();
        fence.setFence_id("home");
        AccountModelTest.Result<NetStatus> added = new AccountModelTest.Result<>();
        FencesModel.getInstance().addFence(fence, BAND, added);
        assertEquals(0, added.await().getError_id());
        AccountModelTest.Result<NetStatus> updated = new AccountModelTest.Result<>();
        // The same fence object is updated right after being added, and this must succeed too. The
        // stored record is then checked for a device_id, which the Fence itself was never given.
        FencesModel.getInstance().updateFence(fence, BAND, updated);
        assertEquals(0, updated.await().getError_id());
        assertEquals(BAND, cloud.records("device/" + BAND + "/fences").get(0).get("device_id").getAsString());

        AccountModelTest.Result<List<Fence>> read = new AccountModelTest.Result<>();
        FencesModel.getInstance().getFenceList(BAND, read);
        List<Fence> fences = read.await();
        assertEquals(1, fences.size());
        assertEquals("home", fences.get(0).getFence_id());
        assertEquals(BAND, fences.get(0).getDevice_id());
    }

    @Test
    public void twoBandsAskedOneAfterTheOtherKeepTheirOwnFences() throws Exception {
        String other = "AA:BB:CC:DD:EE:02";
        for (String band : new String[]{BAND, other}) {
            Fence fence = new Fence();
            // Each fence carries its band's address as its id, so the two stored fences differ in
            // more than their band.
            fence.setFence_id(band);
            AccountModelTest.Result<NetStatus> added = new AccountModelTest.Result<>();
            FencesModel.getInstance().addFence(fence, band, added);
            assertEquals(0, added.await().getError_id());
        }
        AccountModelTest.Result<List<Fence>> first = new AccountModelTest.Result<>();
        AccountModelTest.Result<List<Fence>> second = new AccountModelTest.Result<>();
        // Both requests are issued before either is awaited, so their replies can overlap. Each
        // result must still carry the device id it was asked for, which fails if the band of one
        // request leaks into the other.
        FencesModel.getInstance().getFenceList(BAND, first);
        FencesModel.getInstance().getFenceList(other, second);
        assertEquals(BAND, first.await().get(0).getDevice_id());
        assertEquals(other, second.await().get(0).getDevice_id());
    }
}

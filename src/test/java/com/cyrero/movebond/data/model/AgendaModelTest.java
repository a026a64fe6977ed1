/*
 * Checks that an agenda added for one band through AgendaModel is both stored by the cloud under
 * that band's agendas path and returned by getAgendaList with the band's id set. Each test gets a
 * newly started CloudStandIn with a registered, logged-in account, and tearDown stops it and
 * clears the proxy properties.
 */
package com.cyrero.movebond.data.model;

import static org.junit.Assert.assertEquals;

import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.Agenda;
import com.cyrero.standin.CloudStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A band's agenda through the app's model, repository and API layers, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AgendaModelTest {

    private static final String BAND = "AA:BB:CC:DD:EE:02";

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // Both model classes are passed so their singletons are created again against this cloud.
        // AccountModel is needed for the register and login that set the access token the agenda
        // calls use.
        cloud = LoggedInCloud.start("agenda@mail.example", AccountModel.class, AgendaModel.class);
    }

    @After
    public void tearDown() {
        LoggedInCloud.stop(cloud);
    }

    @Test
    public void anAgendaAddedToABandIsInItsList() throws Exception {
        AccountModelTest.Result<NetStatus> added = new AccountModelTest.Result<>();
        AgendaModel.getInstance().addAgenda(new Agenda(), BAND, added);
        assertEquals(0, added.await().getError_id());
        // Checked before reading back, so the test fails here if the add reports error 0 without
        // the cloud holding exactly one record under device/<BAND>/agendas.
        assertEquals(1, cloud.records("device/" + BAND + "/agendas").size());

        AccountModelTest.Result<List<Agenda>> read = new AccountModelTest.Result<>();
        AgendaModel.getInstance().getAgendaList(BAND, read);
        List<Agenda> agendas = read.await();
        assertEquals(1, agendas.size());
        // The Agenda was added with no fields set, so its device id can only have come from the
        // band argument on the way to or from the cloud.
        assertEquals(BAND, agendas.get(0).getDevice_id());
    }
}

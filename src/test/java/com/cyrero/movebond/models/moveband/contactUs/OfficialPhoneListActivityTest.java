/*
 * Opens contact us, taps its hotlines entry, and builds the hotline list from the intent that tap
 * started. It then taps the second entry and checks the intent that starts: ACTION_DIAL with a tel
 * URI holding only the number that follows the entry's label.
 */
package com.cyrero.movebond.models.moveband.contactUs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.moveband.ContactUsActivity;
import com.cyrero.standin.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Contact us, then the hotlines: a tapped entry opens the dialer with its number. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class OfficialPhoneListActivityTest {

    @Test
    public void aTappedHotlineGoesToTheDialerWithTheNumberAfterItsLabel() {
        Activity contactUs = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        contactUs.findViewById(R.id.hotlines_layout).performClick();
        Intent hotlines = shadowOf(contactUs).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(OfficialPhoneListActivity.class, hotlines).setup().get();

        ListView phones = (ListView) list.findViewById(R.id.official_phone_list);
        // Position 1 is the second entry, whose shown text includes its label before the number.
        assertEquals("Technical support: +1 555 0101", phones.getItemAtPosition(1));
        shadowOf(phones).performItemClick(1);

        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+1 555 0101", dial.getData().getSchemeSpecificPart());
    }
}

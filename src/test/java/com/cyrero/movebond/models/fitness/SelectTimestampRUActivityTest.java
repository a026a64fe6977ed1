package com.cyrero.movebond.models.fitness;

import static com.cyrero.movebond.CloudScreens.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.view.widget.NumberPicker;
import com.cyrero.standin.HostApplication;
import com.cyrero.standin.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Russian sleep-time editor: its wake-time hours are 00 to 16 of the night's day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "ru")
public class SelectTimestampRUActivityTest {

    @Test
    public void theWakeTimeOpensOnItsOwnHour() throws Exception {
        // as the sleep screen opens it for the night before yesterday's day: 23:00 to 06:59
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectTimestampRUActivity.class);
        open.putExtra("start_time", BandDays.at(-2, 23, 0));
        open.putExtra("end_time", BandDays.at(-1, 6, 59));
        open.putExtra("date", BandDays.at(-1, 0, 0));
        SelectTimestampRUActivity edit = Robolectric.buildActivity(SelectTimestampRUActivity.class, open).setup().get();

        edit.findViewById(R.id.rl_wake).performClick();
        ServiceHost.idle();
        NumberPicker hour = (NumberPicker) edit.findViewById(R.id.np_hour);
        // positions 1 to 17 show 00 to 16: the 7th is 06
        assertEquals(7, hour.getValue());
        // only the minutes change: 06:30
        turn((NumberPicker) edit.findViewById(R.id.np_minute), 31);
        String wake = ((TextView) edit.findViewById(R.id.tv_wake_hour)).getText().toString();
        assertTrue(wake, wake.startsWith("06:30"));
    }
}

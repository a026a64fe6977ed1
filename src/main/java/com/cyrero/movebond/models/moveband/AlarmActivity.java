/*
 * Shows the band's alarms and keeps the stored table and the list on screen in step. onResume
 * loads the table into mAlarms, and AlarmAdapter draws one row per entry. The add button, a row
 * tap or a row's switch leads to a write through Alarm's static methods, after which
 * onAlarmsChanged reloads mAlarms and broadcasts the change. mAlarms is shared by the adapter, the
 * row click handler and the add limit, and each of them reads the current list at the moment it
 * runs.
 */
package com.cyrero.movebond.models.moveband;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.clock.AlarmTask;
import com.cyrero.movebond.bleTask.clock.provider.Alarm;
import com.cyrero.movebond.bleTask.clock.provider.DaysOfWeek;
import com.cyrero.movebond.common.BaseActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The band's alarms: a row per alarm with a switch, an add button, and a dialog to set the time,
 * the repeat days and the label, or to delete the alarm. Every change is stored through Alarm and
 * then announced with AlarmTask.ACTION_ALARM_CHANGED, on which AlarmTask sends the whole table to
 * the band again.
 */
public class AlarmActivity extends BaseActivity {

    /**
     * The band's table holds this many alarms (AlarmTask's CLOCK_NUM).
     */
    private static final int MAX_ALARM_COUNT = 5;

    /**
     * Day toggles of the edit dialog, Monday first; toggle i stands for DaysOfWeek bit (1 << i).
     */
    private static final int[] DAY_TOGGLE_IDS = {
            R.id.alarm_edit_day_mon, R.id.alarm_edit_day_tue, R.id.alarm_edit_day_wed, R.id.alarm_edit_day_thu,
            R.id.alarm_edit_day_fri, R.id.alarm_edit_day_sat, R.id.alarm_edit_day_sun
    };
    /**
     * Runs parallel to DAY_TOGGLE_IDS and turns toggle index i into the Calendar constant that
     * indexes mShortWeekdays. For example, i = 0 gives Calendar.MONDAY, which is 2, so the label
     * is mShortWeekdays[2].
     */
    private static final int[] CALENDAR_DAYS = {
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY
    };

    private ListView mAlarmListView;
    private Button mAddButton;
    private AlarmAdapter mAdapter;
    /**
     * loadAlarms replaces this list rather than changing it. It starts empty, so the adapter
     * reports zero rows until the first load.
     */
    private List<Alarm> mAlarms = new ArrayList<Alarm>();
    /**
     * Short day names in the default locale, indexed by Calendar day constants rather than from 0.
     */
    private String[] mShortWeekdays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        // API level 21 is the first where Window.setStatusBarColor exists.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        setTitle(R.string.alarm);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mShortWeekdays = new DateFormatSymbols().getShortWeekdays();
        // This must run before onResume, because loadAlarms calls notifyDataSetChanged on the
        // adapter created here.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume, not only in onCreate, reads the stored table again each time
        // the screen comes back.
        loadAlarms();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        mAlarmListView = (ListView) findViewById(R.id.alarm_list);
        // When the adapter has zero rows, the list is hidden and this text is shown in its place.
        mAlarmListView.setEmptyView(findViewById(R.id.alarm_empty_text));
        mAdapter = new AlarmAdapter();
        mAlarmListView.setAdapter(mAdapter);
        mAlarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mAlarms directly, because the adapter lists alarms in the
                // same order.
                showEditDialog(mAlarms.get(position));
            }
        });

        mAddButton = (Button) findViewById(R.id.alarm_add_btn);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked against the loaded list. With 5 alarms stored the toast
                // appears, and with 4 the dialog opens.
                if (mAlarms.size() >= MAX_ALARM_COUNT) {
                    Toast.makeText(AlarmActivity.this, getString(R.string.alarm_max_count, MAX_ALARM_COUNT),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                showEditDialog(null);
            }
        });
    }

    private void loadAlarms() {
        // Assigning a new list, rather than filling the old one, means the adapter sees the whole
        // new table at once.
        mAlarms = Alarm.getAlarms(getContentResolver(), null);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads the list and tells AlarmTask to send the table to the band again.
     */
    private void onAlarmsChanged() {
        loadAlarms();
        sendBroadcast(new Intent(AlarmTask.ACTION_ALARM_CHANGED));
    }

    /**
     * Edits the alarm, or a new one when alarm is null. Save stores it switched on; Delete is
     * offered for a stored alarm only.
     */
    private void showEditDialog(final Alarm alarm) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_alarm_edit, null);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.alarm_edit_time_picker);
        final EditText labelEdit = (EditText) view.findViewById(R.id.alarm_edit_label);
        final ToggleButton[] dayToggles = new ToggleButton[DAY_TOGGLE_IDS.length];

        Calendar now = Calendar.getInstance();
        // A new alarm starts at the current time with no day toggled on.
        int hour = alarm == null ? now.get(Calendar.HOUR_OF_DAY) : alarm.hour;
        int minutes = alarm == null ? now.get(Calendar.MINUTE) : alarm.minutes;
        // Bit i is toggle i, Monday first, so Monday and Wednesday give 0b101, which is 5.
        int days = alarm == null ? 0 : alarm.daysOfWeek.getBitSet();

        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minutes);
        for (int i = 0; i < DAY_TOGGLE_IDS.length; i++) {
            dayToggles[i] = (ToggleButton) view.findViewById(DAY_TOGGLE_IDS[i]);
            String dayName = mShortWeekdays[CALENDAR_DAYS[i]];
            dayToggles[i].setTextOn(dayName);
            dayToggles[i].setTextOff(dayName);
            // With days = 5, toggles 0 and 2 (Monday and Wednesday) start checked and the rest
            // start off.
            dayToggles[i].setChecked((days & (1 << i)) != 0);
        }
        if (alarm != null) {
            labelEdit.setText(alarm.label);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.alarm)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Commits a value typed into the picker before it is read.
                        timePicker.clearFocus();
                        // The bits are rebuilt from the toggles alone, so any bit above the seven
                        // days is not kept.
                        int dayBits = 0;
                        for (int i = 0; i < dayToggles.length; i++) {
                            if (dayToggles[i].isChecked()) {
                                dayBits |= 1 << i;
                            }
                        }
                        // A stored alarm is the same object held in mAlarms, so its fields change
                        // in place before updateAlarm writes it.
                        Alarm target = alarm == null ? new Alarm(0, 0) : alarm;
                        target.hour = timePicker.getCurrentHour();
                        target.minutes = timePicker.getCurrentMinute();
                        target.daysOfWeek = new DaysOfWeek(dayBits);
                        target.label = labelEdit.getText().toString();
                        // Saving always switches the alarm on, even if its row switch was off
                        // before.
                        target.enabled = true;
                        if (alarm == null) {
                            Alarm.addAlarm(getContentResolver(), target);
                        } else {
                            Alarm.updateAlarm(getContentResolver(), target);
                        }
                        onAlarmsChanged();
                    }
                });
        // A new alarm has nothing to delete, so the Delete button is added only when editing a
        // stored one.
        if (alarm != null) {
            builder.setNeutralButton(R.string.alarm_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Alarm.deleteAlarm(getContentResolver(), alarm.id);
                    onAlarmsChanged();
                }
            });
        }
        builder.show();
    }

    /**
     * "Once", "Every day", or the short names of the repeat days, Monday first.
     */
    private String getRepeatText(DaysOfWeek daysOfWeek) {
        int days = daysOfWeek.getBitSet();
        // A day set that isNotRepeating reports is shown as a single alarm, before any bits are
        // looked at.
        if (!daysOfWeek.isRepeating()) {
            return getString(R.string.alarm_once);
        }
        // 0x7f has all seven day bits set. Bits 0, 2 and 4 instead give the names for Monday,
        // Wednesday and Friday, such as "Mon, Wed, Fri".
        if (days == 0x7f) {
            return getString(R.string.alarm_every_day);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < CALENDAR_DAYS.length; i++) {
            if ((days & (1 << i)) != 0) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(mShortWeekdays[CALENDAR_DAYS[i]]);
            }
        }
        return text.toString();
    }

    private String getTimeText(Alarm alarm) {
        Calendar time = Calendar.getInstance();
        // Only the hour and minute are set, on today's date. The format follows the user's 12- or
        // 24-hour setting, so 13:05 can appear as "1:05 PM".
        time.set(Calendar.HOUR_OF_DAY, alarm.hour);
        time.set(Calendar.MINUTE, alarm.minutes);
        return DateFormat.getTimeFormat(this).format(time.getTime());
    }

    private class AlarmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlarms.size();
        }

        @Override
        public Alarm getItem(int position) {
            return mAlarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The stored alarm id, not the position, is reported as the row id.
            return mAlarms.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its inflated views, and every field below is set again for the
            // new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(AlarmActivity.this).inflate(R.layout.item_alarm, parent, false);
            }
            TextView timeText = (TextView) convertView.findViewById(R.id.alarm_item_time);
            TextView repeatText = (TextView) convertView.findViewById(R.id.alarm_item_repeat);
            TextView labelText = (TextView) convertView.findViewById(R.id.alarm_item_label);
            Switch enableSwitch = (Switch) convertView.findViewById(R.id.alarm_item_switch);

            final Alarm alarm = getItem(position);
            timeText.setText(getTimeText(alarm));
            repeatText.setText(getRepeatText(alarm.daysOfWeek));
            labelText.setText(alarm.label);
            // A row with no label hides the label view instead of leaving a blank line.
            labelText.setVisibility(TextUtils.isEmpty(alarm.label) ? View.GONE : View.VISIBLE);

            // The listener is cleared first, so showing a recycled row's state stores nothing.
            enableSwitch.setOnCheckedChangeListener(null);
            enableSwitch.setChecked(alarm.enabled);
            enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The captured alarm is the row's entry in mAlarms. It is changed in place and
                    // stored, and then the reload replaces the list and redraws every row.
                    alarm.enabled = isChecked;
                    Alarm.updateAlarm(getContentResolver(), alarm);
                    onAlarmsChanged();
                }
            });
            return convertView;
        }
    }
}

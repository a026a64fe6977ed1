package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.dataBase.MainDataActivity;
import com.cyrero.movebond.util.LogService;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.MultProcessPrefrecenSharedUtil;

/**
 * Debug screen, opened from the band page and by the nickname "debug007". It sets the app-wide
 * log level, asks for a log snapshot and opens the database screen.
 * <p>
 * The level is stored under the key LogUtil reads ("log_level", an int from android.util.Log)
 * and ACTION_LOG_CHANGE is broadcast so that every process reads it again.
 */
public class DebugActivity extends BaseActivity {

    private static final String TAG = "DebugActivity";
    private static final String LOG_LEVEL_KEY = "log_level";

    private RadioGroup mLogLevelGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        mLogLevelGroup = (RadioGroup) findViewById(R.id.debug_log_level_group);
        // Checked before the listener is set, so showing the stored level writes nothing.
        mLogLevelGroup.check(levelToId(MultProcessPrefrecenSharedUtil.read(this, LOG_LEVEL_KEY, Log.VERBOSE)));
        mLogLevelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int level = idToLevel(checkedId);
                LogUtil.i(TAG, "set log level " + level);
                MultProcessPrefrecenSharedUtil.write(DebugActivity.this, LOG_LEVEL_KEY, level);
                sendBroadcast(new Intent(LogUtil.ACTION_LOG_CHANGE));
            }
        });
    }

    /**
     * The snapshot: the broadcast makes the running services dump their threads into the log, and
     * LogService writes memory info and the log to &lt;store path&gt;/log/log.txt.
     */
    public void onGetLog(View view) {
        sendBroadcast(new Intent(LogUtil.ACTION_GET_LOG));
        Intent intent = new Intent(this, LogService.class);
        intent.setAction(LogUtil.ACTION_GET_LOG);
        startService(intent);
        Toast.makeText(this, R.string.misc_debug_log_requested, Toast.LENGTH_SHORT).show();
    }

    public void onOpenDatabase(View view) {
        startActivity(new Intent(this, MainDataActivity.class));
    }

    private static int levelToId(int level) {
        switch (level) {
            case Log.DEBUG:
                return R.id.debug_level_debug;
            case Log.INFO:
                return R.id.debug_level_info;
            case Log.WARN:
                return R.id.debug_level_warn;
            case Log.ERROR:
                return R.id.debug_level_error;
            default:
                return R.id.debug_level_verbose;
        }
    }

    private static int idToLevel(int id) {
        if (id == R.id.debug_level_debug) {
            return Log.DEBUG;
        } else if (id == R.id.debug_level_info) {
            return Log.INFO;
        } else if (id == R.id.debug_level_warn) {
            return Log.WARN;
        } else if (id == R.id.debug_level_error) {
            return Log.ERROR;
        }
        return Log.VERBOSE;
    }
}

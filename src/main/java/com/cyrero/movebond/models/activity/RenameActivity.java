/*
 * Edits a name passed in the "name" extra and returns it to the caller. Back returns
 * RESULT_CODE_EXIT with no data. The title's right-hand button hides the keyboard, then returns
 * the trimmed name under "rename" with RESULT_CODE_DONE, but only when Bluetooth is on and the
 * name passes the character rules.
 */
package com.cyrero.movebond.models.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.common.BaseActivity;

public class RenameActivity extends BaseActivity {
    /**
     * The caller tells the two outcomes apart by these codes: 7 means left without saving, 17
     * means a name was returned.
     */
    private static final int RESULT_CODE_EXIT = 7;
    private static final int RESULT_CODE_DONE = 17;

    private EditText editText;
    /**
     * Kept so the result goes back on the launching intent, which therefore still carries the
     * original "name" extra next to "rename".
     */
    private Intent intent;
    private String name;

    private ImageView mBackImg;
    private TextView mTitleText;
    private TextView mTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_edittx);
        initViews();
        initEvents();
        initDatas();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleRight = (TextView) findViewById(R.id.title_right);

        editText = (EditText) findViewById(R.id.activity_rename_edittext);
    }

    private void initEvents() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CODE_EXIT);
                finish();
            }
        });

        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                saveName();
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                editText.setCursorVisible(true);
                editText.setSingleLine(true);
                editText.setSelection(editText.getText().toString().length());
            }
        });
    }

    private void initDatas() {
        intent = getIntent();
        name = intent.getStringExtra("name");
        // Stops the field from restoring its own saved text, so on recreation it shows the value
        // set from the extra.
        editText.setSaveEnabled(false);
        editText.setText(name);

        mTitleText.setText(getResources().getString(R.string.rename));
        mTitleRight.setText(getResources().getString(R.string.done));
    }

    private void saveName() {
        editText.clearFocus();
        editText.setCursorVisible(false);
        // While Bluetooth is not STATE_ON, the screen stays open and the typed name is kept.
        if(BluetoothState.getInstance().getBleState() != BluetoothAdapter.STATE_ON){
            Toast.makeText(this, getString(R.string.connect_device), Toast.LENGTH_SHORT).show();
        }else {
            // Trimmed before checking, so "  Band  " is checked and returned as "Band".
            String rename = editText.getText().toString().trim();
            if (rename.isEmpty()) {
                Toast.makeText(this, getString(R.string.the_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
            } else if (!rename.matches("[^\\/^'^\"*\\n]{1,16}")) {
                Toast.makeText(this, getString(R.string.str_register_username_error), Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("rename", rename);
                setResult(RESULT_CODE_DONE, intent);
                finish();
            }
        }
    }
}

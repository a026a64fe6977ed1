/*
 * Edits the current account's nickname and hands the result back to the caller through setResult
 * rather than saving it here. The field starts with the nickname from AccountModel, or a hint when
 * that is blank. Tapping the right title text hides the keyboard and validates the name. A valid
 * name goes back under the extra "rename" with result code 0x11, while the back icon returns 0x7
 * with no data.
 */
package com.cyrero.movebond.models.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.util.TextUtil;

public class NameActivity extends BaseActivity {

    private ImageView mBackImg;
    private TextView mTitleText;
    private TextView mTitleRight;
    private EditText editText;
    private String name;
    private Intent intent;
    /**
     * The caller tells the outcomes apart by these codes: 17 means a name was chosen, 7 means the
     * user left without one.
     */
    private static final int RESULT_CODE_DONE = 0x11;
    private static final int RESULT_CODE_EXIT = 0x7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_edittx);
        initViews();
        initEvents();
        initDatas();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        editText = (EditText) findViewById(R.id.activity_name_edittext);
    }

    private void initEvents() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No intent is passed, so the exit result carries no name.
                NameActivity.this.setResult(RESULT_CODE_EXIT);
                NameActivity.this.finish();
            }
        });
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                saveName();
            }
        });
        editText.setOnClickListener(new View.OnClickListener(){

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
        name = AccountModel.getInstance().getCurrentAccount().getNickname();
        // Turning off the view's own state saving stops a restored edit from replacing the
        // nickname set below when the activity is recreated.
        editText.setSaveEnabled(false);
        if (!TextUtil.isBlank(name)){
            editText.setText(name);
        }else{
            editText.setHint(R.string.input_name);
        }
        mTitleText.setText(this.getResources().getString(R.string.name));
        mTitleRight.setText(this.getResources().getString(R.string.done));
    }

    private void saveName() {
        editText.clearFocus();
        editText.setCursorVisible(false);
        String rename = editText.getText().toString().trim();
        if (TextUtil.isEmpty(rename)) {
            Toast.makeText(this, R.string.the_name_cannot_be_empty, Toast.LENGTH_LONG).show();
        } else if(rename.matches("[^\\/^'^\"*\\n]{1,16}")){
            // Reuses the intent that started this screen, so the result holds the caller's extras
            // plus "rename".
            intent.putExtra("rename",rename);
            NameActivity.this.setResult(RESULT_CODE_DONE,intent);
            finish();
        } else {
            Toast.makeText(this, R.string.str_register_username_error, Toast.LENGTH_LONG).show();
        }
    }
}

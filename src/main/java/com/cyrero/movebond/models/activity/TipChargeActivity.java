/*
 * Shows a charging tip screen with a tinted status bar; the close icon opens LoginActivity and
 * finishes this activity.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.util.StatusBarUtils;

public class TipChargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip_charge);
        StatusBarUtils.setWindowStatusBarColor(TipChargeActivity.this, Color.argb(255,25,180,254));

        // Calling finish after starting LoginActivity removes this tip from the back stack, so
        // Back from login does not return here.
        findViewById(R.id.charge_tip_close_iv).setOnClickListener(v -> {
            Intent intent = new Intent(TipChargeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        });
    }
}

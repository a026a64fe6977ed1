package com.cyrero.movebond.models.moveband.contactUs;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;

/**
 * The official hotline list opened from ContactUsActivity, which passes nothing. Each entry of
 * the misc_official_phones array reads "label: number"; tapping one opens the dialer with the
 * number after the last colon, so the user still confirms the call.
 */
public class OfficialPhoneListActivity extends BaseActivity {

    private ListView mPhoneList;
    private String[] mPhones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_phone_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        mPhones = getResources().getStringArray(R.array.misc_official_phones);
        mPhoneList = (ListView) findViewById(R.id.official_phone_list);
        mPhoneList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPhones));
        mPhoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String entry = mPhones[position];
                String number = entry.substring(entry.lastIndexOf(':') + 1).trim();
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
            }
        });
    }
}

/*
 * Shows a contact menu with back, website and hotlines rows. The activity is the one click
 * listener for all three rows and dispatches on the view id: back finishes, website opens
 * AboutWebActivity with an address in the "url" extra, and hotlines opens
 * OfficialPhoneListActivity.
 */
package com.cyrero.movebond.models.moveband;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.models.activity.AboutWebActivity;
import com.cyrero.movebond.models.moveband.contactUs.OfficialPhoneListActivity;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackImg;
    private RelativeLayout mWebsiteLayout, mHotlinesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Tints the status bar only on API 21 and later, where setStatusBarColor is available.
        if(Build.VERSION.SDK_INT > 20){
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        initViews();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mWebsiteLayout = (RelativeLayout) findViewById(R.id.website_layout);
        mHotlinesLayout = (RelativeLayout) findViewById(R.id.hotlines_layout);
        // All three rows share this activity as their listener, so onClick has to tell them apart
        // by id.
        mBackImg.setOnClickListener(this);
        mWebsiteLayout.setOnClickListener(this);
        mHotlinesLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three rows fall to default and do nothing.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.website_layout:
                // The address is passed under the extra key "url".
                Intent intent = new Intent(this, AboutWebActivity.class);
                String url = "http://www.maker.example/wearables/";
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.hotlines_layout:
                // The phone list opens with no extras.
                startActivity(new Intent(this, OfficialPhoneListActivity.class));
                break;
            default:
                break;
        }

    }
}

/*
 * Hosts the brush-selection screen. On creation it sets the layout and routes the back icon to the
 * normal back behaviour. It then places a BrushSelectFragment, built from the launching intent's
 * "brushId" and "brushType" extras, into the container and shows a banner ad.
 */
package com.elvarix.nameart;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvarix.nameart.utility.ApplicationLoader;
import com.elvarix.nameart.utility.BannerAds;

public class SENABrushSelectActivity extends FragmentActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush);

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SENABrushSelectActivity.this.onBackPressed();
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Either extra that is missing from the intent defaults to 0 before it is passed to the
        // fragment.
        transaction.replace(R.id.container, BrushSelectFragment.newInstance(getIntent().getIntExtra("brushId", 0), getIntent().getIntExtra("brushType", 0)));
        transaction.commit();
        RelativeLayout rl_ads = (RelativeLayout) findViewById(R.id.rl_ads);
        // The banner uses the application-wide context from ApplicationLoader rather than this
        // activity.
        BannerAds.showBanner(ApplicationLoader.context, rl_ads, 0);
    }
}

/*
 * Serves as the home screen, where three text entries each show an ad and then open MainActivity
 * with a TYPE extra of 0, 1 or 2, and three image buttons open more apps, the store page or a
 * share dialog. initViews must run in onCreate before anything else because it makes this activity
 * the click listener of every button and builds the exit dialog. Back never closes the screen
 * directly; it shows that dialog. The native ad layout is refreshed on each resume, and adManager
 * and context are inherited from BaseActivity.
 */
package com.lorvavia.musickaraoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvavia.musickaraoke.R;
import com.lorvavia.musickaraoke.utils.MiscUtils;

import gudamuic.bananaone.ads.AdManager;
import gudamuic.bananaone.dialog.AdDialog;
import gudamuic.bananaone.dialog.ShareDialog;
import gudamuic.bananaone.utils.MoreApps;
import gudamuic.bananaone.screen.BaseActivity;
import gudamuic.bananaone.widget.medium.NativeAdsLayout;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once in initViews and shown by onBackPressed in place of the default back behaviour.
     */
    private AdDialog exitDialog;

    private NativeAdsLayout nativeAdsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();
        initAds();
    }

    private void initViews() {
        // Kept in a field because onResume refreshes it on every return to this screen.
        nativeAdsLayout = (NativeAdsLayout) findViewById(R.id.myNativeAdsLayout);
        findViewById(R.id.myTextViewSingNow).setOnClickListener(this);
        findViewById(R.id.myTextViewFavourite).setOnClickListener(this);
        findViewById(R.id.myTextViewListRecord).setOnClickListener(this);
        findViewById(R.id.myImageButtonRate).setOnClickListener(this);
        findViewById(R.id.myImageButtonShare).setOnClickListener(this);
        findViewById(R.id.myImageButtonMore).setOnClickListener(this);
        // Built with TYPE_3 and false; the same instance is reused on every back press.
        exitDialog = new AdDialog(this,
                AdDialog.Kind.TYPE_3,
                false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each list entry first shows an ad. Only after it is dismissed does openMainScreen
            // run, and that requests another ad before starting MainActivity. The completed flag
            // is ignored, so navigation happens whether or not the ad finished.
            case R.id.myTextViewSingNow:
                adManager.showAd(new AdManager.Callback() {
                    @Override
                    public void onAdDismissed(boolean completed) {
                        openMainScreen(0);
                    }
                });
                break;
            case R.id.myTextViewFavourite:
                adManager.showAd(new AdManager.Callback() {
                    @Override
                    public void onAdDismissed(boolean completed) {
                        openMainScreen(1);
                    }
                });
                break;
            case R.id.myTextViewListRecord:
                adManager.showAd(new AdManager.Callback() {
                    @Override
                    public void onAdDismissed(boolean completed) {
                        openMainScreen(2);
                    }
                });
                break;

            case R.id.myImageButtonMore:
                // Opens the more-apps page through MoreApps with argument 0; no ad is shown for
                // this button or the two below.
                MoreApps.open(context, 0);
                break;
            case R.id.myImageButtonRate:
                MiscUtils.openMarket(HomeActivity.this, getPackageName());
                break;
            case R.id.myImageButtonShare:
                // The shared text is the application_url string with the package name appended
                // directly, with no separator added between them.
                new ShareDialog(HomeActivity.this,
                        ShareDialog.ShareType.TEXT,
                        getString(R.string.application_url) + getPackageName()).show();
                break;
        }
    }

    /**
     * type becomes the "TYPE" int extra that MainActivity reads: 0 from the sing-now entry, 1 from
     * favourites, 2 from the record list, as passed by the onClick cases.
     */
    private void openMainScreen(final int type) {
        adManager.showAd(new AdManager.Callback() {
            @Override
            public void onAdDismissed(boolean completed) {
                Intent intent = new Intent(context, MainActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("TYPE", type);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativeAdsLayout.refresh();
    }

    @Override
    public void onBackPressed() {
        exitDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

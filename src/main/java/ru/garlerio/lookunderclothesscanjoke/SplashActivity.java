/*
 * Decides how the app starts by racing an interstitial load against a five-second timer, both
 * leading to MainActivity. If the ad loads first, it is shown and MainActivity opens when it
 * closes. If the timer fires first, MainActivity opens at once and a later load is ignored.
 */
package ru.garlerio.lookunderclothesscanjoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    /**
     * Whichever of the ad load or the timeout runs first sets this, and the other path then does
     * nothing. Both run on the main thread. onDestroy sets it too, so that neither opens the main
     * screen once this one is gone.
     */
    boolean Started;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (!Started) {
                    Started=true;
                    // Example: a load at 2 s shows the ad here, and the timer at 5 s then finds
                    // Started true and does nothing.
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                // Once the ad has won the race, this is the only way on, since the timer path now
                // does nothing.
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
        Handler DelayedStart = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!Started) {
                    Started=true;
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        };
        // 5000 ms is the longest the screen waits for the ad before moving on.
        DelayedStart.postDelayed(r, 5000);
    }

    @Override
    protected void onDestroy() {
        Started = true;
        super.onDestroy();
    }
}

/*
 * Stand-in for the Unity Ads SDK's video screen: a plain page with a close button. It reports the
 * start when it opens, and a completed video when the user closes it.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.BLACK);
        TextView video = new TextView(this);
        video.setText("Video ad");
        video.setTextColor(Color.WHITE);
        video.setTextSize(32);
        page.addView(video);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> onBackPressed());
        page.addView(close);
        setContentView(page);
        UnityAds.playing.listener.onUnityAdsStart(UnityAds.PLACEMENT);
    }

    @Override
    public void onBackPressed() {
        UnityAds.playing.listener.onUnityAdsFinish(UnityAds.PLACEMENT, UnityAds.FinishState.COMPLETED);
        UnityAds.playing.loadVideo();
        finish();
    }
}

/*
 * Stand-in for the AdMob SDK's banner: once loaded online, it shows a plain banner placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void loadAd(AdRequest adRequest) {
        if (!AdRequest.online(getContext())) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            setBackgroundColor(Color.rgb(250, 220, 90));
            setTextColor(Color.BLACK);
            setText("Ad");
        });
    }
}

/*
 * Stand-in for the Unity Ads SDK. After initialize a video is ready while the device is online;
 * show plays it on VideoActivity, a screen of its own, and the next video is ready once it ends.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { }

    static final String PLACEMENT = "video";
    /** The instance whose video VideoActivity is playing. */
    static UnityAds playing;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    IUnityAdsListener listener;
    private boolean ready;

    public boolean isSupported() {
        return true;
    }

    public void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        context = activity.getApplicationContext();
        this.listener = listener;
        loadVideo();
    }

    void loadVideo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return;
        handler.post(() -> {
            ready = true;
            listener.onUnityAdsReady(PLACEMENT);
        });
    }

    public boolean isInitialized() {
        return context != null;
    }

    public boolean isReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        playing = this;
        activity.startActivity(new Intent(activity, VideoActivity.class));
    }
}

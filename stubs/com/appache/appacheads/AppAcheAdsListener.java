/*
 * Stand-in for the Appache ads SDK's listener: the callbacks that the app overrides.
 */
package com.appache.appacheads;

public interface AppAcheAdsListener {

    void onFailed();

    void onAdLoaded();

    void onAdClosed();
}

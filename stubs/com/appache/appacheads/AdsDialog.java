/*
 * Stand-in for the Appache ads SDK's dialog: it loads only online, shows the word Ad with a close
 * button, and reports onAdClosed when it is dismissed.
 */
package com.appache.appacheads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

public class AdsDialog extends DialogFragment {

    private AppAcheAdsListener listener;
    private boolean loaded;

    public void setListener(AppAcheAdsListener listener) {
        this.listener = listener;
    }

    public void LoadAd(String appId, Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = online;
            if (online) listener.onAdLoaded();
            else listener.onFailed();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage("Ad").setPositiveButton("Close", null).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        loaded = false;
        listener.onAdClosed();
    }
}

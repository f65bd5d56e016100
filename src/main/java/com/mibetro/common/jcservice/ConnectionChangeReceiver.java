/*
 * Handles connectivity-change broadcasts by logging the active and mobile network state. When a
 * network is connected or connecting and the user is logged in, it wakes the application's message
 * manager. When no network is active, it logs every network the system reports instead.
 */
package com.mibetro.common.jcservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.core.BackgroundContext;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectionChangeReceiver";
    /**
     * Builds one log line from a network's type, subtype, state and reason; a null info gives a
     * fixed placeholder, so lookups that found nothing can still be logged.
     */
    static String formatConnectionInfo(NetworkInfo info) {
        return info == null ? "NetworkInfo is null" :
                String.format("type = '%s (%s)', state = '%s', reason = '%s'",
                    info.getTypeName(),
                    info.getSubtypeName(),
                    info.getState().toString(),
                    info.getReason());
    }

    @Override
	public void onReceive(Context context, Intent intent) {
        final ConnectivityManager conn = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = conn.getActiveNetworkInfo();
        NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        Log.d(TAG, "ConnectionChange " + intent);
        Log.d(TAG, "" + Tools.getExtrasInfoForLog(intent));
        Log.d(TAG, "Active Network Type : " + formatConnectionInfo(activeInfo));
        Log.d(TAG, "Mobile Network Type : " + formatConnectionInfo(mobileInfo));

        // The application context is cast to BackgroundContext, so the receiver relies on the
        // application object being of that type; any other type throws ClassCastException here.
        BackgroundContext corgigoContext = (BackgroundContext) context.getApplicationContext();
        // All five checks must pass before the wake-up; a null active network, a null manager or a
        // logged-out session skips it.
        if(activeInfo != null && activeInfo.isConnectedOrConnecting() && corgigoContext != null && corgigoContext.isLoggedIn() && corgigoContext.getMessageManager() != null) {
            Log.d(TAG, "Waking Up HttpQueue on network change");
            corgigoContext.getMessageManager().wakeUp();
        }
        // Runs only when no network is active, listing each network the connectivity manager knows
        // about.
        if (activeInfo == null) {
            NetworkInfo[] all = conn.getAllNetworkInfo();
            Log.d(TAG, "All network infos " + all.length);
            for (NetworkInfo info : all) {
                Log.d(TAG, formatConnectionInfo(info));
            }
        }
	}

}

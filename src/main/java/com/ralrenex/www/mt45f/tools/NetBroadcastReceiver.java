/*
 * Broadcast receiver that, on the connectivity-change action, calls onNetChange on every handler
 * in the shared static list and ignores any other action.
 */
package com.ralrenex.www.mt45f.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * Tells its listeners when the network connection changes.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static and shared by all receivers. A handler that adds or removes entries from inside
     * onNetChange would change the list during the loop and raise ConcurrentModificationException.
     */
    public static ArrayList<netEventHandler> mListeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            for (netEventHandler handler : mListeners) {
                handler.onNetChange();
            }
        }
    }

    public interface netEventHandler {
        void onNetChange();
    }
}

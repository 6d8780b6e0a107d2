/*
 * Exposes the device's current connection state to JavaScript through a single shared instance.
 * Each exposed method asks ConnectivityManager afresh, so results reflect the moment of the call
 * rather than any cached state.
 */
package com.braneria.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.JavascriptInterface;

/**
 * Simple JavaScript interface to detect current Network State
 */
public class NetworkState {
    private Context context;
    
    private enum ConnectionType {
        OFFLINE,
        WIFI,
        CELLULAR
    }
    
    private NetworkState(){};
    
    private NetworkState(Context context) {
        this.context = context;
    }
    
    private static NetworkState instance;
    
    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized NetworkState getInstance(Context context) {
        if ( instance == null ) {
            instance = new NetworkState(context);
        }
        return instance;
    }
    
    private ConnectionType currentConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if ((activeNetwork != null) && (activeNetwork.isConnected())) {
            
            // Every connected network that is not mobile, not only Wi-Fi, is reported as WIFI.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ConnectionType.CELLULAR;
            } else {
                return ConnectionType.WIFI;
            }   
        } else {
            // No active network, or one that is not yet connected, counts as offline.
            return ConnectionType.OFFLINE;
        }
    }
    
    @JavascriptInterface
    public boolean isCellular() {
        return currentConnectionType() == ConnectionType.CELLULAR;
    }
    
    @JavascriptInterface
    public boolean isWifi() {
        return currentConnectionType() == ConnectionType.WIFI;
    }
    
    @JavascriptInterface
    public boolean isConnected() {
        return currentConnectionType() != ConnectionType.OFFLINE;
    }
}

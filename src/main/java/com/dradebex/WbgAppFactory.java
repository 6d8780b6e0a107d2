package com.dradebex;

import android.util.Log;

public class WbgAppFactory {
    private static final String TAG = "WBGAppFactory";

    /**
     * Needs exactly seven '|' fields: id|appName|url|iconUrl|packageName|version|size. Other
     * counts return null. A non-numeric id or size throws NumberFormatException.
     */
    public static WbgAppInfo parse(String classString){
        WbgAppInfo WbgApp = null;
        String s_seperator = "\\|";
        String[] tokens = classString.split(s_seperator);
        if( AppConstants.DEBUG ) Log.d(TAG, "tokens.length: " + tokens.length);
        if( tokens.length == 7 ){
            WbgApp = new WbgAppInfo();
            WbgApp.setId(Integer.parseInt(tokens[0]));
            WbgApp.setAppName(tokens[1]);
            WbgApp.setUrl(tokens[2]);
            WbgApp.setIconUrl(tokens[3]);
            WbgApp.setPackageName(tokens[4]);
            WbgApp.setVersion(tokens[5]);
            WbgApp.setSize(Integer.parseInt(tokens[6]));
        }
        return WbgApp;
    }

}

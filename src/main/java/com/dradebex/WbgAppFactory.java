/*
 * Turns one '|'-separated app record into a WbgAppInfo, filling it field by field through setters
 * in the order the record lists them.
 */
package com.dradebex;

import android.util.Log;

public class WbgAppFactory {
    private static final String TAG = "WBGAppFactory";

    /**
     * Needs exactly seven '|' fields: id|appName|description|appUrl|packageName|version|newFlag.
     * Other counts return null. A non-numeric id or newFlag throws NumberFormatException.
     */
    public static WbgAppInfo parse(String classString){
        WbgAppInfo app = null;
        String s_seperator = "\\|";
        // A plain split drops trailing empty fields, so a record ending "||" has five tokens and
        // gives null. An empty field in the middle still counts toward the seven.
        String[] tokens = classString.split(s_seperator);
        if( AppConstants.DEBUG ) Log.d(TAG, "tokens.length: " + tokens.length);
        if( tokens.length == 7 ){
            app = new WbgAppInfo();
            app.setId(Integer.parseInt(tokens[0]));
            app.setAppName(tokens[1]);
            app.setDescription(tokens[2]);
            app.setAppUrl(tokens[3]);
            app.setPackageName(tokens[4]);
            app.setVersion(tokens[5]);
            app.setNewFlag(Integer.parseInt(tokens[6]));
        }
        return app;
    }

}

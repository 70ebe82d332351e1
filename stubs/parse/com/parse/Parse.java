/*
 * Stand-in for the Parse SDK's Parse class. Parse is a hosted service, not rebuilt here: this keeps
 * what the app gives it so that App.onCreate runs.
 */
package com.parse;

import android.content.Context;

public class Parse {
    static Context context;
    static String applicationId;
    static String clientKey;

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.context = context;
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }
}

/*
 * Stand-in for the Parse SDK's PushService. Push is a server's service, not rebuilt here: this keeps
 * the activity that a tap on a push would open.
 */
package com.parse;

import android.content.Context;

public class PushService {
    static Class<?> defaultPushCallback;

    public static void setDefaultPushCallback(Context context, Class<?> cls) {
        defaultPushCallback = cls;
    }
}

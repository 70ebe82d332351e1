package com.gallanex.free;

import android.app.Application;

import com.parse.Parse;
import com.parse.PushService;

/**
 * Main application class
 * That handle the App initialization tasks
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Parse must be set up here, before any activity runs, so that push and the other Parse
        // calls find an initialized client.
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        // Taps on a push notification open MainActivity.
        PushService.setDefaultPushCallback(this, MainActivity.class);
    }
}

/*
 * Launches the app the way a launcher would, by resolving the package's launch intent and building
 * that activity under Robolectric with native graphics. Before that, a local ad server's URL is
 * put into ExternalAdJSON.URL so the app's ad request is answered locally. The test then idles the
 * main looper until an alert dialog exists or about 5 s pass, draws the window and any showing
 * dialog into one bitmap, and prints the visible texts. The bitmap goes to screen.png one level
 * above the working directory, and the server is stopped even if a step throws.
 */
package com.gallanex.free;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches the app as Android's launcher does, on Robolectric, with the ad server
 * stand-in; writes the screen to target/screen.png and prints what it shows.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server listens on a free loopback port and must be running before the activity is
        // built, since building it may fetch the ad.
        AdServer adServer = AdServer.start();
        ExternalAdJSON.URL = adServer.url();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent names the activity that the manifest marks as the launcher entry.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            // At most 100 rounds of 50 ms, about 5 s; the loop ends early as soon as any dialog
            // has been created.
            for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(screen);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                // Centres the dialog over the screen: for a 480-pixel screen and a 400-pixel
                // dialog, the offset is (480 - 400) / 2 = 40.
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                System.out.println("Dialog:");
                print(window);
            }
            File png = new File(System.getProperty("user.dir"), "../screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png.getCanonicalPath());
        } finally {
            adServer.stop();
        }
    }

    /**
     * Walks the view tree depth-first. An invisible view is skipped along with all of its
     * children, and for each visible view it prints non-empty text, else the content description,
     * else a label for AdView, and then goes on into the children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        } else if (view.getClass().getSimpleName().equals("AdView")) {
            System.out.println("  AdView (banner)");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

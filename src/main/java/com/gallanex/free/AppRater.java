package com.gallanex.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.voicechangerxyz.studiolabvoice.R;

/**
 * Handle the Rate Dialog on the Android base
 */
public class AppRater {
    /**
     * With zero days, the elapsed-time check always passes once the first launch time is stored.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private final static int LAUNCH_UNTIL_PROMPT = 2;//Min number of launches

    /**
     * Filled on each app_launched call; onBackPressed and showRateDialog read these, so one of
     * them may see null if app_launched has not run in this process.
     */
    private static String APP_TITLE;//App Name-> here
    private static String APP_PACKAGE_NAME;//Package Name-> Here

    /**
     * Convenience form that passes force as false; force is not read in the shown body.
     */
    public static boolean app_launched(Context mContext) {
        return app_launched(mContext, false);
    }

    /**
     * Counts the launch and shows the rate dialog once a voice has been changed
     * @return true if the launch and time thresholds were reached
     */
    public static boolean app_launched(Context mContext, boolean force) {
        // Only the stored flags and counters decide the result; the result is not shown to the
        // user.
        boolean allowed_to_show_rate = false;
        APP_TITLE = mContext.getResources().getString(R.string.app_name);
        APP_PACKAGE_NAME = mContext.getPackageName();

        //Load the shared preferences of the app
        SharedPreferences prefs = mContext.getSharedPreferences("rate_app", Context.MODE_PRIVATE);

        //If user say not show again
        if (prefs.getBoolean("dontshowagain", false)) {
            // Nothing is counted while the user has opted out or no voice has been changed, so
            // launch_count only grows after a first change.
            return false;
        } else if (prefs.getBoolean("voice_changed", false) == false) {
            //The voice has not been changed
            return false;
        }

        // All writes below go through this one editor and are saved by the commit at the end; the
        // dialog buttons commit through it too.
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        //How many times the app is lauched
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        // Example: a stored count of 1 becomes 2 here, which reaches LAUNCH_UNTIL_PROMPT.
        editor.putLong("launch_count", launch_count);

        // First Launch time
        Long date_firstLaunch = prefs.getLong("date_first_launch", 0);

        // Zero marks that no launch time has been stored yet; the first counted launch records the
        // current time.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            //First launch set to now if im opening it
            editor.putLong("date_first_launch", date_firstLaunch);
        }

        //Is the app launched at least 2 times?
        // Is the Current time is bigger or equals to: firstLaunched + 0

        if (launch_count >= LAUNCH_UNTIL_PROMPT) {
            // The day threshold is converted to milliseconds: 1 day would be 1 * 24 * 60 * 60 *
            // 1000 = 86 400 000 ms. The product is int arithmetic, so a large day count would
            // overflow.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
            {
                allowed_to_show_rate = true;
                // The dialog receives the uncommitted editor; its buttons add their own flags and
                // commit.
                showRateDialog(mContext, editor);
           }
        }

        if (!allowed_to_show_rate)
        {
            //Thresholds not reached, the dialog is shown anyway
            showRateDialog(mContext, editor);
        }

        // Saves the launch count and first launch time, together with any flag already put by a
        // dialog button.
        editor.commit();

        // True only when both the launch and time thresholds were reached.
        return  allowed_to_show_rate;
    }

    /**
     * Asks for a rating on back press, otherwise shows the interstitial,
     * then goes back in the MainActivity
     *
     * @param mContext
     * @param interstitial
     */
    public static void onBackPressed(Activity mContext, AdInterstitial interstitial) {
        // Called by MainActivity when back is pressed; the activity passed in must be a
        // MainActivity or the cast below fails.
        Log.d("PRESSED", "PRESSED");
        final MainActivity mainActivity = (MainActivity) mContext;

        final SharedPreferences prefs = mContext.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();


        //If the app isn't rated, a voice was changed and the user didn't refuse
        if (prefs.getBoolean("rated", false) == false &&
                prefs.getBoolean("voice_changed", false) == true && !dontShowAgain(mContext)){

            //Builds the dialog and shows it
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            String msg = mContext.getResources().getString(R.string.rate_txt);
            // APP_TITLE comes from a prior app_launched call and is substituted for the {app_name}
            // placeholder in the text.
            msg = msg.replace("{app_name}", APP_TITLE);
            builder.setMessage(msg)
                    .setTitle(mContext.getResources().getString(R.string.rate_title) + " " + APP_TITLE)
                    .setIcon(mContext.getApplicationInfo().icon)
                    .setCancelable(false)
                    .setPositiveButton(mContext.getResources().getString(R.string.rate_action),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Google Analytics
                                    EasyTracker easyTracker = EasyTracker.getInstance(mContext);
                                    easyTracker.send(MapBuilder.createEvent("ui_action", "button_press", "rate_button", null).build());

                                    // Save that it has been rated
                                    editor.putBoolean("rated", true);
                                    // The rated flag is saved before leaving for the store, so it
                                    // persists even if the app is then closed.
                                    editor.commit();

                                    //GO TO THE MARKET
                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                                            APP_PACKAGE_NAME)));
                                    dialog.dismiss();
                                    mainActivity.pressBackButton();
                                }

                            })
                    .setNegativeButton(mContext.getResources().getString(R.string.rate_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Declining the rating shows the interstitial before going
                                    // back, the same as the path with no prompt.
                                    if (interstitial != null) interstitial.show();
                                    mainActivity.pressBackButton();
                                }
                            }
                    );
            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            if (interstitial != null) {
                interstitial.show();
            }
            else {
                // No interstitial was passed in; the back action still happens.
                Log.i("AD", "NULL");
            }
            mainActivity.pressBackButton();
        }
    }

    /**
     * Shows the dialog and do the question to user
     * about rating the app
     *
     * @param mContext
     * @param editor
     */
    public static void showRateDialog(Context mContext, final SharedPreferences.Editor editor) {
        // Shared by the launch path; unlike onBackPressed it does not go back afterwards.

        //Builds the dialog and shows it
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String msg = mContext.getResources().getString(R.string.rate_txt);
        msg = msg.replace("{app_name}", APP_TITLE);
        builder.setMessage(msg)
                .setTitle(mContext.getResources().getString(R.string.rate_title) + " " + APP_TITLE)
                .setIcon(mContext.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.rate_action),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Google Analytics
                                EasyTracker easyTracker = EasyTracker.getInstance(mContext);
                                easyTracker.send(MapBuilder.createEvent("ui_action", "button_press", "rate_button", null).build());

                                // Save it has been rated
                                editor.putBoolean("rated", true);
                                editor.commit();

                                // Rating also sets dontshowagain, so both app_launched and
                                // onBackPressed stop prompting.
                                editor.putBoolean("dontshowagain", true);
                                editor.commit();

                                //GO TO THE MARKET
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                                        APP_PACKAGE_NAME)));
                                dialog.dismiss();
                           }

                        })
                .setNeutralButton(mContext.getResources().getString(R.string.rate_late),
                        new DialogInterface.OnClickListener() {
                            // The later option saves nothing, so the prompt can come back on a
                            // later launch.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(mContext.getResources().getString(R.string.rate_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Declining sets dontshowagain only when an editor was passed in.
                                if (editor != null) {
                                    editor.putBoolean("dontshowagain", true);
                                    editor.commit();
                                }
                                dialog.dismiss();
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Used to verify if the instruction on the App launch "DON'T SHOW AGAIN" was pressed
     * @param c app context
     * @return If the user decide that
     * doesn't want to see again neither rate the app
     */
    public static boolean dontShowAgain(Context c) {
        // Reads the same rate_app preferences file that app_launched and showRateDialog write.
        SharedPreferences prefs = c.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        return prefs.getBoolean("dontshowagain", false);
    }

}

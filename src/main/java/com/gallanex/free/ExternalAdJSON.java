/*
 * Fetches an optional promotional message for this app in the background and shows it as a dialog.
 * The constructor opens a private preferences store and immediately starts AdParse, which requests
 * JSON keyed by package name and device language, parses it into an AdJSON and hands it to showAd
 * on the UI thread. When a dialog button is pressed, showAd records a per-ad flag in the
 * preferences, so the same ad is skipped later unless it is marked force.
 */
package com.gallanex.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ExternalAdJSON {

    /**
     * The ad_json preferences hold one boolean flag per ad id; the editor is created once in the
     * constructor and reused by both dialog buttons.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    Context mContext;



    /**
     * Base address; doInBackground appends the package and language query parameters to it.
     */
    public static String URL = "http://ads.example/appad.php";

    // JSON keys
    public static String TAG_ID = "id";
    public static String TAG_FORCE = "force";
    public static String TAG_BLOCK = "block";
    public static String TAG_PACKAGE = "package";
    public static String TAG_URL = "url";
    public static String TAG_ICON = "icon";
    public static String TAG_TITLE = "title";
    public static String TAG_MESSAGE = "message";
    public static String TAG_LANGUAGE = "language";
    public static String TAG_STR_YES = "str_yes";
    public static String TAG_STR_NO = "str_no";



    public ExternalAdJSON(Context ctx)
    {
        mContext = ctx;
        prefs = mContext.getSharedPreferences("ad_json", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Started from the constructor, so creating an instance is enough to send the request; a
        // dialog appears later only if a complete ad arrives.
        new AdParse().execute();
    }

    public String getApplicationPackage()
    {
        return mContext.getPackageName();
    }

    private class AdParse extends AsyncTask<String, String, AdJSON>
    {
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected AdJSON doInBackground(String... args)
        {
            JSONParser jParser = new JSONParser();

            // Getting the ad JSON for this package and language
            String addr = URL + "?package=" + getApplicationPackage();
            // For a device set to English the request ends in language=en, the two-letter code
            // from Locale.getLanguage.
            addr += "&language=" + Locale.getDefault().getLanguage();
            Log.d("URL", addr);
            JSONObject json = jParser.getJSONFromUrl(addr);
            // A null parser result means no ad, and onPostExecute then shows nothing.
            if(json == null)
                return null;



            try
            {
                // Every key is required: getString and getBoolean throw when a key is missing or
                // has the wrong type, and the catch below turns that into a null result.
                String id = json.getString(TAG_ID);
                String package_ = json.getString(TAG_PACKAGE);
                boolean force = json.getBoolean(TAG_FORCE);
                boolean block = json.getBoolean(TAG_BLOCK);
                String title = json.getString(TAG_TITLE);
                String message = json.getString(TAG_MESSAGE);
                String url = json.getString(TAG_URL);
                String icon = json.getString(TAG_ICON);
                String language = json.getString(TAG_LANGUAGE);
                String label_yes = json.getString(TAG_STR_YES);
                String label_no = json.getString(TAG_STR_NO);

                AdJSON result = new AdJSON();
                result.setId(id);
                result.setPackage(package_);
                result.setForce(force);
                result.setBlock(block);
                result.setTitle(title);
                result.setMessage(message);
                result.setUrl(url);
                result.setLanguage(language);
                result.setLabelNo(label_no);
                result.setLabelYes(label_yes);
                // Only the icon address is stored; the bitmap stays null here, so showAd sets no
                // icon for ads built by this parser.
                result.setIcon(null);
                result.setIconUrl(icon);

                return result;

            } catch (Exception e)
            {
                return null;
            }
        }

        @Override
        protected void onPostExecute(AdJSON t)
        {
            // Runs on the UI thread, which is where the dialog is built; a null ad is ignored.
            if(t!= null)
            {
                showAd(t);
            }
        }

    }

    public void showAd(final AdJSON ad)
    {
        // One flag key per ad, for example id 42 gives dontshowagain_42.
        final String code = "dontshowagain_" + ad.getId();
        // Shown when the flag is unset, or always when the ad is marked force, since force
        // bypasses the flag.
        if(prefs.getBoolean(code, false) == false || ad.isForce())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            String message = ad.getMessage();
            builder.setMessage(message).setTitle(ad.getTitle()).setPositiveButton(ad.getLabelYes(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The flag is committed before the view intent starts, so it is saved even if
                    // starting the activity throws.
                    editor.putBoolean(code, true);
                    editor.commit();
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(ad.getUrl())));
                    dialog.dismiss();
                }
            });
            // A blocking ad has no negative button and cannot be dismissed with back or an outside
            // touch, so the positive button is the only way to close it.
            if (ad.isBlock()) {
                builder.setCancelable(false);
            } else {
                builder.setNegativeButton(ad.getLabelNo(), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            editor.putBoolean(code, true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });
            }
            if(ad.getIcon() != null)
            {
                BitmapDrawable bmp = new BitmapDrawable(ad.getIcon());
                builder.setIcon(bmp);
            }
            builder.create().show();
        }
    }


    /**
     * Performs a blocking HTTP GET and decodes the body. Any status other than 200 returns null,
     * and decodeByteArray also returns null when the bytes are not an image. Network errors
     * propagate as IOException, and the call cannot run on the UI thread.
     */
    private Bitmap downloadBitmap(String url) throws IOException
    {
        HttpUriRequest request = new HttpGet(url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(request);

        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);

            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
                    bytes.length);
            return bitmap;
        } else {
            return null;
        }
    }

}

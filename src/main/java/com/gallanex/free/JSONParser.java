package com.gallanex.free;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fetches a JSON object over HTTP.
 */
public class JSONParser {

    /**
     * @return the JSON object of the body of a GET to url, or null when the request or the parse
     * fails
     */
    public JSONObject getJSONFromUrl(String url) {
        try {
            // A new client is made on every call.
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(new HttpGet(url));
            // Any status other than 200 gives null without reading the body.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            // A body that is not a JSON object throws here and also gives null.
            return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (Exception e) {
            Log.d("JSONParser", "No JSON from " + url + ": " + e);
            return null;
        }
    }
}

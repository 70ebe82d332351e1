/*
 * Holds one saved voice as a row of the voice table, with its id, file path, name, save date and
 * effect position, and turns the stored date text into a relative time for the list.
 */
package com.gallanex.free;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One saved voice, a row of the voice table.
 */
public class Saved {

    private int id;
    private String path;
    private String name;
    /**
     * The yyyy-MM-dd HH:mm:ss text of DataHelper.getDateTime
     */
    private String date;
    /**
     * Index of the effect used; BrowseActivityTest saves 13 and expects the row to be named
     * Helium.
     */
    private int position;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The date as a time relative to now, such as "5 minutes ago".
     */
    public String getRelativeDateString() {
        try {
            // Parses with the default locale; text that does not match throws ParseException, and
            // the raw date is returned instead.
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date).getTime();
            // Minutes are the smallest unit, so a voice saved seconds ago shows in minutes, not
            // seconds.
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return date;
        }
    }
}

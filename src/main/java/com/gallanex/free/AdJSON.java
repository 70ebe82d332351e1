/*
 * Carries one ad's fields from the ad server's JSON to the dialog that shows it: the id, title,
 * message, button labels, target url, icon and the force and block flags. It holds data only, with
 * plain accessors and no checks, so every object field stays null and each flag stays false until
 * its setter runs.
 */
package com.gallanex.free;

import android.graphics.Bitmap;

/**
 * One ad from the ad server, as ExternalAdJSON reads it.
 */
public class AdJSON {

    /**
     * Keys the ad_json preference dontshowagain_ followed by this id, which marks the ad as
     * already answered.
     */
    private String id;
    private String package_;
    /**
     * When true the ad shows even if its dontshowagain key is set, as blockedForcedAndBadAds
     * checks.
     */
    private boolean force;
    /**
     * When true the dialog has no negative button and cannot be cancelled.
     */
    private boolean block;
    private String title;
    private String message;
    private String url;
    private String language;
    private String labelYes;
    private String labelNo;
    private Bitmap icon;
    private String iconUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPackage(String package_) {
        this.package_ = package_;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLabelYes() {
        return labelYes;
    }

    public void setLabelYes(String labelYes) {
        this.labelYes = labelYes;
    }

    public String getLabelNo() {
        return labelNo;
    }

    public void setLabelNo(String labelNo) {
        this.labelNo = labelNo;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}

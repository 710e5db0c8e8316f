/*
 * Holds app version settings: a version string, an update message, a force-update flag kept as a
 * String, and three on/off ad switches. Each field has a plain getter and setter, and nothing here
 * reads or checks the values, so any parsing or comparison happens in the caller.
 */
package com.ixritec.textart.models;

public class ApiVersion {

    /**
     * Stored as text rather than a boolean, so callers compare its string value themselves. It is
     * null until set.
     */
    private String isForcefullyUpdate;

    private String appUpdateMessage;

    private String appVersion;
    /**
     * These three flags are false until their setters are called.
     */
    private boolean background_banner_ads;
    private boolean mainscreen_ads;
    private boolean menuscreen_ads;

    public String getAppUpdateMessage() {
        return appUpdateMessage;
    }

    public void setAppUpdateMessage(String appUpdateMessage) {
        this.appUpdateMessage = appUpdateMessage;
    }

    public String getIsForcefullyUpdate() {
        return isForcefullyUpdate;
    }

    public void setIsForcefullyUpdate(String isForcefullyUpdate) {
        this.isForcefullyUpdate = isForcefullyUpdate;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean getBackground_banner_ads() {
        return background_banner_ads;
    }

    public void setBackground_banner_ads(boolean background_banner_ads) {
        this.background_banner_ads = background_banner_ads;
    }

    public boolean getMainscreen_ads() {
        return mainscreen_ads;
    }

    public void setMainscreen_ads(boolean mainscreen_ads) {
        this.mainscreen_ads = mainscreen_ads;
    }
    public boolean getMenuscreen_ads() {
        return menuscreen_ads;
    }

    public void setMenuscreen_ads(boolean menuscreen_ads) {
        this.menuscreen_ads = menuscreen_ads;
    }
}

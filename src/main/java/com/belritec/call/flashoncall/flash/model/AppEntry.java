/*
 * Holds a package name and app name pair, the element type that PrefsStore.getAppsList rebuilds
 * from JSON with Gson. Two entries are equal when both names match.
 */
package com.belritec.call.flashoncall.flash.model;

public class AppEntry {
    private String packageName;
    private String appName;

    public AppEntry() {
        // Used by Gson when deserializing.
    }

    public AppEntry(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSelected(boolean selected) {

    }

    public String getAppName() {
        return appName;
    }

    @Override
    public boolean equals(Object obj) {
        return this.appName.equals(((AppEntry) obj).getAppName()) &&
                this.packageName.equals(((AppEntry) obj).getPackageName());
    }
}

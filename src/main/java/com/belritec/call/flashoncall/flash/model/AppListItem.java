/*
 * Row model for an app list: two names, an icon and a selection flag, with toEntry producing the
 * AppEntry form that PrefsStore keeps. Equality looks at the two names only.
 */
package com.belritec.call.flashoncall.flash.model;

import android.graphics.drawable.Drawable;

public class AppListItem {
    private String appName;
    private String packageName;
    private boolean selected;
    private Drawable icon;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only the two names carry over; the icon has no place in AppEntry.
     */
    public AppEntry toEntry() {
        AppEntry appEntry = new AppEntry(packageName, appName);
        appEntry.setSelected(isSelected());
        return appEntry;
    }

    /**
     * The icon and the selection flag are ignored, so two rows for the same app compare equal even
     * when one is selected and the other is not.
     */
    @Override
    public boolean equals(Object obj) {
        return this.appName.equals(((AppListItem) obj).getAppName()) &&
                this.packageName.equals(((AppListItem) obj).getPackageName());
    }
}

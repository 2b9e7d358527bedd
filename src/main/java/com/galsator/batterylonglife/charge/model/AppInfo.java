/*
 * Mutable holder for one app's label, icon and selection flag; each field stays null or false
 * until its setter runs, and nothing here checks the values.
 */
package com.galsator.batterylonglife.charge.model;

import android.graphics.drawable.Drawable;

/**
 * One scanned user app, as LoadingActivity shows it.
 */
public class AppInfo {
    private String name;
    private Drawable icon;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

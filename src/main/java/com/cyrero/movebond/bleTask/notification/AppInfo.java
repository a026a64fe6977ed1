/*
 * Immutable description of an installed app for the picker: package name, label, icon and an int
 * type. Sorting groups by type ascending, then by label, e.g. type 1 Mail before type 2 Chat.
 * Equality and hash use the label alone, so two packages with the same label count as equal in
 * sets.
 */
package com.cyrero.movebond.bleTask.notification;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable<AppInfo>{
    private final String packageName;
    private final String label;
    private final Drawable icon;
    private final int type;

    AppInfo(String packageName, String label, Drawable icon, int type) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getType(){
        return type;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public int compareTo(AppInfo another) {
        return type < another.type ? -1 : type > another.type ?  1 : label.compareTo(another.label);
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AppInfo &&
                label.equals(((AppInfo)other).label);
    }
}

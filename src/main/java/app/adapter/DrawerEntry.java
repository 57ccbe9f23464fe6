package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.base.DrawerActivity;

/**
 * One row of the navigation drawer (also named adapter.DrawerListItem and app.adapter.DrawerItem by
 * its callers): the main header, a section title, a divider, or an entry built from a
 * DrawerActivity.DrawerItem. Two entries are equal when their keys are, so a probe made with
 * DrawerEntry("", key) finds the entry of that key.
 */
public class DrawerEntry {
    private final int id;
    private final int iconId;
    private final String label;
    private final String key;
    private final String title;
    private final boolean header;
    private final boolean divider;
    private final int dividerBackground;

    private DrawerEntry(int id, int iconId, String label, String key, String title,
                        boolean header, boolean divider, int dividerBackground) {
        this.id = id;
        this.iconId = iconId;
        this.label = label;
        this.key = key;
        this.title = title;
        this.header = header;
        this.divider = divider;
        this.dividerBackground = dividerBackground;
    }

    /** The main header. */
    public DrawerEntry() {
        this(0, -10000, "", "", null, true, false, 0);
    }

    /** A divider; dividerBackground 0 takes the default colour. */
    public DrawerEntry(int dividerBackground) {
        this(0, -10000, "", "", null, false, true, dividerBackground);
    }

    /** A section title (or a probe for the entry of that key). */
    public DrawerEntry(String label, String key) {
        this(0, -10000, label, key, label, false, false, 0);
    }

    public DrawerEntry(Context context, DrawerActivity.DrawerItem item) {
        this(item.groupId, item.iconRes == 0 ? -10000 : item.iconRes, item.getTitle(context), item.name,
                null, false, false, 0);
    }

    public int getId() { return id; }

    public int getCatType() { return id; }

    public String getLabel() { return label; }

    public String getName() { return label; }

    public String getKey() { return key; }

    public String getTitle() { return title; }

    public boolean isHeader() { return header; }

    public boolean isSeparator() { return divider; }

    public boolean isDivider() { return divider; }

    public int getDividerBackground() { return dividerBackground; }

    public boolean isSpace() { return header; }

    public boolean isSpinner() { return false; }

    public int getIconId() { return iconId; }

    public ArrayList getChildren() { return null; }

    @Override
    public boolean equals(Object o) {
        return o instanceof DrawerEntry && key != null && key.equals(((DrawerEntry) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}

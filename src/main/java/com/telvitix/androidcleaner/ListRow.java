package com.telvitix.androidcleaner;

import android.graphics.drawable.Drawable;

/**
 * What every checkable list row shows: a name, an icon and whether the user selected it.
 */
public class ListRow {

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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

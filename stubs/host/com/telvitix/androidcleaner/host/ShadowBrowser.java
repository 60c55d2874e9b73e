package com.telvitix.androidcleaner.host;

import android.content.ContentResolver;
import android.provider.Browser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the device's Browser.clearHistory, whose body is empty on SDK 35: it deletes
 * the history rows (bookmark = 0) through the resolver, so the browser's provider loses them and
 * the bookmarks stay. robolectric.properties registers it.
 */
@Implements(Browser.class)
public class ShadowBrowser {

	@Implementation
	protected static void clearHistory(ContentResolver resolver) {
		resolver.delete(Browser.BOOKMARKS_URI, Browser.BookmarkColumns.BOOKMARK + " = ?", new String[] { "0" });
	}
}

package com.telvitix.androidcleaner.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Host stand-in for three content providers that other programs hold on a device and Robolectric
 * lacks: the call log (content://call_log/calls), the message log (content://logs/historys) and
 * the browser's history and bookmarks (content://browser/bookmarks). Each path is a table of an
 * in-memory SQLite database, with real queries, inserts and deletes. register() sets it up for
 * the three authorities.
 */
public class LogsProvider extends ContentProvider {

	private SQLiteDatabase db;

	public static void register() {
		Robolectric.setupContentProvider(LogsProvider.class, "call_log");
		Robolectric.setupContentProvider(LogsProvider.class, "logs");
		Robolectric.setupContentProvider(LogsProvider.class, "browser");
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER)");
		db.execSQL("CREATE TABLE historys (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER,"
				+ " logtype INTEGER, type INTEGER)");
		db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, url TEXT, visits INTEGER, date INTEGER,"
				+ " bookmark INTEGER, title TEXT, favicon BLOB, thumbnail BLOB, touch_icon BLOB, user_entered INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

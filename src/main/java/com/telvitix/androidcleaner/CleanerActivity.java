package com.telvitix.androidcleaner;

import android.os.Bundle;

import com.telvitix.androidcleaner.helper.BaseActivity;

/**
 * Cleaner screen: the app cache page and the large files page.
 */
public class CleanerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadPages(R.array.cleaner_pages, new CacheFragment(), new LargeFileFragment());
	}
}

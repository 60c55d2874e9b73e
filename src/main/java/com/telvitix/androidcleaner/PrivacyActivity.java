package com.telvitix.androidcleaner;

import android.os.Bundle;

import com.telvitix.androidcleaner.helper.BaseActivity;

/**
 * Privacy screen: the calls and messages page and the application logs page.
 */
public class PrivacyActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadPages(R.array.privacy_pages, new CallLogFragment(), new AppLogFragment());
	}
}

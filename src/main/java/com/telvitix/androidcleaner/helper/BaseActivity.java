package com.telvitix.androidcleaner.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.google.android.gms.ads.AdView;
import com.telvitix.androidcleaner.R;

/**
 * Base of the app's screens. Holds the screen's ad view, and the action bar's home/up arrow closes
 * the screen.
 */
public class BaseActivity extends FragmentActivity {

	public AdView mAdView;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the fragments as the swipeable pages of one screen, titled by the string array
	 * titlesId.
	 */
	protected void LoadPages(int titlesId, final Fragment... pages) {
		setContentView(R.layout.pager_layout);
		setTitle(R.string.app_name_header);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		final String[] titles = getResources().getStringArray(titlesId);
		FragmentManager fm = getSupportFragmentManager();
		((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
	}
}

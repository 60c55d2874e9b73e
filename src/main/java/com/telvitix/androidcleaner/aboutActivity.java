/*
 * Shows the about screen with a back-enabled action bar, and offers rate and like actions.
 * Selecting the home item finishes the activity. OnRateClicked opens the AppRater dialog.
 * OnLikeClicked opens a Facebook page in the Facebook app when it is installed, or in a browser
 * otherwise.
 */
package com.telvitix.androidcleaner;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class aboutActivity  extends Activity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The about screen reuses the settings_layout layout.
		setContentView(R.layout.settings_layout);
		LoadActionBarApi();
	}
	
	private void LoadActionBarApi()
	{
		setTitle(R.string.app_name_header);
	      ActionBar bar  = getActionBar();
	      bar.setDisplayHomeAsUpEnabled(true);
	      bar.setDisplayUseLogoEnabled(true);
	      
	      // setHomeButtonEnabled exists only from API 14, so it sits in a separate method
	      // annotated for that level.
	      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	          LoadActionBarApi14(); 
	        }

	}
		@TargetApi(14)
	   private void LoadActionBarApi14()
	    {
	        getActionBar().setHomeButtonEnabled(true);
	    }
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {	        
	        switch (item.getItemId()) {
	            // Home returns true after finishing, so the event is not passed on to the
	            // superclass.
	            case android.R.id.home:finish();
	                return true;
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }
	    
	    public void OpenFBPage() {
	        String facebookUrl = "https://www.facebook.com/Example.Company";
	        try {
	            int versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
	            if (versionCode >= 3002850) { 
	                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
	                startActivity(new Intent(Intent.ACTION_VIEW, uri));
	            } else { 
	                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
	            }
	        } catch (PackageManager.NameNotFoundException e) {
	                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
	        } 
	    }
	    
	    public void OnRateClicked(View view)
	    {
	    	// Passes null as the second argument to AppRater.showRateDialog.
	    	AppRater.showRateDialog(aboutActivity.this, null);
	    }

	    public void OnLikeClicked(View view)
	    {
	    	OpenFBPage();
	    }
	}

package com.telvitix.androidcleaner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists files on external storage of at least 10 MB and below 1 GB, and deletes the selected ones
 * on a worker thread.
 */
public class LargeFileFragment extends Fragment
{
	public View rootView;
	public LinearLayout pBar;
	public ListView lv;
	public int DelFileCount;
	public int TotalFiles;
	private FileListAdapter adapter;
	
	// Protected files which should not be deleted should be entered here. It is checked in isProhibited() method
	String[] prohibited = { ".obb" };
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 rootView = inflater.inflate(
	                R.layout.largefiles_fragment_layout, container, false);
		 pBar = (LinearLayout)rootView.findViewById(R.id.progressbar_view);
		 lv = (ListView)rootView.findViewById(R.id.largeFilelist);
		 Button btn = (Button)rootView.findViewById(R.id.btnDelLarge);
		 btn.setOnClickListener(new View.OnClickListener() 
		 {
		        @Override
		        public void onClick(View v) 
		        {
		        	//Confirm ro cancel Selected Files Deletion
		        	DeleteFiles();
		        }
		    }); 
		 return rootView;
	    }
	
	private void DeleteFiles()
	{
		FileListAdapter  listAdapter = (FileListAdapter)lv.getAdapter();
		// number of Files to be deleted,used for cancel and confirm dialogue.
		DelFileCount=0;
		// This first pass only counts the selected rows, to decide whether the confirm dialog is
		// shown at all.
		int Count = listAdapter.getCount()-1; 	
		for (int i = Count; i >=0; i--) {	
			//Counting Selected Files
			final FileInfo app = listAdapter.getItem(i);
			if(app.isSelected()){
				DelFileCount++;		
			}
		}
		// With nothing selected, no dialog appears and nothing is deleted.
		if(DelFileCount>0){
			//Alert confirm Dialog Box
			new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.txt_DelFileDialogueTitle)
			.setMessage(R.string.txt_DelFileDialogueMessage)
			.setPositiveButton(R.string.txt_DialogueActionYes, new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which ) {
				//Progress Dialog Box
				 final ProgressDialog progDailog = ProgressDialog.show(
			    			getActivity(), "" ,"Deleting...");
			     //Handler for UI operation inside thread
				 final Handler mHandler = new Handler()
			    {
			        @Override
			        public void handleMessage(Message mes) 
			        {         
			        	//Remove file from ListView
			            listAdapter.remove((FileInfo)mes.obj);
			            // mes.obj is always the FileInfo whose file was just deleted.
			            listAdapter.notifyDataSetChanged();
			            //Update total number of Files
			            TotalFiles--;
			    		// TotalFiles counts the listed rows, so it drops by one for each removed
			    		// row.
			    		TextView tView = (TextView)rootView.findViewById(R.id.totalFiles);
			    		tView.setText( String.format("%s", TotalFiles));
			        }
			    };	 
			   //Separate thread for deletion
			   final Thread thread = new Thread()
			    {
			        @Override
			        public void run()
			        {
			            try
			            {
			            	// The adapter is read again here because this runs after the user
			            	// confirms; the rows to delete are those selected at that moment.
			            	int Count = listAdapter.getCount()-1; 	
			            	for (int i = Count; i >=0; i--) {	
			        			// Selecting one file at a time
			        			final FileInfo app = listAdapter.getItem(i);
			        			if(app.isSelected()) {
			            			Message mess = new Message();
			            			File file = new File(app.getPath());
			            			// When delete() returns false, the row stays in the list and
			            			// no message is sent.
			            			boolean deleted = file.delete();
			            			if(deleted){
			            				DelFileCount++;
			            				//Passing Message to handler for removing deleted file from ListView
			            				mess.obj = app;
								    	mHandler.sendMessage(mess);
								    	}	
			            		}
			            	}
			                // The progress dialog stays up 5 s after the last delete.
			                sleep(5000);
			            }
			            catch (Exception e)
			            {
			                Log.e("tag", String.valueOf(e.getMessage()));
			            }
			        	// This is reached after the loop or after a caught exception, so the
			        	// dialog is dismissed either way.
			        	progDailog.dismiss();
			        }
			    };
			    //Start thread running
			    thread.start();    
			}
		}).setNegativeButton(R.string.txt_DialogueActionNo, null).show();
	}
}
	
	/**
	 * lv must already be set by onCreateView. Each time the view is created, a new adapter and a
	 * full rescan start.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view,savedInstanceState);
		//Create the list adapter and put it in the list
		 adapter = new FileListAdapter(getActivity(),R.layout.largefiles_fragment_listlayout);
		lv.setAdapter(adapter);
		// Create a long running task to read files.
		new LongTask(getActivity()).execute();
	}
	
	/**
	 * Walks external storage in the background and publishes each match as it is found; the result
	 * is always null.
	 */
	public class LongTask extends AsyncTask<String, FileInfo, ArrayList<FileInfo>>
	{
		 Context mContext;
		 
		 public LongTask( Context context )
		 {
			mContext = context;
		 }

		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // The delete button is disabled so no deletion starts while the list is still filling.
	        Button btnref = (Button)rootView.findViewById(R.id.btnDelLarge);
    		btnref.setEnabled(false);
	        pBar.setVisibility(View.VISIBLE);
	        // This clears rows and their count from an earlier scan before new ones arrive.
	        TotalFiles = 0;
	        adapter.removeAll();
			adapter.notifyDataSetChanged();
	    }
		
		@Override
		protected void onPostExecute(ArrayList<FileInfo> result) {
			pBar.setVisibility(View.INVISIBLE);
		//Update total number of Files read    
			TextView tView = (TextView)rootView.findViewById(R.id.totalFiles);
			tView.setText( String.format("%s", TotalFiles));
			tView.setVisibility(View.VISIBLE);
			Button btnref = (Button)rootView.findViewById(R.id.btnDelLarge);
    		btnref.setEnabled(true);
			super.onPostExecute(result);
		}
		
		@Override
		protected ArrayList<FileInfo> doInBackground(String... params) {
		searchForFileInExternalStorage();
		try {
			// The progress bar stays visible for 2 s more before the count is shown, off the
			// UI thread.
			Thread.sleep(2000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		}
		
		@Override
		protected void onProgressUpdate(FileInfo... item) {
			//Displaying each File in ListView
			adapter.addItem(item[0]);
			// Only item[0] is used; searchForFileInFolder publishes one file per call.
			adapter.notifyDataSetChanged();
		}
		
		public void searchForFileInExternalStorage() {
			try {
				// Any exception in the walk ends the whole scan, and files already published stay
				// listed.
				final File rootDir = Environment.getExternalStorageDirectory();
				searchForFileInFolder(rootDir);
		 } catch( Exception e ) {
		    e.printStackTrace();
		 }
		}
		// Unreadable files and unwritable are not Deleted.
		public boolean isProtected(File path) {
			// This is true only when the path is neither readable nor writable, so a read-only
			// file or folder still counts as not protected.
			return !path.canRead() && !path.canWrite();
		}
		//Prohibited files should be declared as an array prohibited.
		public boolean isProhibited(File path)
		{
			// Files without an extension cannot match a prohibited extension
			if (path.getName().lastIndexOf(".") < 0) {
				return false;
			}
			// The extension is taken with its dot and lowercased, so "Game.OBB" gives ".obb" and
			// is prohibited.
			return Arrays.asList(prohibited).contains(path.getName().substring(path.getName().lastIndexOf(".")).toLowerCase());
		}
		public void searchForFileInFolder( File folder ) {
		 
		 if( !isProtected( folder ) ) {
		  File[] children = folder.listFiles();
		  // A folder that can't be listed gives null and is skipped.
		  if( children == null ) {
		  	return;
		  }
		  //Searching for all Files inside particular Directory
		  for( File child : children ) {
			if( child.isDirectory() ) {
				searchForFileInFolder( child );
			} else {
						// 6 is the generic type, kept whenever no branch below assigns another.
						int fileType=6;
						// Only 1024 base environment is considered
						//Files of at least 10 MB and below 1 GB will be read
						int digitGroups = (int) (Math.log10(child.length())/Math.log10(1024));
						// Example: 15 MB is 15,728,640 bytes, log10 is 7.197, and 7.197 / 3.010 =
						// 2.39 gives group 2; 15,728,640 / 1024² = 15 ≥ 10, so the file is listed.
						// A zero-length file gives NaN here and is skipped.
						if(((child.length()/ Math.pow(1024, digitGroups)) >= 10)) {
						      // Together with the check above, only 10 MB ≤ size < 1 GB passes;
						      // 500 KB is group 1 and 2 GB is group 3.
						      if(digitGroups == 2) {
							      if(!isProtected( child )){
							    	//Listing Files which are not Prohibited    
							    if(!isProhibited(child)) {
								   FileInfo file = new FileInfo();
								   file.setName(child.getName());
								   file.setPath(child.getPath());
								   file.setSize(child.length());
								   Drawable dr = null;
								   android.content.pm.PackageManager pm = mContext.getPackageManager(); 
								   // Switch case for Linking custom icons to different file Types
								   // And also identifies the mime type of each file   
								   if(child.getName().endsWith(".apk")) {
									   // endsWith is case-sensitive, so ".APK" takes the MIME path
									   // below.
									   fileType=0;
									   PackageInfo pi = pm.getPackageArchiveInfo(child.getPath(), 0);
									   // Both source paths point at the archive so loadIcon can
									   // read the icon from an APK that is not installed. An archive
									   // that can't be parsed gives null and the generic icon.
									   if(pi != null) {
									   pi.applicationInfo.sourceDir = child.getPath();
									   pi.applicationInfo.publicSourceDir = child.getPath();
									   dr = pi.applicationInfo.loadIcon(pm);
									   } else {
									   	dr = mContext.getResources().getDrawable(R.drawable.filetype_generic);
									   }
								   }else{
								   	// An unknown extension leaves mimetype null and falls to the
								   	// generic icon.
								   	String extension=android.webkit.MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(child).toString()).toLowerCase();
								   	String mimetype = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
								 	    if(mimetype!=null) {
								   	    // .zip and .rar are tested before the MIME category, so
								   	    // they always get the zip icon.
								   	    if(child.getName().endsWith(".zip") || child.getName().endsWith(".rar")) { 
								     			fileType=1; 
								     			dr = mContext.getResources().getDrawable(R.drawable.filetype_zip);
								  		 	}
								  		 	else if (mimetype.toLowerCase().startsWith("audio/")){ 
								  		 		fileType=2; 
								  		 		dr = mContext.getResources().getDrawable(R.drawable.filetype_music);
								  		 	}
								   	    else if (mimetype.toLowerCase().startsWith("video/")){ 
								   	    		fileType=3; 
								   	    		dr = mContext.getResources().getDrawable(R.drawable.filetype_video);
								   	    	}
								   	    else if (mimetype.toLowerCase().startsWith("image/")){ 
								   	    		fileType=4; 
								   	    		dr = mContext.getResources().getDrawable(R.drawable.filetype_image);
								   	    	}
								   	    else if (mimetype.toLowerCase().startsWith("text/") || mimetype.toLowerCase().equals("application/pdf")
								   	    		|| mimetype.toLowerCase().matches("application/(msword|vnd\\.ms-|vnd\\.openxmlformats-officedocument|vnd\\.oasis\\.opendocument).*")){ 
								   	    		fileType=5; 
								   	    		dr = mContext.getResources().getDrawable(R.drawable.filetype_document);
								   	    	}
								   	    else { 
								   	    		fileType=6;  
								   	    		dr = mContext.getResources().getDrawable(R.drawable.filetype_generic);
								   	    	}
								  		 }else{ 
								  			 fileType=6;  
								  			 dr = mContext.getResources().getDrawable(R.drawable.filetype_generic);
								  			}
						   			}
								   // Codes: 0 apk, 1 zip/rar, 2 audio, 3 video, 4 image, 5
								   // document, 6 other.
								   file.setFileType(fileType);
								   file.setIcon(dr);
								   //Sending infromation to UI
								   publishProgress(file);
								   //Counting the Total number of Files
								   TotalFiles++;
							      }}}}}}}}
	}
}

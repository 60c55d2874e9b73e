/*
 * Shows how many incoming, outgoing and missed calls and received and sent messages the device
 * holds, as a checkable list, and deletes every entry in each category the user selects.
 * onViewCreated builds the adapter, links the header "check all" box to the row checkboxes in both
 * directions, and starts LongTask. LongTask counts rows on a background thread and streams a
 * section header plus one LogItem per category into the adapter. The delete button runs a plain
 * thread that issues one content-resolver delete per selected category, then posts to a Handler
 * that clears the list and calls Refresh to recount. rootView, lv, pBar and adapter are shared by
 * all of these and are set in onCreateView and onViewCreated before any LongTask runs.
 */
package com.telvitix.androidcleaner;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class CallLogFragment extends Fragment
{
	private LogAdapter adapter;
	public View rootView;
	public ListView lv;	 
	public LinearLayout pBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	 
		rootView = inflater.inflate(R.layout.calllog_fragment_layout, container, false);
		
		lv = (ListView) rootView.findViewById(R.id.callloglist);	 
		pBar=(LinearLayout)rootView.findViewById(R.id.progressbar_view);
		
		Button button = (Button) rootView.findViewById(R.id.btnDelCallLog);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnDelCallLog_Click(v);
				
			}
		});
		
		return rootView;
	}
 
	
	 @Override
	  public void onViewCreated(View view, Bundle savedInstanceState) {
	   super.onViewCreated(view, savedInstanceState);
	     
	   // The adapter is created here, after onCreateView, and before the listener and the first
	   // LongTask, which dereferences it in onPreExecute.
	   adapter = new LogAdapter(getActivity(), R.layout.log_fragment_list);
	   
	  final CheckBox checkBox_header = (CheckBox) rootView.findViewById(R.id.checkAll);	
		// The header stays hidden until LongTask.onPostExecute shows it, so it cannot be toggled
		// while rows are still loading.
		checkBox_header.setVisibility(View.INVISIBLE);	
		adapter.setListener(new ICheckListener() {
			
			@Override
			public void onCheckChange() {
				// Walks every row, skips section headers, and leaves the header checked only if
				// every LogItem is selected; the first unselected one stops the loop. If there are
				// no LogItems, chkAl stays true.
				int Count = adapter.getCount() - 1;

				boolean chkAl = true;

				for (int rec = Count; rec >= 0; rec--) {
					Item app = adapter.getItem(rec);
					if (!app.isSection()) {
						LogItem logItem = (LogItem)app;
						
						if (!logItem.isSelected()) {
							chkAl = false;
							break;
						}
					}

				}
				checkBox_header.setChecked(chkAl);		
			}
		});
		
		checkBox_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox chk = (CheckBox) v;
				CheckUncheckAll(chk.isChecked());
			}
		});
	   lv.setAdapter(adapter);
	   new LongTask(getActivity()).execute();	   
	 }
	
	 /**
	  * Each call starts a fresh LongTask, whose onPreExecute empties the adapter before
	  * recounting.
	  */
	 public void Refresh()
		{
	  new LongTask(getActivity()).execute();
		}
	 
	 /**
	  * Sets the selection on every non-section row, then notifyDataSetChanged redraws their
	  * checkboxes.
	  */
	 public void CheckUncheckAll(boolean checked)
		{
			int Count = adapter.getCount() - 1;
			
			 for (int rec = Count; rec >= 0; rec--) {
				 	
				 	Item item = adapter.getItem(rec);
				 	
				 	if(!item.isSection())
				 	{
				 		LogItem app = (LogItem)adapter.getItem(rec);
				 		app.setSelected(checked);
				 		
				 	}
				 	
				 
				 
			 }
			 
			adapter.notifyDataSetChanged();
			lv.refreshDrawableState();
		}	 
	 
	 /**
	  * where is a raw selection with no arguments, and the deleted-row count is only printed.
	  * Callers pass "type = N", which removes every call of that type.
	  */
	 public void DeleteCallLog(String where)
	 {
		 
		  
		 int res = getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, null);
		 System.out.println("---> "+res);
	 }
	  
	 /**
	  * ANDs the caller's filter with the same logtype clause getCallLog counts with, so deletion
	  * hits the rows that were counted; "type = 1" becomes "logtype = 300 AND type = 1".
	  */
	 public void DeleteMessageLog(String otherWhere)
	 {
		  
		 String smsLogUri = "content://logs/historys";		 
		 String where = "logtype = 300";
		 where = where + " AND "+otherWhere;
		 int res = getActivity().getContentResolver().delete(Uri.parse(smsLogUri), where, null);
		 System.out.println("---> "+res);
	 }
	 
	  
	private void btnDelCallLog_Click(View v) {
		
		ProgressDialog progDailog = ProgressDialog.show(getActivity(), "", "Deleting...");
		final LogAdapter logAdapter = (LogAdapter)lv.getAdapter();

		// Created on the UI thread, so handleMessage runs there and may touch the adapter and
		// start the AsyncTask.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message mes) {		
				
				logAdapter.removeAll();				
				logAdapter.notifyDataSetChanged();
				Refresh();		
				
				
			}
		};
		Thread mRunner = new Thread() {
			@Override
			public void run() {

				try {
					// Each selected category becomes one delete. Call codes 1, 2 and 3 equal
					// CallLog.Calls INCOMING_TYPE, OUTGOING_TYPE and MISSED_TYPE; message codes 1
					// and 2 match the Inbox and Sent counts in getCallLog.
					for(int rec = logAdapter.getCount() - 1;rec>=0;rec--)
					{
						Item item = logAdapter.getItem(rec);
						if(!item.isSection())
						{
							LogItem logItem = (LogItem)item;
							if(logItem.isSelected())
							{
								
								switch (logItem.getType()) {
								case InComingCallLog:
								{
									String where="type = 1";
									DeleteCallLog(where);			
									
									break;
								}							
								case OutgoingCallLog:
								{
									String where="type = 2";
									DeleteCallLog(where);										
									break;
								}
								case MissedCallLog:	
								{
									String where="type = 3";
									DeleteCallLog(where);										
									break;
								}
								case ReceivedMessageLog:	
								{
									String where="type = 1";
									DeleteMessageLog(where);										
									break;
								}
								
								case SentMessageLog:	
								{
									String where="type = 2";
									DeleteMessageLog(where);										
									break;
								}
								
							}							
								
							}
						}
					}
					// An exception from any delete is only logged; the dismiss and the refresh
					// message below sit outside the try, so they still run.
					sleep(2000);
				} catch (Exception e) {
					Log.e("tag", String.valueOf(e.getMessage()));
				}
				progDailog.dismiss();				
				// The message carries nothing; its arrival alone triggers the clear and reload.
				Message mess = new Message();
				mess.obj = null;				
				mHandler.sendMessage(mess);	
				
			}
		};
		mRunner.start();	
		
		
		
	}
	/**
	 * The result is always null; every row reaches the UI through publishProgress and
	 * onProgressUpdate.
	 */
	public class LongTask extends AsyncTask<String, Item, ArrayList<Item>> {
		Context mContext;

		public LongTask(Context context) {
			
			
			this.mContext = context;
			 
		}		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			
			CheckBox checkBox_header = (CheckBox) rootView
					.findViewById(R.id.checkAll);
			// Unchecks and hides the header and disables delete, so no deletion can start against
			// a half-built list.
			checkBox_header.setChecked(false);
			checkBox_header.setVisibility(View.INVISIBLE);
			
			Button btn =(Button)rootView.findViewById(R.id.btnDelCallLog);
			
			btn.setEnabled(false);
			
			 pBar.setVisibility(View.VISIBLE);	
			
			
		
			 adapter.removeAll();
			 adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(ArrayList<Item> result) {
			
			 // Restores the controls hidden in onPreExecute; the null result is ignored.
			 pBar.setVisibility(View.INVISIBLE);
			 CheckBox checkBox_header=(CheckBox)rootView.findViewById(R.id.checkAll);
			 checkBox_header.setVisibility(View.VISIBLE);
			 
			 
			 Button btn =(Button)rootView.findViewById(R.id.btnDelCallLog);
			 
			 btn.setEnabled(true);
			
			
			super.onPostExecute(result);

		}

		 
		
		@Override
		protected ArrayList<Item> doInBackground(String ...params) {
			try {
				
				// A failure while counting is only printed, so onPostExecute still runs and
				// re-enables the controls; rows published before the failure stay in the list.
				getCallLog();				

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// wait two seconds, off the UI thread
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
			 
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(Item... item) {
			 
			// Runs on the UI thread. Only the first element is used, and each publishProgress call
			// below passes exactly one item.
			adapter.addItem(item[0]); 			
			adapter.notifyDataSetChanged();

		}
		
		private void getCallLog()
		 {
			 
			 // Queries every call with no projection; only the TYPE column is read.
			 Cursor managedCursor = getActivity().getContentResolver().query( CallLog.Calls.CONTENT_URI,
			                                  null, null,null, null);
			 int missCall = 0;
			 int incomingCall = 0;
			 int outgoingCall = 0;
			 
			 int Inbox = 0;
			 int Sent = 0;
			 
			 
			 int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );			  
			 
			 
			 while ( managedCursor.moveToNext() ) {			
				
				 
			  String callType = managedCursor.getString( type );
			  // TYPE is read as a string and parsed; values other than the three types in the
			  // switch are not counted.
			  int dircode = Integer.parseInt( callType );
			  switch( dircode )
			  {
			     
			    case CallLog.Calls.INCOMING_TYPE:
			    {
			    	incomingCall++;
			    	
			    	break;
			    }
		    	case CallLog.Calls.OUTGOING_TYPE:
			    {
		    		outgoingCall++;
		    		
		    		break;
		    	}
		    	case CallLog.Calls.MISSED_TYPE:
		    	{
		    		missCall++;
		    		
		    		
		    		break;
		    	}
		    	
			  }			    	
			  
			  }
			 managedCursor.close();
			 
			 // The publish order fixes the list order: "Calls", Incoming, Outgoing, Missed, then
			 // "Messages", Received, Sent.
			 publishProgress(new SectionItem("Calls"));
			 
			
			 
			 LogItem logItem = new LogItem();			 
			 logItem.setLogcategory(2);
			 logItem.setName("Incoming");
			 logItem.setSize(incomingCall);
			 logItem.setType(LogItem.LogType.InComingCallLog);
			 logItem.setIcon(getResources().getDrawable(R.drawable.incoming));
			
			 publishProgress(logItem);
			 
			 
			 logItem = new LogItem();			 
			 logItem.setLogcategory(2);
			 logItem.setName("Outgoing");
			 logItem.setSize(outgoingCall);
			 logItem.setType(LogItem.LogType.OutgoingCallLog);
			 logItem.setIcon(getResources().getDrawable(R.drawable.outgoing));
			
			 publishProgress(logItem);	
			 
			 
			 logItem = new LogItem();			 
			 logItem.setLogcategory(2);
			 logItem.setName("Missed");
			 logItem.setSize(missCall);
			 logItem.setType(LogItem.LogType.MissedCallLog);
			 logItem.setIcon(getResources().getDrawable(R.drawable.missed));
			
			 publishProgress(logItem);
			 
			 //////////SMS////////////
			 String smsLogUri = "content://logs/historys";		
			 
			
			 // Same filter that DeleteMessageLog prepends, so the counts match what a delete
			 // removes.
			 String where = "logtype = 300";			 
			 
			 managedCursor = getActivity().getContentResolver().query(Uri.parse(smsLogUri),
			                                  null,where,null,null);
			  
			 
			 // A device without this message log answers null; its counts stay 0.
			 if (managedCursor != null) {
			 type = managedCursor.getColumnIndex("type");			 			 			
			 String smsType="";		 
			
			  
			 while ( managedCursor.moveToNext() ) {			
			  
			   smsType = managedCursor.getString(type);
			   // Type 1 counts as received and 2 as sent; any other value is skipped.
			   int smscode = Integer.parseInt(smsType);
			   switch(smscode)
				 {
					 case 1:
					 {
						 Inbox++;
						 break;
					 }
					 case 2:
					 {
						 Sent++;
						 break;
					 }
					 
					
				 }
			      
			    
			
			    
			  }
			  managedCursor.close();	
			 }
			 
			  publishProgress(new SectionItem("Messages"));
				 
				
				 
				 logItem = new LogItem();			 
				 logItem.setLogcategory(2);
				 logItem.setName("Received");
				 logItem.setSize(Inbox);
				 logItem.setType(LogItem.LogType.ReceivedMessageLog);
				 logItem.setIcon(getResources().getDrawable(R.drawable.sms_read));
				
				 publishProgress(logItem);			 
				 
				 logItem = new LogItem();			 
				 logItem.setLogcategory(2);
				 logItem.setName("Sent");
				 logItem.setSize(Sent);
				 logItem.setType(LogItem.LogType.SentMessageLog);
				 logItem.setIcon(getResources().getDrawable(R.drawable.sms_sent));
				
				 publishProgress(logItem);			 
		 
		 }
		
	} 
	 
}

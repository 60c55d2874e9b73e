/*
 * Backs a list of log rows that mixes section headers with checkable entries. addItem records each
 * header's index so that getItemViewType and getViewTypeCount let the ListView recycle the two row
 * layouts separately. getView binds either a SectionItem title or a LogItem's name, size or count,
 * icon and checkbox. Ticking a box sets the item's selection, asking first for download media
 * files, and then calls the shared static listener so the screen can react.
 */
package com.telvitix.androidcleaner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

public class LogAdapter extends BaseAdapter {

	Context mContext;
	int layoutResourceId;
	private ArrayList<Item> LogItemList;
	/**
	 * Static, so one listener is shared by every LogAdapter instance; the latest setListener call
	 * wins, and a null listener just means no notifications are sent.
	 */
	static ICheckListener checkListener = null;
	public void setListener(ICheckListener listener) { checkListener = listener; }

	 /**
	  * Positions of header rows, taken as the list size at the moment each header is added; for
	  * example, adding a header to a list of 3 rows stores 3.
	  */
	 private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	
	 private static final int TYPE_ITEM = 0;
     private static final int TYPE_SEPARATOR = 1;
	
	public LogAdapter(Context context, int layoutResourceId) 
	{
        this.layoutResourceId = layoutResourceId; 
        mContext = context;
        LogItemList = new ArrayList<Item>();
    }
	
    public void addItem(final Item row) {
    	if (row.isSection()) sectionHeader.add(LogItemList.size());
    	LogItemList.add(row);
        notifyDataSetChanged();
    }
    
    @Override
    public int getItemViewType(int position) {
    	return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
            // One type for entries and one for headers. The ListView only hands back a recycled
            // view of the same type, so casting the tag to ViewHolder finds the fields that type
            // filled in.
            return 2;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
    	
    	int rowType = getItemViewType(position);
    	
    	ViewHolder holder;	    
        if (convertView == null) 
        {
            // Casting the context to Activity means this adapter must be built with an Activity,
            // not some other Context.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            holder = new ViewHolder();
            
            if (rowType == TYPE_ITEM) 
            {
            	convertView = inflater.inflate(layoutResourceId, parent, false);
            	holder.mainLabel = (TextView)convertView.findViewById(R.id.main_label);
            	holder.childLabel = (TextView)convertView.findViewById(R.id.child_label);
    	        holder.icon = (ImageView)convertView.findViewById(R.id.icon);
    	        holder.isSelected = (CheckBox)convertView.findViewById(R.id.check);
    	        holder.isSelected.setVisibility(CheckBox.VISIBLE);
                
            } 
            else 
            {
		            // Header rows fill only mainLabel; childLabel, icon and isSelected stay null,
		            // so they must not be touched for sections.
		            convertView = inflater.inflate(R.layout.listheader_layout, null);
	                holder.mainLabel = (TextView)convertView.findViewById(R.id.textSeparator);
            }    	        
            convertView.setTag(holder);
        } 
        else
            holder = (ViewHolder)convertView.getTag();
 	        
       
        Item i = LogItemList.get(position);
       
        if(i.isSection()) 
        {
            SectionItem si = (SectionItem)i;
            holder.mainLabel.setText(si.getTitle());

        }
        else
        {
        	final LogItem objApp = (LogItem) i;
	        holder.mainLabel.setText(objApp.getName());
	        // Category 2 rows show a count on the second line; every other category shows a file
	        // size.
	        if(objApp.getLogcategory()==2){
	        	holder.childLabel.setText(objApp.getCount());
	        }
	        else{
	        	holder.childLabel.setText(objApp.getFileSize());
	        }
	        holder.icon.setImageDrawable(objApp.getIcon());
	        
	        // Clearing the listener first stops a recycled checkbox from running the previous
	        // row's listener when setChecked restores this row's state.
	        holder.isSelected.setOnCheckedChangeListener(null);
	        holder.isSelected.setChecked(objApp.isSelected());
	        // The row's item travels on the checkbox tag, so the listener reads the item bound now
	        // rather than one captured when the view was first made.
	        holder.isSelected.setTag(objApp);
	        
	        
	        holder.isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {          
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	            {
	            	final LogItem app = (LogItem) buttonView.getTag();
	            	if(isChecked) {
		            	// While this dialog is open the box shows as ticked, but the item stays
		            	// unselected until Select is pressed.
		            	if(app.getType()==LogItem.LogType.DownloadMediaFiles){
		            		// Confirmation for selecting download media files 
		            		new AlertDialog.Builder(mContext)
		            	    .setIcon(android.R.drawable.ic_dialog_alert)
		            	    .setTitle(R.string.txt_DelFileDialogueTitle)
		            	    .setMessage(R.string.txt_SelectMediaFileDialogueMessage)
		            	    .setPositiveButton(R.string.txt_DialogueActionSelect, new DialogInterface.OnClickListener() {
		            	        public void onClick(DialogInterface dialog, int which) {
		            	        	app.setSelected(isChecked);
		            	        	// The header follows the selection made here.
		            	        	if(checkListener!=null){
		            	        		checkListener.onCheckChange();
		            	        	}
		            	        }
		            	    })
		            	   .setNegativeButton(R.string.txt_DialogueActionCancel, new DialogInterface.OnClickListener()
		            	   		{
		            	        public void onClick(DialogInterface dialog, int which) 
		            	        {
		            	        	// Unticking the box fires this listener again with isChecked
		            	        	// false, which deselects the item and notifies the listener
		            	        	// once more.
		            	        	app.setSelected(!isChecked);
		            	        	buttonView.setChecked(!isChecked);
		            	        }
		            	  	})
		            	   .setOnCancelListener(new DialogInterface.OnCancelListener()
		            	   		{
		            	        public void onCancel(DialogInterface dialog)
		            	        {
		            	        	// Closing the dialog unticks the box, as Cancel does.
		            	        	buttonView.setChecked(!isChecked);
		            	        }
		            	  	})
		            	    .show();	
		            	}
		            	else{
		            		app.setSelected(isChecked);	
		            	}
	            	}
	            	else{
	            		app.setSelected(isChecked);	
	            	}
            		// The listener fires at once, and again when the media dialog's Select is
            		// answered.
            		if(checkListener!=null){
	        			checkListener.onCheckChange();
          		    }
	            }
	          });
		}      
   		 return convertView;
    	
	}
	
    static class ViewHolder 
    {
        public TextView mainLabel;
        public TextView childLabel;
    	public ImageView icon;
        public CheckBox isSelected;
    }

	@Override
	public int getCount() {
		return LogItemList.size();
	}

	@Override
	public Item getItem(int position) {
		return LogItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are removed.
		return position;
	}
	

	/** Removes the given item from this list.*/
	public boolean remove(final Item item) {
		// Removes the first element equal to item and returns false when none is found.
		return LogItemList.remove(item);
	}
	
	public boolean removeAll() {
		// Always returns true after clear; this method does not call notifyDataSetChanged, so
		// callers must do that.
		LogItemList.clear();
		return LogItemList.isEmpty();
	}
}

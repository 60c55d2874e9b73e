/*
 * List adapter for the cache screens. It holds an ordered list of AppInfo rows, filled one at a
 * time by addItem or in bulk by setItemList, and emptied by removeAll. getView inflates rows with
 * a ViewHolder and reuses recycled ones. Each row shows the app name, cache text and icon. Tapping
 * the detail label opens that app's settings page.
 */
package com.telvitix.androidcleaner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CacheListAdapter extends BaseAdapter {
	
	Context mContext;
	int layoutResourceId;
    private ArrayList<AppInfo> appsList = null; //List of applications shown in the list
    
	
	/**
	 * The context must be an Activity, since getView casts it to inflate rows; both screens pass
	 * their activity.
	 */
	public CacheListAdapter(Context context, int textViewResourceId) {	
		
		super();
		this.layoutResourceId = textViewResourceId;
		mContext = context;
		
		appsList = new ArrayList<AppInfo>();
		
	}
	public void addItem(AppInfo row) {
		
		appsList.add(row);
		this.notifyDataSetChanged();
	}	
	
	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {	
		
		View row = convertView;
		
		
		if (row == null) {
			// The listeners below read the AppInfo from the checkbox tag when they fire. Because
			// the tag is reset on every bind, a recycled row acts on its current item rather than
			// the one it was first built for.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			final ViewHolder holder = new ViewHolder();
			
			holder.mainLabel = (TextView) row.findViewById(R.id.main_label);
			holder.childLabel = (TextView) row.findViewById(R.id.child_label);
			holder.detail_label = (TextView) row.findViewById(R.id.detail_label);			
			
			holder.icon = (ImageView) row.findViewById(R.id.icon);
			
			holder.isSelected = (CheckBox) row.findViewById(R.id.check);
			
			
			holder.detail_label.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					final AppInfo element = (AppInfo)holder.isSelected.getTag();
					
					GotoAppDetails(element);
				}
			});
			
			// The checkbox is never shown, but its tag carries the row's AppInfo for the
			// listeners.
			holder.isSelected.setVisibility(View.INVISIBLE);		
			
			holder.isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									
					final AppInfo element = (AppInfo)holder.isSelected.getTag();					
					element.setSelected(buttonView.isChecked());				
				}
			});
			
			row.setTag(holder);
			
			holder.isSelected.setTag(this.appsList.get(position));
			
			
		} else {					
			
			row = convertView;
			( (ViewHolder)row.getTag() ).isSelected.setTag(appsList.get(position));
			
		}
		
		ViewHolder holder = (ViewHolder) row.getTag();			
				
		if (position < this.appsList.size()) {		
			
			AppInfo objApp = appsList.get(position);
			
			
			holder.mainLabel.setText(objApp.getName());
			holder.childLabel.setText(objApp.getCacheInfo());				
			
			holder.icon.setImageDrawable(objApp.getIcon());
			
			// The tag was updated before this call, so the change listener it may fire writes the
			// item's own flag back to that same item.
			holder.isSelected.setChecked(objApp.isSelected());
		}
		
		
		row.setOnCreateContextMenuListener(null);
		
		return row;
	}	
	static class ViewHolder {
		
		public TextView mainLabel;
		public TextView childLabel, detail_label;			
		public ImageView icon;
		public  CheckBox isSelected;
		
	}
	
	public int getCount() {		
		return this.appsList.size();
	}
	
	public AppInfo getItem(int position) {		
		return this.appsList.get(position);
	}
	
	/**
	 * The id is just the position, so ids move when rows are removed.
	 */
	public long getItemId(int position) {		
		return position;
	}
	
	public boolean remove(AppInfo item) {
		
		return appsList.remove(item);
	}
	/**
	 * Always returns true after clear. It does not notify the list; callers call
	 * notifyDataSetChanged themselves.
	 */
	public boolean removeAll() {
		appsList.clear();
		
		return appsList.isEmpty();
	}
	
	/**
	 * Appends rather than replaces, and does not notify the list.
	 */
	public void setItemList(ArrayList<AppInfo> itemList) {		
		appsList.addAll(itemList);
	}	
	
	/**
	 * Opens the system details screen for the app through a "package:<name>" URI. If no activity
	 * handles that, it falls back to the general application-management screen.
	 */
	public void GotoAppDetails(AppInfo obj) {
		try {
	        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	        intent.setData(Uri.parse("package:" + obj.getPackageName()));
	        mContext.startActivity(intent);
	    } catch (ActivityNotFoundException e) {

	        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
	        mContext.startActivity(intent); 
	    }

	}

}

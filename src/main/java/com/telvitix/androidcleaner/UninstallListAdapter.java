/*
 * Holds the InstalledApp rows shown in a ListView and binds each one to a row with a name, a size
 * label, an icon and a checkbox. Rows are recycled through a ViewHolder stored in the row's tag.
 * The checkbox tag is re-pointed at the current InstalledApp on every bind, so listeners created
 * once per row always reach the item now shown. Checkbox changes are written back into the
 * InstalledApp, and tapping the detail label opens the system settings screen for that app.
 */
package com.telvitix.androidcleaner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class UninstallListAdapter extends BaseAdapter 
{

	/**
	 * Row layout inflated for each new row in getView.
	 */
	int layoutResourceId;
	/**
	 * Must be an Activity: getView casts it to get a LayoutInflater, and GotoAppDetails starts
	 * activities from it.
	 */
	Context mContext;
	private ArrayList<InstalledApp> appsList ;
	SharedPreferences.Editor editor;
	public UninstallListAdapter(Context context,int layResourceId)
	{
		layoutResourceId = layResourceId;
		mContext = context;
		appsList  = new ArrayList<InstalledApp>();
	}
	
	/**
	 * Notifies the ListView right away, so each appended app is drawn as soon as it is added.
	 */
	public void addItem(InstalledApp row)
	{
		appsList.add(row);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = null;
		ViewHolder holder = null ; 
		
		// A null convertView means no row is free for reuse, so a new one is inflated and its
		// child views are looked up once and cached in a ViewHolder.
		if(convertView == null)
		{
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false );
			holder = new ViewHolder();
			holder.mainLabel = (TextView)row.findViewById(R.id.main_label);
			holder.childLabel = (TextView)row.findViewById(R.id.child_label);
			holder.detail_label = (TextView) row.findViewById(R.id.detail_label);
			holder.icon = (ImageView)row.findViewById(R.id.icon);
			holder.isSelected = (CheckBox) row.findViewById(R.id.check);
			
			 // Button Listener to show Android Default Application details
			final ViewHolder clickHolder = holder;
			// This listener is attached only when the row is created, so it reads the app from the
			// checkbox tag, which each bind updates, rather than from the position the row first
			// showed.
			holder.detail_label.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	InstalledApp element = (InstalledApp)clickHolder.isSelected.getTag();

			    	GotoAppDetails(element);
			    }
			});
			holder.isSelected.setVisibility(View.VISIBLE);
			row.setTag(holder);
		}
		else
		{
			row = convertView;
			holder = (ViewHolder) row.getTag();
		}
		
		InstalledApp objApp = appsList.get(position);
		holder.mainLabel.setText(objApp.getName());
		holder.childLabel.setText(objApp.getMemoryUsed());
		holder.icon.setImageDrawable(objApp.getIcon());
		// The old listener is removed first; otherwise setChecked would fire it while the tag
		// still points at the previously bound app and overwrite that app's selection.
		holder.isSelected.setOnCheckedChangeListener(null);
		holder.isSelected.setChecked(objApp.isSelected());
		holder.isSelected.setTag(objApp);
	
	
		// Stores the checkbox state on the model, so it survives row recycling and is what the
		// uninstall loop reads through isSelected.
		holder.isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			  @Override
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				  
			        InstalledApp app = (InstalledApp)buttonView.getTag();
			        app.setSelected(isChecked);

			    }
			});
		
		return row;
	}

	
	@Override
	public int getCount() {
		return appsList.size();
	}

	@Override
	public InstalledApp getItem(int position) {
		return appsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids of later rows shift after a remove.
		return position;
	}
	
	/**
	 * Does not notify the ListView; callers must call notifyDataSetChanged themselves.
	 */
	public boolean remove(InstalledApp item)
	{
		return appsList.remove(item);
	}
	
	/**
	 * After clear the list is empty, so this returns true; like remove, it does not notify.
	 */
	public boolean removeAll()
	{
		appsList.clear();
		return appsList.isEmpty();
	}
	
	static class ViewHolder
	{
		public TextView mainLabel;
		public TextView childLabel;
		public CheckBox isSelected;
		public TextView detail_label;
		public ImageView icon;
	}

	/**
	 * Builds a "package:" URI from the package name, for example "package:com.example.notes", and
	 * opens that app's details screen. If no activity handles that action, it opens the general
	 * application management list instead.
	 */
	public void GotoAppDetails(InstalledApp obj)
	{
		try{
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + obj.getPackageName()));
        mContext.startActivity(intent);
        } catch ( ActivityNotFoundException e ) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                mContext.startActivity(intent);
        }

	}
}

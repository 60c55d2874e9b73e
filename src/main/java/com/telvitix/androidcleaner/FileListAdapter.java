/*
 * List adapter for files, each shown with a name, size, icon and selection checkbox. Items are
 * added one at a time through addItem, which refreshes the list. The checkbox writes the selection
 * straight into the FileInfo it displays. Checking a file of type 2, 3 or 4 first asks for
 * confirmation in a dialog.
 */
package com.telvitix.androidcleaner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

	Context mContext;
	int layoutResourceId;
	/**
	 * Backing list in display order; positions in getView, getItem and getItemId index into it.
	 */
	private ArrayList<FileInfo> appsList;
	SharedPreferences.Editor editor;

	public FileListAdapter(Context context,
			int layoutResourceId) {

		this.layoutResourceId = layoutResourceId;
		this.mContext = context;
		appsList = new ArrayList<FileInfo>();

	}

	public void addItem(final FileInfo row) {
		appsList.add(row);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder;
		// Only a new row is inflated and has its views looked up; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {
			// The context must be an Activity, since the inflater is taken from it.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.mainLabel = (TextView) row.findViewById(R.id.main_label);
			holder.childLabel = (TextView) row.findViewById(R.id.child_label);

			holder.icon = (ImageView) row.findViewById(R.id.icon);
			holder.isSelected = (CheckBox) row.findViewById(R.id.check);
			holder.isSelected.setVisibility(View.VISIBLE);
		
				row.setTag(holder);
		
		} else {

			holder = (ViewHolder) row.getTag();
		}

		final FileInfo objApp = appsList.get(position);
		holder.mainLabel.setText(objApp.getName());
		holder.childLabel.setText(objApp.getFileSize());
		holder.icon.setImageDrawable(objApp.getIcon());
		// The old listener is removed before setChecked, because binding a recycled row would
		// otherwise fire it with the previous item still in the tag and change that item's
		// selection.
		holder.isSelected.setOnCheckedChangeListener(null);
		holder.isSelected.setChecked(objApp.isSelected());
		// The tag, not the position, tells the listener which item the box belongs to.
		holder.isSelected.setTag(objApp);

		holder.isSelected
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							final CompoundButton buttonView,
							final boolean isChecked) {
						final FileInfo app = (FileInfo) buttonView.getTag();
						if (isChecked) {
							// file types 2, 3 and 4 need confirmation before selection
							if (app.getFileType() == 2 || app.getFileType() == 3 ||
									app.getFileType() == 4) {
								// The box already shows as checked while the dialog is open, but
								// the item is only selected on confirm. Cancel, or closing the
								// dialog, unchecks the box, which re-enters this listener with false.
								new AlertDialog.Builder(mContext)
										.setIcon(android.R.drawable.ic_dialog_alert)
										.setTitle(R.string.txt_DelFileDialogueTitle)
										.setMessage(R.string.txt_SelectFileDialogueMessage)
										.setPositiveButton(
												R.string.txt_DialogueActionSelect,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Confirming records the selection; the box is
														// already checked.
														app.setSelected(isChecked);
													}

												})
										.setNegativeButton(
												R.string.txt_DialogueActionCancel,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														app.setSelected(!isChecked);
														buttonView
																.setChecked(!isChecked);
													}
												})
										.setOnCancelListener(
												new DialogInterface.OnCancelListener() {

													@Override
													public void onCancel(DialogInterface dialog) {
														buttonView.setChecked(!isChecked);
													}
												}).show();
							} else {
								app.setSelected(isChecked);
							}
						} else {
							app.setSelected(isChecked);
						}
					}
				});

		return row;
	}

	public int getCount() {
		return appsList.size();
	}

	public FileInfo getItem(int position) {
		return appsList.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids shift when items are removed.
		return position;
	}

	static class ViewHolder {
		public TextView mainLabel;
		public TextView childLabel;
		public ImageView icon;
		public CheckBox isSelected;
	}

	/**
	 * Unlike addItem, this does not call notifyDataSetChanged.
	 */
	public boolean remove(FileInfo item) {
		return appsList.remove(item);
	}

	/**
	 * Clears the list and then always returns true; it does not notify the list either.
	 */
	public boolean removeAll() {
		appsList.clear();
		return appsList.isEmpty();
	}
}

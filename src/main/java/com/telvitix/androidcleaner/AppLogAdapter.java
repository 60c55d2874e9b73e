/*
 * List adapter that shows log entries grouped under section headers, with a checkbox on each entry
 * marking it for deletion. addItem records where each header lands, getItemViewType uses those
 * positions to choose one of two row layouts, and getView reuses rows through a ViewHolder kept in
 * the view tag. Checkbox changes set the item's selected flag and notify the shared
 * ICheckListener. Ticking a media-files entry first asks for confirmation.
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

public class AppLogAdapter extends BaseAdapter {
	Context mContext;
	private ArrayList<Item> LogItemList;

	/**
	 * Static, so every adapter instance shares one listener, and the last setListener call wins.
	 */
	static ICheckListener checkListener = null;

	public void setListener(ICheckListener listener) {
		checkListener = listener;
	}

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * List positions of section rows, recorded when they are added.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	int layoutResourceId;

	public AppLogAdapter(Context context, int layoutResourceID) {
		layoutResourceId = layoutResourceID;
		mContext = context;
		LogItemList = new ArrayList<Item>();
	}

	public void addItem(final Item row) {
		if (row.isSection()) {
			// The current size is the index the new row will take. For example, adding a section
			// to a list of 3 rows stores 3.
			sectionHeader.add(LogItemList.size());
		}
		LogItemList.add(row);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, one per layout, so the ListView recycles a row only into a row of the same
		// layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		int rowType = getItemViewType(position);
		ViewHolder holder = null;

		if (row == null) {
			// Requires the context given to the constructor to be an Activity; the cast fails
			// otherwise.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			holder = new ViewHolder();
			switch (rowType) {
			case TYPE_ITEM:
				row = inflater.inflate(layoutResourceId, parent, false);
				holder.mainLabel = (TextView) row.findViewById(R.id.main_label);
				holder.childLabel = (TextView) row.findViewById(R.id.child_label);
				holder.icon = (ImageView) row.findViewById(R.id.icon);
				holder.isSelected = (CheckBox) row.findViewById(R.id.check);
				holder.isSelected.setVisibility(View.VISIBLE);
				break;
			case TYPE_SEPARATOR:
				row = inflater.inflate(R.layout.listheader_layout, null);
				holder.mainLabel = (TextView) row.findViewById(R.id.textSeparator);
				break;
			}
			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}
		final Item i = LogItemList.get(position);
		if (i.isSection()) {
			SectionItem si = (SectionItem) i;
			holder.mainLabel.setText(si.getTitle());
		} else {
			final LogItem objApp = (LogItem) i;
			holder.mainLabel.setText(objApp.getName());
			// Category 2 entries show a count in the second label; all others show their file
			// size.
			if (objApp.getLogcategory() == 2) {
				holder.childLabel.setText(objApp.getCount());
			} else {
				holder.childLabel.setText(objApp.getFileSize());
			}
			holder.icon.setImageDrawable(objApp.getIcon());
			// The old listener is removed before setChecked, so binding a recycled row does not
			// fire the previous item's listener and change that item's selection.
			holder.isSelected.setOnCheckedChangeListener(null);
			holder.isSelected.setChecked(objApp.isSelected());
			// The item travels on the checkbox tag, so the listener always acts on the item the
			// row currently shows.
			holder.isSelected.setTag(objApp);

			holder.isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					final LogItem app = (LogItem) buttonView.getTag();
					if (isChecked) {
						// Media files need confirmation. The box already shows checked while the
						// dialog is open; Cancel, or closing the dialog, reverts both the item and
						// the box.
						if (app.getType() == LogItem.LogType.DownloadMediaFiles) {
							new AlertDialog.Builder(mContext)
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setTitle(R.string.txt_DelFileDialogueTitle)
									.setMessage(R.string.txt_SelectMediaFileDialogueMessage)
									.setPositiveButton(R.string.txt_DialogueActionSelect,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// On confirm the listener is notified again, now
													// with the item actually selected.
													app.setSelected(isChecked);
													if (checkListener != null) {
														checkListener.onCheckChange();
													}

												}

											}).setNegativeButton(R.string.txt_DialogueActionCancel,new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											app.setSelected(!isChecked);
											buttonView.setChecked(!isChecked);
										}
									}).setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											// Unticking the box re-enters this listener with
											// false, which clears the item's flag and notifies the
											// listener.
											buttonView.setChecked(!isChecked);
										}
									}).show();
						} else {
							app.setSelected(isChecked);
						}
					} else {
						app.setSelected(isChecked);
					}
					// Runs at once for every change. For a media item this happens before the
					// dialog is answered, while the item is still unselected.
					if (checkListener != null) {
						checkListener.onCheckChange();
					}

				}
			});
		}
		return row;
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
		// Positions serve as ids, so an id changes when earlier rows are removed.
		return position;
	}

	static class ViewHolder {
		public TextView mainLabel;
		public TextView childLabel;
		public ImageView icon;
		public CheckBox isSelected;

	}

	public boolean remove(Item item) {
		// Does not call notifyDataSetChanged; the caller must refresh the list.
		return LogItemList.remove(item);
	}

	public boolean removeAll() {
		LogItemList.clear();
		// Always returns true, since the list was just cleared; callers refresh the view
		// themselves.
		return LogItemList.isEmpty();
	}
}

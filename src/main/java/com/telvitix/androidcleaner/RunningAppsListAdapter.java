/*
 * Backs the running-apps ListView with an in-memory list of RunningApp rows. addItem appends and
 * notifies, and getView binds the label, formatted memory, icon and a checkbox that writes
 * straight into the row's killable flag, while the detail and kill labels act on the app bound to
 * the row. Row views are recycled through a ViewHolder, and every listener finds its app through
 * the checkbox tag, which each bind resets to the current position.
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

public class RunningAppsListAdapter extends BaseAdapter {
    Context mContext;
    int layoutResourceId;
    private ArrayList<RunningApp> appsList;
    private RunningAppsActivity runningAppActivety;

    /**
     * The context must be an Activity, since getView casts it to get a LayoutInflater.
     */
    public RunningAppsListAdapter(Context context, int layoutResourceId, RunningAppsActivity parent) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.mContext = context;
        this.appsList = new ArrayList<RunningApp>();
        runningAppActivety = parent;
    }

    public void addItem(final RunningApp row) {
        this.appsList.add(row);
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Listeners are attached only when a row is first inflated; recycled rows keep them and
        // just receive a new tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) this.mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.mainLabel = (TextView) row.findViewById(R.id.main_label);
            holder.childLabel = (TextView) row.findViewById(R.id.child_label);
            holder.detail_label = (TextView) row.findViewById(R.id.detail_label);
            holder.kill_label = (TextView) row.findViewById(R.id.kill_label);
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.isSelected = (CheckBox) row.findViewById(R.id.check);
            holder.detail_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens settings for whichever app this row currently shows, found through the
                    // checkbox tag.
                    RunningApp element = (RunningApp) holder.isSelected.getTag();
                    GotoAppDetails(element);
                }
            });

            holder.kill_label.setVisibility(View.INVISIBLE);
            holder.kill_label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RunningApp element = (RunningApp) holder.isSelected.getTag();
                    KillApp(element);
                }
            });

            holder.isSelected.setVisibility(View.VISIBLE);

            holder.isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    RunningApp element = (RunningApp) holder.isSelected.getTag();
                    // Unchecking excludes the app from btn_KillApss_Click's kill pass and its
                    // freed-memory total.
                    element.setP_IsKillable(buttonView.isChecked());

                }
            });
            row.setTag(holder);
            holder.isSelected.setTag(appsList.get(position));
        } else {
            ViewHolder holder = (ViewHolder) row.getTag();
            // The tag is reset before setChecked below: setChecked fires the listener, which then
            // writes the row's own killable value back to the same app instead of copying it onto
            // the app this view showed before.
            holder.isSelected.setTag(appsList.get(position));
        }
        ViewHolder holder = (ViewHolder) row.getTag();
        RunningApp objApp = appsList.get(position);
        holder.mainLabel.setText(objApp.getP_Name());
        holder.childLabel.setText(objApp.getP_MemoryUsed());
        holder.icon.setImageDrawable(objApp.getIcon());
        holder.isSelected.setChecked(objApp.isP_IsKillable());

        return row;
    }

    @Override
    public int getCount() {
        return this.appsList.size();
    }

    @Override
    public RunningApp getItem(int position) {
        return appsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, which the activity's menu handler uses to fetch the row.
        return position;
    }

    public boolean remove(RunningApp item) {
        // RunningApp has no equals override, so only the same instance is removed; returns false
        // if it is absent.
        return this.appsList.remove(item);
    }

    public boolean removeAll() {
        this.appsList.clear();
        // Always true right after clear.
        return this.appsList.isEmpty();
    }

    static class ViewHolder {
        public TextView mainLabel;
        public TextView childLabel;
        public TextView detail_label;
        public TextView kill_label;
        public ImageView icon;
        public CheckBox isSelected;
    }

    public void GotoAppDetails(RunningApp obj) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            // The package: URI selects the settings page of that one app.
            Uri uri = Uri.parse("package:" + obj.getPackageName());
            intent.setData(uri);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Fall back to the general application list
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            mContext.startActivity(intent);
        }
    }

    public void KillApp(RunningApp obj) {

        // Removes the row only from this list; the list is redrawn at once.
        MiscUtil.getTaskMenuDialog(this.runningAppActivety, obj);
        this.remove(obj);
        this.notifyDataSetChanged();

    }
}

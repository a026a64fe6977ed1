/*
 * Feeds a list of AppInfo entries into rows that show each app's icon, label and package name with
 * a switch. The switch state is read on every bind from the selection set stored in
 * SyncSettingsDataPreference, so rows follow the saved selection rather than any state held by the
 * adapter.
 */
package com.cyrero.movebond.bleTask.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import java.util.ArrayList;
import java.util.HashSet;

public class AppAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context mContext;
    private ArrayList<AppInfo> list;

    /**
     * Leaves list, inflater and context null; SectionedAdapter uses this form and overrides every
     * method that reads them.
     */
    public AppAdapter() {
    }

    public AppAdapter(ArrayList<AppInfo> list, Context context) {
        mContext = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and their four child views cached in a ViewHolder; recycled
        // rows take the holder from their tag and skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_picker_list_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.app_picker_list_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.app_picker_list_item_label);
            holder.checkbox = (Switch) convertView.findViewById(R.id.app_picker_list_item_checkbox);
            holder.description = (TextView) convertView.findViewById(R.id.app_picker_list_item_description);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(list.get(position).toString());
        holder.icon.setBackground(list.get(position).getIcon());
        holder.description.setText(list.get(position).getPackageName());
        final String selectKey = generateSimId(list.get(position).getPackageName(),list.get(position).getPackageName());
        boolean selectValue = getSelectedValue(selectKey);

        // Set on every bind, including to false, so a recycled row never keeps the switch state of
        // the app it showed before.
        holder.checkbox.setChecked(selectValue);
        return convertView;
    }

    private String generateSimId(String protected_pilePath, String protected_packageName) {
        return "@name_"
                + protected_pilePath.trim() + "@number_"
                + protected_packageName.trim();
    }

    // With no stored selection, every app counts as selected.
    private boolean getSelectedValue(String selectKey) {
        HashSet<String> set = (HashSet<String>) SyncSettingsDataPreference.getInstance(mContext).getApplicatonsSelectIDs();
        if (set == null){
            return true;
        }else{
            if(set.contains(selectKey))
                return true;
            return false;
        }
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView name;
        public Switch checkbox;
        public TextView description;
    }
}

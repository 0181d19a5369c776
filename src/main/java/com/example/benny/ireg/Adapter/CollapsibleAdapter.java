package com.example.benny.ireg.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.R;

import java.util.List;

/**
 * Groups are the dictionary's keys in their order, children the strings listed under each key.
 */
public class CollapsibleAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final Dictionary<String, List<String>> groups;

    public CollapsibleAdapter(Context context, Dictionary<String, List<String>> groups) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(getGroup(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.keySet().get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return groups.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.list_string, parent, false));
        row.setText(getChild(groupPosition, childPosition));
        return row;
    }

    // Children must be selectable, or the callers' OnChildClickListener never runs.
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

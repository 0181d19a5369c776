package com.example.benny.ireg.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Collapsible output table: one group per header, and child rows of the form "label|value"
 * shown as two cells.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<String> headers;
    private final Dictionary<String, List<String>> children;

    public ExpandableListAdapter(Context context, List<String> headers, Dictionary<String, List<String>> children) {
        this.inflater = LayoutInflater.from(context);
        this.headers = headers;
        this.children = children;
    }

    /**
     * Multi-column blocks as read by IRTableV1: per block, the first column holds the row labels
     * and every further column becomes a group "block - column" of "label|value" rows.
     */
    public ExpandableListAdapter(Context context, Dictionary<String, Dictionary<String, List<String>>> blocks) {
        this.inflater = LayoutInflater.from(context);
        this.headers = new ArrayList<>();
        this.children = new Dictionary<>();
        for (String blockKey : blocks.keySet()) {
            Dictionary<String, List<String>> columns = blocks.get(blockKey);
            if (columns.size() == 0) {
                continue;
            }
            List<String> labels = columns.get(columns.keySet().get(0));
            for (int i = 1; i < columns.size(); i++) {
                String columnKey = columns.keySet().get(i);
                List<String> values = columns.get(columnKey);
                List<String> rows = new ArrayList<>();
                for (int j = 0; j < values.size(); j++) {
                    String label = j < labels.size() ? labels.get(j) : "";
                    rows.add(label + "|" + values.get(j));
                }
                String header = blockKey + " - " + columnKey;
                headers.add(header);
                children.put(header, rows);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> rows = children.get(headers.get(groupPosition));
        return rows != null ? rows.size() : 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_pair, parent, false);
        }
        // A row without "|" is shown as a label with an empty value.
        String[] cells = getChild(groupPosition, childPosition).split("\\|", 2);
        ((TextView) convertView.findViewById(R.id.lblListLabel)).setText(cells[0]);
        ((TextView) convertView.findViewById(R.id.lblListValue)).setText(cells.length > 1 ? cells[1] : "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}

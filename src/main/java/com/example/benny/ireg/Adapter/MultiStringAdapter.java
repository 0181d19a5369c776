package com.example.benny.ireg.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.example.benny.ireg.Class.MultiString;

import java.util.List;

/**
 * Rows of a multi-choice string picker: the name with a check mark that follows isSelected().
 * The row layout's root must be a CheckedTextView.
 */
public class MultiStringAdapter extends ArrayAdapter<MultiString> {

    public MultiStringAdapter(Context context, int resource, List<MultiString> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        MultiString item = getItem(position);
        row.setText(item.getName());
        row.setChecked(item.isSelected());
        return row;
    }
}

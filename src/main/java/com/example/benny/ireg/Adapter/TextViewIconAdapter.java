package com.example.benny.ireg.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.benny.ireg.Class.TextViewIcon;

import java.util.List;

/**
 * Rows of text with an icon on the left. The row layout's root must be a TextView.
 */
public class TextViewIconAdapter extends ArrayAdapter<TextViewIcon> {

    public TextViewIconAdapter(Context context, int resource, List<TextViewIcon> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        TextViewIcon item = getItem(position);
        row.setText(item.getText());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        return row;
    }
}

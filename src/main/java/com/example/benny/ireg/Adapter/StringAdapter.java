package com.example.benny.ireg.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.benny.ireg.R;

import java.util.List;

/**
 * Plain text rows read live from the caller's list: add to the list, then notifyDataSetChanged.
 */
public class StringAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> items;

    public StringAdapter(Context context, List<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.list_string, parent, false));
        row.setText(items.get(position));
        return row;
    }
}

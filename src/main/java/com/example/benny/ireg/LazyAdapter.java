/*
 * Adapts a list of string maps to ListView rows, each a list_item_info layout whose three text
 * views are refilled from the map on every getView call. The adapter reads the caller's list
 * directly, so changes to it show after notifyDataSetChanged.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.benny.ireg.Class.Constant;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Project sheet rows: the title (KEY_TITLE), with the info (KEY_INFO) and subtitle (KEY_SUBTITLE)
 * below it. Taps are left to the ListView's OnItemClickListener.
 */
public class LazyAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<HashMap<String, String>> data;

    public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
        this.inflater = LayoutInflater.from(activity);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; all three texts are overwritten, so nothing from its
        // earlier item remains.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item_info, parent, false);
        HashMap<String, String> item = data.get(position);
        ((TextView) row.findViewById(R.id.txtTitle)).setText(item.get(Constant.KEY_TITLE));
        ((TextView) row.findViewById(R.id.txtInfo)).setText(item.get(Constant.KEY_INFO));
        ((TextView) row.findViewById(R.id.txtSubtitle)).setText(item.get(Constant.KEY_SUBTITLE));
        return row;
    }
}

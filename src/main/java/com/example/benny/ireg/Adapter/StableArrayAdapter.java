package com.example.benny.ireg.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * String rows whose ids follow the item, not the position, so DynamicListView can reorder the
 * shared list. Items must be distinct. The row layout's root must be a TextView.
 */
public class StableArrayAdapter extends ArrayAdapter<String> {
    private final HashMap<String, Long> idMap = new HashMap<>();

    public StableArrayAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        for (int i = 0; i < items.size(); i++) {
            idMap.put(items.get(i), (long) i);
        }
    }

    @Override
    public long getItemId(int position) {
        Long id = idMap.get(getItem(position));
        return id != null ? id : -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}

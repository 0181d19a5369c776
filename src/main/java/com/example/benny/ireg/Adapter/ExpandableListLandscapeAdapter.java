package com.example.benny.ireg.Adapter;

import android.content.Context;

import com.example.benny.ireg.Class.Dictionary;

import java.util.List;

/**
 * Wide-screen variant of ExpandableListAdapter; it shows the same "label|value" rows.
 */
public class ExpandableListLandscapeAdapter extends ExpandableListAdapter {

    public ExpandableListLandscapeAdapter(Context context, List<String> headers, Dictionary<String, List<String>> children) {
        super(context, headers, children);
    }
}

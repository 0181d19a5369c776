package com.example.benny.ireg.Adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of a single-choice picker. The row layout's root must be a TextView.
 */
public class SingleStringAdapter extends ArrayAdapter<String> {

    public SingleStringAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}

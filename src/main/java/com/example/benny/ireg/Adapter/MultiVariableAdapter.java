package com.example.benny.ireg.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.example.benny.ireg.Class.Variable;

import java.util.List;

/**
 * Rows of a multi-choice variable picker: the name with a check mark that follows isSelected().
 * The row layout's root must be a CheckedTextView, which does not take the row's click.
 */
public class MultiVariableAdapter extends ArrayAdapter<Variable> {

    public MultiVariableAdapter(Context context, int resource, List<Variable> variables) {
        super(context, resource, variables);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        Variable variable = getItem(position);
        row.setText(variable.getName());
        row.setChecked(variable.isSelected());
        return row;
    }
}

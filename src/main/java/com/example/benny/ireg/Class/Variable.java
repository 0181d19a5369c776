package com.example.benny.ireg.Class;

import java.io.Serializable;

/**
 * A data-source column with a selection flag. The name is the column's key and identifies it.
 */
public class Variable implements Serializable {
    private String name;
    private double[] values;
    private boolean selected;
    // 0 marks a column to be log-transformed (UDF.ISCLN); nothing sets it, so columns stay as they are
    private int lnType = 1;

    public Variable(String name, double[] values) {
        this.name = name;
        this.values = values;
    }

    public Variable(String name, double[] values, boolean selected) {
        this(name, values);
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public double[] getValues() {
        return values;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getLNType() {
        return lnType;
    }
}

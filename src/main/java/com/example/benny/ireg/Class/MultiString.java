package com.example.benny.ireg.Class;

import java.io.Serializable;

/**
 * A string with a selection flag, the row of IRLayoutMultiString.
 */
public class MultiString implements Serializable {
    private String name;
    private boolean selected;

    public MultiString(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

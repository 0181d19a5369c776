package com.example.benny.ireg.Class;

/**
 * A row of text with an icon, shown by TextViewIconAdapter.
 */
public class TextViewIcon {
    private String text;
    private int icon;

    public TextViewIcon(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }
}

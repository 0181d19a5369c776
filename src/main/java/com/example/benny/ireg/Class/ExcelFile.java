package com.example.benny.ireg.Class;

import java.io.Serializable;

/**
 * A bundled example data file; the name is its asset name.
 */
public class ExcelFile implements Serializable {
    private String name;

    public ExcelFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

/*
 * Serializable output holder that pairs a header string with a public item list, which starts
 * empty and is filled directly.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TemplateOutput  implements Serializable {
    private String headerInfo;
    public List<OutputItem> items = new ArrayList<OutputItem>();

    public String getHeaderInfo() {
        return headerInfo;
    }

    public void setHeaderInfo(String varInfo) {
        this.headerInfo = varInfo;
    }
}

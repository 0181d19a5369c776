/*
 * Holds the identity and stored results of one saved model. Both constructors stamp the current
 * time, so each new instance gets an id and a creation time before any setter runs. The other
 * fields stay null or zero until a caller sets them: the name, type and resource id, a data table
 * of named double arrays, and several nested dictionaries and string tables for formatted output.
 * Subclasses add their own parameters and results on top.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Dictionary;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Serializable, so every field type stored here must also be serializable for an instance to be
 * written out.
 */
public class BaseModel implements Serializable {
    private long id;
    private long createdDate;
    private String name;
    private String type;
    private int resourceId;

    //dataTable
    private Dictionary<String, double[]> dataSource;

    //output
    private List<String[][]> XMLContent;
    /**
     * Two-level string lookup, outer key to inner key to text; it is only written through
     * setOutput in this class.
     */
    private Dictionary<String, Dictionary<String, String>> output;

    /**
     * Each inner key maps to a list of strings, for example one row of a results table.
     */
    private Dictionary<String, Dictionary<String, List<String>>> summary;

    //robust
    private Dictionary<String, Dictionary<String, String>> robustOutput;
    private Dictionary<String, Dictionary<String, String>> robustNeweyOutput;

    private String headerInfo;

    public BaseModel() {
        Date date = new Date();
        // The timestamp digits yy, MM, dd, HH, mm and ss are run together and parsed as a long.
        // Two models created within the same second get the same id.
        this.id = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss").format(date));
        // Taken from the same Date as the id, so the id and the milliseconds value describe the
        // same instant.
        this.createdDate = date.getTime();
    }

    /**
     * Sets the id and time stamp the same way as the no-argument constructor, then stores the
     * descriptive fields.
     */
    public BaseModel(String name, String type, int resourceId) {
        Date date = new Date();
        this.id = Long.valueOf(new SimpleDateFormat("yyMMddHHmmss").format(date));
        this.createdDate = date.getTime();
        this.name = name;
        this.type = type;
        this.resourceId = resourceId;
    }
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public Dictionary<String, double[]> getDataSource() {
        return dataSource;
    }

    public void setDataSource(Dictionary<String, double[]> dataSource) {
        this.dataSource = dataSource;
    }

    public void setOutput(Dictionary<String, Dictionary<String, String>> output) {
        this.output = output;
    }

    public Dictionary<String, Dictionary<String, List<String>>> getSummary() {
        return summary;
    }

    public void setSummary(Dictionary<String, Dictionary<String, List<String>>> summary) {
        this.summary = summary;
    }

    public void setXMLContent(List<String[][]> XMLContent) {
        this.XMLContent = XMLContent;
    }

    /**
     * Only returns the field, but callers still have to handle or declare the checked Exception in
     * the signature.
     */
    public List<String[][]> getXMLContent() throws Exception{

        return XMLContent;
    }

    public String getHeaderInfo() {
        return headerInfo;
    }

    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}

/*
 * Serializable container for one dataset: its file and display names, time-series and
 * cross-section ID arrays, a Dictionary of double series, a created-date long, modules, spools,
 * and type markers. Every member is a plain getter or setter with no checks or copies, so arrays
 * and lists are shared with whoever set or reads them. Java serialization needs each non-transient
 * field's runtime object to be serializable. The Dictionary, BaseModel, Spool and DataType
 * contents must therefore be serializable too for writing an IRFile to succeed.
 */
package com.example.benny.ireg.Class;

import com.example.benny.ireg.BaseModel;

import java.io.Serializable;
import java.util.List;

public class IRFile implements Serializable {
    private String fileName;
    private String name;
    private String[] timeSeriesID;
    private String[] crossSectionID;
    /**
     * Each String key maps to a whole double array, one series per key.
     */
    private Dictionary<String, double[]> variables;
    private long createdDate;
    private List<BaseModel> modules;
    private List<Spool> spools;
    private int fileType;
    private DataType dataType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getTimeSeriesID() {
        return timeSeriesID;
    }

    public void setTimeSeriesID(String[] timeSeriesID) {
        this.timeSeriesID = timeSeriesID;
    }

    public String[] getCrossSectionID() {
        return crossSectionID;
    }

    public void setCrossSectionID(String[] crossSectionID) {
        this.crossSectionID = crossSectionID;
    }

    public Dictionary<String, double[]> getVariables() {
        return variables;
    }

    public void setVariables(Dictionary<String, double[]> variables) {
        this.variables = variables;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public List<BaseModel> getModules() {
        return modules;
    }

    public void setModules(List<BaseModel> modules) {
        this.modules = modules;
    }

    public List<Spool> getSpools() {
        return spools;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setSpools(List<Spool> spools) {
        this.spools = spools;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
}

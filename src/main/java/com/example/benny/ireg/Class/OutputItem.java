/*
 * Serializable description of one output entry. It holds a value object, an optional
 * high-precision form of that value, an int template type code, a header flag and a column count.
 * Each constructor sets a different subset of these fields. The first two constructors set
 * hasHeader to true, and columnSize stays 0 unless the four-argument constructor or its setter
 * supplies it.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;

public class OutputItem implements Serializable 
{
    private Object value;
    /**
     * Null unless the three-argument constructor or setHighPrecisionValue sets it.
     */
    private Object highPrecisionValue;
    private int templateType;
    private boolean hasHeader;
    /**
     * Zero by default, because only one constructor and the setter assign it.
     */
    private int columnSize;

    public OutputItem(Object value, int templateType)
    {
        this.value = value;
        this.templateType = templateType;
        hasHeader = true;
    }

    public OutputItem(Object value, Object highPrecisionValue, int templateType)
    {
        this.value = value;
        this.highPrecisionValue = highPrecisionValue;
        this.templateType = templateType;
        hasHeader = true;
    }

    /**
     * Leaves highPrecisionValue null and columnSize 0 and takes the header flag from the caller.
     */
    public OutputItem(Object value, int templateType, boolean hasHeader)
    {
        this.value = value;
        this.templateType = templateType;
        this.hasHeader = hasHeader;
    }

    public OutputItem(Object value, int templateType, int columnSize, boolean hasHeader)
    {
        this.value = value;
        this.templateType = templateType;
        this.columnSize = columnSize;
        this.hasHeader = hasHeader;
    }

    public int getTemplateType()
    {
        return templateType;
    }
    public void setTemplateType(int templateType)
    {
        this.templateType = templateType;
    }

    /**
     * No setter exists, so the header flag is fixed when the item is constructed.
     */
    public boolean isHasHeader()
    {
        return hasHeader;
    }

    public int getColumnSize()
    {
        return columnSize;
    }

    public void setColumnSize(int columnSize)
    {
        this.columnSize = columnSize;
    }

    public Object getValue() 
    {
        return value;
    }
    public void setValue(Object value) 
    {
        this.value = value;
    }


    public Object getHighPrecisionValue() {
        return highPrecisionValue;
    }

    public void setHighPrecisionValue(Object highPrecisionValue) {
        this.highPrecisionValue = highPrecisionValue;
    }
}

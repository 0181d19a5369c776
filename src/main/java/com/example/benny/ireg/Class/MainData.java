/*
 * Serializable container for an array of date values and a dictionary from string keys to value
 * arrays, each held by plain accessors and null until set.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;

public class MainData implements Serializable 
{
    private Object[] dateData;
    private Dictionary<String, double[]> dataSource;

	public Dictionary<String, double[]> getDataSource()
	{
		return dataSource;
	}
	
	public void setDataSource(Dictionary<String, double[]> dataSource)
	{
		this.dataSource = dataSource;
	}

    public Object[] getDateData() 
    {
        return dateData;
    }

    public void setDateData(Object[] dateData) 
    {
        this.dateData = dateData;
    }
}

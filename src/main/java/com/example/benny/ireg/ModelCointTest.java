/*
 * Keeps the StationaryParams passed to the constructor and a two-dimensional array of double
 * values, both read through getters; values has no setter here.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.StationaryParams;

import java.io.Serializable;

public class ModelCointTest extends BaseModel implements Serializable{
    private double[][] values;
    private StationaryParams params;

    public ModelCointTest(StationaryParams params){
        this.params = params;
    }

    public double[][] getValues() {
        return values;
    }

    public StationaryParams getParams() {
        return params;
    }
}

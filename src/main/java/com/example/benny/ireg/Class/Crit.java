/*
 * Plain mutable record of four int fields and four double fields, set through the seven-argument
 * constructor or the setters and read through the getters.
 */
package com.example.benny.ireg.Class;

public class Crit {
    private int id;
    private int vars;
    private int level;
    private double betha;
    private double betha1;
    private double betha2;
    private double betha3;
    private int trendType;

    /**
     * Leaves every field at 0 until the setters fill them in.
     */
    public Crit() {
    }

    /**
     * Takes every field except id, which stays 0 until setId is called.
     */
    public Crit(int vars, int level, double betha, double betha1, double betha2, double betha3, int trendType){
        this.vars= vars;
        this.level= level;
        this.betha= betha;
        this.betha1= betha1;
        this.betha2= betha2;
        this.betha3= betha3;
        this.trendType = trendType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVars() {
        return vars;
    }

    public void setVars(int vars) {
        this.vars = vars;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getBetha() {
        return betha;
    }

    public void setBetha(double betha) {
        this.betha = betha;
    }

    public double getBetha1() {
        return betha1;
    }

    public void setBetha1(double betha1) {
        this.betha1 = betha1;
    }

    public double getBetha2() {
        return betha2;
    }

    public void setBetha2(double betha2) {
        this.betha2 = betha2;
    }

    public double getBetha3() {
        return betha3;
    }

    public void setBetha3(double betha3) {
        this.betha3 = betha3;
    }

    public int getTrendType() {
        return trendType;
    }

    public void setTrendType(int trendType) {
        this.trendType = trendType;
    }
}

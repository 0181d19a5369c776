/*
 * Holds eight result values, six doubles and two ints, as a plain serializable bean; each field is
 * written only through its setter and read through its getter, with no computation or checking in
 * between.
 */
package com.example.benny.ireg.Matrix;

import java.io.Serializable;

public class UnweightedStatistics implements Serializable {
    /**
     * Every double field reads 0.0 until its setter runs, since nothing else assigns it.
     */
    private double rsquaru;
    private double adjrsquaru;
    private double rssu;
    private double sigmau;
    private double sigasyu;
    private double dwu;
    /**
     * The int fields nobs and df read 0 until they are set.
     */
    private int nobs;
    private int df;

    public double getRsquaru() {
        return rsquaru;
    }

    /**
     * Any value, including NaN or a negative number, is stored exactly as given.
     */
    public void setRsquaru(double rsquaru) {
        this.rsquaru = rsquaru;
    }

    public double getAdjrsquaru() {
        return adjrsquaru;
    }

    public void setAdjrsquaru(double adjrsquaru) {
        this.adjrsquaru = adjrsquaru;
    }

    public double getRssu() {
        return rssu;
    }

    public void setRssu(double rssu) {
        this.rssu = rssu;
    }

    public double getSigmau() {
        return sigmau;
    }

    public void setSigmau(double sigmau) {
        this.sigmau = sigmau;
    }

    public double getSigasyu() {
        return sigasyu;
    }

    public void setSigasyu(double sigasyu) {
        this.sigasyu = sigasyu;
    }

    public double getDwu() {
        return dwu;
    }

    public void setDwu(double dwu) {
        this.dwu = dwu;
    }

    public int getNobs() {
        return nobs;
    }

    public void setNobs(int nobs) {
        this.nobs = nobs;
    }

    public int getDf() {
        return df;
    }

    public void setDf(int df) {
        this.df = df;
    }
}

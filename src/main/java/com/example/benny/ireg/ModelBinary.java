/*
 * Holds the settings and results of a binary-choice estimation. The constructor stores only the
 * GarchParams. The other fields hold coefficient outputs, fit statistics and a covariance matrix,
 * and are read through getters.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.GarchParams;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.SimulationOutput;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class ModelBinary extends BaseModel implements Serializable {
    private GarchParams params;
    private SimulationOutput Bt;
    private SimulationOutput cbt;
    private double rss;
    private double variance;
    private double restCoef;
    private double LrStat;
    private double pseudoRSquared;

    private double[] btData;
    private double[] seData;
    private double[] zStat;
    private double[] prob;

    /**
     * Two-dimensional integer counts exposed as-is through getPredictionSuccessRate.
     */
    private int[][] predictionSuccessRate;
    private Matrix covMat;

    public ModelBinary(GarchParams params) {
        this.params = params;
    }

    public GarchParams getParams() {
        return params;
    }

    public void setParams(GarchParams params) {
        this.params = params;
    }

    public SimulationOutput getBt() {
        return Bt;
    }

    public SimulationOutput getCbt() {
        return cbt;
    }

    public double getRss() {
        return rss;
    }

    public double getVariance() {
        return variance;
    }

    public double getRestCoef() {
        return restCoef;
    }

    public double getLrStat() {
        return LrStat;
    }

    public double getPseudoRSquared() {
        return pseudoRSquared;
    }

    public double[] getBtData() {
        return btData;
    }

    public double[] getSeData() {
        return seData;
    }

    public double[] getzStat() {
        return zStat;
    }

    public double[] getProb() {
        return prob;
    }

    public int[][] getPredictionSuccessRate() {
        return predictionSuccessRate;
    }

    /**
     * Returns covMat converted by Helper.getData into a plain double[][] instead of the ujmp
     * Matrix itself.
     */
    public double[][] getCovMat() {
        return Helper.getData(covMat);
    }
}

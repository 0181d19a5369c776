/*
 * Holds a single-equation cross-section regression: the constructor turns the regressand and
 * regressors into matrices and hands them to a UDF. Forecasts and residuals are computed from that
 * UDF on first request and then cached. Both output methods return null in this class.
 */
package com.example.benny.ireg;

import android.content.res.Resources;

import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class ModelSingleEquation extends BaseModel implements Serializable {

  private CrossSectionParams params;
  private Matrix mY;
  private Matrix mX;
  private UDF udf;
  private int regType;
  private double[] forecast;
  private double[] residual;
  private Resources resources;

  public ModelSingleEquation(CrossSectionParams params, Resources resources) {
    this.resources = resources;
    this.regType = params.getRegType();

    this.mY = Helper.buildMatrix(params.getRegressand());
    this.mX = Helper.buildMatrix(params.getRegressors());

    this.udf = new UDF(this.mY, this.mX);

    setParams(params);
    setDataSource(params.getDataSource());
  }


  public CrossSectionParams getParams() {
    return params;
  }

  public void setParams(CrossSectionParams params) {
    this.params = params;
  }


  /**
   * Computes the fitted values through udf.ISCP only once; later calls return the same array
   * object, so a caller's changes to it persist.
   */
  public double[] getForecast() {
    double[] regressand;

    if (forecast != null) {
      return forecast;
    }
    regressand = Helper.get1DArray(udf.ISCP());
    this.forecast = regressand;

    return regressand;
  }

  /**
   * A residual array set here replaces the cached one, so getResidual then returns it without
   * calling udf.ISCR.
   */
  public void setResidual(double[] residual) {
    this.residual = residual;
  }

  public double[] getResidual() {
    double[] residual;

    if (this.residual != null) {
      return this.residual;
    }
    residual = Helper.get1DArray(udf.ISCR());
    this.residual = residual;

    return residual;
  }

  /**
   * The result table; each model and test class overrides it.
   */
  public Dictionary<String, Dictionary<String, String>> getOutput() throws Exception {
    return null;
  }

  /**
   * The coefficient tables with robust t-ratios (Constant.ROBUST_WHITE or ROBUST_NEWEY); WLS, IV
   * and weighted IV override it.
   */
  public Dictionary<String, Dictionary<String, String>> getRobustOutput(int robustType) {
    return null;
  }

  public int getRegType() {
    return regType;
  }

  public void setRegType(int regType) {
    this.regType = regType;
  }


}

/*
 * Runs a Johansen cointegration rank test in the constructor and keeps two result tables. The
 * deterministic-term settings devar and decv pick the Johansen model code. The eigenvalues from
 * Johansen give the lambda-max and trace statistics, and the matching critical values are copied
 * from the supplied arrays next to them.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Johansen;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class ModelRanktest extends BaseModel implements Serializable {
  private Matrix y;
  private Matrix x;
  private int nlag; //number of lags
  private int model;
  private double[] lamcrit;
  private double[] tracrit;
  private double[][] lmbdaMax;
  private double[][] trace;
  private TimeSeriesParams params;

  public ModelRanktest(TimeSeriesParams params, double[] lamcrit, double[] tracrit) {
    UDF udf = new UDF();
    this.params = params;
    this.y = Helper.buildMatrix(params.getEndogenus());
    this.x = Helper.buildMatrix(params.getExogenus());
    this.nlag = params.getLag();
    this.lamcrit = lamcrit;
    this.tracrit = tracrit;
    int devar = params.getDevar();
    int decv = params.getDecv();
    int ny = (int) y.getRowCount();
    int nvar = (int) y.getColumnCount();
    // Any combination not listed here leaves model at its default of 0.
    if (devar == Constant.DEVAR_TYPE_NONE) {
      if (decv == Constant.DEVAR_TYPE_NONE) {
        model = Constant.MODEL_JOHANSEN_1;
      } else if (decv == Constant.DEVAR_TYPE_CONSTANT) {
        model = Constant.MODEL_JOHANSEN_2;
      }
    } else if (devar == Constant.DEVAR_TYPE_CONSTANT) {
      if (decv == Constant.DEVAR_TYPE_CONSTANT) {
        model = Constant.MODEL_JOHANSEN_3;
      } else if (decv == Constant.DEVAR_TYPE_CONSTANT_TREND) {
        model = Constant.MODEL_JOHANSEN_4;
      }
    } else if (devar == Constant.DEVAR_TYPE_CONSTANT_TREND) {
        model = Constant.MODEL_JOHANSEN_5;
    }
    Johansen johansen = new Johansen(y, x, nlag, model, 0);
    Matrix e;
    e = johansen.getEival();
    // Both statistics are scaled by df = ny - nlag - 1 observations.
    int df = ny - nlag - 1;

    Matrix e0 = udf.SCGETROWS(e, 1, nvar);
    double[] e1 = Helper.get1DArray(e0);

    double[] fitTPaasche = new double[nvar];
    double[] trace0 = new double[nvar];
    double[] tpPTemp = new double[e1.length];
    double[] lCrTemp = new double[e1.length];
    // The critical-value arrays are read in blocks of 12 per model code, counted back by nvar. For
    // example, model 2 with nvar 3 starts at index 33 and copies e1.length entries, so both arrays
    // must reach that far.
    int sttIdx = (model + 1) * 12 - nvar, i = 0;
    for (int j = sttIdx; j < sttIdx + e1.length; j++) {
      tpPTemp[i] = tracrit[j];
      lCrTemp[i] = lamcrit[j];
      i++;
    }

    double tempSum = 0;

    // Runs from the last eigenvalue upward. Lambda-max is -df·ln(1 - λ), and trace is the running
    // sum, so statistics a, b and c give a trace column of a+b+c, b+c and c.
    for (int j = 0; j < nvar; j++) {
      fitTPaasche[nvar - 1 - j] = -df * Math.log((1 - e1[nvar - 1 - j]));
      tempSum += fitTPaasche[nvar - 1 - j];
      trace0[nvar - 1 - j] = tempSum;
    }

    //stacked trace
    trace = udf.SCSTACK(
      e1,
      udf.SCSTACK(trace0, tpPTemp));

    //stacked lambda max
    lmbdaMax = udf.SCSTACK(
      e1,
      udf.SCSTACK(fitTPaasche, lCrTemp));
  }

  public int getModel() {
    return model;
  }

  public TimeSeriesParams getParams() {
    return params;
  }

  public double[][] getLmbdaMax() {

    return lmbdaMax;
  }

  public double[][] getTrace() {

    return trace;
  }

}

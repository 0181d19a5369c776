/*
 * Estimates a threshold VAR equation by equation and formats the results as labelled tables. The
 * constructor only stores the parameters and builds the matrices. getOutput makes an indicator
 * from the threshold formula via udf.SCDummy_IF and combines the threshold series with it. It then
 * forms lagged regressors, runs least squares for each endogenous column and refills coefficients.
 * getHeaderInfo describes the specification as text.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.ResourceHelper;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class ModelTVAR implements Serializable, ModelTimeSeries {


  private String timeSeriesID;
  private TimeSeriesParams params;

  private List<String[][]> XMLContent;
  private UDF udf;
  private Matrix exogenus;
  private Matrix endogenus;
  private Matrix thresholdVaribles;
  private ArrayList<Variable> regressors;
  private Dictionary<String, double[]> dataSource;
  private List<double[]> coefficients;
  private ResourceHelper resourceHelper;

  public ModelTVAR(TimeSeriesParams params, Context context) {
    resourceHelper = new ResourceHelper(context);
    this.params = params;
    this.dataSource = params.getDataSource();
    this.udf = new UDF();
    this.exogenus = Helper.buildMatrix(params.getExogenus());
    this.endogenus = Helper.buildMatrix(params.getEndogenus());
    this.thresholdVaribles = Helper.buildMatrix(params.getThresholdVariables());
  }

  @Override
  public List<String[][]> getXMLContent() throws Exception {
    return XMLContent;
  }

  public List<double[]> getCoefficients() {
    return coefficients;
  }

  public void setCoefficients(List<double[]> coefficients) {
    this.coefficients = coefficients;
  }

  public Dictionary<String, Dictionary<String, List<String>>> getOutput() throws Exception {
    Dictionary<String, Dictionary<String, List<String>>> output = new Dictionary<>();
    int nlag = params.getLag();
    // nobs0 is the sample left after losing nlag rows to lags, and nvar counts every regressor:
    // lags of the endogenous and threshold series plus the exogenous columns. Example: ny = 2, nt
    // = 1, nlag = 2 and nx = 1 give nvar = 7, so 100 included observations leave 98 - 7 = 91
    // degrees of freedom.
    int nobs0 = params.getIncludedObservations() - nlag;
    int ny = (int) endogenus.getColumnCount();
    int nx = (exogenus != null) ? (int) exogenus.getColumnCount() : 0;
    int nt = (int) thresholdVaribles.getColumnCount();
    int nvar = (nt+ny)*nlag + nx;

    Matrix ind_TVAR = udf.SCDummy_IF(params.getDataSource(), params.getThresholdIndicatorFormula());
    // The threshold series are combined with the indicator through udf.SCMULVEC before lagging, so
    // the threshold regressors reflect the regime that the formula selects.
    Matrix Threshold_VAR = udf.SCMULVEC(thresholdVaribles, ind_TVAR);

    Matrix dependent = udf.SCUTF(endogenus, nlag);

    // Regressor columns go endogenous lags, then threshold lags, then exogenous columns, and the
    // label loops below follow this order. udf.SCUTF with nlag is applied to both the dependent
    // and regressor matrices so their rows stay aligned.
    Matrix YThresh_VAR = udf.SCSTACK(udf.SCLAGS(endogenus, nlag), udf.SCSTACK(udf.SCLAGS(Threshold_VAR, nlag), exogenus));
    Matrix independent = udf.SCUTF(YThresh_VAR, nlag);
    List<String> selectedSeries = Helper.getSelectedVariables(params.getEndogenus());
    List<String> thresholdPlaceHolders = Helper.getSelectedVariables(params.getThresholdVariables());
    List<String> exoPlaceHolders = Helper.getSelectedVariables(params.getExogenus());
    // coefficients is rebuilt on each call and holds one estimate array per endogenous series, in
    // selection order.
    coefficients = new ArrayList<>();
    for (int i = 0; i < ny; i++) {
      Dictionary<String, List<String>> colInfo = new Dictionary<>();
      List<String> coefficientValue = new ArrayList<>();
      List<String> errorValue = new ArrayList<>();
      List<String> tValue = new ArrayList<>();
      List<String> probValue = new ArrayList<>();
      Matrix LS_Depenent = udf.SCGETCOLSLength(dependent, i + 1, 1);
      double[] est = Helper.get1DArray(udf.ISCB(LS_Depenent, independent));
      double[] se = Helper.get1DArray(udf.ISCSE(LS_Depenent, independent));
      double[] t_stat = new double[se.length];
      double[] probFit = new double[se.length];
      coefficients.add(est);
      for (int j = 0; j < se.length; j++) {
        t_stat[j] = est[j] / se[j];
        // The two-tailed t probabilities use nobs0 - nvar degrees of freedom.
        probFit[j] = udf.TDIST(Math.abs(t_stat[j]), nobs0 - nvar, 2);
      }

      List<String> placeHolder = new ArrayList<>();

      // Lag labels run lag by lag over all series; for example, series a and b with two lags give
      // L1_a, L1_b, L2_a, L2_b.
      for (int l = 0; l < nlag; l++) {
        for (int m2 = 0; m2 < ny; m2++) {
          placeHolder.add("L" + String.valueOf(l + 1) + "_" + selectedSeries.get(m2));
        }
      }
      for (int l = 0; l < nlag; l++) {
        for (int m2 = 0; m2 < nt; m2++) {
          placeHolder.add(resourceHelper.getString(R.string.threshold_output) + " " + "L" + String.valueOf(l + 1) + "_" + thresholdPlaceHolders.get(m2));
        }
      }
      if (nx > 0) {
        for (int k = 0; k < nx; k++) {
          placeHolder.add(exoPlaceHolders.get(k));
        }
      }
      // Values are read by label position, so est and se need at least as many entries as
      // placeHolder.
      for (int m = 0; m < placeHolder.size(); m++) {
        coefficientValue.add(Helper.valueOf(Double.valueOf(est[m])));
        errorValue.add(Helper.valueOf(Double.valueOf(se[m])));
        tValue.add(Helper.valueOf(Double.valueOf(t_stat[m])));
        probValue.add(Helper.valueOf(Double.valueOf(probFit[m])));
      }
      // Each series gets a dictionary keyed by localized column titles: the regressor labels, then
      // coefficients, standard errors, t ratios and probabilities. The whole table is stored under
      // the series name.
      String dependentPlaceholder = resourceHelper.getString(R.string.variable) + " (" + selectedSeries.get(i) + ")";
      colInfo.put(dependentPlaceholder, placeHolder);

      colInfo.put(resourceHelper.getString(R.string.coefficients), coefficientValue);
      colInfo.put(resourceHelper.getString(R.string.standard_errors), errorValue);
      colInfo.put(resourceHelper.getString(R.string.tratio), tValue);
      colInfo.put(resourceHelper.getString(R.string.prob), probValue);

      output.put(selectedSeries.get(i), colInfo);
    }
    return output;
  }

  public TimeSeriesParams getParams() {
    return params;
  }

  /**
   * Builds a multi-line summary with one localized "label : value" line per setting, ending with
   * the included observation count.
   */
  public String getHeaderInfo() {
    return resourceHelper.getString(R.string.tvar_estimation) + "\n" +
        resourceHelper.getString(R.string.endogenous_variable) + " : " + Helper.getStringSelectedVariables(params.getEndogenus()) + "\n" +
        resourceHelper.getString(R.string.exogenous_variable) + " : " + Helper.getStringSelectedVariables(params.getExogenus()) + "\n" +
        resourceHelper.getString(R.string.threshold_variables) + " : " + Helper.getStringSelectedVariables(params.getThresholdVariables()) + "\n" +
        resourceHelper.getString(R.string.threshold_indicator) + " : " + params.getThresholdIndicatorFormula() + "\n" +
        resourceHelper.getString(R.string.sample_from) + " : " +
        Helper.valueOf(params.getSampleFrom()) + " to " + Helper.valueOf(params.getSampleTo()) + "\n" +
        resourceHelper.getString(R.string.lags_included) + " : " + Helper.valueOf(params.getLag()) + "\n" +
        resourceHelper.getString(R.string.included_observations) + " : " + Helper.valueOf(params.getIncludedObservations());
  }
}

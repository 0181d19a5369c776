/*
 * Tests whether extra variables add explanatory power to a fitted weighted two-stage model.
 * getOutput builds a matrix from the candidate variables and joins it through udf with the model's
 * weighted regressors. It then compares the residual sum of squares from udf.SCIV_RSS2 without
 * them (rss0) and with them (rss1) in an F statistic and its probability. The tables are cached in
 * output after the first successful call, and getHeaderInfo extends the model's own header with
 * the test name and the included variables.
 */
package com.example.benny.ireg.W2SLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.ujmp.core.Matrix;

public class W2SLSInclussion extends ModelSingleEquation implements Serializable {
    private ModelWeighted2SLS model;
    private ArrayList<Variable> vIncluded;
    private Dictionary<String, Dictionary<String, String>> output;
    private UDF udf;
    private Resources resources;
    private String headerInfo;

    /**
     * A null variable list is reported only through the printed stack trace, not thrown, so the
     * object is still built with its fields unset.
     */
    public W2SLSInclussion(ModelWeighted2SLS model, ArrayList<Variable> vIncluded, Resources resources) {
        super(model.getParams(), resources);
        try {
            if (model == null) throw new Exception("W2SLS model is null.");
            if (vIncluded == null) throw new Exception("Variable(s) to be included is null.");

            this.resources = resources;
            udf = new UDF();
            this.model = model;
            this.vIncluded = vIncluded;
        } catch (Exception ex) {ex.printStackTrace();}
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() throws  Exception {
        // Later calls return the cached tables; the catch below resets output to null, so a failed
        // attempt is recomputed on the next call.
        if (output != null) return this.output;
        try {
            int nobs = model.getNobs();
            int ncoef = model.getNcoef();
            int ninstru = model.getNinstru();
            // Instruments beyond the coefficient count limit how many variables can be added: with
            // 5 instruments and 3 coefficients, at most 2 columns pass the check below.
            int sparesinstru = ninstru - ncoef;
            Matrix weight = model.getWeight();

            Matrix wy = model.getWy();
            Matrix wx = model.getWx();
            Matrix wz = model.getWz();

            Matrix vIncls = Helper.buildMatrix(vIncluded);
            int nincls = (int)vIncls.getColumnCount();
            if (nincls > sparesinstru) throw new Exception("More instruments are needed.");

            output = new Dictionary<>();
            Dictionary<String, String> tsqls_out = new Dictionary<>();

            Matrix wxInc = udf.SCSTACK(wx, udf.SCXW(vIncls, weight));
            double rss0 = udf.SCIV_RSS2(wy, wx, wz);
            double rss1 = udf.SCIV_RSS2(wy, wxInc, wz);
            double tsqls_diff_rss = rss0 - rss1;
            // With 50 observations, 3 coefficients and 2 included columns, df1 = 2 and df2 = 45,
            // so rss0 = 10 and rss1 = 8 give F = 2*45/(10*2) = 4.5.
            double tsqls_df2 = (double) (nobs - ncoef - nincls);
            double tsqls_df1 = (double) nincls;

            //cal fstat
            Double tsqlsFstat = (tsqls_diff_rss*tsqls_df2) / (rss0*tsqls_df1);
            Double tsqlsProbFstat = null;
            // The probability is computed only for a finite, positive F; when adding the variables
            // does not lower the residual sum of squares, the numError text is shown instead.
            if((!Double.isInfinite(tsqlsFstat)) && tsqlsFstat > 0.0 && !Double.isNaN(tsqlsFstat)){
                tsqlsProbFstat = udf.FDIST(tsqlsFstat, tsqls_df1, tsqls_df2);
            }

            tsqls_out.put(resources.getString(R.string.fStatistic), Helper.valueOf(tsqlsFstat));
            tsqls_out.put(resources.getString(R.string.fStatDist), tsqlsProbFstat!=null? Helper.valueOf(tsqlsProbFstat):resources.getString(R.string.numError));

            this.output.put(resources.getString(R.string.value), tsqls_out);
        }
        catch (Exception ex) {output = null; throw ex;}
        return this.output;
    }

    @Override
    public String getHeaderInfo() {
        // Rebuilt on each call from the model's header, so any value passed to setHeaderInfo is
        // overwritten here.
        headerInfo = model.getHeaderInfo() + "\n" + resources.getString(R.string.inclusion_test);
        headerInfo += "\n" + resources.getString(R.string.included_variable) + " : " + Helper.getStringSelectedVariables(vIncluded);
        return headerInfo;
    }
    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}

/*
 * Runs a Chow test on an instrumental-variables fit where groups come from user equations instead
 * of dates. getOutput substitutes each row's variable values into every equation, evaluates it,
 * and joins a row's results into a group key. Each key must hold enough rows; the fit is then
 * repeated with group-specific columns for the chosen variables. Its RSS is compared with the
 * model's RSS to give F, Wald and likelihood-ratio statistics with p-values, and getHeaderInfo
 * lists the equations and the sample.
 */
package com.example.benny.ireg.IVLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;
import com.udojava.evalex.Expression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class IVLSTestChowFactor extends ModelSingleEquation implements Serializable {

    private Resources resources;

    private Matrix mY;
    private Matrix mX;
    private Matrix mInstruments;
    private UDF udf;
    private ModelIVLS model;
    private String headerInfo;
    private ArrayList<Variable> varXList;
    private ArrayList<String> equationList;

    public IVLSTestChowFactor(ModelIVLS model, ArrayList<Variable> varXList, ArrayList<String> equationList, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;

        this.mY = model.getmY();
        this.mX = model.getmX();
        this.mInstruments = model.getmInstruments();
        udf = new UDF(mY, mX);

        this.model = model;
        this.varXList = varXList;
        this.equationList = equationList;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() throws Exception {
        Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        Dictionary<String, String> dicValue = new Dictionary<>();
        Dictionary<String, Integer> group = new Dictionary<>();

        // If no data can be built, numData becomes 0 below.
        Double[][] data = Helper.buildDataReverse(model.getDataSource(), varXList);
        Matrix mData = null;
        if (data != null)
            mData = DenseMatrix.Factory.importFromArray(data);

        Matrix varX = Helper.buildMatrix(varXList);

        int nobs = (int) mY.getRowCount();
        int k = (int) mX.getColumnCount();
        int nVarX = (int) varX.getColumnCount();
        int numData = mData != null ? (int) mData.getColumnCount() : 0;


        // evaluate each factor equation per observation with the variable values substituted
        String[] arrStrGroup = new String[nobs];
        // gr holds one row per observation and one column per equation, each cell the text of the
        // evaluated result.
        String[][] gr = new String[nobs][equationList.size()];
        for (int i = 0; i < equationList.size(); i++) {
            String eq = equationList.get(i);
            for (int rows = 0; rows < nobs; rows++) {
                // The data-source names are scanned again for every row and every equation, so the
                // cost grows with equations × rows × variables.
                Iterator<String> it = model.getDataSource().keySet().iterator();
                String eqRow = eq;
                while (it.hasNext()) {
                    String vr = it.next();
                    // The check runs against the original equation, while the replacements build
                    // up in eqRow.
                    if (eq.contains(vr)) {
                        // Each data-source name found as a whole name in the equation is replaced by
                        // its value in this row. The values must have at least nobs entries, or the
                        // index throws.
                        eqRow = eqRow.replaceAll("(?<![A-Za-z0-9_.])" + Pattern.quote(vr) + "(?![A-Za-z0-9_.])",
                                Matcher.quoteReplacement(String.valueOf(model.getDataSource().get(vr)[rows])));
                    }
                }
                // Evaluation is done by the EvalEx library; a malformed equation or a name left
                // unreplaced makes eval throw, and getOutput stops.
                Expression e = new Expression(eqRow);
                String no = e.eval().toString();
                gr[rows][i] = no;
            }
        }

        String value = "";
        // The group key is the concatenation of a row's results across all equations, separated by
        // "|", e.g. results "1" and "0" give "1|0". group counts rows per key.
        for (int i = 0; i < gr.length; i++) {
            value = "";
            // Every row has the same number of equations, so the width of the first row applies to
            // all rows.
            for (int j = 0; j < gr[0].length; j++) {
                value += (j > 0 ? "|" : "") + gr[i][j];
            }
            if (!group.containsKey(value)) {
                group.put(value, 1);
            } else {
                group.set(value, group.get(value) + 1);
            }
            arrStrGroup[i] = value;
        }

        // These work out to dfX = k and dfZ = numData, because the group count cancels.
        int rX = k * group.size();
        int rGX = nVarX * group.size();
        int rZ = numData * group.size();

        double dfX = rX * 1.0 / group.size();
        double dfZ = rZ * 1.0 / group.size();

        // Each key must cover more than nVarX rows. With nVarX = 2, a key with 2 rows or fewer
        // makes the test throw.
        int fail = 0;
        for (int grPar : group.valueSet()) {
            fail += (grPar > nVarX) ? 0 : 1;
        }

        if (fail > 0)
            throw new Exception("Not feasible");

        double kA = -0.5 * nobs;
        double rssA = model.getRss();
        // The constant cancels in diff, so diff equals nobs * ln(rssA / rssB).
        double lnAicA = kA * (3.83787706640935 + Math.log(rssA / nobs));

        // Cloning gives Z1 its own copy, so stacking the group columns starts from separate
        // storage rather than mData itself.
        Matrix Z1 = mData.clone();
        if (varX != null) {
            Matrix dfe = udf.FESLOPE(arrStrGroup, varX);
            Z1 = udf.SCSTACK(Z1, dfe);
        }
        // This is the unrestricted RSS, fitted with the model's own instruments.
        double rssB = udf.SCIV_RSS(mY, Z1, mInstruments);
        double lnAicB = kA * (3.83787706640935 + Math.log(rssB / nobs));

        // Example: nobs = 60, nVarX = 1, 4 keys, numData = 3 and k = 3 give rGX = 4, dfN = 7, dfD
        // = 4 and dfBw = 53.
        double dfN = rGX + dfZ;
        double dfD = dfN - dfX;
        double toti = nobs;
        toti -= rGX;
        toti -= dfZ;
        double dfBw = toti;
        // Because dfN / dfD - 1 equals dfX / dfD, statF is (rssA - rssB) * dfBw / (rssB * dfD).
        Double wald = null, prWald = null, diff = null, prDiff = null, statF = (rssA - rssB) * dfBw / (rssB * dfX) * (dfN / dfD - 1.0);
        Double prStatF = (!Double.isInfinite(statF) && !Double.isNaN(statF)) ? udf.FDIST(statF, dfD, dfBw) : null;
        wald = statF * dfD;

        prWald = (wald != null && !Double.isInfinite(wald) && wald > 0 && !Double.isNaN(wald)) ? udf.CHIDIST(wald, dfD) : null;

        diff = 2 * (lnAicB - lnAicA);

        prDiff = (diff != null && !Double.isInfinite(diff) && diff > 0 && !Double.isNaN(diff)) ? udf.CHIDIST(diff, dfD) : null;

        // These labels differ from the break test's F labels, but the value layout is the same.
        dicValue.put(resources.getString(R.string.fStatistic), Helper.valueOf(statF));
        dicValue.put(resources.getString(R.string.fStatDist), prStatF != null ? Helper.valueOf(prStatF) : resources.getString(R.string.numError));
        dicValue.put(resources.getString(R.string.waldStatistic), Helper.valueOf(wald));
        dicValue.put(resources.getString(R.string.waldChi), prWald != null ? Helper.valueOf(prWald) : resources.getString(R.string.numError));
        dicValue.put(resources.getString(R.string.loglikelihoodRatio), Helper.valueOf(diff));
        dicValue.put(resources.getString(R.string.loglikelihoodChi), prDiff != null ? Helper.valueOf(prDiff) : resources.getString(R.string.numError));

        output.put(resources.getString(R.string.value), dicValue);

        return output;
    }

    @Override
    public String getHeaderInfo() {
        headerInfo = resources.getString(R.string.test_chow_factor);
        headerInfo += "\n" + resources.getString(R.string.breakpoint_factors) + " : " + Helper.arrayToString(equationList);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom())
                + " to " + Helper.valueOf(getParams().getSampleTo());
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}

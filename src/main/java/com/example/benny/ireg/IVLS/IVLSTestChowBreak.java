/*
 * Runs a Chow break test on an instrumental-variables fit by splitting observations into groups at
 * chosen time-series IDs and letting the slopes of the given variables differ per group. The
 * constructor captures the model's Y, X and instrument matrices, and getOutput does the work in
 * order: it sorts the break points, gives each row a group label, checks every group is large
 * enough, refits with group-specific columns and compares that RSS with the model's own RSS. It
 * reports F, Wald and likelihood-ratio statistics with p-values, and getHeaderInfo describes the
 * test and sample.
 */
package com.example.benny.ireg.IVLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class IVLSTestChowBreak extends ModelSingleEquation implements Serializable {

    private Resources resources;
    private Matrix mY;
    private Matrix mX;
    private Matrix mInstruments;
    private UDF udf;
    private ModelIVLS model;
    private String headerInfo;
    private ArrayList<Variable> varXList;
    private ArrayList<String> breakPoints;

    /**
     * Only references are kept here; nothing is computed until getOutput, so the model must
     * already be estimated when getOutput runs.
     */
    public IVLSTestChowBreak(ModelIVLS model, ArrayList<Variable> varXList, ArrayList<String> breakPoints, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;

        this.mY = model.getmY();
        this.mX = model.getmX();
        this.mInstruments = model.getmInstruments();
        udf = new UDF(mY, mX);

        this.model = model;
        this.varXList = varXList;
        this.breakPoints = breakPoints;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() throws Exception {
        Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        Dictionary<String, String> dicValue = new Dictionary<>();

        Dictionary<String, Integer> group = new Dictionary<>();
        Dictionary<String, String> groupID = new Dictionary<>();

        Matrix varX = Helper.buildMatrix(varXList);
        // When no data can be built, mData stays null and numData below becomes 0, so the data
        // terms drop out of every degree of freedom.
        Double[][] data = Helper.buildDataReverse(model.getDataSource(), varXList);
        Matrix mData = null;
        if (data != null)
            mData = DenseMatrix.Factory.importFromArray(data);

        String[] tsID = model.getParams().getTimeSeriesID();
        // The IDs are copied into a list so that indexOf can map a break point to its row; an ID
        // not in the list gives -1.
        final List<String> tsList = new ArrayList<>();
        Collections.addAll(tsList, tsID);

        int nobs = (int) mY.getRowCount();
        int k = (int) mX.getColumnCount();
        int nVarX = (int) varX.getColumnCount();
        int numData = mData != null ? (int) mData.getColumnCount() : 0;
        String tnb = resources.getString(R.string.default_group);
        // The default group holds rows before the first break point and starts with a count of 0.
        group.put(tnb, 0);
        groupID.put(tnb, tnb);

        // This sorts the caller's list in place, so getHeaderInfo prints the sorted order once
        // getOutput has run. Break points are ordered by their row among the time-series IDs, which
        // the scan below relies on.
        Collections.sort(breakPoints, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // A break point missing from the IDs gets index -1, so it sorts first and every
                // row reaches it.
                return tsList.indexOf(a) - tsList.indexOf(b);
            }
        });
        String[][] arrGroup = new String[nobs][breakPoints.size()];
        for (int i = 0; i < breakPoints.size(); i++) {
            // Each break point is both a count key starting at 0 and its own group label.
            group.put(breakPoints.get(i), 0);
            groupID.put(breakPoints.get(i), breakPoints.get(i));
        }

        // each observation belongs to the latest break point it has reached, otherwise to the default group
        int groupMember;
        String[] arrStrGroup = new String[nobs];
        for (int rows = 0; rows < tsList.size(); rows++) {
            try {
                groupMember = 0;
                // Scanning from the last break point down means the first match is the latest one
                // reached. With breaks at rows 10 and 20, row 15 goes to the row-10 group and row
                // 5 to the default group.
                for (int i = breakPoints.size() - 1; i >= 0; i--) {
                    if (rows >= tsList.indexOf(breakPoints.get(i))) {
                        group.set(breakPoints.get(i), group.get(breakPoints.get(i)) + 1);
                        arrStrGroup[rows] = groupID.get(breakPoints.get(i));
                        groupMember++;
                        break;
                    }
                }
                if (groupMember == 0) {
                    group.set(tnb, group.get(tnb) + 1);
                    arrStrGroup[rows] = groupID.get(tnb);
                }
            } catch (Exception e) {
                throw e;
            }
        }

        // Multiplying by the group count and then dividing by it again leaves dfX equal to k and
        // dfZ equal to numData. For example, k = 3 with 2 groups gives rX = 6 and dfX = 3.
        int rX = k * group.size();
        int rGX = nVarX * group.size();
        int rZ = numData * group.size();

        double dfX = rX * 1.0 / group.size();
        double dfZ = rZ * 1.0 / group.size();

        // Every group, the default one included, needs more than nVarX observations. With nVarX = 2,
        // each needs at least 3, or the test throws.
        int fail = 0;
        for (int grPar : group.valueSet()) {
            fail += (grPar > nVarX) ? 0 : 1;
        }

        if (fail > 0)
            throw new Exception("Not feasible");

        // The same constant appears in both log-likelihoods, so it cancels in diff, and diff works
        // out to nobs * ln(rssA / rssB).
        double kA = -0.5 * nobs;
        double rssA = model.getRss();
        double lnAicA = kA * (3.83787706640935 + Math.log(rssA / nobs));

        Matrix Z1 = mData;
        if (varX != null) {
            // The group label of each row and the chosen variables feed FESLOPE, and its result is
            // stacked onto the data to form the unrestricted regressors.
            Matrix dfe = udf.FESLOPE(arrStrGroup, varX);
            Z1 = udf.SCSTACK(mData, dfe);
        }
        // This is the unrestricted RSS, fitted with the same instruments as the original model.
        double rssB = udf.SCIV_RSS(mY, Z1, mInstruments);
        double lnAicB = kA * (3.83787706640935 + Math.log(rssB / nobs));

        // Example: nobs = 100, nVarX = 2, 3 groups, numData = 4 and k = 4 give rGX = 6, dfN = 10,
        // dfD = 6 and dfBw = 90.
        double dfN = rGX + dfZ;
        double dfD = dfN - dfX;
        double toti = nobs;
        toti -= rGX;
        toti -= dfZ;
        double dfBw = toti;
        // Since dfN / dfD - 1 equals dfX / dfD, statF reduces to (rssA - rssB) * dfBw / (rssB *
        // dfD).
        Double wald = null, prWald = null, diff = null, prDiff = null, statF = (rssA - rssB) * dfBw / (rssB * dfX) * (dfN / dfD - 1.0);
        // An infinite or NaN statistic, for example from rssB = 0, gets no p-value and is shown as
        // the numError text.
        Double prStatF = (!Double.isInfinite(statF) && !Double.isNaN(statF)) ? udf.FDIST(statF, dfD, dfBw) : null;
        wald = statF * dfD;

        // The chi-square p-values are computed only for positive, finite statistics; a zero or
        // negative value also shows numError.
        prWald = (wald != null && !Double.isInfinite(wald) && wald > 0 && !Double.isNaN(wald)) ? udf.CHIDIST(wald, dfD) : null;

        diff = 2 * (lnAicB - lnAicA);

        prDiff = (diff != null && !Double.isInfinite(diff) && diff > 0 && !Double.isNaN(diff)) ? udf.CHIDIST(diff, dfD) : null;

        dicValue.put(resources.getString(R.string.fstat), Helper.valueOf(statF));
        dicValue.put(resources.getString(R.string.prob_fstat), prStatF != null ? Helper.valueOf(prStatF) : resources.getString(R.string.numError));
        dicValue.put(resources.getString(R.string.waldStatistic), Helper.valueOf(wald));
        dicValue.put(resources.getString(R.string.waldChi), prWald != null ? Helper.valueOf(prWald) : resources.getString(R.string.numError));
        dicValue.put(resources.getString(R.string.loglikelihoodRatio), Helper.valueOf(diff));
        dicValue.put(resources.getString(R.string.loglikelihoodChi), prDiff != null ? Helper.valueOf(prDiff) : resources.getString(R.string.numError));

        output.put(resources.getString(R.string.value), dicValue);

        return output;
    }

    @Override
    public String getHeaderInfo() {
        // The header is rebuilt on every call, so any text passed to setHeaderInfo is overwritten
        // here.
        headerInfo = resources.getString(R.string.test_chow_break);
        headerInfo += "\n" + resources.getString(R.string.breakpoint_dates) + " : " + Helper.arrayToString(breakPoints);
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

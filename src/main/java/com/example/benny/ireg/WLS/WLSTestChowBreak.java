/*
 * Runs a Chow breakpoint test on a fitted ModelWLS. It assigns each observation to a group by
 * breakpoint time IDs and gives the chosen break regressors group-specific slopes through FESLOPE.
 * It then compares the weighted RSS with and without that split. getOutput refuses the test when
 * any group is too small, then derives F, Wald and likelihood-ratio statistics with their
 * p-values. The constructor only stores its inputs, and all work and any exception happen in
 * getOutput.
 */
package com.example.benny.ireg.WLS;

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
import java.util.List;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class WLSTestChowBreak extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private String headerInfo;

    private ModelWLS model;
    private ArrayList<Variable> varXList;
    private ArrayList<String> breakPoints;
    private UDF udf;

    private Matrix mY, mX, weight;

    public WLSTestChowBreak(ModelWLS model, ArrayList<Variable> varXList, ArrayList<String> breakPoints, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;
        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        udf = new UDF(mY, mX);
        this.model = model;
        this.varXList = varXList;
        this.breakPoints = breakPoints;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() throws Exception {
        Dictionary<String, Dictionary<String, String>> result = new Dictionary<>();
        Dictionary<String, String> valueDict = new Dictionary<>();
        Dictionary<String, Integer> groupCount = new Dictionary<>();
        Dictionary<String, String> groupNames = new Dictionary<>();

        Double[][] dummies = Helper.buildDataReverse(model.getDataSource(), varXList);
        // A null result from buildDataReverse leaves fixedX null, and lenFX then counts as 0.
        Matrix fixedX = dummies != null ? DenseMatrix.Factory.importFromArray(dummies) : null;
        Matrix breakX = Helper.buildMatrix(varXList);
        List<String> timeIDs = new ArrayList<String>();
        Collections.addAll(timeIDs, model.getParams().getTimeSeriesID());

        // groupID has n slots but is filled by timeIDs position, so the time ID list must not be
        // longer than n.
        int n = (int) mY.getRowCount(), k = (int) mX.getColumnCount();
        int lenBX = (int) breakX.getColumnCount(), lenFX = (int) (fixedX != null ? fixedX.getColumnCount() : 0);
        String defaultGroupName = resources.getString(R.string.default_group);
        // The default group is seeded with a count of 0, so it is counted in groupCount.size() and
        // checked by the feasibility loop even if no observation falls in it.
        groupCount.put(defaultGroupName, 0);
        groupNames.put(defaultGroupName, defaultGroupName);
        String[][] extended = new String[n][breakPoints.size()];

        for (int i = 0; i < breakPoints.size(); i++) {
            groupCount.put(breakPoints.get(i), 0);
            groupNames.put(breakPoints.get(i), breakPoints.get(i));
        }

        // each observation belongs to the latest breakpoint at or before it, else to the default group
        String[] groupID = new String[n];
        // Breakpoints are scanned from last to first, so with time-ordered breakpoints an
        // observation joins the latest one at or before it. With timeIDs A to F and breakpoints
        // [C, E], A and B go to the default group, C and D go to C, and E and F go to E. A
        // breakpoint absent from timeIDs gives indexOf -1 and matches no observation.
        for (int i = 0; i < timeIDs.size(); i++) {
            try {
                boolean isPlaced = false;
                for (int j = breakPoints.size() - 1; j >= 0; j--) {
                    String breakPoint = breakPoints.get(j);
                    int timeID = timeIDs.indexOf(breakPoint);
                    if (timeID >= 0 && i >= timeID) {
                        groupCount.set(breakPoint, groupCount.get(breakPoint) + 1);
                        isPlaced = true;
                        groupID[i] = groupNames.get(breakPoint);
                        break;
                    }
                }
                if (!isPlaced) {
                    groupCount.set(defaultGroupName, groupCount.get(defaultGroupName) + 1);
                    groupID[i] = groupNames.get(defaultGroupName);
                }
            } catch (Exception e) {
                throw e;
            }
        }

        // Each total is a per-group count times the number of groups, so nAvg reduces to k and
        // resAvg to lenFX. For example, with k 3, lenBX 2, lenFX 1 and 3 groups, the totals are 9,
        // 6 and 3, nAvg is 3 and resAvg is 1.
        int nTotal = k * groupCount.size();
        int resTotal = lenBX * groupCount.size();
        int resTotal2 = lenFX * groupCount.size();
        double nAvg = (nTotal * 1.0) / (groupCount.size() * 1.0);
        double resAvg = (resTotal2 * 1.0) / (groupCount.size() * 1.0);
        int groupErrorCount = 0;
        for (Integer groupSize : groupCount.valueSet()) {
            // Every group, including the default one, needs more observations than lenBX. For
            // example, 2 break columns require at least 3 observations per group.
            groupErrorCount += groupSize > lenBX ? 0 : 1;
        }
        if (groupErrorCount > 0) {
            throw new Exception("Not feasible");
        }

        double rssRestricted = udf.SCWLS_RSS(mY, mX, weight);
        // Both log-likelihoods apply the same expression to RSS / n, so the ratio statistic below
        // reduces to n * ln(rssRestricted / rssUnrestricted).
        double llhRestricted = -(n / 2.0) * (3.83787706640935 + Math.log(rssRestricted / n));
        // The unrestricted design keeps fixedX and adds FESLOPE's group-specific copies of the
        // break regressors, built from groupID.
        Matrix h = breakX != null ? udf.SCSTACK(fixedX, udf.FESLOPE(groupID, breakX)) : fixedX;
        double rssUnrestricted = udf.SCWLS_RSS(mY, h, weight);
        double llhUnrestricted = -(n / 2.0) * (3.83787706640935 + Math.log(rssUnrestricted / n));
        // With the numbers above, df1 = (6 + 1) - 3 = 4, and with n 40, df2 = 40 - 6 - 1 = 33.
        double df1 = (resTotal + resAvg) - nAvg;
        double df2 = n - resTotal - resAvg;
        // Worked example with RSS 20 restricted and 15 unrestricted: (5 * 33) / (15 * 3) = 3.667,
        // multiplied by 7 / 4 - 1 = 0.75, gives 2.75.
        Double fStat = ((rssRestricted - rssUnrestricted) * df2) / (rssUnrestricted * nAvg) * (((resTotal + resAvg) / df1) - 1);
        // The F p-value is skipped only for infinite or NaN values; unlike the Wald and likelihood
        // tests, it has no positivity check.
        Double fPV = (!fStat.isInfinite() && !fStat.isNaN()) ? udf.FDIST(fStat, df1, df2) : null;
        // The Wald statistic scales F by df1, so 2.75 * 4 = 11.
        Double wald = fStat * df1;
        Double waldPV = !wald.isInfinite() && wald > 0 && !wald.isNaN() ? udf.CHIDIST(wald, df1) : null;
        // With n 40, this equals 40 * ln(20 / 15) ≈ 11.51, tested against the chi-square
        // distribution with df1 degrees of freedom.
        Double lh = 2 * (llhUnrestricted - llhRestricted);
        Double lhPV = !lh.isInfinite() && lh > 0 && !lh.isNaN() ? udf.CHIDIST(lh, df1) : null;

        valueDict.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStat));
        valueDict.put(resources.getString(R.string.fStatDist), fPV != null ? Helper.valueOf(fPV) : resources.getString(R.string.numError));
        valueDict.put(resources.getString(R.string.waldStatistic), Helper.valueOf(wald));
        valueDict.put(resources.getString(R.string.waldChi), waldPV != null ? Helper.valueOf(waldPV) : resources.getString(R.string.numError));
        valueDict.put(resources.getString(R.string.loglikelihoodRatio), Helper.valueOf(lh));
        valueDict.put(resources.getString(R.string.loglikelihoodChi), lhPV != null ? Helper.valueOf(lhPV) : resources.getString(R.string.numError));
        result.put(resources.getString(R.string.value), valueDict);
        return result;
    }

    @Override
    public String getHeaderInfo() {
        headerInfo = resources.getString(R.string.test_chow_break);
        // Breakpoints appear in the order the caller supplied them, joined by
        // Helper.arrayToString.
        headerInfo += "\n" + resources.getString(R.string.breakpoint_dates) + " : " + Helper.arrayToString(breakPoints);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}

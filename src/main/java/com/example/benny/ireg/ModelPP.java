/*
 * Runs the unit root test computed by SCPP or SCPP_AUTOMATIC on one series and formats its
 * statistics for display. getOutput chooses the level, first-difference or second-difference
 * series. It then takes a four-row statistics table from SCPP when the user fixes the bandwidth,
 * or from SCPP_AUTOMATIC otherwise. Each row becomes a dictionary entry keyed by the labels none,
 * constant, trend and quad, after a header row of column names. getHeaderInfo(Context) builds the
 * localized description of kernel, bandwidth, difference order and sample. lagSelected is shared
 * by both methods: it starts at 1 and changes only when getOutput runs with a user-specified
 * bandwidth.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.UnitRootParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class ModelPP extends BaseModel implements Serializable {

    private UnitRootParams params;
    private Matrix series;
    private Dictionary<String, String> summary;
    private UDF matrixOps;
    private int optimumLag;
    /**
     * This default lag stays in place unless a user-specified bandwidth overrides it in getOutput.
     */
    private int lagSelected = 1;

    public ModelPP(UnitRootParams params) {
        this.params = params;
        this.matrixOps = new UDF();
        this.series = Helper.buildMatrix(params.getVariable());

    }

    public TemplateOutput getOutput(Context c) throws Exception {
        TemplateOutput output = new TemplateOutput();
        // This header is replaced by getHeaderInfo(c) just before the output is returned.
        output.setHeaderInfo(getHeaderInfo());
        double[] simpleStatistics;
        double[][] stats;
        int nobs = params.getVariable().getValues().length;
        if (params.getRootIn() == Constant.UNIT_LEVEL) {
            simpleStatistics = params.getVariable().getValues();
        } else if (params.getRootIn() == Constant.UNIT_1ST_DIFFERENCE) {
            // First differences are read from row 2, and second differences from row 3, through
            // nobs. nobs counts the raw values, not the differenced ones.
            simpleStatistics = matrixOps.SCGETROWS(matrixOps.SCDIF1(params.getVariable().getValues(), 1), 2, nobs);
        } else {
            // Any root setting other than level or first difference falls through to the second
            // difference, matching the label choice in getHeaderInfo.
            simpleStatistics = matrixOps.SCGETROWS(matrixOps.SCDIF2(params.getVariable().getValues(), 1), 3, nobs);

        }
        // Only the user-specified method passes a lag. The automatic branch passes no lag, yet the
        // lags column of stats is still shown for every row.
        if (params.getBandwidthMethod() == Constant.CHOICE_BANDWIDTH_USER_SPECIFIED) {
            lagSelected = params.getFixedAt();
            stats = matrixOps.SCPP(simpleStatistics, params.getBandwidthMethod(), params.getKernel(), lagSelected);

        } else {
            stats = matrixOps.SCPP_AUTOMATIC(simpleStatistics, params.getBandwidthMethod(), params.getKernel());
        }
        List<String> statisticHeader = new ArrayList<>();
        statisticHeader.add(c.getString(R.string.pp_stat));
        statisticHeader.add(c.getString(R.string.crit_1));
        statisticHeader.add(c.getString(R.string.crit_5));
        statisticHeader.add(c.getString(R.string.crit_10));
        statisticHeader.add(c.getString(R.string.lags));
        List<String> header = new ArrayList<>();
        header.add(c.getString(R.string.none));
        header.add(c.getString(R.string.constant));
        header.add(c.getString(R.string.trend));
        header.add(c.getString(R.string.quad));
        Dictionary<String, List<String>> dictionary = new Dictionary<>();
        dictionary.put(c.getString(R.string.stat), statisticHeader);
        // stats needs at least four rows and five columns: one row per label and one column per
        // statistic header. The last column is truncated to an int, so 3.0 shows as 3.
        for (int i = 0; i < header.size(); i++) {
            List<String> iString = new ArrayList<>();
            for (int j = 0; j < statisticHeader.size(); j++) {
                if (j == statisticHeader.size() - 1) {
                    iString.add(String.valueOf((int) stats[i][j]));
                } else {
                    iString.add(Helper.valueOf(stats[i][j]));
                }
            }
            dictionary.put(header.get(i), iString);
        }
        output.items.add(new OutputItem(dictionary, Constant.OUTPUT_ITEM_SIMPLE));
        output.setHeaderInfo(getHeaderInfo(c));
        return output;
    }

    public int getOptimumLag() {
        return optimumLag;
    }

    public void setOptimumLag(int optimumLag) {
        this.optimumLag = optimumLag;
    }

    public UnitRootParams getParams() {
        return params;
    }

    public String getHeaderInfo(Context c) {
        String lag = String.valueOf(lagSelected) + " (" + c.getString(R.string.by_user) + ")";
        // Any bandwidth method not matched falls back to the user-specified label with fixedAt
        // appended. An unmatched kernel leaves the kernel label empty.
        String bandWidth = (params.getBandwidthMethod() == Constant.CHOICE_BANDWIDTH_ANDREWS) ? c.getString(R.string.andrews) : (params.getBandwidthMethod() == Constant.CHOICE_BANDWIDTH_NEWEY) ?
                c.getString(R.string.newey_west) : (params.getBandwidthMethod() == Constant.CHOICE_BANDWIDTH_OBS) ? c.getString(R.string.obs_dependent) : c.getString(R.string.user_specified) + " (" + params.getFixedAt() + ")";
        String kernel = "";
        if (params.getKernel() == Constant.KERNEL_BARLETT) {
            kernel = c.getString(R.string.bartlett);
        } else if (params.getKernel() == Constant.KERNEL_PARZEN) {
            kernel = c.getString(R.string.parzen);
        } else if (params.getKernel() == Constant.KERNEL_QUADRATIC_SPECTRAL) {
            kernel = c.getString(R.string.quadratic_spectral);
        }
        String test = (params.getRootIn() == Constant.UNIT_LEVEL) ? c.getString(R.string.level) : (params.getRootIn() == Constant.UNIT_1ST_DIFFERENCE) ? c.getString(R.string.first_difference) : c.getString(R.string.second_difference);
        String str = c.getString(R.string.unit_root_pp);
        str += "\n" + c.getString(R.string.variable) + " : " + params.getVariable().getName();
        str += "\n" + c.getString(R.string.kernel) + " : " + kernel;
        str += "\n" + c.getString(R.string.bandwidth_method) + " : " + bandWidth;
        str += "\n" + c.getString(R.string.test_unit_root_in) + " : " + test;
        str += "\n" + c.getString(R.string.sample_from) + " : " + Helper.valueOf(params.getSampleFrom()) + " to " + Helper.valueOf(params.getSampleTo());
        str += "\n" + c.getString(R.string.included_observations) + " : " + Helper.valueOf(params.getIncludedObservations());
        return str;
    }

}

/*
 * Compares lag orders with information criteria and formats a cointegration rank test. getOutput
 * evaluates AIC, SBC and HQC for three deterministic setups (none, constant, trend plus constant)
 * at each lag. It stores the values by criterion and setup and builds nine display tables in
 * XMLContent in the same pass. Both are cached after the first call, and getXMLContent depends on
 * that. getRankTest turns the array from udf.SCJOHANSEN_MODEL_TEST into a dictionary keyed by
 * statistic, then by rank hypothesis.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.ResourceHelper;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.VarType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class ModelJohansenCointTest implements Serializable, ModelTimeSeries {
    private Dictionary<String, Dictionary<String, List<String>>> output;
    private Dictionary<String, Dictionary<String, String>> ranktest;
    private TimeSeriesParams params;
    private Matrix exogenus, endogenus;
    private UDF udf;
    private long T, N, Exo, NDF;
    private long Nobs, K;
    private int nlag;
    private Matrix tmpx, tmpy, endo, endoLag, exog;
    private List<String[][]> XMLContent;
    private ResourceHelper resourceHelper;
    public ModelJohansenCointTest(TimeSeriesParams params, Context context){
        this.resourceHelper = new ResourceHelper(context);
        this.params = params;
        udf = new UDF();
        exogenus = Helper.buildMatrix(params.getExogenus());
        endogenus = Helper.buildMatrix(params.getEndogenus());
        // With T = 100, N = 2, lag 3 and one exogenous column, Nobs = 97, K = 2·3 + 1 = 7 and NDF
        // = 90.
        T = endogenus.getRowCount();
        N = endogenus.getColumnCount();
        Exo = exogenus != null ? exogenus.getColumnCount() : 0;
        nlag = params.getLag();
        Nobs = T - nlag;
        K = N * params.getLag() + Exo;
        NDF = Nobs - K;
    }

    public Matrix getEndogenus() {
        return endogenus;
    }

    public Matrix getExogenus() {
        return exogenus;
    }

    /**
     * endoLag places udf.SCLAG results for lags 1 through p side by side. endo, the lag block and
     * the exogenous block are then all cut with the same row arguments (1 + p and n - p), so they
     * stay aligned. Any varType other than AIC or SBC yields HQC.
     */
    private double getVAR(Matrix tmpx, Matrix tmpy, int p, VarType varType) {
        this.tmpx = tmpx;
        int n = (int) this.tmpx.getRowCount();
        endo = udf.SCGETROW(this.tmpx, 1 + p, n - p);
        endoLag = udf.SCLAG(this.tmpx, 1);

        for (int i = 2; i <= p; i++) {
            endoLag = udf.SCSTACK(endoLag, udf.SCLAG(this.tmpx, i));
        }
        endoLag = udf.SCGETROW(endoLag, 1 + p, n - p);

        exog = null;
        this.tmpy = tmpy;
        if (this.tmpy != null) {
            int m = (int) this.tmpy.getRowCount();
            exog = udf.SCGETROW(this.tmpy, 1 + p, m - p);
        }

        return (varType == VarType.AIC) ? udf.SCVARAIC(endo, endoLag, exog) :
                (varType == VarType.SBC) ? udf.SCVARSBC(endo, endoLag, exog):
                        udf.SCVARHQC(endo, endoLag, exog);
    }

    /**
     * Produces nlag + 1 values, where entry i calls SCUTF with nlag - i and passes p = i + 1. For
     * nlag = 2 the pairs are (2, p = 1), (1, p = 2) and (0, p = 3). No deterministic column is
     * added here.
     */
    private List<String> getModel12(VarType varType) throws Exception {
        List<String> aic = new ArrayList<>();
        Matrix tmpx, tmpy;
        for (int i = 0; i <= nlag; i++) {
            tmpx = udf.SCUTF(endogenus, nlag - i);
            tmpy = udf.SCUTF(exogenus, nlag - i);
            aic.add(Helper.valueOf(Double.valueOf(getVAR(tmpx, tmpy, i + 1, varType))));
        }

        return aic;
    }

    /**
     * Same loop as getModel12, except that a SCONE column sized to the trimmed endogenous rows is
     * stacked before the exogenous block.
     */
    private List<String> getModel34(VarType varType) {
        List<String> aic34 = new ArrayList<>();
        Matrix tmpx, ones, tmpy;
        for (int i = 0; i <= nlag; i++) {
            tmpx = udf.SCUTF(endogenus, nlag - i);
            ones = udf.SCONE((int) tmpx.getRowCount());
            tmpy = udf.SCSTACK(ones, udf.SCUTF(exogenus, nlag - i));
            aic34.add(Helper.valueOf(Double.valueOf(getVAR(tmpx, tmpy, i + 1, varType))));
        }

        return aic34;
    }

    /**
     * Like getModel34, but with udf.SCTREND over all T rows, trimmed the same way and placed
     * first: trend, then the SCONE column, then the exogenous block.
     */
    private List<String> getModel5(VarType varType) {
        List<String> aic35 = new ArrayList<String>();
        Matrix tmpx, ones, tmpy, trend;
        for (int i = 0; i <= nlag; i++) {
            tmpx = udf.SCUTF(endogenus, nlag - i);
            ones = udf.SCONE((int) tmpx.getRowCount());
            trend = udf.SCUTF(udf.SCTREND((int) T), nlag - i);
            tmpy = udf.SCSTACK(trend, udf.SCSTACK(ones, udf.SCUTF(exogenus, nlag - i)));
            aic35.add(Helper.valueOf(Double.valueOf(getVAR(tmpx, tmpy, i + 1, varType))));
        }
        return aic35;
    }

    @Override
    public List<String[][]> getXMLContent() throws Exception {
        if(XMLContent!=null) return XMLContent;
        getOutput();
        return XMLContent;
    }

    /**
     * Caches on output, and XMLContent is created in the same call, so later calls to either
     * getter never rebuild the tables.
     */
    public Dictionary<String, Dictionary<String, List<String>>> getOutput() throws Exception {
        if (output != null)
            return output;
        output = new Dictionary<>();
        XMLContent = new ArrayList<>();
        Dictionary<String, List<String>> data = new Dictionary<>();
        List<String> aic = getModel12(VarType.AIC);
        List<String> aic34 = getModel34(VarType.AIC);
        List<String> aic35 = getModel5(VarType.AIC);
        data.put(resourceHelper.getString(R.string.model12), aic);
        data.put(resourceHelper.getString(R.string.model34), aic34);
        data.put(resourceHelper.getString(R.string.model5), aic35);
        output.put(resourceHelper.getString(R.string.aic), data);

        // Each criterion gets three tables. The first holds its title in row 0 and the model12
        // label in row 1, while the other two hold their label in row 0. Column 1 of these header
        // rows stays null. For nlag = 2 the tables have 4, 3 and 3 rows.
        String[][] aICcss = new String[nlag + 2][2];
        String[][] aICcss34 = new String[nlag + 1][2];
        String[][] aICcss35 = new String[nlag + 1][2];

        aICcss[0][0] = resourceHelper.getString(R.string.aic);
        aICcss[1][0] = resourceHelper.getString(R.string.model12);
        aICcss34[0][0] = resourceHelper.getString(R.string.model34);
        aICcss35[0][0] = resourceHelper.getString(R.string.model5);

        int j = 1;
        // Only entries 0 through nlag - 1 of each list fill table rows, labelled by i, while the
        // lists hold nlag + 1 values. j tracks the row in the two smaller tables, which start one
        // row higher than aICcss.
        for (int i = 0; i < nlag; i++, j++) {
            aICcss[i + 2][0] = Helper.valueOf(i);
            aICcss[i + 2][1] = aic.get(i);

            aICcss34[j][0] = Helper.valueOf(i);
            aICcss34[j][1] = aic34.get(i);

            aICcss35[j][0] = Helper.valueOf(i);
            aICcss35[j][1] = aic35.get(i);
        }
        // After all three blocks, XMLContent holds nine tables in fixed order: AIC, SBC, then HQC,
        // each as model12, model34, model5.
        XMLContent.add(aICcss);
        XMLContent.add(aICcss34);
        XMLContent.add(aICcss35);

        // The SBC and HQC blocks repeat the AIC layout, using their own labels.
        data = new Dictionary<>();
        List<String> sbc = getModel12(VarType.SBC);
        List<String> sbc34 = getModel34(VarType.SBC);
        List<String> sbc35 = getModel5(VarType.SBC);

        data.put(resourceHelper.getString(R.string.model12), sbc);
        data.put(resourceHelper.getString(R.string.model34), sbc34);
        data.put(resourceHelper.getString(R.string.model5), sbc35);
        output.put(resourceHelper.getString(R.string.sic), data);

        String[][] sBCss = new String[nlag + 2][2];
        String[][] sBCss34 = new String[nlag + 1][2];
        String[][] sBCss35 = new String[nlag + 1][2];

        sBCss[0][0] = resourceHelper.getString(R.string.sic);
        sBCss[1][0] = resourceHelper.getString(R.string.model12);
        sBCss34[0][0] = resourceHelper.getString(R.string.model34);
        sBCss35[0][0] = resourceHelper.getString(R.string.model5);

        j = 1;
        for (int i = 0; i < nlag; i++, j++) {
            sBCss[i + 2][0] = Helper.valueOf(i);
            sBCss[i + 2][1] = sbc.get(i);

            sBCss34[j][0] = Helper.valueOf(i);
            sBCss34[j][1] = sbc34.get(i);

            sBCss35[j][0] = Helper.valueOf(i);
            sBCss35[j][1] = sbc35.get(i);
        }
        XMLContent.add(sBCss);
        XMLContent.add(sBCss34);
        XMLContent.add(sBCss35);

        data = new Dictionary<>();
        List<String> hqc = getModel12(VarType.HQC);
        List<String> hqc34 = getModel34(VarType.HQC);
        List<String> hqc35 = getModel5(VarType.HQC);

        data.put(resourceHelper.getString(R.string.model12), hqc);
        data.put(resourceHelper.getString(R.string.model34), hqc34);
        data.put(resourceHelper.getString(R.string.model5), hqc35);
        output.put(resourceHelper.getString(R.string.hqc), data);

        String[][] hQCss = new String[nlag + 2][2];
        String[][] hQCss34 = new String[nlag + 1][2];
        String[][] hQCss35 = new String[nlag + 1][2];

        hQCss[0][0] = resourceHelper.getString(R.string.hqc);
        hQCss[1][0] = resourceHelper.getString(R.string.model12);
        hQCss34[0][0] = resourceHelper.getString(R.string.model34);
        hQCss35[0][0] = resourceHelper.getString(R.string.model5);

        j = 1;
        for (int i = 0; i < nlag; i++, j++) {
            hQCss[i + 2][0] = Helper.valueOf(i);
            hQCss[i + 2][1] = hqc.get(i);

            hQCss34[j][0] = Helper.valueOf(i);
            hQCss34[j][1] = hqc34.get(i);

            hQCss35[j][0] = Helper.valueOf(i);
            hQCss35[j][1] = hqc35.get(i);
        }
        XMLContent.add(hQCss);
        XMLContent.add(hQCss34);
        XMLContent.add(hQCss35);

        return output;
    }

    /**
     * Cached after the first call, so later calls return the first result whatever nlags and cas
     * are passed. Rows of value are rank hypotheses and columns are the five statistics in col,
     * read as value[j][i].
     */
    public Dictionary<String, Dictionary<String, String>> getRankTest(int nlags, int cas) throws Exception {
        if (ranktest != null)
            return ranktest;

        ranktest = new Dictionary<>();
        Dictionary<String, String> data;

        double [][]value = udf.SCJOHANSEN_MODEL_TEST(endogenus, exogenus, nlags, cas);

        List<String> sampleID = new ArrayList<String>();
        sampleID.add(resourceHelper.getString(R.string.none));
        // Hypotheses are none, then at most i for i from 1 to one less than the number of selected
        // endogenous variables. With three variables this gives none, at most 1 and at most 2, so
        // value needs that many rows.
        for (int i = 1; i < Helper.getSelectedVariables(params.getEndogenus()).size(); i++) {
            sampleID.add(resourceHelper.getString(R.string.at_most) + " " + String.valueOf(i));
        }

        List<String> col = new ArrayList<String>();
        col.add(resourceHelper.getString(R.string.eigen_value));
        col.add(resourceHelper.getString(R.string.lambda));
        // Critical-value labels join the critval label and the statistic label with an underscore.
        col.add(resourceHelper.getString(R.string.critval)+"_"+resourceHelper.getString(R.string.lambda));
        col.add(resourceHelper.getString(R.string.trace));
        col.add(resourceHelper.getString(R.string.critval)+"_"+resourceHelper.getString(R.string.trace));

        for(int i=0; i<col.size(); i++){
            data = new Dictionary<>();
            for(int j=0; j<sampleID.size(); j++){
                data.put(sampleID.get(j),Helper.valueOf(Double.valueOf(value[j][i])));
            }
            ranktest.put(col.get(i), data);
        }
        return ranktest;
    }

    public TimeSeriesParams getParams() {
        return params;
    }

    /**
     * Builds five lines: title, endogenous names, exogenous names, sample range and included
     * observations. The last line has no trailing newline.
     */
    public String getHeaderInfo() {
        StringBuilder headerInformation = new StringBuilder();
        headerInformation.append(resourceHelper.getString(R.string.johansen_cointegration_test))
                .append("\n");
        headerInformation.append(resourceHelper.getString(R.string.endogenous_variable))
                .append(" : ")
                .append(Helper.getStringSelectedVariables(params.getEndogenus()))
                .append("\n");

        headerInformation.append(resourceHelper.getString(R.string.exogenous_variable))
                .append(" : ")
                .append(Helper.getStringSelectedVariables(params.getExogenus()))
                .append("\n");

        headerInformation.append(resourceHelper.getString(R.string.sample_from))
                .append(" : ")
                .append(Helper.valueOf(params.getSampleFrom()))
                .append(" to ")
                .append(Helper.valueOf(params.getSampleTo()))
                .append("\n");

        headerInformation.append(resourceHelper.getString(R.string.included_observations))
                .append(" : ")
                .append(Helper.valueOf(params.getIncludedObservations()));
        return headerInformation.toString();
    }

}

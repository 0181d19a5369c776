/*
 * Formats the results of an instrumental variables least squares fit into display tables. The
 * constructor takes the regressand, regressors, instruments, residuals and summary statistics from
 * ModelCrossSection and caches nobs and df. coefStat builds the coefficient table and then calls
 * summaryOutput, which also refills the inherited hsummary. It wraps both tables, together with
 * the header from getHeaderInfo, into a TemplateOutput. Each table is built twice: once with
 * Helper.valueOf for display and once with String.valueOf for the html variant.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.SummaryStatistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

/**
 * Builds the output tables of an instrumental variables least squares estimation.
 */
public class ModelIVLS extends ModelCrossSection implements Serializable {
    private UDF udf;
	private Matrix regressand;
    private Matrix regressors, instruments, resid;
    private SummaryStatistics summaryStatistics;
    /**
     * Copied from summaryStatistics; the two together give the F-test degrees of freedom and the
     * observation rows of the summary.
     */
    private int nobs,df;


    /**
     * IVLS Estimation
     * 
     * @param params
     *            cross-section estimation parameters
     **/
    public ModelIVLS(CrossSectionParams params)  {
        super(params);
        this.udf=new UDF();
        regressand =getRegressand();
        regressors =getRegressors();
        instruments=getInstruments();
        resid=getResid();
        summaryStatistics=getSummaryStatistics();
        nobs = summaryStatistics.getNobs();
        df = summaryStatistics.getDf();
    }



    @Override
    public Dictionary<String, List<String>> summaryOutput(Context context) {

    	Dictionary<String, List<String>> summaryOutput = new Dictionary<String, List<String>>();
        // Replaced on every call, so hsummary always matches the latest summaryOutput.
        hsummary= new Dictionary<>();
        
        double rss = summaryStatistics.getRss();
        double sigma = summaryStatistics.getSigma();
        double tss = summaryStatistics.getTss();
        double ess = summaryStatistics.getEss();
        double rsquar = summaryStatistics.getRsquar();
        double adjrsquar = summaryStatistics.getAdjrsquar();
        Double fstat = summaryStatistics.getFstat();
        // fProb stays null, and numError text is shown instead, when fstat is infinite, NaN or not
        // positive; otherwise FDIST gets nobs-df-1 and df, e.g. nobs 50 and df 47 give 2 and 47.
        Double fProb = null;
        if (!fstat.isInfinite()&&!fstat.isNaN() && fstat > 0)
            fProb = this.udf.FDIST(fstat, nobs-df-1, df);
        double lolikhood = summaryStatistics.getLolikhood();
        double aic = summaryStatistics.getAic();
        double sc = summaryStatistics.getSc();
        double hq = summaryStatistics.getHq();
        double rss2 = summaryStatistics.getRss2();
        // A negative index means no constant column was found, and the F-statistic rows are then
        // left out of both the label and value lists.
        int constantIndex = this.udf.FindConstantIndex(regressors);
        double dw = summaryStatistics.getDw();


        // Labels and values are matched by position, so every list must be filled in the same
        // order under the same conditions.
        List<String> ColumnStat = new ArrayList<>();
        List<String> ColumnValue = new ArrayList<>();
        List<String> ColumnValueText = new ArrayList<>();

        ColumnStat.add(context.getString(R.string.rss));
        ColumnStat.add(context.getString(R.string.variance));
        ColumnStat.add(context.getString(R.string.tss));
        ColumnStat.add(context.getString(R.string.ess));
        ColumnStat.add(context.getString(R.string.r_squared));
        ColumnStat.add(context.getString(R.string.adj_rsquared));
        if (constantIndex >= 0) {
            ColumnStat.add(context.getString(R.string.fstat));
            ColumnStat.add(context.getString(R.string.prob_fstat));
        }
        ColumnStat.add(context.getString(R.string.nobs));
        ColumnStat.add(context.getString(R.string.ncoef));
        ColumnStat.add(context.getString(R.string.df));
        ColumnStat.add(context.getString(R.string.loglikelyhood));
        ColumnStat.add(context.getString(R.string.akaike_info_crite));
        ColumnStat.add(context.getString(R.string.schwarz_crite));
        ColumnStat.add(context.getString(R.string.hannan_quinn_crite));
        // The Durbin-Watson row appears only for data types other than CrossSection; the same test
        // guards its value.
        if (getParams().getDataType()!= DataType.CrossSection) {
            ColumnStat.add(context.getString(R.string.durbin_watson));
        }
        ColumnStat.add(context.getString(R.string.second_stage_rss));

        ColumnValue.add(Helper.valueOf(rss));
        ColumnValueText.add(String.valueOf(rss));
        ColumnValue.add(Helper.valueOf(sigma));
        ColumnValueText.add(String.valueOf(sigma));
        ColumnValue.add(Helper.valueOf(tss));
        ColumnValueText.add(String.valueOf(tss));
        ColumnValue.add(Helper.valueOf(ess));
        ColumnValueText.add(String.valueOf(ess));
        ColumnValue.add(Helper.valueOf(rsquar));
        ColumnValueText.add(String.valueOf(rsquar));
        ColumnValue.add(Helper.valueOf(adjrsquar));
        ColumnValueText.add(String.valueOf(adjrsquar));
        if (constantIndex >= 0) {
            ColumnValue.add(Helper.valueOf(fstat));
            ColumnValue.add(fProb != null ? Helper.valueOf(fProb) : context.getString(R.string.numError));
            ColumnValueText.add(String.valueOf(fstat));
            ColumnValueText.add(fProb != null ? String.valueOf(fProb) : context.getString(R.string.numError));
        }

        ColumnValueText.add(String.valueOf(nobs));
        ColumnValue.add(Helper.valueOf(nobs));
        // The coefficient count is nobs minus df; e.g. 50 observations with df 47 give 3.
        ColumnValueText.add(String.valueOf(nobs - df));
        ColumnValue.add(Helper.valueOf(nobs - df));
        ColumnValueText.add(String.valueOf(df));
        ColumnValue.add(Helper.valueOf(df));
        ColumnValueText.add(String.valueOf(lolikhood));
        ColumnValue.add(Helper.valueOf(lolikhood));
        ColumnValueText.add(String.valueOf(aic));
        ColumnValue.add(Helper.valueOf(aic));
        ColumnValueText.add(String.valueOf(sc));
        ColumnValue.add(Helper.valueOf(sc));
        ColumnValueText.add(String.valueOf(hq));
        ColumnValue.add(Helper.valueOf(hq));

        if (getParams().getDataType()!= DataType.CrossSection) {
            ColumnValueText.add(String.valueOf(dw));
            ColumnValue.add(Helper.valueOf(dw));
        }

        ColumnValueText.add(String.valueOf(rss2));
        ColumnValue.add(Helper.valueOf(rss2));

        summaryOutput.put(context.getString(R.string.stat),ColumnStat);
        summaryOutput.put(context.getString(R.string.value),ColumnValue);
        
        
        // Reuses the same label list but pairs it with the unrounded String.valueOf text.
        hsummary.put(context.getString(R.string.stat),ColumnStat);
        hsummary.put(context.getString(R.string.value),ColumnValueText);

        return summaryOutput;


    }

    @Override
    public TemplateOutput coefStat(Context context) {
        // Coefficients and t-ratios are read by position, so B and T need at least as many entries
        // as there are selected regressors.
        try {
            TemplateOutput temp = new TemplateOutput();
            Dictionary<String, List<String>> coefStat = new Dictionary<>();
            Dictionary<String, List<String>> coefStathtml = new Dictionary<>();
            Matrix b = getBhat();
            Matrix t = getTstat();
            double[] B = Helper.get1DArray(b);
            double[] T = Helper.get1DArray(t);
            List<String> variable = Helper.getSelectedVariables(getParams().getRegressors());
            int k = variable.size();
            List<String> coef = new ArrayList<>();
            List<String> tstat = new ArrayList<>();
            List<String> prob = new ArrayList<>();
            List<String> coefText = new ArrayList<>();
            List<String> tstatText = new ArrayList<>();
            List<String> probText = new ArrayList<>();
            for (int i = 0; i < k; i++) {
                coef.add(Helper.valueOf((B[i])));
                coefText.add(String.valueOf(B[i]));
                Double tmpT = T[i];
                tstatText.add(String.valueOf(tmpT));
                tstat.add(Helper.valueOf(tmpT));
                Double tmpP = null;
                // A probability is computed only for a finite t-ratio; otherwise the numError text
                // is stored in both lists.
                if (!tmpT.isInfinite()&&!tmpT.isNaN())
                	tmpP = this.udf.TDIST(Math.abs(tmpT), summaryStatistics.getDf(), 2.0);
                probText.add(tmpP != null ? String.valueOf(tmpP) : context.getString(R.string.numError));
                prob.add(tmpP != null ? Helper.valueOf(tmpP) : context.getString(R.string.numError));
            }
            coefStat.put(context.getString(R.string.variable), variable);
            coefStat.put(context.getString(R.string.coefficients), coef);
            coefStat.put(context.getString(R.string.tratio), tstat);
            coefStat.put(context.getString(R.string.prob), prob);
            
            
            coefStathtml.put(context.getString(R.string.variable), variable);
            coefStathtml.put(context.getString(R.string.coefficients), coefText);
            coefStathtml.put(context.getString(R.string.tratio), tstatText);
            coefStathtml.put(context.getString(R.string.prob), probText);

            temp.items.add(new OutputItem(coefStat, coefStathtml ,Constant.OUTPUT_ITEM_SIMPLE));
            // Arguments are evaluated left to right, so summaryOutput refreshes hsummary before it
            // is read for the html copy.
            temp.items.add(new OutputItem(summaryOutput(context), hsummary, Constant.OUTPUT_ITEM_SIMPLE));
            temp.setHeaderInfo(getHeaderInfo(context));
            return temp;
        } catch (Exception e) {
            // Rethrows the exception unchanged, so no partly built TemplateOutput is returned.
            throw e;
        }
    }
}

/*
 * Fits a GARCH model by driving a GarchComponent through an iterative step-size loop, then turns
 * its final estimates into report tables. The constructor copies the lag orders, backcasting value
 * and iteration limit from GarchParams and builds the dependent, mean-equation and
 * variance-exogenous matrices. getOutput runs the estimation once and caches nested dictionaries
 * for the mean equation, the variance equation and the summary statistics. It also fills
 * XMLContent with two string tables, which is how getXMLContent obtains its content. getHeaderInfo
 * builds a text header from localized labels and the parameters.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.GarchComponent;
import com.example.benny.ireg.Class.GarchParams;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.ResourceHelper;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class ModelGarch implements Serializable {

    private int archLength;
    private int garchLength;
    private double backCasting;
    private int maximumIteration;
    private GarchParams params;
    private Dictionary<String, double[]> dataSource;
    private UDF udf;
    private Matrix explanatoryVariables, dependantVariable, varianceExogenusVariables;
    /**
     * Cached result of getOutput, keyed first by Mean, Variance or Summary, then by statistic
     * name, then by variable label; null until a run succeeds.
     */
    private Dictionary<String, Dictionary<String, Dictionary<String, String>>> output;
    private Dictionary<String, String> summary;
    private ResourceHelper resourceHelper;
    /**
     * Export tables built alongside output: the mean coefficient table with a header row, then the
     * 12-row summary table.
     */
    private List<String[][]> XMLContent;

    /**
     * Builds every matrix up front so getOutput works only from these fields; getOutput treats a
     * null varianceExogenusVariables as zero columns.
     */
    public ModelGarch(GarchParams params, Context context) {
        this.resourceHelper = new ResourceHelper(context);
        this.params = params;
        this.dataSource = params.getDataSource();
        this.udf = new UDF();
        explanatoryVariables = Helper.buildMatrix(params.getExplanatoryVariables());
        dependantVariable = Helper.buildMatrix(params.getDependantVariable());
        varianceExogenusVariables = Helper.buildMatrix(params.getVarianceExogenusVariables());
        this.archLength = params.getArchLength();
        this.garchLength = params.getGarchLength();
        this.backCasting = params.getBackCasting();
        this.maximumIteration = params.getMaxIteration();
    }

    public Matrix getDependantVariable() {
        return dependantVariable;
    }

    public Matrix getExplanatoryVariables() {
        return explanatoryVariables;
    }

    /**
     * Returns the cached tables when present; otherwise runs getOutput, which fills XMLContent as
     * a side effect, and any exception from it propagates to the caller.
     */
    public List<String[][]> getXMLContent() throws Exception {
        if (this.XMLContent != null)
            return this.XMLContent;
        this.output = getOutput();
        return this.XMLContent;
    }

    /**
     * The non-null check makes repeat calls return the first successful result without estimating
     * again.
     */
    public Dictionary<String,Dictionary<String,Dictionary<String,String>>> getOutput() throws Exception {
        if (output!=null)
            return output;
        output = new Dictionary<>();
        ArrayList<String> selectedExplanatory = params.getSelectedExplanatory();
        String dependantVariableName = params.getDependantVariable().getName();
        try {
            int nobs = (int) dependantVariable.getRowCount();
            int explanatoryCols = (int) explanatoryVariables.getColumnCount();
            int varianceExogenusCols=0;
            if (varianceExogenusVariables != null) varianceExogenusCols=(int) varianceExogenusVariables.getColumnCount();
            // One row per parameter; the columns are estimate, standard error, estimate divided by
            // standard error, and the TDIST probability.
            double[][] tmpCoef = new double[explanatoryCols][4];
            // The variance equation has a constant, one term per exogenous column, archLength ARCH
            // terms and garchLength GARCH terms; e.g. GARCH(1,1) with no exogenous columns gives
            // 1+0+1+1 = 3 rows.
            double[][] tmpvar = new double[archLength+(1+varianceExogenusCols)+garchLength][4];
            GarchComponent garch = new GarchComponent(this.dependantVariable, this.explanatoryVariables, this.varianceExogenusVariables, this.archLength, this.garchLength, this.backCasting);
            garch.ResetValue();
            garch.SetInitValue();
            double b = 1.0;
            garch.setLambda(b);
            int itmax = this.maximumIteration;
            // Tolerance of 1e-6 on the absolute value returned by Convergence.
            double g = Math.pow(10.0, -6.0);
            double v = 0.0D, ess = 0.0D, sst = 0.0D, ssr = 0.0D, r2 = 0.0D, r2a = 0.0D, aic = 0.0D, sic = 0.0D, hqc = 0.0D, va = 0.0D, dw = 0.0D, llf = 0.0D;
            // Runs at most itmax-1 passes; if none converges, the tables and statistics keep their
            // zero defaults and the output is still built from them.
            for (int w = 1; w < itmax; ++w) {
                // Keeps adjusting while |Convergence()| is at least g or IsNum is set.
                if (!(Math.abs(garch.Convergence()) < g) || garch.IsNum) {
                    // not converged yet: rescale lambda, then restart from the current estimates
                    if (garch.Convergence() > 0.0D) {
                        do {
                            v = garch.Convergence();
                            garch.setLambda(garch.Lambda() * 2.0D);
                        } while (garch.Convergence() > v);
                        garch.setLambda(garch.Lambda() / 2.0D);
                    } else {
                        // Otherwise halves lambda while the value rises, turns negative or IsNum
                        // is set, then doubles once to undo the last halving.
                        do {
                            v = garch.Convergence();
                            garch.setLambda(garch.Lambda() / 2.0D);
                        } while (garch.Convergence() > v || garch.Convergence() < 0.0D || garch.IsNum);
                        garch.setLambda(garch.Lambda() * 2.0D);
                    }
                    // The current estimates become the starting values for the next pass.
                    double[] tp = Helper.convertToDouble(garch.FinalEstimate());
                    garch.setInitValue(tp);
                } else {
                    // Converged: the first explanatoryCols entries of FinalEstimate belong to the
                    // mean equation, and the rest are read as variance parameters labelled later
                    // in header order.
                    for (int gg = 0; gg < explanatoryCols; gg++) {
                        tmpCoef[gg][0] = garch.FinalEstimate()[gg];
                    }

                    double[][] cb = Helper.convertToDouble(this.udf.SCSTACK(garch.LB(), garch.LW()));
                    // cbValue holds one standard error per parameter, indexed like FinalEstimate,
                    // so the variance entries start at offset explanatoryCols.
                    double[] cbValue = this.udf.SCPOWEL(this.udf.SCDIAG(this.udf.ISCX(cb)), 0.5D);
                    for (int gg = 0; gg < explanatoryCols; gg++) {
                        tmpCoef[gg][1] = cbValue[gg];
                    }
                    for (int gg = 0; gg < explanatoryCols; gg++) {
                        tmpCoef[gg][2] = (tmpCoef[gg][0] / tmpCoef[gg][1]);
                    }
                    for (int gg = 0; gg < explanatoryCols; gg++) {
                        // TDIST receives the absolute ratio, nobs and 2.0; the absolute value is
                        // taken because the ratio may be negative.
                        tmpCoef[gg][3] = this.udf.TDIST(Math.abs(tmpCoef[gg][2]), nobs, 2.0D);
                    }
                    for (int gg = 0; gg < archLength+(1+varianceExogenusCols)+garchLength; gg++) {
                        tmpvar[gg][0] = garch.FinalEstimate()[gg + explanatoryCols];
                    }


                    for (int gg = 0; gg < archLength+(1+varianceExogenusCols)+garchLength; gg++) {
                        tmpvar[gg][1] = cbValue[gg + explanatoryCols];
                    }
                    for (int gg = 0; gg < archLength+(1+varianceExogenusCols)+garchLength; gg++) {
                        tmpvar[gg][2] = (tmpvar[gg][0] / tmpvar[gg][1]);
                    }
                    for (int gg = 0; gg < archLength+(1+varianceExogenusCols)+garchLength; gg++) {
                        tmpvar[gg][3] = this.udf.TDIST(Math.abs(tmpvar[gg][2]), nobs, 2.0D);
                    }
                    // ess is sst minus ssr and r2 is ess over sst; e.g. ssr 20 and sst 100 give
                    // ess 80 and r2 0.8.
                    ssr = this.udf.SCSUM(garch.E2Final());
                    sst = this.udf.SCSUM(garch.YYBar2());
                    ess = sst - ssr;
                    r2 = ess / sst;
                    // Evaluated left to right as (1-r2)/(nobs-5)*(nobs-1); e.g. nobs 105 and r2
                    // 0.8 give 1 - 0.2/100*104 = 0.792.
                    r2a = 1.0D - (1.0D - r2) / (nobs - 5) * (nobs - 1);
                    double nobs1 = nobs;
                    llf = this.udf.SCSUM(garch.LLLFinal());
                    // For example, llf -150 over 100 observations gives a criterion of 3.0, and
                    // aic adds k = 10/100 to reach 3.1.
                    double criterion = -2.0D * llf / nobs1;
                    double k = 10.0D / nobs1;
                    // Continuing the example, sic = 3.0 + ln(100)*5/100 ≈ 3.230 and hqc = 3.0 +
                    // ln(ln 100)*10/100 ≈ 3.153.
                    sic = criterion + Math.log(nobs1) * 5.0D / nobs1;
                    hqc = criterion + Math.log(Math.log(nobs1)) * 10.0D / nobs1;
                    // dw divides the sum returned by DE by ssr; va is ssr per observation.
                    dw = this.udf.SCSUM(garch.DE()) / ssr;
                    va = ssr / nobs1;
                    aic = criterion + k;
                    // Leaves the loop as soon as the statistics are computed.
                    break;
                }
            }

            Dictionary<String,Dictionary<String,String>> mean = new Dictionary<String, Dictionary<String, String>>();
            Dictionary<String,Dictionary<String,String>> variance = new Dictionary<String, Dictionary<String, String>>();
            Dictionary<String,Dictionary<String,String>> summary=new Dictionary<>();

            Dictionary<String,String> Coef = new Dictionary<String, String>();
            Dictionary<String,String> Sd = new Dictionary<String, String>();
            Dictionary<String,String> Zstat = new Dictionary<String, String>();
            Dictionary<String,String> prob = new Dictionary<String, String>();


            // Rows of tmpCoef are paired with selectedExplanatory by index, so that list must be
            // in column order with at most explanatoryCols names.
            for (int i=0;i<selectedExplanatory.size();++i){
                Coef.put(selectedExplanatory.get(i), Helper.valueOf(tmpCoef[i][0]));
                Sd.put(selectedExplanatory.get(i),Helper.valueOf(tmpCoef[i][1]));
                Zstat.put(selectedExplanatory.get(i),Helper.valueOf(tmpCoef[i][2]));
                prob.put(selectedExplanatory.get(i),Helper.valueOf(tmpCoef[i][3]));
            }

            mean.put("Coefficient", Coef);
            mean.put("Std. Error", Sd);
            mean.put("Z-Stat", Zstat);
            mean.put("Prob", prob);


            Dictionary<String,String> VarCoef = new Dictionary<String, String>();
            Dictionary<String,String> VarSd = new Dictionary<String, String>();
            Dictionary<String,String> VarZstat = new Dictionary<String, String>();
            Dictionary<String,String> Varprob = new Dictionary<String, String>();


            // Labels follow the parameter order: C, each selected exogenous name, ARCH-1..ARCH-p,
            // then GARCH-1..GARCH-q; e.g. one ARCH and one GARCH lag with no exogenous terms gives
            // C, ARCH-1, GARCH-1.
            ArrayList<String> headers = new ArrayList<String>();
            headers.add("C");
            for (String exoName:Helper.getSelectedVariables(params.getVarianceExogenusVariables())){
                headers.add(exoName);
            }
            for (int i=1;i<=archLength;++i){
                headers.add("ARCH-"+Helper.valueOf(i));
            }
            for (int i=1;i<=garchLength;++i){
                headers.add("GARCH-"+Helper.valueOf(i));
            }

            // headers.size() must not exceed the row count of tmpvar, so the selected exogenous
            // names must match varianceExogenusCols.
            for (int i=0;i<headers.size();++i){
                VarCoef.put(headers.get(i), Helper.valueOf(tmpvar[i][0]));
                VarSd.put(headers.get(i),Helper.valueOf(tmpvar[i][1]));
                VarZstat.put(headers.get(i),Helper.valueOf(tmpvar[i][2]));
                Varprob.put(headers.get(i),Helper.valueOf(tmpvar[i][3]));
            }
            
            
            variance.put("Coefficient",VarCoef);
            variance.put("Std. Error",VarSd);
            variance.put("Z-Stat",VarZstat);
            variance.put("Prob",Varprob);



            // Keys are localized strings, so the key text depends on the device language.
            Dictionary<String,String> info = new Dictionary<String, String>();
            info.put(resourceHelper.getString(R.string.rss), Helper.valueOf(ssr));
            info.put(resourceHelper.getString(R.string.tss), Helper.valueOf(sst));
            info.put(resourceHelper.getString(R.string.ess), Helper.valueOf(ess));
            info.put(resourceHelper.getString(R.string.r_squared), Helper.valueOf(r2));
            info.put(resourceHelper.getString(R.string.adj_rsquared),Helper.valueOf(r2a));
            info.put(resourceHelper.getString(R.string.variance), Helper.valueOf(va));
            info.put(resourceHelper.getString(R.string.loglikelyhood), Helper.valueOf(llf));
            info.put(resourceHelper.getString(R.string.akaike_info_crite), Helper.valueOf(aic));
            info.put(resourceHelper.getString(R.string.schwarz_crite), Helper.valueOf(sic));
            info.put(resourceHelper.getString(R.string.hannan_quinn_crite),Helper.valueOf(hqc));
            info.put(resourceHelper.getString(R.string.durbin_watson), Helper.valueOf(dw));
            summary.put("Info", info);


            output.put("Mean",mean);
            output.put("Variance",variance);

            output.put("Summary",summary);

            this.XMLContent = new ArrayList<>();
            // The mean table has a header row plus one row per selected regressor, with five
            // columns each.
            String[][] XMLMeanOutput=new String[selectedExplanatory.size()+1][5];
            XMLMeanOutput[0][0]="Regressors";
            XMLMeanOutput[0][1]="Coefficient";
            XMLMeanOutput[0][2]="S.E";
            XMLMeanOutput[0][3]="Z-Stat";
            XMLMeanOutput[0][4]="Prob";
            for (int i=0;i<selectedExplanatory.size();++i){
                XMLMeanOutput[i+1][0]=selectedExplanatory.get(i);
                XMLMeanOutput[i+1][1]=Helper.valueOf(tmpCoef[i][0]);
                XMLMeanOutput[i+1][2]=Helper.valueOf(tmpCoef[i][1]);
                XMLMeanOutput[i+1][3]=Helper.valueOf(tmpCoef[i][2]);
                XMLMeanOutput[i+1][4]=Helper.valueOf(tmpCoef[i][3]);
            }
            this.XMLContent.add(XMLMeanOutput);

            // Row 0 holds only the Info label in column 0; rows 1 to 11 pair a localized label
            // with its value.
            String[][] XMLSummaryOutput=new String[12][2];
            XMLSummaryOutput[0][0]="Info";

            XMLSummaryOutput[1][0]=resourceHelper.getString(R.string.rss);
            XMLSummaryOutput[2][0]=resourceHelper.getString(R.string.tss);
            XMLSummaryOutput[3][0]=resourceHelper.getString(R.string.ess);
            XMLSummaryOutput[4][0]=resourceHelper.getString(R.string.r_squared);
            XMLSummaryOutput[5][0]=resourceHelper.getString(R.string.adj_rsquared);
            XMLSummaryOutput[6][0]=resourceHelper.getString(R.string.variance);
            XMLSummaryOutput[7][0]=resourceHelper.getString(R.string.rest_lll);
            XMLSummaryOutput[8][0]=resourceHelper.getString(R.string.aic);
            XMLSummaryOutput[9][0]=resourceHelper.getString(R.string.sic);
            XMLSummaryOutput[10][0]=resourceHelper.getString(R.string.hqc);
            XMLSummaryOutput[11][0]=resourceHelper.getString(R.string.durbin_watson);

            XMLSummaryOutput[1][1]=Helper.valueOf(ssr);
            XMLSummaryOutput[2][1]=Helper.valueOf(sst);
            XMLSummaryOutput[3][1]=Helper.valueOf(ess);
            XMLSummaryOutput[4][1]=Helper.valueOf(r2);
            XMLSummaryOutput[5][1]=Helper.valueOf(r2a);
            XMLSummaryOutput[6][1]=Helper.valueOf(va);
            XMLSummaryOutput[7][1]=Helper.valueOf(llf);
            XMLSummaryOutput[8][1]=Helper.valueOf(aic);
            XMLSummaryOutput[9][1]=Helper.valueOf(sic);
            XMLSummaryOutput[10][1]=Helper.valueOf(hqc);
            XMLSummaryOutput[11][1]=Helper.valueOf(dw);

            this.XMLContent.add(XMLSummaryOutput);

            return output;

        } catch (Exception e) {
            // output was assigned before filling began, so both caches are cleared before
            // rethrowing; otherwise the next call's cache check would return a partly filled
            // result.
            output = null;
            this.XMLContent = null;
            throw e;
        }

    }

    public GarchParams getParams() {
        return params;
    }


    /**
     * Joins module name, dependent variable, selected explanatory and variance-exogenous names,
     * sample range and observation count as newline-separated "label : value" lines.
     */
    public String getHeaderInfo() {
        String Module = this.resourceHelper.getString(R.string.garch);
        String dependent = this.resourceHelper.getString(R.string.dependent_variable);
        String explanatory = this.resourceHelper.getString(R.string.explanatory_variables);
        String exoVariance = this.resourceHelper.getString(R.string.variance_exogenous_regressors);
        String sample = this.resourceHelper.getString(R.string.sample_from);
        String IncludedObservations = this.resourceHelper.getString(R.string.included_observations);
        String HeaderInfo =
                Module+"\n"
                        +dependent+" : "+params.getDependantVariable().getName()+"\n"
                        +explanatory+" : "+ Helper.getStringSelectedVariables(params.getExplanatoryVariables())+"\n"
                        +exoVariance+" : "+ Helper.getStringSelectedVariables(params.getVarianceExogenusVariables())+"\n"
                        +sample+" : "+Helper.valueOf(params.getSampleFrom())+" to "+Helper.valueOf(params.getSampleTo())+"\n"
                        +IncludedObservations+" : "+Helper.valueOf(params.getIncludedObservations());

        return HeaderInfo;
    }



}

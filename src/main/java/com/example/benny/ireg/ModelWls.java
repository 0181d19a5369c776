/*
 * Builds the display and CSV-export tables for a weighted least squares regression. It covers
 * coefficient statistics, a robust variant, weighted and unweighted fit summaries, and a set of
 * diagnostic tests. Each public method reads fitted quantities from the inherited getWls(),
 * getResid(), getWeight() and parameter getters. It then runs a test object or Calc routine and
 * packs the numbers into OutputItems inside a TemplateOutput with a multi-line header. The two
 * summary builders replace the shared hsummary and husummary fields, so each builder call must
 * come before any OutputItem that reads its field. All visible labels are localized strings taken
 * from the passed Context.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OutputBuilder;
import com.example.benny.ireg.Class.OutputItem;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.Matrix.Calc;
import com.example.benny.ireg.Matrix.Hetest;
import com.example.benny.ireg.Matrix.Nestest;
import com.example.benny.ireg.Matrix.SummaryStatistics;
import com.example.benny.ireg.Matrix.UnweightedStatistics;
import com.example.benny.ireg.Matrix.Wbgserial;
import com.example.benny.ireg.Matrix.Whitest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

/**
 * Both statistics fields are filled once in the constructor and then reused by every output
 * method. Those methods read the observation count and coefficient count only from
 * unweightedStatistics.
 */
public class ModelWls extends ModelCrossSection implements Serializable{
    private SummaryStatistics summaryStatistics;//statistic of weight
    private UnweightedStatistics unweightedStatistics;//statistic of unweight

    //------------------------------------------------------------------//
    public ModelWls(CrossSectionParams params){
        // The getters below run only after super(params) has finished, so they see a fully
        // constructed base model.
        super(params);

        // Caching the two objects here means coefStat, robust and both summary builders share one
        // instance each, instead of calling the getters again on every request.
        summaryStatistics = getSummaryStatistics();
        unweightedStatistics = getUnweightedStatistics();

    }
    //------------------------------------------------------------------//

    //---------------------Coefficient Statistics----------------------//
    @Override
    public TemplateOutput coefStat(Context activityContext){
        // Any exception is rethrown unchanged, so callers see the same failure they would without
        // the try block.
        try{

            TemplateOutput templateOutput = new TemplateOutput();

            Dictionary table = new Dictionary<>();//store actual value
            Dictionary<String, List> table4ExportCsv = new Dictionary<>();//store string of actual value

            //estimated coefficients, t-ratios
            Matrix coefficientsX = getWls().getBhat();
            Matrix tStatX = getWls().getTstat();
            // Both arrays are read with the same index i as regressorsLabel. The label order from
            // getSelectedVariables must therefore match the row order of the estimated coefficient
            // vector, or names and numbers would be paired wrongly.
            double[] coefficients = Helper.get1DArray(coefficientsX);
            double[] tRatio = Helper.get1DArray(tStatX);


            //degree of freedom
            //cek degree of freedom
            int nobs = unweightedStatistics.getNobs();
            // getDf supplies the coefficient count here, not the residual degrees of freedom. For
            // example, with nobs 50 and 3 coefficients, df is 47.
            int noOfCoef = unweightedStatistics.getDf();
            int df = nobs - noOfCoef;

            // The loop below is bounded by this list's size, so the coefficient and t-ratio arrays
            // must hold at least this many entries or indexing throws.
            List<String> regressorsLabel = Helper.getSelectedVariables(getParams().getRegressors());

            // create list to be filled with data in loop
            List<Object> coefs = new ArrayList<Object>();
            List<Object> tRatios = new ArrayList<Object>();
            List<Object> probs = new ArrayList<Object>();

            List<String> coefs4ExportCsv = new ArrayList<String>();
            List<String> tRatios4ExportCsv = new ArrayList<String>();
            List<String> probs4ExportCsv = new ArrayList<String>();

            for (int i = 0; i < regressorsLabel.size(); i++) {

                // Each value goes into two parallel lists: Helper.valueOf text for display and
                // String.valueOf text for CSV export. Both lists get exactly one entry per
                // regressor, in the same order.
                coefs.add(Helper.valueOf(coefficients[i]));
                coefs4ExportCsv.add(String.valueOf(coefficients[i]));
                Double tratio = tRatio[i];
                tRatios.add(Helper.valueOf(tratio));
                tRatios4ExportCsv.add(String.valueOf(tratio));
                // prob stays null when the t-ratio is infinite or NaN, so TDIST is never called
                // with such a value. The null then shows as the numError string in both the
                // display and export lists.
                Double prob = null;
                if(!(Double.isInfinite(tratio) || Double.isNaN(tratio))){
                    prob = Calc.TDIST(Math.abs(tratio), df, 2);//cek degree of freedom for TDIST
                }

                // check if TDIST fails
                probs.add(prob != null ? Helper.valueOf(prob) :
                        activityContext.getString(R.string.numError));
                probs4ExportCsv.add(prob != null ? String.valueOf(prob): activityContext.getString(R.string.numError));
            }

            // The four columns are keyed by localized headers and each holds one entry per
            // regressor, so row i across all columns describes the same variable. The export table
            // reuses the same label list.
            table.put(activityContext.getString(R.string.variable) , regressorsLabel);
            table.put(activityContext.getString(R.string.coefficients), coefs);
            table.put(activityContext.getString(R.string.tratio), tRatios);
            table.put(activityContext.getString(R.string.prob), probs);

            table4ExportCsv.put(activityContext.getString(R.string.variable), regressorsLabel);
            table4ExportCsv.put(activityContext.getString(R.string.coefficients), coefs4ExportCsv);
            table4ExportCsv.put(activityContext.getString(R.string.tratio), tRatios4ExportCsv);
            table4ExportCsv.put(activityContext.getString(R.string.prob), probs4ExportCsv);

            OutputItem outputItem = new OutputItem(table, table4ExportCsv, Constant.OUTPUT_ITEM_SIMPLE);

            // Items are appended in display order: coefficient table first, then the weighted
            // summary, then the unweighted summary.
            templateOutput.items.add(outputItem);

            //-----------------------weighted summary-----------------------
            table = new Dictionary<>();

            //hsummary is defined because need string to passed
            table.put(activityContext.getString(R.string.weighted_statistics) , weightedOutput(activityContext));
            // hsummary is read only after weightedOutput has run in the line above, because that
            // method assigns a new dictionary to hsummary. Moving this line ahead of the call
            // would export the previous or a null summary.
            OutputItem item = new OutputItem(table, hsummary, Constant.OUTPUT_ITEM_LOOP);
            templateOutput.items.add(item);

            //-----------------------unweighted summary-----------------------
            table = new Dictionary<>();

            // husummary is defined because need string to be passed
            table.put(activityContext.getString(R.string.unweighted_statistics), unweightedOutput(activityContext));
            // As with hsummary, husummary must be read after unweightedOutput has replaced it in
            // the line above.
            item = new OutputItem(table, husummary, Constant.OUTPUT_ITEM_LOOP);
            templateOutput.items.add(item);


            templateOutput.setHeaderInfo(getHeaderInfo(activityContext));

            return templateOutput;

        }catch(Exception Ex){
            // Exceptions propagate to the caller unchanged.
            throw Ex;
        }
    }
    //------------------------------------------------------------------//

    //----------------------Robust------------------------//
    @Override
    public TemplateOutput robust(int lags, Context activityContext){

        try {
            // alias of coefficients
            Matrix b = this.getWls().getBhat();

            this.getWls().getTstat();
            // The weighted residuals, the weighted regressor matrix wx and the lag count are
            // handed to Calc.lsrobust. Its result feeds the robust t-ratios below in place of the
            // t-statistics stored in getWls().
            Matrix resid = this.getResid();
            Matrix wx = this.getWls().getWx();
            Matrix xxinv = Calc.lsrobust(resid, wx, lags);

            Matrix xxinvsqrt = Calc.pow(xxinv, -1.0);


            TemplateOutput templateOutput = new TemplateOutput();

            Dictionary<String, List> table = new Dictionary<>();//store actual value
            Dictionary<String, List> table4ExportCsv = new Dictionary<>();//store string of actual value


            int nobs = unweightedStatistics.getNobs();
            int noOfCoef = unweightedStatistics.getDf();
            // The same derivation as in coefStat: observations minus the coefficient count from
            // getDf. For example, 50 observations and 3 coefficients give 47.
            int df = nobs - noOfCoef;//cek degree of freedom

            // In UJMP, times(Matrix) multiplies element by element, so t-ratio i is coefficient i
            // times entry i of xxinvsqrt. The two matrices must have the same shape.
            Matrix tstat = b.times(xxinvsqrt);
            double[] coefficients = Helper.get1DArray(b);
            double[] tRatio = Helper.get1DArray(tstat);

            List<String> regressorsLabel = Helper.getSelectedVariables(getParams().getRegressors());

            // create list to be filled with data in loop
            List<Object> coefs = new ArrayList<Object>();
            List<Object> tRatios = new ArrayList<Object>();
            List<Object> probs = new ArrayList<Object>();

            List<String> coefs4ExportCsv = new ArrayList<String>();
            List<String> tRatios4ExportCsv = new ArrayList<String>();
            List<String> probs4ExportCsv = new ArrayList<String>();


            // This loop follows the same pattern as coefStat: one row per regressor label. A null
            // prob is shown as the numError string.
            for (int i = 0; i < regressorsLabel.size(); i++) {

                coefs.add(Helper.valueOf(coefficients[i]));
                coefs4ExportCsv.add(String.valueOf(coefficients[i]));
                Double tratio = tRatio[i];
                tRatios.add(Helper.valueOf(tratio));
                tRatios4ExportCsv.add(String.valueOf(tratio));
                Double prob = null;

                if (!(Double.isInfinite(tratio) || Double.isNaN(tratio))) {
                    prob = Calc.TDIST(Math.abs(tratio),df, 2);
                }

                // check if TDIST fails
                probs.add(prob != null ? Helper.valueOf(prob) : activityContext.getString(R.string.numError));
                probs4ExportCsv.add(prob != null ? String.valueOf(prob) : activityContext.getString(R.string.numError));
            }

            table.put(activityContext.getString(R.string.variable) , regressorsLabel);
            table.put(activityContext.getString(R.string.coefficients), coefs);
            table.put(activityContext.getString(R.string.tratio), tRatios);
            table.put(activityContext.getString(R.string.prob), probs);

            table4ExportCsv.put(activityContext.getString(R.string.variable),regressorsLabel);
            table4ExportCsv.put(activityContext.getString(R.string.coefficients), coefs4ExportCsv);
            table4ExportCsv.put(activityContext.getString(R.string.tratio), tRatios4ExportCsv);
            table4ExportCsv.put(activityContext.getString(R.string.prob), probs4ExportCsv);

            OutputItem outputItem = new OutputItem(table, table4ExportCsv, Constant.OUTPUT_ITEM_SIMPLE);

            templateOutput.items.add(outputItem);

            //-----------------------summary-----------------------
            OutputItem item =  new OutputItem(summaryOutput(activityContext), hsummary, Constant.OUTPUT_ITEM_SIMPLE);
            templateOutput.items.add(item);

            // The header comes from the robust variant of the header builder, which also receives
            // the lag count.
            templateOutput.setHeaderInfo(getRobustHeaderInfo(lags, activityContext));

            return templateOutput;

        }catch (Exception Ex){
            throw Ex;
        }
    }
    //------------------------------------------------------------------//

    //-------------------Weighted Output (loop item)--------------------//
    public Dictionary<String, List<String>> weightedOutput(Context context){
        Dictionary<String, List<String>> weightedOutputTable = new Dictionary<>();
        // hsummary is replaced on every call and ends up holding the CSV-text copy of the same
        // rows returned for display.
        hsummary = new Dictionary<>();

        // get summary statistics
        double rss = summaryStatistics.getRss();
        double sigma = summaryStatistics.getSigma();
        double tss = summaryStatistics.getTss();
        double ess = summaryStatistics.getEss();
        double rsquar = summaryStatistics.getRsquar();
        double adjrsquar = summaryStatistics.getAdjrsquar();
        Double fstat = summaryStatistics.getFstat();


        int nobs = unweightedStatistics.getNobs();
        int noc = unweightedStatistics.getDf();
        // For example, nobs 50 with 3 coefficients gives df 47. The F probability then uses 2 and
        // 47 degrees of freedom.
        int df = nobs - noc;//cek lagi
        Double fprob = null;

        //F-test
        if(!(Double.isInfinite(fstat) || Double.isNaN(fstat))){
            // fprob is computed only for a finite, strictly positive F statistic. Zero, negative,
            // infinite or NaN values leave it null, which later shows as numError.
            if(fstat > 0) fprob = Calc.FDIST(fstat, noc-1, df);
        }


        double lolikhood = summaryStatistics.getLolikhood();
        double aic = summaryStatistics.getAic();
        double sc = summaryStatistics.getSc();
        double hq = summaryStatistics.getHq();
        UDF udf = new UDF();
        // A non-negative index from FindConstantIndex means a constant column was found. Only then
        // are the F statistic and its probability rows added.
        int constantId = udf.FindConstantIndex(getRegressors());
        double dw = summaryStatistics.getDw();

        // The label list and the two value lists must grow in the same order under the same
        // conditions; row i of vars labels entry i of coefs. Any new row needs matching additions
        // in all three lists.
        List<String> vars = new ArrayList<String>();
        vars.add(context.getString(R.string.rss));
        vars.add(context.getString(R.string.variance));
        vars.add(context.getString(R.string.tss));
        vars.add(context.getString(R.string.ess));
        vars.add(context.getString(R.string.r_squared));
        vars.add(context.getString(R.string.adj_rsquared));
        if(constantId >= 0) {
            vars.add(context.getString(R.string.fstat));
            vars.add(context.getString(R.string.prob_fstat));
        }
        vars.add(context.getString(R.string.nobs));
        vars.add(context.getString(R.string.ncoef));
        vars.add(context.getString(R.string.df));
        vars.add(context.getString(R.string.loglikelyhood));
        vars.add(context.getString(R.string.akaike_info_crite));
        vars.add(context.getString(R.string.schwarz_crite));
        vars.add(context.getString(R.string.hannan_quinn_crite));
        // The Durbin-Watson row appears only for data types other than cross-section. The same
        // condition guards its value further down.
        if(getParams().getDataType() != DataType.CrossSection)
            vars.add(context.getString(R.string.durbin_watson));

        List<String> coefs = new ArrayList<String>();
        List<String> coefs4ExportCsv = new ArrayList<String>();

        coefs.add(Helper.valueOf(rss));
        coefs4ExportCsv.add(String.valueOf(rss));
        coefs.add(Helper.valueOf(sigma));
        coefs4ExportCsv.add(String.valueOf(sigma));
        coefs.add(Helper.valueOf(tss));
        coefs4ExportCsv.add(String.valueOf(tss));
        coefs.add(Helper.valueOf(ess));
        coefs4ExportCsv.add(String.valueOf(ess));
        coefs.add(Helper.valueOf(rsquar));
        coefs4ExportCsv.add(String.valueOf(rsquar));
        coefs.add(Helper.valueOf(adjrsquar));
        coefs4ExportCsv.add(String.valueOf(adjrsquar));
        // This guard matches the label guard above, so when no constant is present, both F rows
        // are absent from both label and value lists.
        if(constantId >= 0) {
            coefs.add(Helper.valueOf(fstat));
            coefs.add((fprob != null) ? Helper.valueOf(fprob) : context.getString(R.string.numError));
            coefs4ExportCsv.add(String.valueOf(fstat));
            coefs4ExportCsv.add((fprob != null) ? String.valueOf(fprob) : context.getString(R.string.numError));
        }
        // Within each list only the relative order matters. Putting the export add before the
        // display add here does not affect row alignment.
        coefs4ExportCsv.add(String.valueOf(nobs));
        coefs.add(Helper.valueOf(nobs));
        coefs4ExportCsv.add(String.valueOf(noc));
        coefs.add(Helper.valueOf(noc));
        coefs4ExportCsv.add(String.valueOf(df));
        coefs.add(Helper.valueOf(df));
        coefs4ExportCsv.add(String.valueOf(lolikhood));
        coefs.add(Helper.valueOf(lolikhood));
        coefs4ExportCsv.add(String.valueOf(aic));
        coefs.add(Helper.valueOf(aic));
        coefs4ExportCsv.add(String.valueOf(sc));
        coefs.add(Helper.valueOf(sc));
        coefs4ExportCsv.add(String.valueOf(hq));
        coefs.add(Helper.valueOf(hq));
        if(getParams().getDataType() != DataType.CrossSection){
            coefs4ExportCsv.add(String.valueOf(dw));
            coefs.add(Helper.valueOf(dw));
        }

        // The same vars instance is placed in both the returned table and hsummary. Both therefore
        // share one label list, and a change to it shows in both.
        weightedOutputTable.put(context.getString(R.string.stat), vars);
        weightedOutputTable.put(context.getString(R.string.value), coefs);
        hsummary.put(context.getString(R.string.stat), vars);
        hsummary.put(context.getString(R.string.value), coefs4ExportCsv);
        return weightedOutputTable;
    }
    //------------------------------------------------------------------//

    //-------------------Unweight Output (loop item)--------------------//
    public Dictionary<String, List<String>> unweightedOutput(Context context){
        Dictionary<String, List<String>> unweightedOutputTable = new Dictionary<>();
        // husummary is replaced on each call and receives the CSV-text values paired with the same
        // labels as the display table.
        husummary = new Dictionary<>();

        double rssu = unweightedStatistics.getRssu();
        double sigmau = unweightedStatistics.getSigmau();
        double sigasyu = unweightedStatistics.getSigasyu();
        double rsquaru = unweightedStatistics.getRsquaru();
        double adjrsquaru = unweightedStatistics.getAdjrsquaru();
        double dwu = unweightedStatistics.getDwu();
        int nobs = unweightedStatistics.getNobs();
        int noc = unweightedStatistics.getDf();

        // Five rows are always present, plus Durbin-Watson for non-cross-section data. The value
        // lists below must follow this same order and condition.
        List<String> vars = new ArrayList<String>();
        vars.add(context.getString(R.string.rss));
        vars.add(context.getString(R.string.variance));
        vars.add(context.getString(R.string.asy_variance));
        vars.add(context.getString(R.string.r_squared));
        vars.add(context.getString(R.string.adj_rsquared));
        if(getParams().getDataType() != DataType.CrossSection)
            vars.add(context.getString(R.string.durbin_watson));

        List<String> coefs = new ArrayList<String>();
        List<String> coefs4ExportCsv = new ArrayList<String>();


        coefs.add(Helper.valueOf(rssu));
        coefs4ExportCsv.add(String.valueOf(rssu));
        coefs.add(Helper.valueOf(sigmau));
        coefs4ExportCsv.add(String.valueOf(sigmau));
        coefs.add(Helper.valueOf(sigasyu));
        coefs4ExportCsv.add(String.valueOf(sigasyu));
        coefs.add(Helper.valueOf(rsquaru));
        coefs4ExportCsv.add(String.valueOf(rsquaru));
        coefs.add(Helper.valueOf(adjrsquaru));
        coefs4ExportCsv.add(String.valueOf(adjrsquaru));
        if(getParams().getDataType() != DataType.CrossSection){
            coefs4ExportCsv.add(String.valueOf(dwu));
            coefs.add(Helper.valueOf(dwu));
        }

        unweightedOutputTable.put(context.getString(R.string.stat), vars);
        unweightedOutputTable.put(context.getString(R.string.value), coefs);
        husummary.put(context.getString(R.string.stat), vars);
        husummary.put(context.getString(R.string.value), coefs4ExportCsv);
        return unweightedOutputTable;

    }
    //------------------------------------------------------------------//


    //----------------------------Serial Correlation---------------------//
    /**
     *  @param lags number of lags
     *  @param activityContext the presentation's activity context
     *  @return test output ready to output presentation
     */
    @Override
    public TemplateOutput serialCorrelation(int lags, Context activityContext){
        try {

            TemplateOutput templateOutput = new TemplateOutput();

            // get resid and residw
            Matrix resid = this.getResid();
            Matrix residu = this.getResidu();
            Matrix wx = this.getWls().getWx();
            Matrix weight = this.getWeight();

            // do the test
            Wbgserial serial = new Wbgserial(resid,residu,wx,weight,lags);
            // buildlr receives the F statistic, the LM statistic and both degrees of freedom and
            // produces the single result item.
            OutputItem item = OutputBuilder.buildlr(serial.getFstat(), serial.getLmstat(), serial.getDf1(), serial.getDf2(), activityContext);
            templateOutput.items.add(item);

            String stringRes = activityContext.getString(R.string.resid);

            // Despite its name, this list holds the explanatory labels shown in the header: the
            // model's regressors followed by one lagged-residual label per lag.
            List<String> dependentVar = Helper.getSelectedVariables(this.getParams().getRegressors());

            // With lags 2 and a localized residual label of resid, this appends resid_1 and
            // resid_2. With lags 0 nothing is appended.
            for (int i = 1; i <= lags; i++)
            {
                dependentVar.add(stringRes + "_" + String.valueOf(i));
            }

            String title = activityContext.getString(R.string.test_serial_correlation);
            title += "\n" + activityContext.getString(R.string.dependent_variable)+" : "+ activityContext.getString(R.string.resid);
            title += "\n" + activityContext.getString(R.string.explanatory_variables)+" : "+ Helper.arrayToString(dependentVar);
            title += "\n" +  activityContext.getString(R.string.lag_term) +" : "+ String.valueOf(lags);
            title += "\n" +  activityContext.getString(R.string.sample_from) +" : "+ Helper.valueOf(this.getParams().getSampleFrom()) + " to " + Helper.valueOf(this.getParams().getSampleTo());
            // The observation count shown here is the length of the regressand's values array.
            title += "\n" + activityContext.getString(R.string.included_observations) +" : "+ this.getParams().getRegressand().getValues().length;
            templateOutput.setHeaderInfo(title);

            return templateOutput;
        } catch (Exception Ex) {
            throw Ex;
        }
    }
    //-----------------------------------------------------------------//

    //----------------------------hetest (BPG, Glesjer, HARVEY)---------------------------//
    @Override
    public TemplateOutput hetest(ArrayList<Variable> rightside, int mode, Context activityContext){
        TemplateOutput templateOutput=null;
        try {
            templateOutput = new TemplateOutput();

            // The auxiliary regressors come from the caller's rightside variables. Any constant
            // column is removed before the weight scaling.
            Matrix x = Helper.buildMatrix(rightside);

            // removing constant
            x = Calc.removeConstant(x);

            // Each weight is divided by the mean weight. For example, weights 1, 2, 3 have mean 2
            // and give 0.5, 1, 1.5.
            Matrix wgamma = this.getWeight().times(Math.pow(this.getWeight().getMeanValue(), -1.0));


            // A clone of wgamma is passed, so Calc.mulvec works on a separate copy rather than the
            // vector computed above.
            x = Calc.mulvec(x,wgamma.clone());
            // do the test
            Hetest h = new Hetest(this.getResid(), x, mode);

            OutputItem item =  OutputBuilder.build(h.getFstat(), h.getLmstat(), h.getWald(), h.getDf1(), h.getDf2(), activityContext);
            templateOutput.items.add(item);


            String dependentVar = "";
            String explanation = "";

            // Only the three listed modes set a description. Any other mode leaves both the
            // explanation and the dependent-variable label empty in the header.
            if (mode == Constant.HETERO_BPG)
            {
                explanation = activityContext.getString(R.string.test_hetero_bpg);
                dependentVar = "W" + activityContext.getString(R.string.resid_square);
            }
            else if (mode == Constant.HETERO_HARVEY)
            {
                explanation = activityContext.getString(R.string.test_harvey);
                dependentVar = activityContext.getString(R.string.log_wresid_square);
            }
            else if (mode == Constant.HETERO_GLEJSER)
            {
                explanation = activityContext.getString(R.string.test_glejser);
                dependentVar = activityContext.getString(R.string.abs_wresid);
            }



            // set header
            List<String> stringVar = new ArrayList<>();    // Holds strings of var.  strings.
            List<String> vars = Helper.getSelectedVariables(this.getParams().getRegressors());

            // The header lists the model's regressors, each non-constant one suffixed with *W, and
            // the constant label is appended once at the end.
            for (int i = 0; i < vars.size(); i++)
            {
                if (!vars.get(i).equals(Constant.CONST_LABEL))
                {
                    stringVar.add(vars.get(i) + "*W");
                }
            }
            stringVar.add(Constant.CONST_LABEL);


            String title = explanation ;
            title += "\n" + activityContext.getString(R.string.dependent_variable)+" : "+ dependentVar;
            title += "\n" + activityContext.getString(R.string.explanatory_variables)+" : "+ Helper.arrayToString(stringVar);
            title += "\n" +  activityContext.getString(R.string.sample_from) +" : "+ Helper.valueOf(this.getParams().getSampleFrom()) + " to " + Helper.valueOf(this.getParams().getSampleTo());
            title += "\n" + activityContext.getString(R.string.included_observations) +" : "+ this.getParams().getRegressand().getValues().length;
            templateOutput.setHeaderInfo(title);
            //------------------------------------------------------------------//


            return templateOutput;
        } catch (Exception Ex) {
            throw Ex;
        }

    }
    //---------------------------------------------------------------//

    //----------------------------White Test------------------------//
    @Override
    public TemplateOutput whitetest(ArrayList<Variable> rightside,int crossterm_mode,  Context activityContext){
        TemplateOutput templateOutput =  null;
        String title = "";


        try {
            templateOutput = new TemplateOutput();
            Dictionary<String, List<String>> table = new Dictionary<>();//store actual value
            Dictionary<String, List<String>> sdigits = new Dictionary<>();//store string of actual value

            // building matrix
            Matrix w = this.getWeight();
            // Any constant column is removed from the caller's variables, and the weight vector is
            // then stacked first, so it precedes them in x.
            Matrix x = Calc.removeConstant(Helper.buildMatrix(rightside));

            // stacking w and x
            x = Calc.stack(w, x);


            // set mode to weighted version
            int mode = crossterm_mode;

            // The caller's value was saved in mode just above, so the header follows the caller's
            // choice while Whitest gets the weighted variant. Any value other than CROSSTERM_YES
            // maps to CROSSTERM_WEIGHTED_NO.
            if (crossterm_mode == Constant.CROSSTERM_YES) crossterm_mode =Constant.CROSSTERM_WEIGHTED_YES;
            else crossterm_mode = Constant.CROSSTERM_WEIGHTED_NO;

            // do the test
            Whitest test = new Whitest(this.getResid(), x, crossterm_mode);
            OutputItem item = OutputBuilder.build(test.getFstat(), test.getLmstat(), test.getWald(), test.getDf1(), test.getDf2(), activityContext);
            templateOutput.items.add(item);


            // set header
            String explanation ="";

            List<String> stringVar = new ArrayList<>();    // Holds strings of var.  strings.
            List<String> vars = Helper.getSelectedVariables(rightside);
            // exogVar is vars with the constant label appended, so the cross-term loop below can
            // pair each variable with the constant as well.
            List<String> exogVar = new ArrayList<>(vars);
            exogVar.add(Constant.CONST_LABEL);


            // Without cross terms, each non-constant variable gives one squared label. Indices in
            // getVdel refer to positions in this strings list.
            if (mode == Constant.CROSSTERM_NO || mode ==Constant.CROSSTERM_WEIGHTED_NO)
            {
                List<String> strings = new ArrayList<>();
                explanation = activityContext.getString(R.string.no_crossterm);

                for (String var : vars)
                {
                    if (var.equals(Constant.CONST_LABEL)) continue;

                    strings.add(var + "^2");
                }

                for (int i = 0; i < strings.size(); i++)
                {
                    // Labels whose index Whitest lists in getVdel are skipped, so the header shows
                    // only the terms the test kept.
                    if (test.getVdel().contains(i)) continue;

                    stringVar.add(strings.get(i));
                }

                stringVar.add(Constant.CONST_LABEL);
            }
            else if (mode == Constant.CROSSTERM_YES || mode ==Constant.CROSSTERM_WEIGHTED_YES)
            {
                List<String> strings = new ArrayList<>();
                explanation = activityContext.getString(R.string.crossterm);

                // construct cross term strings;
                for (int i = 0; i < vars.size(); i++)
                {
                    for (int j = i; j < exogVar.size(); j++)
                    {
                        String var1 = vars.get(i);
                        String var2 = exogVar.get(j);

                        if (var1.equals(var2))
                        {
                            strings.add(var1 + "^2");
                        }
                        else if(var2.equals(Constant.CONST_LABEL))
                        {
                            strings.add(var1);
                        }
                        else
                        {
                            strings.add( var1 + "*" + var2);
                        }
                    }
                }

                // getVdel() holds the indices of omitted items
                for (int i = 0; i < strings.size(); i++)
                {
                    if (test.getVdel().contains(i)) continue;

                    stringVar.add(strings.get(i));
                }

                stringVar.add(Constant.CONST_LABEL);
            }


            // The header line adds the cross-term description chosen above to the localized White
            // test title.
            title = activityContext.getString(R.string.test_white) + " "+ explanation ;
            title += "\n" + activityContext.getString(R.string.dependent_variable)+" : "+ activityContext.getString(R.string.resid_square);
            title += "\n" + activityContext.getString(R.string.explanatory_variables)+" : "+ Helper.arrayToString(stringVar);
            title += "\n" +  activityContext.getString(R.string.sample_from) +" : "+ Helper.valueOf(this.getParams().getSampleFrom()) + " to " + Helper.valueOf(this.getParams().getSampleTo());
            title += "\n" + activityContext.getString(R.string.included_observations) +" : "+ this.getParams().getRegressand().getValues().length;
            templateOutput.setHeaderInfo(title);


            return templateOutput;
        } catch (Exception Ex) {
            throw Ex;
        }
    }
    //----------------------------------------------------------//

    // ---------------------------inclusion test--------------------------//
    @Override
    public TemplateOutput inclusion(ArrayList<Variable> datasetInclusion, Context activityContext) throws Exception
    {
        try{

            TemplateOutput templateOutput =  new TemplateOutput();

            // apply the weight transformation
            Matrix x = Helper.buildMatrix(datasetInclusion);
            // The extra variables are weighted with the model's weights, so they are on the same
            // scale as wx before the two are stacked.
            x = Calc.weightx(x, this.getWeight());
            Matrix wx = this.getWls().getWx();
            // The joint matrix holds the model's weighted regressors followed by the weighted
            // extra variables.
            Matrix wjoint = Calc.stack(wx, x);

            // Nestest receives the weighted residuals, the weighted regressand, the model's
            // regressor set and the joint set that contains it.
            Nestest test = new Nestest(this.getResid(), this.getWls().getWy(), wx, wjoint);
            OutputItem item = OutputBuilder.buildlr(test.getFstat(), test.getLr(), test.getWald(), test.getDf1(), test.getDf2(), activityContext);
            templateOutput.items.add(item);

            // set header
            String title = activityContext.getString(R.string.inclusion_test);
            title += "\n" + activityContext.getString(R.string.dependent_variable)+" : "+ this.getParams().getRegressand().getName();
            title += "\n" + activityContext.getString(R.string.explanatory_variables)+" : "+ Helper.getStringSelectedVariables(this.getParams().getRegressors());
            title += "\n" + activityContext.getString(R.string.weight)+" : "+ this.getParams().getFormula();
            title += "\n" + activityContext.getString(R.string.included_variable)+" : "+ Helper.getStringSelectedVariables(datasetInclusion);
            title += "\n" +  activityContext.getString(R.string.sample_from) +" : "+  String.valueOf(this.getParams().getSampleFrom()) + " to " +  String.valueOf(this.getParams().getSampleTo());
            title += "\n" + activityContext.getString(R.string.included_observations) +" : "+ String.valueOf(this.getParams().getIncludedObservations());
            templateOutput.setHeaderInfo(title);

            return templateOutput;
        } catch(Exception Ex){
            throw Ex;
        }
    }
    //-----------------------------------------------------------//

    //-------------------------exclusion test---------------------------//
    @Override
    public TemplateOutput exclusion(ArrayList<Variable> excluded, Context activityContext) throws Exception {

        try{

            TemplateOutput templateOutput =  new TemplateOutput();
            Dictionary<String, List<String>> table = new Dictionary<>();//store actual value
            Dictionary<String, List<String>> sdigits = new Dictionary<>();//store string of actual value


            // remove excluded variables
            ArrayList<Variable> rightsideExclusion = Helper.removeVariables(this.getParams().getRegressors(), excluded);

            // The matrix is built from the model's regressors minus the excluded ones.
            Matrix x = Helper.buildMatrix(rightsideExclusion);
            int constantId = new UDF().FindConstantIndex(x);

            // apply the first transformation
            Matrix wrx = x.clone();
            Matrix wx = this.getWls().getWx();

            // apply the second transformation
            wrx = Calc.weightx(wrx, this.getWeight());

            // Here the third argument is the model's full weighted regressor set and the fourth
            // the reduced set. Inclusion passes them the other way round, with the larger joint
            // set fourth.
            Nestest nes = new Nestest(this.getResid(), this.getWls().getWy(), wx, wrx);

            OutputItem item = OutputBuilder.buildlr(nes.getFstat(), nes.getLr(), nes.getWald(), nes.getDf1(), nes.getDf2(), activityContext);
            templateOutput.items.add(item);


            // set header
            String title = activityContext.getString(R.string.exclusion_test);
            title += "\n" + activityContext.getString(R.string.dependent_variable)+" : "+ this.getParams().getRegressand().getName();
            title += "\n" + activityContext.getString(R.string.explanatory_variables)+" : "+ Helper.getStringSelectedVariables(this.getParams().getRegressors());
            title += "\n" + activityContext.getString(R.string.weight)+" : "+ this.getParams().getFormula();
            title += "\n" + activityContext.getString(R.string.excluded_variable)+" : "+ Helper.getStringSelectedVariables(excluded);
            title += "\n" +  activityContext.getString(R.string.sample_from) +" : "+  String.valueOf(this.getParams().getSampleFrom()) + " to " +  String.valueOf(this.getParams().getSampleTo());
            title += "\n" + activityContext.getString(R.string.included_observations) +" : "+ String.valueOf(this.getParams().getIncludedObservations());

            templateOutput.setHeaderInfo(title);


            return templateOutput;
        } catch(Exception Ex){
            throw Ex;
        }
    }
    //---------------------------------------------------------//


    //------------------------Ramsey Reset Test------------------------//
    @Override
    public TemplateOutput ramsey(int numberFittedTerms, Context activityContext) throws Exception {
        try{

            TemplateOutput templateOutput =  new TemplateOutput();
            Dictionary<String, List<String>> table = new Dictionary<>();//store actual value
            Dictionary<String, List<String>> sdigits = new Dictionary<>();//store string of actual value



            // create fitted numberFittedTerms from expected value calculation
            Matrix yhat = Calc.minus(this.getRegressand(), this.getResidu());

            // stack the powers 2 .. numberFittedTerms + 1 of the fitted values
            Matrix x = null;

            // With numberFittedTerms 2 this stacks yhat squared and yhat cubed. With 0 the loop
            // never runs and x stays null.
            for (int i = 1; i <= numberFittedTerms; i++)
            {
                x = Calc.stack(x, Calc.pow(yhat, i + 1));
            }

            // apply the first transformation
            Matrix wrx = Calc.weightx(x, this.getWeight());


            // The powered fitted values, weighted just above, are stacked after the model's
            // weighted regressors to form the extended set.
            Matrix wx = this.getWls().getWx();

            Matrix wjoint = Calc.stack(wx, wrx);

            Nestest nes = new Nestest(this.getResid(), this.getWls().getWy(), wx, wjoint);

            OutputItem item = OutputBuilder.buildlr(nes.getFstat(), nes.getLr(), nes.getWald(), nes.getDf1(), nes.getDf2(), activityContext);
            templateOutput.items.add(item);


            // set header
            String title = activityContext.getString(R.string.test_ramsey_reset);
            title += "\n" + activityContext.getString(R.string.dependent_variable)+" : "+ this.getParams().getRegressand().getName();
            title += "\n" + activityContext.getString(R.string.weight)+" : "+ this.getParams().getFormula();
            title += "\n" + activityContext.getString(R.string.number_of_fitted_terms)+" : " +  String.valueOf(numberFittedTerms);
            title += "\n" +  activityContext.getString(R.string.sample_from) +" : "+  String.valueOf(this.getParams().getSampleFrom()) + " to " +  String.valueOf(this.getParams().getSampleTo());
            title += "\n" + activityContext.getString(R.string.included_observations) +" : "+ String.valueOf(this.getParams().getIncludedObservations());
            templateOutput.setHeaderInfo(title);

            return templateOutput;
        } catch(Exception Ex){
            throw Ex;
        }
    }
    //------------------------------------------------------//

    //------------------------Forecast Chow Test------------------------//
    @Override
    public TemplateOutput chowforecast(int breaktime, Context activityContext) throws Exception {

        try{

            TemplateOutput templateOutput =  new TemplateOutput();

            // apply proper transformation first and get parameter
            // apply weighted transformation
            Matrix y1 = Calc.getrows(this.getRegressand(), 0 + 0, breaktime - 1);
            // Regressand, regressors and weights are all cut with the same row bounds, so y1, x1
            // and w1 stay aligned row by row.
            Matrix x1 = Calc.getrows(this.getRegressors(), 0 + 0, breaktime - 1);

            Matrix w1 = Calc.getrows(this.getWeight(), 0 + 0, breaktime - 1);

            // The first subsample is weighted with its own slice of the weights before it is
            // refitted.
            y1 = Calc.weightx(y1, w1);
            x1 = Calc.weightx(x1, w1);

            int n1 = (int) x1.getRowCount();
            int k = (int) x1.getColumnCount();

            // rss_u is the sum of squares of the first-subsample residuals. rss_r uses the
            // full-sample weighted residuals of the fitted model.
            Matrix u1 = Calc.resid(y1, x1);
            double rss_r = Helper.getValueAsDouble(Calc.sumsq(this.getResid()));
            double rss_u = Helper.getValueAsDouble(Calc.sumsq(u1));

            // n2 is the number of included observations left outside the first subsample.
            int n2 = this.getParams().getIncludedObservations() - n1;

            // chow forecast F-Test;
            double fstat = ((rss_r - rss_u) * (n1 - k)) / (rss_u * n2);
            // For example, 40 observations, 30 rows in x1, k 3, rss_r 120 and rss_u 90 give n2 10
            // and F = (30 x 27) / (90 x 10) = 0.9, with df2 27.
            int df2 = n1 - k;

            // With the numbers above, this is -40 x (ln 90 - ln 120), about 11.51. The next line
            // gives lr = 0.9 x 10 = 9.
            double lr_r = -1.0 * this.getParams().getIncludedObservations() * (Math.log(rss_u) - Math.log(rss_r));
            double lr = fstat * n2;
            double lmstat = lr_r;



            // The log-ratio value goes in the LM slot and fstat x n2 in the third slot, with n2
            // and df2 as the two degrees of freedom.
            OutputItem item = OutputBuilder.buildlr(fstat, lmstat, lr, n2, df2, activityContext);
            templateOutput.items.add(item);

            // set header
            String title = activityContext.getString(R.string.test_chow_forecast);
            title += "\n" + activityContext.getString(R.string.dependent_variable)+" : "+ this.getParams().getRegressand().getName();
            title += "\n" + activityContext.getString(R.string.explanatory_variables)+" : "+ Helper.getStringSelectedVariables(this.getParams().getRegressors());
            title += "\n" + activityContext.getString(R.string.weight)+" : "+ this.getParams().getFormula();
            // The break date label is the time-series ID at index breaktime, one past the end row
            // bound passed to getrows. breaktime must be a valid index into that array.
            title += "\n" + activityContext.getString(R.string.break_date)+" : "+this.getParams().getTimeSeriesID()[breaktime];
            title += "\n" +  activityContext.getString(R.string.sample_from) +" : "+  String.valueOf(this.getParams().getSampleFrom()) + " to " +  String.valueOf(this.getParams().getSampleTo());
            title += "\n" + activityContext.getString(R.string.included_observations) +" : "+ String.valueOf(this.getParams().getIncludedObservations());
            templateOutput.setHeaderInfo(title);

            return templateOutput;
        } catch(Exception Ex){
            throw Ex;
        }
    }
    //------------------------------------------------------//

    //------------------------Break Chow Test------------------------//
    @Override
    public TemplateOutput chowbreak(ArrayList<Integer> dategroup, String breakdate, ArrayList<Variable> rightside, Context activityContext) throws Exception {
        try{

            TemplateOutput templateOutput =  new TemplateOutput();

            // apply proper transformation first
            Matrix x = Helper.buildMatrix(rightside);
            x = Calc.weightx(x, this.getWeight());

            // split based on the date groups
            x =Calc.dsplit(x, dategroup);


            // The date-split weighted variables are stacked after the model's weighted regressors
            // to form the unrestricted set for Nestest.
            Matrix wx = this.getWls().getWx();
            Matrix wjoint = Calc.stack(wx, x);

            Nestest nes = new Nestest(this.getResid(), this.getWls().getWy(), wx, wjoint);

            OutputItem item = OutputBuilder.buildlr(nes.getFstat(), nes.getLr(), nes.getWald(), nes.getDf1(), nes.getDf2(), activityContext);
            templateOutput.items.add(item);

            // set header
            String title = activityContext.getString(R.string.test_chow_break);
            // The break date text is shown as the caller passed it; only dategroup affects the
            // computation.
            title += "\n" + activityContext.getString(R.string.breakpoint_dates)+" : "+ breakdate;
            title += "\n" + activityContext.getString(R.string.varying_regressors)+" : "+ Helper.getStringSelectedVariables(rightside);
            title += "\n" +  activityContext.getString(R.string.sample_from) +" : "+  String.valueOf(this.getParams().getSampleFrom()) + " to " +  String.valueOf(this.getParams().getSampleTo());
            title += "\n" + activityContext.getString(R.string.included_observations) +" : "+ String.valueOf(this.getParams().getIncludedObservations());
            templateOutput.setHeaderInfo(title);

            return templateOutput;
        } catch(Exception Ex){
            throw Ex;
        }

    }
    //-----------------------------------------------------//

}

/*
 * Runs a breakpoint test where observations are grouped by the values of user-given factor
 * expressions. getOutput substitutes each observation's data-source values into every expression,
 * evaluates it, and joins the results into one group key per row. If every group is large enough,
 * it compares the fit of mY on mX with the fit of mY on xPrime extended by FESLOPE(keys, xs). It
 * then reports F, Wald and likelihood-ratio statistics with their distribution values; otherwise
 * it throws.
 */
package com.example.benny.ireg.OLS;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class OLSTestChowFactor extends ModelSingleEquation implements Serializable
{
    private String headerInfo;
    private Resources resources;
    private Matrix mY;
    private Matrix mX;
    private UDF udf;
    private ModelOLS model;
    private ArrayList<Variable> varXList;
    private ArrayList<String> equationList;

    /**
     * mY and mX are taken from the fitted model and handed to the UDF instance, so the first fit
     * in getOutput uses the model's own matrices; varXList and equationList are kept for getOutput
     * and the header.
     */
    public OLSTestChowFactor(ModelOLS model, ArrayList<Variable> varXList, ArrayList<String> equationList, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;
        this.mY = model.getmY();
        this.mX = model.getmX();
        this.udf = new UDF(mY, mX);
        this.model = model;
        this.varXList = varXList;
        this.equationList = equationList;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() throws Exception {
        Dictionary<String, Dictionary<String, String>> result = new Dictionary<>();

        Dictionary<String, String> mainValue = new Dictionary<>();
        Dictionary<String, Integer> countRep = new Dictionary<>();

        // When buildDataReverse returns null, xPrime stays null and k2Prime is 0, so the xPrime
        // terms drop out of the degrees of freedom below.
        Double[][] xPrimeData = Helper.buildDataReverse(model.getDataSource(), varXList);
        Matrix xPrime = null;
        if(xPrimeData != null)
            xPrime = DenseMatrix.Factory.importFromArray(xPrimeData);
        Matrix xs = Helper.buildMatrix(varXList);

        int n = (int) mY.getRowCount();
        int k1 = (int) mX.getColumnCount();
        int k2 = (int) xs.getColumnCount();
        int k2Prime = (int) (xPrime != null ? xPrime.getColumnCount() : 0);

        String[] keys = new String[n];
        // One row per observation and one column per factor equation, each holding the evaluated
        // value as text.
        String[][] equationEvals = new String[n][equationList.size()];
        String equation;

        for(int i=0;i<equationList.size();i++){
            equation = equationList.get(i);
            for(int j=0;j<n;j++){
                // Each data-source name found in the equation is replaced by its j-th value as
                // text, in one pass that tries longer names first. eq restarts from the original
                // equation for every observation.
                Iterator<String> iter = model.getDataSource().keySet().iterator();
                String eq = equation;
                ArrayList<String> names = new ArrayList<>();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (equation.contains(key))
                        names.add(key);
                }
                if (!names.isEmpty()) {
                    // Longest names go first in the alternation so a name that starts another
                    // cannot match early; with names x and x2, the text x2 gets the value of x2,
                    // not the value of x followed by 2.
                    Collections.sort(names, new Comparator<String>() {
                        @Override
                        public int compare(String a, String b) {
                            return b.length() - a.length();
                        }
                    });
                    StringBuilder alt = new StringBuilder();
                    for (String name : names)
                        alt.append(alt.length() > 0 ? "|" : "").append(Pattern.quote(name));
                    Matcher m = Pattern.compile(alt.toString()).matcher(equation);
                    StringBuffer sb = new StringBuffer();
                    while (m.find())
                        m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(model.getDataSource().get(m.group())[j])));
                    m.appendTail(sb);
                    eq = sb.toString();
                }
                // Any parse or evaluation error from the expression library propagates out of
                // getOutput.
                equationEvals[j][i] = (new Expression(eq)).eval().toString();
            }
        }

        // Each observation's factor values, joined with "|", form the key of its group
        for(int i = 0; i< equationEvals.length; i++){
            String join = "";
            for(int j = 0; j< equationEvals[0].length; j++)
                join = join + (j > 0 ? "|" : "") + equationEvals[i][j];
            // Keys are compared as text, so factor values that print differently form different
            // groups.
            if(!countRep.containsKey(join))
                countRep.put(join, 1);
            else
                countRep.set(join, countRep.get(join)+1);
            keys[i] = join;
        }

        // With G groups these are products with G, and dividing back by G gives k1 and k2Prime as
        // doubles; for k1 = 3 and G = 4, k1_m_RETN is 12 and k1_d_RETN is 3.0.
        int k1_m_RETN = k1 * countRep.size();
        int k2_m_RETN = k2 * countRep.size();
        int k2Prime_m_RETN = k2Prime * countRep.size();

        double k1_d_RETN = k1_m_RETN * 1.0 / countRep.size();
        double k2Prime_d_RETN = k2Prime_m_RETN * 1.0 / countRep.size();

        boolean isOK = true;

        // Every group must hold more than k2 observations, one group's slope columns. For example,
        // k2 = 2 needs at least 3 rows per group.
        for(Integer o : countRep.valueSet())
            if(o <= k2)
                isOK = false;


        if(isOK) {
            double SSR1 = udf.SCOLS_RSS(mY, mX);
            double logLoglikelihood1 = -0.5 * n * (3.83787706640935 + Math.log(SSR1/n));
            double SSR2;
            // When xs is present, FESLOPE's group columns are appended to xPrime, and SSR2 comes
            // from that wider fit.
            if(xs != null)
                xPrime = udf.SCSTACK(xPrime, udf.FESLOPE(keys, xs));
            SSR2 = udf.SCOLS_RSS(mY, xPrime);
            double logLoglikelihood2 = -0.5 * n * (3.83787706640935 + Math.log(SSR2/n));
            // For n = 40, G = 2, k2 = 2, k2Prime = 1 and k1 = 3: numOfRestr is 5, d1 is 2 and d2
            // is 35.
            double numOfRestr = k2_m_RETN + k2Prime_d_RETN;
            double d1 = numOfRestr - k1_d_RETN;
            double d2 = n - k2_m_RETN - k2Prime_d_RETN;

            // Since numOfRestr/d1 - 1 equals k1/d1, this reduces to ((SSR1 - SSR2)/d1) /
            // (SSR2/d2); with d1 = 2 and k1 = 3 the last factor is 1.5, which cancels the k1 in
            // the denominator.
            Double fStatistic = ((SSR1 - SSR2) * d2 / (SSR2 * k1_d_RETN)) * ((numOfRestr / d1) - 1d);
            Double fStatDist = null;
            // A non-finite F, for example from SSR2 = 0, leaves fStatDist null, and the output
            // then shows the numError text.
            if(!Double.isInfinite(fStatistic) && !Double.isNaN(fStatistic) && !Double.isNaN(fStatistic))
                fStatDist = udf.FDIST(fStatistic, d1, d2);

            // Wald is F times d1; its chi-square value is computed only when the statistic is
            // finite and positive.
            Double waldStatistic = fStatistic * d1;
            Double waldChi = null;
            if(!Double.isInfinite(waldStatistic) && waldStatistic > 0 && !Double.isNaN(waldStatistic))
                waldChi = udf.CHIDIST(waldStatistic, d1);

            // The constant in both log-likelihoods cancels, so this equals n * ln(SSR1/SSR2); it
            // is positive only when SSR2 < SSR1, which gates logLogChi.
            Double logLogStatistic = 2 * (logLoglikelihood2 - logLoglikelihood1);
            Double logLogChi = null;
            if(!Double.isInfinite(logLogStatistic) && logLogStatistic > 0 && !Double.isNaN(logLogStatistic))
                logLogChi = udf.CHIDIST(logLogStatistic, d1);


            mainValue.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStatistic));
            mainValue.put(resources.getString(R.string.fStatDist), (fStatDist != null) ? Helper.valueOf(fStatDist) : resources.getString(R.string.numError));
            mainValue.put(resources.getString(R.string.waldStatistic), Helper.valueOf(waldStatistic));
            mainValue.put(resources.getString(R.string.waldChi), (waldChi != null) ? Helper.valueOf(waldChi) : resources.getString(R.string.numError));
            mainValue.put(resources.getString(R.string.loglikelihoodRatio), Helper.valueOf(logLogStatistic));
            mainValue.put(resources.getString(R.string.loglikelihoodChi), (logLogChi != null) ? Helper.valueOf(logLogChi) : resources.getString(R.string.numError));
        }
        else
            throw new Exception("Not feasible");

        result.put(resources.getString(R.string.value), mainValue);
        return result;
    }

    @Override
    public String getHeaderInfo() {
        // Rebuilt on every call, replacing any value given to setHeaderInfo.
        headerInfo = resources.getString(R.string.test_chow_factor);
        headerInfo += "\n" + resources.getString(R.string.breakpoint_factors) + " : " + Helper.arrayToString(equationList);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String header) {
        this.headerInfo = header;
    }
}

/*
 * Tests whether slopes differ across groups of observations in a weighted least squares model,
 * where user-given equations decide each observation's group. The constructor takes the
 * regressand, regressors and weights from the fitted model. getOutput evaluates every equation on
 * every observation, counts the distinct result combinations, and throws when a combination is too
 * small. It then compares the model's weighted residual sum of squares with that of a model whose
 * varXList slopes are split by combination, and turns the two into F, Wald and likelihood-ratio
 * statistics with p-values. getHeaderInfo describes the test for display.
 */
package com.example.benny.ireg.WLS;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class WLSTestChowFactor extends ModelSingleEquation implements Serializable{
    private Resources resources;
    private UDF matrixOps;
    /**
     * The model supplies the data source the equations read and the params that getHeaderInfo
     * uses.
     */
    private ModelWLS model;
    private Matrix mY, mX, weight;
    private ArrayList<Variable> varXList;
    /**
     * Expressions over data source names; each is evaluated per observation, and its results
     * define the grouping.
     */
    private ArrayList<String> equationList;
    private String headerInfo;

    public WLSTestChowFactor(ModelWLS model, ArrayList<Variable> varXList, ArrayList<String> 
            equationList, Resources resources) throws Exception {
        super(model.getParams(),resources);
        this.resources = resources;

        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        matrixOps = new UDF(mY,mX);
        this.model = model;
        this.varXList=varXList;
        this.equationList = equationList;
    }

    /**
     * Throws "Not feasible" if any combination has no more observations than tvar1. Exceptions
     * from Expression while evaluating an equation also propagate.
     */
    public Dictionary<String, Dictionary<String, String>> getOutput() throws Exception {
        Dictionary<String, Dictionary<String, String>> V_out = new Dictionary<>();
        Dictionary<String, String> Vo_out = new Dictionary<>();
        Dictionary<String, Integer> stringCount = new Dictionary<>(); // occurrences of each factor combination

        Double[][] dataArray = Helper.buildDataReverse(model.getDataSource(),varXList);
        Matrix mData;
        if ( dataArray != null) {
            mData = DenseMatrix.Factory.importFromArray(dataArray);
        } else {
            mData = null;
        }
        Matrix mVar1 = Helper.buildMatrix(varXList);

        String[] id = model.getParams().getTimeSeriesID();
        ArrayList<String> lstId = new ArrayList<>();
        Collections.addAll(lstId,id);

        int tXobs = (int) mY.getRowCount();
        int tXvar = (int) mX.getColumnCount();
        int tvar1 =  (int) mVar1.getColumnCount();
        int tvar2 =  mData!=null ? (int) mData.getColumnCount():0;

        //phi(i, t)
        String[] phi = new String[tXobs];
        // Row j holds observation j's result for each equation, so the matrix is observations by
        // equations.
        String[][] equationResultMatrix = new String[tXobs][equationList.size()];
        //solving for phi
        for (int i = 0; i < equationList.size(); i++ ) {
            String eq_this = equationList.get(i);
            for (int j =0; j < tXobs; j++) {
                // replace variable names by their values in row j
                String temp = eq_this;
                // Each data source entry is read at index j, so every series
                // needs at least tXobs values.
                for (String name : model.getDataSource().keySet() ) {
                    // contains is only a quick prefilter on the original equation text; the regex
                    // below decides the actual match.
                    if (eq_this.contains(name)) {
                        // Substitutions accumulate in temp. Only whole names are replaced, so a name
                        // inside a longer one is left alone.
                        temp = temp.replaceAll("(?<![A-Za-z0-9_.])" + Pattern.quote(name) + "(?![A-Za-z0-9_.])",
                                Matcher.quoteReplacement(String.valueOf(model.getDataSource().get(name)[j])));
                    }
                }
                // The result's string form enters the grouping key, so two observations share a
                // combination only when their results print identically.
                String k = new Expression(temp).eval().toString();
                equationResultMatrix[j][i] = k;
            }
        }
        // An observation's key is its equation results joined with a separator in equation order. Observations with
        // equal keys form one combination.
        for (int i = 0; i < equationResultMatrix.length; i++) {
            String temp = "";
            for (int j = 0; j < equationResultMatrix[0].length; j++) {
                if (j > 0) temp += "|";
                temp += equationResultMatrix[i][j];
            }
            // After this loop, stringCount.size() is the number of combinations, G.
            if (!stringCount.containsKey(temp)) {
                stringCount.put(temp, 1);
            } else {
                int k = stringCount.get(temp);
                k++;
                stringCount.set(temp, k);
            }
            phi[i] = temp;
        }

        //calculate df;
        int df_x = tXvar*stringCount.size();
        int df_var1 = tvar1*stringCount.size();
        int df_var2 = tvar2*stringCount.size();
        // calculate average df
        double df_x_avg = df_x *1.0/stringCount.size();
        double df_var2_avg = df_var2 *1.0/stringCount.size();

        // every combination needs more observations than tvar1
        int infeasible = 0;
        // Every combination must hold more observations than tvar1, one combination's slope
        // count. With tvar1 = 2, each combination needs at least 3 rows.
        for (Integer count : stringCount.valueSet()) {
            infeasible += count > tvar1 ? 0 : 1;
        }
        if (infeasible > 0) throw new Exception("Not feasible");
//      Calculating F-statistic, W-statistic, LR-statistic
        double SCWLS = matrixOps.SCWLS_RSS(mY,mX,weight);
        double loglikelihood_const = 3.83787706640935;
        // Both log-likelihoods use the same constant, so it cancels in LR_stat, which equals tXobs
        // times ln(SCWLS / SCWLS_star).
        double log_like = -0.5*tXobs*(loglikelihood_const + Math.log(SCWLS/tXobs));

        // model with factor-specific slopes
        Matrix mXbar;
        if (mVar1 != null) {
            // phi labels each row with its combination key, so FESLOPE can give the varXList
            // columns one slope per combination before SCSTACK joins them with mData.
            mXbar = matrixOps.FESLOPE(phi, (mVar1));
            mXbar = matrixOps.SCSTACK(mData, mXbar);
        } else {
            mXbar = mData;
        }
        double SCWLS_star = matrixOps.SCWLS_RSS(mY,mXbar,weight);
        double log_like_star = -0.5*tXobs*(loglikelihood_const + Math.log(SCWLS_star/tXobs));

        // With G combinations, k_star is tvar1*G + tvar2, and df is the number of coefficients it
        // adds over the restricted tXvar.
        double k_star = df_var1 + df_var2_avg;
        double df = k_star - df_x_avg;
        double df2 = tXobs - df_var1 - df_var2_avg;
        // Because k_star - df equals df_x_avg, the trailing factor divided by df_x_avg reduces to
        // 1/df, so F is ((SCWLS - SCWLS_star)/df) / (SCWLS_star/df2). Example: tXvar = 3, tvar1 =
        // 2, tvar2 = 1, G = 2 and tXobs = 20 give k_star = 5, df = 2 and df2 = 15.
        Double F_stat = (SCWLS - SCWLS_star) * df2 / (SCWLS_star * df_x_avg) * (k_star / df - 1.0);
        Double p_F;
        // A zero SCWLS_star makes F infinite or NaN; its p-value is then left null and shown as
        // numError.
        if (Double.isInfinite(F_stat) || Double.isNaN(F_stat)) {
            p_F = null;
        } else {
            p_F = matrixOps.FDIST(F_stat, df, df2);
        }
        // W_stat works out to (SCWLS - SCWLS_star)*df2/SCWLS_star, and a non-positive value gets
        // no p-value.
        Double W_stat = F_stat * df;
        Double p_W;
        if (Double.isInfinite(W_stat) || W_stat <= 0 || Double.isNaN(W_stat)) {
            p_W = null;
        } else {
            p_W = matrixOps.CHIDIST(W_stat, df);
        }
        Double LR_stat = 2 * (log_like_star - log_like);
        Double p_LR;
        if (Double.isInfinite(LR_stat) || LR_stat <= 0 || Double.isNaN(LR_stat)) {
            p_LR = null;
        } else {
            p_LR = matrixOps.CHIDIST(LR_stat, df);
        }
        // Results are keyed by localized resource strings, all in one inner dictionary stored
        // under R.string.value.
        Vo_out.put(resources.getString(R.string.fStatistic), Helper.valueOf(F_stat));
        Vo_out.put(resources.getString(R.string.fStatDist), p_F != null? Helper.valueOf(p_F) : resources.getString(R.string.numError));
        Vo_out.put(resources.getString(R.string.waldStatistic), Helper.valueOf(W_stat));
        Vo_out.put(resources.getString(R.string.waldChi), p_W != null? Helper.valueOf(p_W) : resources.getString(R.string.numError));
        Vo_out.put(resources.getString(R.string.loglikelihoodRatio), Helper.valueOf(LR_stat));
        Vo_out.put(resources.getString(R.string.loglikelihoodChi), p_LR != null? Helper.valueOf(p_LR) : resources.getString(R.string.numError));
        V_out.put(resources.getString(R.string.value),Vo_out);


        return V_out;
    }

    @Override
    public String getHeaderInfo() {
        // The header is rebuilt on every call, so a value stored through setHeaderInfo is replaced
        // here.
        headerInfo = resources.getString(R.string.test_chow_factor);
        headerInfo += "\n" + resources.getString(R.string.breakpoint_factors) + " : " + Helper.arrayToString(equationList);
        headerInfo += "\n" + resources.getString(R.string.sample_from)+" : " + Helper.valueOf(getParams().getSampleFrom())
                +" to "+Helper.valueOf(getParams().getSampleTo());
        // The observation count is the length of the regressand's values.
        headerInfo += "\n" + resources.getString(R.string.included_observations)+" : "+getParams().getRegressand().getValues().length;
        return headerInfo;
    }
    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}

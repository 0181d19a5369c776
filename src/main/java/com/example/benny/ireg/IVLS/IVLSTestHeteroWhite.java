/*
 * Runs a residual-variance check on a fitted ModelIVLS. The squared residuals serve as the
 * dependent series, and the auxiliary regressors are built from the model's own mX. With
 * Crossterm.Yes, the regressors are first split from any constant column, then extended with every
 * product of a column with itself or a later column. Columns picked out by getDuplicateIndex are
 * then dropped. With Crossterm.No, every mX column is simply squared. Both branches report an F
 * statistic, its F probability, an nobs-scaled fit value and its chi-square probability.
 * getHeaderInfo lists the matching regressor names from the model parameters.
 */
package com.example.benny.ireg.IVLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Crossterm;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;
import org.ujmp.core.calculation.Calculation;

public class IVLSTestHeteroWhite extends ModelSingleEquation implements Serializable
{
    private String headerInfo;
    private Resources resources;
    private Matrix mY, mX, mInstruments;
    private UDF regressionOps;
    private ModelIVLS model;
    private Crossterm crossterm;

    public IVLSTestHeteroWhite(ModelIVLS model, Crossterm crossterm, Resources resources) throws Exception
    {
        super(model.getParams(), resources);
        this.resources = resources;
        this.mY = model.getmY();
        this.mX = model.getmX();
        this.mInstruments = model.getmInstruments();
        this.regressionOps = new UDF(mY, mX);
        this.model = model;
        this.crossterm = crossterm;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput()
    {
        // ncoef is the model's regressor count including any constant. It sizes the column slices
        // below and the degrees of freedom in the no-crossterm branch.
        int nobs = model.getNobs(), ncoef = model.getNcoef();
        Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        Dictionary<String, String> values = new Dictionary<>();
        Matrix resid = model.getResid();
        Matrix residSquate = regressionOps.SCPOWEL(resid, 2.0);
        // mXreduce: regressors without the constant; mXorig: regressors with the constant in front
        Matrix mXreduce, mXorig;
        // The three branches handle a constant in the first column, no constant (-1), or a
        // constant elsewhere. The SCGETCOLS calls are read here as a 1-based start column and a
        // column count.
        int indexColConst = regressionOps.FindConstantIndex(mX);
        if (indexColConst == 0)
        {
            // With the constant first, the slice starts at column 2 and takes ncoef - 1 columns.
            // With 4 regressors, that is columns 2 to 4.
            mXreduce = regressionOps.SCGETCOLS(mX, 2, ncoef - 1);
            mXorig = mX;
        }
        else if (indexColConst == -1)
        {
            // Without a constant, a column of nobs ones is added in front so the auxiliary set
            // always has an intercept.
            mXreduce = mX;
            mXorig = regressionOps.SCSTACK(regressionOps.SCONE(nobs), mXreduce);
        }
        else
        {
            // The constant is cut out by joining the slices before and after it. With ncoef 5 and
            // the constant at index 2, this takes 2 columns from column 1 and 2 columns from
            // column 4.
            mXreduce = regressionOps.SCSTACK(regressionOps.SCGETCOLS(mX, 1, indexColConst), regressionOps.SCGETCOLS(mX, indexColConst + 2, ncoef - 1 - indexColConst));
            mXorig = regressionOps.SCSTACK(regressionOps.SCONE(nobs), mXreduce);
        }
        Matrix mZ, cterm;
        double Fstat, FstatDist;
        Double R2 = null, PrChiSq = null;
        if (crossterm == Crossterm.Yes)
        {
            // mZ starts with the constant and the plain regressors, and product columns are
            // appended after them.
            mZ = mXorig;
            int nReduce = (int) mXreduce.getColumnCount();
            for (int i = 0; i < nReduce; i++)
            {
                // Column i is multiplied by itself and each later column. With x1 and x2, this
                // appends x1², x2·x1, then x2², so mZ becomes 1, x1, x2, x1², x1x2, x2².
                cterm = regressionOps.SCMULVEC(regressionOps.SCGETCOLS(mXreduce, i + 1, nReduce - i), regressionOps.SCGETCOLS(mXreduce, i + 1, 1));
                mZ = regressionOps.SCSTACK(mZ, cterm);
            }
            // Duplicates are judged on the diagonal of mZ transposed times mZ, which holds each
            // column's sum of squares. getDuplicateIndex chooses which columns to drop.
            List<Integer> lstIndexCol = regressionOps.getDuplicateIndex(regressionOps.SCDIAG(regressionOps.SCMULT2(regressionOps.SCTRAN(mZ), mZ)));
            // Calculation.Ret.NEW makes deleteColumns return a new matrix instead of altering mZ
            // in place.
            mZ = mZ.deleteColumns(Calculation.Ret.NEW, lstIndexCol);
            // The degrees of freedom use the column count after deletion. With 6 columns and 50
            // observations, FDIST gets 5 and 44.
            int ncoefAux = (int) mZ.getColumnCount();
            Fstat = regressionOps.SCOLS_F(residSquate, mZ);
            FstatDist = regressionOps.FDIST(Fstat, ncoefAux - 1.0, nobs - ncoefAux);
            R2 = nobs * regressionOps.SCOLS_RSQUARE(residSquate, mZ);
            // A non-finite or non-positive scaled value leaves PrChiSq null, which shows as
            // numError.
            if (!Double.isInfinite(R2) && R2 > 0 && !Double.isNaN(R2))
                PrChiSq = regressionOps.CHIDIST(R2, ncoefAux - 1.0);
        }
        else
        {
            // Every mX column is squared, so a column of ones stays ones. Here the degrees of
            // freedom come from ncoef instead of the mZ column count.
            mZ = regressionOps.SCPOWEL(mX, 2.0);
            Fstat = regressionOps.SCOLS_F(residSquate, mZ);
            FstatDist = regressionOps.FDIST(Fstat, ncoef - 1, nobs - ncoef);
            R2 = nobs * regressionOps.SCOLS_RSQUARE(residSquate, mZ);
            if (!Double.isInfinite(R2) && R2 > 0 && !Double.isNaN(R2))
                PrChiSq = regressionOps.CHIDIST(R2, ncoef - 1);
        }

        values.put(resources.getString(R.string.fStatistic), Helper.valueOf(Fstat));
        values.put(resources.getString(R.string.fStatDist), Helper.valueOf(FstatDist));
        values.put(resources.getString(R.string.rSquared), Helper.valueOf(R2));
        values.put(resources.getString(R.string.probChiSquare), PrChiSq != null ? Helper.valueOf(PrChiSq) : resources.getString(R.string.numError));
        output.put(resources.getString(R.string.value), values);
        return output;
    }

    @Override
    public String getHeaderInfo()
    {
        List<String> lstExplanatory = new ArrayList<>();
        List<String> selectedVariables = Helper.getSelectedVariables(getParams().getRegressors());
        // The label lists follow the selected regressor names and skip the constant, which is
        // appended once at the end.
        if(crossterm == Crossterm.No)
        {
            for(String str : selectedVariables)
            {
                if(!str.equals(Constant.CONST_LABEL))
                    lstExplanatory.add(str + "^2");
            }
            // Without crossterms, x1 and x2 give the list x1^2, x2^2, followed by the constant
            // label.
            lstExplanatory.add(Constant.CONST_LABEL);
        }
        else
        {
            for (String str : selectedVariables)
            {
                if (!str.equals(Constant.CONST_LABEL))
                    lstExplanatory.add(str);
            }
            for (String str : selectedVariables)
            {
                if (!str.equals(Constant.CONST_LABEL))
                    lstExplanatory.add(str + "^2");
            }
            // The pairs use only j greater than i, so each product appears once. With x1, x2, x3,
            // the list gains x1*x2, x1*x3 and x2*x3.
            for (int i = 0; i < selectedVariables.size(); i++)
            {
                String str_i = selectedVariables.get(i);
                if(!str_i.equals(Constant.CONST_LABEL))
                {
                    for (int j = i + 1; j < selectedVariables.size(); j++)
                    {
                        String str_j = selectedVariables.get(j);
                        if (!str_j.equals(Constant.CONST_LABEL))
                            lstExplanatory.add(str_i + "*" + str_j);
                    }
                }

            }
            lstExplanatory.add(Constant.CONST_LABEL);
        }
        // headerInfo is rebuilt on every call, which replaces any value given to setHeaderInfo.
        headerInfo  = resources.getString(R.string.test_white);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + resources.getString(R.string.resid_square);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(lstExplanatory);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }
}

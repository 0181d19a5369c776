/*
 * Runs White's heteroskedasticity check on a fitted OLS model. getOutput regresses the squared
 * ISCR series on one of two designs: elementwise squares of mX, or, with cross terms, a constant,
 * the regressors, their squares and their pairwise products. It reports F and n times R-squared
 * with p-values. getHeaderInfo names the same auxiliary regressors from the model's parameters,
 * while getOutput builds them from the stored mX, so the two must describe the same column set.
 */
package com.example.benny.ireg.OLS;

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

public class OLSTestHeteroWhite extends ModelSingleEquation implements Serializable {

    private Resources resources;
    private ModelOLS model;
    private UDF udf;
    private String headerInfo;
    private Crossterm crossterm;
    private Matrix mY, mX;

    public OLSTestHeteroWhite (ModelOLS model,
                               Crossterm crossterm,
                                Resources resources) throws Exception{

        super(model.getParams(), resources);

        this.resources = resources;

        this.crossterm = crossterm;

        this.mY = model.getmY();
        this.mX = model.getmX();

        this.udf = new UDF(mY,mX);

        this.model = model;
    }

    @Override
    public String getHeaderInfo() {

        // Names follow the order in which the matrix columns are stacked. For regressors C, x1, x2
        // with cross terms this gives x1, x2, x1^2, x2^2, x1*x2, C, and without cross terms it
        // gives x1^2, x2^2, C. The constant label is skipped in every loop and appended once at
        // the end.
        List<String> whiteVariable = new ArrayList<>();
        List<String> listVar = Helper.getSelectedVariables(this.getParams().getRegressors());

        if (crossterm == Crossterm.No){
            for (String varName: listVar
                 ) {
                if (varName.equals(Constant.CONST_LABEL)) continue;
                whiteVariable.add(varName + "^2");
            }
            whiteVariable.add(Constant.CONST_LABEL);
        }
        else{
            for (String varName: listVar
                 ) {
                if (varName.equals(Constant.CONST_LABEL)) continue;
                whiteVariable.add(varName);
            }
            for (String varName: listVar
                 ) {
                if (varName.equals(Constant.CONST_LABEL)) continue;
                whiteVariable.add(varName + "^2");
            }

            for (int i=0; i  < listVar.size(); i++) {
                String varName = listVar.get(i);
                if (varName.equals(Constant.CONST_LABEL)) continue;
                // Starting j at i+1 lists each unordered pair once and leaves out the squares
                // already named above.
                for (int j=i+1; j  < listVar.size(); j++) {
                    String varName2 = listVar.get(j);
                    if (varName2.equals(Constant.CONST_LABEL)) continue;
                    whiteVariable.add(varName + "*" + varName2);
                }
            }
            whiteVariable.add(Constant.CONST_LABEL);
        }

        this.headerInfo = resources.getString(R.string.test_white);
        this.headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + resources.getString(R.string.resid_square); // DEPENDENT
        this.headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(whiteVariable); // EXPLANATORY
        this.headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(this.getParams().getSampleFrom()) + " to " + Helper.valueOf(this.getParams().getSampleTo()); // SAMPLE
        this.headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + this.getParams().getRegressand().getValues().length; // INCLUDED


        return this.headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput (){

        int n = this.model.getNobs();
        int k = this.model.getNcoef();

        Dictionary<String, Dictionary<String,String>> dictHetero = new Dictionary<>();
        Dictionary<String,String> stats = new Dictionary<>();

        Matrix ISCR = udf.ISCR(this.mY,this.mX);
        Matrix P = udf.SCPOWEL(ISCR, 2); //residual squared



        // A return of 0 keeps mX as the design with a constant. A return of -1 stacks SCONE(n) in
        // front of mX. Any other index removes that column by joining the columns on either side
        // of it, then stacks SCONE(n) in front.
        int constIdx = udf.FindConstantIndex(this.mX); // x with cons, x without const, x augmented

        Matrix mXtemp;
        Matrix xNocons = this.mX;
        Matrix xWithCons = this.mX;
        if (constIdx == 0){
            xNocons = udf.SCGETCOLS(mX,2,k-1);// WITHOUT CONST
            xWithCons = mX;  // WITH CONST
        }
        else if (constIdx == -1){
            xNocons = mX;
            xWithCons = udf.SCSTACK(udf.SCONE(n), xNocons); // WITH CONSTANT

        }
        else{
            xNocons = udf.SCSTACK(udf.SCGETCOLS(mX,1,constIdx), udf.SCGETCOLS(mX,constIdx+2,k-1-constIdx)); // WITHOUT CONST
            xWithCons = udf.SCSTACK(udf.SCONE(n), xNocons); // WITH CONSTANT

        }

        double fStat, fProb;
        Double lmStat, lmProb;



        if (crossterm == Crossterm.Yes) {
            mXtemp = xWithCons;
            // kc is the column count of xWithCons: k when mX already held a constant, k + 1 when
            // one was added.
            int kc = (constIdx == -1) ? k + 1 : k; // columns of xWithCons
            // Each pass multiplies column i of xNocons by itself and every later column, adding
            // kc-1-i columns. The stacked total is therefore kc + (kc-1) + ... + 1 = kc(kc+1)/2;
            // e.g. kc = 3 gives 3 + 2 + 1 = 6, matching dfNum before duplicates are removed.
            for (int i = 0; i < kc-1; i++) {
                mXtemp = udf.SCSTACK(mXtemp, udf.SCMULVEC(udf.SCGETCOLS(xNocons, i + 1, kc - 1 - i), udf.SCGETCOLS(xNocons, i + 1, 1)));
            }
            // getDuplicateIndex runs on the diagonal of the cross-product of mXtemp and flags
            // columns whose entries repeat there. Those columns are deleted, and each deletion
            // lowers dfNum by one so the degrees of freedom track the columns actually used.
            List<Integer> duplicateIndx = udf.getDuplicateIndex(udf.SCDIAG(udf.SCMULT2(udf.SCTRAN(mXtemp), mXtemp)));
            mXtemp = mXtemp.deleteColumns(Calculation.Ret.NEW,duplicateIndx);
            double dfNum = 0.5*kc*(kc+1)-duplicateIndx.size();

            fStat = udf.SCOLS_F(P, mXtemp);
            // dfNum counts the constant, so dfNum - 1 slope terms form the numerator; e.g. kc = 3
            // with no duplicates gives F(5, n - 6).
            fProb = udf.FDIST(fStat, dfNum-1, n-dfNum);

            lmStat = n * udf.SCOLS_RSQUARE(P, mXtemp);
            lmProb = null;
            if (!lmStat.isInfinite() && lmStat>0 && !lmStat.isNaN()) {
                lmProb = udf.CHIDIST(lmStat, dfNum - 1);
            }
        }
        else{
            // Without cross terms the auxiliary design is mX squared elementwise and keeps its k
            // columns, so the degrees of freedom reuse k-1 and n-k.
            mXtemp = udf.SCPOWEL(mX,2);
            fStat = udf.SCOLS_F(P, mXtemp);
            fProb = udf.FDIST(fStat, k-1, n-k);

            lmStat = n * udf.SCOLS_RSQUARE(P, mXtemp);
            lmProb = null;
            if (!lmStat.isInfinite() && lmStat>0 && !lmStat.isNaN()) {
                lmProb = udf.CHIDIST(lmStat, k-1);
            }
        }

        stats.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStat));
        stats.put(resources.getString(R.string.fStatDist), Helper.valueOf(fProb));
        stats.put(resources.getString(R.string.rSquared), Helper.valueOf(lmStat));
        stats.put(resources.getString(R.string.probChiSquare), lmProb!=null?Helper.valueOf(lmProb):resources.getString(R.string.numError));

        dictHetero.put(resources.getString(R.string.value), stats);

        return dictHetero;
    }

}

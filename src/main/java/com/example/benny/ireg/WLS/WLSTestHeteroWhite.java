/*
 * Runs White's heteroskedasticity test on a fitted WLS model by regressing the squared residuals
 * on an intercept and on weight-scaled powers of the regressors. The Crossterm value given to the
 * constructor chooses between squares only and levels, squares and pairwise products. That value
 * drives both getOutput and the header text. getOutput first splits the constant off the model's
 * regressors, then builds the auxiliary matrix for the chosen variant. It returns F, nobs times
 * R-squared and their probabilities in a nested dictionary keyed by localized labels.
 */
package com.example.benny.ireg.WLS;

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

/**
 * White heteroskedasticity test for a WLS model.
 */
public class WLSTestHeteroWhite extends ModelSingleEquation implements Serializable {
    private String headerInfo;
    private Resources resources;
    private Matrix mY;
    private Matrix mX;
    private Matrix weight;
    private UDF udf ;
    private ModelWLS model;
    /**
     * Yes adds levels and cross products to the auxiliary regression; No uses squared columns
     * only.
     */
    private Crossterm crossterm ;

    public WLSTestHeteroWhite(ModelWLS model , Crossterm crossterm, Resources res) throws Exception{
        super(model.getParams(),res);
        resources = res;
        mY = model.getmY();
        mX = model.getmX();
        weight = model.getWeight();
        udf = new UDF(mY,mX);
        this.model = model;
        this.crossterm = crossterm;
    }

    public Dictionary<String,Dictionary<String,String> > getOutput(){
        int nobs = model.getNobs();
        int ncoef = model.getNcoef();
        Dictionary<String,Dictionary<String,String> > temp =  new Dictionary<>();
        Dictionary<String,String> entry = new Dictionary<>();
        Matrix resid = model.getResid();
        Matrix resid2 = udf.SCPOWEL(resid,2);
        Matrix auxMat ;
        // FindConstantIndex gives -1 when mX has no constant and otherwise a 0-based index.
        // SCGETCOLS takes a 1-based first column and a count. With ncoef 4 and iconst 2, the
        // pieces are columns 1-2 and column 4, which drops the third column.
        int iconst = udf.FindConstantIndex(mX);
        Matrix ones = udf.SCONE(nobs);
        Matrix X;
        Matrix XConst;

        // X holds the regressors without constant, XConst the regressors with the constant in front
        if (iconst == 0 ){ // front
            X =  udf.SCGETCOLS(mX,2,ncoef-1);
            XConst = mX;
        } else if (iconst == -1){ // add constant
            X = mX;
            auxMat = udf.SCONE(nobs);
            XConst = udf.SCSTACK(auxMat,X);
        }else { // middle
            Matrix auxMat1 = udf.SCGETCOLS(mX,1,iconst);
            Matrix auxMat2 = udf.SCGETCOLS(mX,iconst + 2,(ncoef - 1) - iconst);
            X = udf.SCSTACK(auxMat1,auxMat2);
            XConst = udf.SCSTACK(ones,X);
        }

        double F, Fp;
        Double X2;
        Double X2p;
        // handles the two test types
        if (crossterm == Crossterm.Yes){
            Matrix XX  = XConst;
             int kx = (int) X.getColumnCount(); // ncoef - 1, or ncoef when the constant was added
             for (int i = 0; i < kx; i++) {
                // Multiplies columns i+1..kx of X by column i+1, which appends every product
                // X_i*X_j with j >= i. With kx 2 this adds X1², X1·X2 and X2² after the 3 columns
                // of XConst.
                auxMat = udf.SCMULVEC(udf.SCGETCOLS(X,i + 1,kx - i) ,udf.SCGETCOLS(X,i + 1,1));
                XX = udf.SCSTACK(XX,auxMat);
            }

            // The diagonal of XX'XX is each column's sum of squares. Columns that
            // getDuplicateIndex reports for those sums are deleted before the fit; for example, a
            // 0/1 column and its square give equal sums.
            List<Integer> unusedIndex = udf.getDuplicateIndex(udf.SCDIAG(udf.SCMULT2( udf.SCTRAN(XX)  ,XX)));
            auxMat = udf.DelCol(XX,unusedIndex);
            // W^2 scales every kept column, so the constant column of XX becomes the W^2 term. The
            // ones stacked after it supply a separate intercept.
            Matrix W = udf.SCW(weight);
            Matrix LMPEL = udf.SCPOWEL(W,2);
             LMPEL = udf.SCMULVEC(auxMat ,LMPEL);
            LMPEL = udf.SCSTACK(ones,LMPEL);
            // (kx + 1) * (kx + 2) / 2 is the column count of XX before deletion: 6 for kx = 2.
            // With the added intercept the fit has ncoefather + 1 columns, as in the branch below.
            int ncoefather = ((kx + 1) * (kx + 2)) / 2 - unusedIndex.size();
            F = udf.SCOLS_F(resid2,LMPEL);
            // The numerator df counts auxiliary columns without the intercept. The denominator is
            // nobs minus all auxiliary columns, so with kx 2, no deletions and 50 observations the
            // df are 6 and 43.
            Fp = udf.FDIST(F,ncoefather,nobs - ncoefather - 1);
            X2 = nobs * udf.SCOLS_RSQUARE(resid2,LMPEL);
            X2p = null;
            if (!(Double.isInfinite(X2) ||  X2 <= 0 || Double.isNaN(X2))){
                X2p = udf.CHIDIST(X2,ncoefather);
            }
        } else {
            Matrix W = udf.SCW(weight);
            // Squares every column of XConst, constant included, so the squared constant times W^2
            // becomes the W^2 regressor.
            Matrix LMPEL = udf.SCPOWEL(XConst,2);
            LMPEL = udf.SCMULVEC(LMPEL,udf.SCPOWEL(W,2));
            LMPEL = udf.SCSTACK(ones,LMPEL);
            F = udf.SCOLS_F(resid2,LMPEL);
            // Both degrees of freedom here use the model's ncoef, not the auxiliary column count.
            Fp = udf.FDIST(F,ncoef,nobs-ncoef-1);
            X2 = nobs * udf.SCOLS_RSQUARE(resid2,LMPEL);
            X2p = null;
            // The chi-square probability is computed only for a finite, positive statistic;
            // otherwise numError is shown.
            if (!(Double.isInfinite(X2) ||  X2 <= 0 || Double.isNaN(X2))){
                X2p = udf.CHIDIST(X2,ncoef);
            }
        }


        entry.put(resources.getString(R.string.fStatistic),Helper.valueOf(F));
        entry.put(resources.getString(R.string.fStatDist),Helper.valueOf(Fp));
        entry.put(resources.getString(R.string.rSquared),Helper.valueOf(X2));
        entry.put(resources.getString(R.string.probChiSquare),X2p==null ?resources.getString(R.string.numError):  Helper.valueOf(X2p));
        temp.put(resources.getString(R.string.value),entry);

        return  temp;
    }

    @Override
    public String getHeaderInfo() {
        List<String> auxStr = new ArrayList<>();

        List<String> regs = Helper.getSelectedVariables(getParams().getRegressors());

        // Without cross terms the names are each non-constant regressor squared times W^2.
        // Otherwise levels, squares and every pair i<j are listed, each times W^2. The constant is
        // skipped in every loop, and W^2 and the constant label are appended last.
        if (crossterm == Crossterm.No){
            for (String reg : regs ){
                if (reg.equals(Constant.CONST_LABEL)){
                    continue;
                }
                auxStr.add(reg + "^2*W^2");
            }
            auxStr.add("W^2");
            auxStr.add(Constant.CONST_LABEL);
        } else {
            for (String reg : regs ){
                if (reg.equals(Constant.CONST_LABEL)){
                    continue;
                }
                auxStr.add(reg + "*W^2");
            }
            for (String reg : regs ){
                if (reg.equals(Constant.CONST_LABEL)){
                    continue;
                }
                auxStr.add(reg + "^2*W^2");
            }
            for (int i = 0 ; i < regs.size() ; i++){
                String reg_i = regs.get(i);
                if (reg_i.equals(Constant.CONST_LABEL)){
                    continue;
                }
                for (int j = i + 1; j < regs.size(); j++) {
                    String reg_j = regs.get(j);
                    if (reg_j.equals(Constant.CONST_LABEL)){
                        continue;
                    }

                    auxStr.add(reg_i + "*" + reg_j + "*W^2");
                }

            }

            auxStr.add("W^2");
            auxStr.add(Constant.CONST_LABEL);
        }

        headerInfo = resources.getString(R.string.test_white);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + "W" + resources.getString(R.string.resid_square);
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : "  + Helper.arrayToString(auxStr);
        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        // The observation count comes from the regressand's value array.
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;

        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String header_info) {
        this.headerInfo = header_info;
    }
}

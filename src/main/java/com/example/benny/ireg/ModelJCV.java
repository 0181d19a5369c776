/*
 * Fits a vector error-correction model to the endogenous series chosen in TimeSeriesParams and
 * returns its estimates and fit statistics as nested string dictionaries. The constructor copies
 * the data matrices, lag order and relation count out of the params, and getOutput does the whole
 * estimation on each call without writing back to any field. getOutput builds differenced and
 * lagged regressors and partials them out of the levels and the differences. It then takes an
 * SCEIGEN decomposition of the resulting moment blocks, normalises the cointegrating vectors and
 * regresses the differences on them. The deterministic terms follow the model code from
 * getModelVECM: codes 1 to 4 are named, and any other value takes the last branch. getHeaderInfo
 * formats a text heading from the same params.
 */
package com.example.benny.ireg;

import android.content.Context;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.ResourceHelper;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;

import java.io.Serializable;
import java.util.ArrayList;

import org.ujmp.core.Matrix;

public class ModelJCV implements Serializable {

    /**
     * Built once in the constructor from the params' endogenous and exogenous selections;
     * getOutput reads them but never reassigns them, so repeated calls start from the same data.
     */
    private Matrix endogenus, exogenus ;
    private long NDF,N,T,K,Exo,Nobs;
    private UDF udf ;
    private ArrayList<Variable> regressors ;
    private TimeSeriesParams params ;
    /**
     * Resolves the localized labels that serve as dictionary keys in getOutput and as text in
     * getHeaderInfo.
     */
    private ResourceHelper resourceHelper ;
    private Dictionary<String, double[]> dataSource ;
    private Dictionary<String, String> summary;
    private String timeSeriesID ;
    /**
     * Lag order of the differenced terms and number of cointegrating relations, copied from
     * params; both size the coefficient counts and the title lists in getOutput.
     */
    private int nlag ;
    private int nvec ;

    /**
     * Keeps the Context only inside the ResourceHelper; all estimation inputs come from p at this
     * point, so later changes to p's data are not seen by the matrices.
     */
    public ModelJCV(TimeSeriesParams p,Context context) {
        this.resourceHelper = new ResourceHelper(context);
        this.params = p;
        this.dataSource = this.params.getDataSource() ;
        this.regressors = this.params.getRegressors();
        udf = new UDF();
        this.exogenus = Helper.buildMatrix(this.params.getExogenus()) ;
        this.endogenus = Helper.buildMatrix(this.params.getEndogenus()) ;
        this.nlag = this.params.getLag();
        this.nvec = this.params.getNvec() ;
    }
    public Matrix getEndogenus() {
        return endogenus;
    }
    public Matrix getExogenus() {
        return exogenus;
    }


    /**
     * Returns one entry per cointegrating vector ("CointVec1".."CointVec"+nvec), one per
     * endogenous name ("D_"+name) with coefficients and single-equation statistics, and one
     * system-statistics entry under the add_info label.
     */
    public Dictionary<String, Dictionary<String ,String >> getOutput( ) throws  Exception{
        Dictionary<String , Dictionary<String ,String >> summaryData = new Dictionary<String , Dictionary<String ,String >>() ;
        ArrayList<String> endog = this.params.getSelectedEndogenus();
        ArrayList<String> exog = this.params.getSelectedExogenus();
        // These locals shadow the unused long fields of the same names; later code reads only the
        // locals.
        int K = (int)udf.SCN(this.endogenus) ;
        int T = (int)udf.SCM(this.endogenus);
        Matrix trend = Helper.generateMatrixTrend((int)this.endogenus.getRowCount());
        Matrix dataz = this.endogenus ;
        int totD=0,totDcd=0;
        // totD counts the deterministic rows added to each cointegrating vector and totDcd counts
        // the deterministic columns among the short-run regressors: model 1 gives 0/0, model 2
        // gives 1/0, model 3 gives 1/1, model 4 gives 1/2 and any other code gives 2/2.
        if(this.params.getModelVECM() == Constant.MODEL_VECM_1 ){

        }else if(this.params.getModelVECM()== Constant.MODEL_VECM_2){
            totD=1;
        }else if(this.params.getModelVECM()==Constant.MODEL_VECM_3){
            totD=1;
            totDcd=1;
        }else if(this.params.getModelVECM()==Constant.MODEL_VECM_4){
            totD=1;
            totDcd=2;
            dataz = udf.SCSTACK(dataz,trend) ;
        }else {
            totD=2;
            totDcd=2;
        }
        // After this, totD is K plus those deterministic rows, so with K = 3 in model 2 it becomes
        // 4, and Ropt is reshaped with totD*2, a value and a standard error for each row.
        totD=totD+K;
        // Per-equation coefficient count, for example K = 2, nlag = 2, nvec = 1 in model 3 gives
        // 2*2 + 1 + 1 = 6.
        int Ncoeff =  ( K * (nlag) )+(nvec)+(totDcd) ;
        // Drops the nlag lagged rows plus one more for the difference, so 100 starting
        // observations with nlag = 2 leave T = 97, and DF = 97 - 6 = 91 in the example above.
        T = T - nlag ;
        T = T - 1;
        int DF = T -  Ncoeff ;
        int fir=nlag+1;
        Matrix reg   = this.udf.SCGETROW(this.endogenus,fir,(T));
        int Krz  = (int)udf.SCN(reg)  ;
        Matrix regd  = this.udf.SCDIF1(this.endogenus,1) ;
        // Y is taken from the differenced data over the window starting at nlag+2; regc is later
        // cut to the same window at the same arguments so their rows line up.
        Matrix Y  = this.udf.SCGETROW(regd,nlag+2,(int)(regd.getRowCount()-nlag));
        Matrix regc = null ;
        // Lags 1 through nlag of the differences are placed side by side in regc; regc stays null
        // when nlag is 0.
        if( nlag > 0){
            regc = this.udf.SCLAG(regd, 1);
            for (int i = 2; i <=nlag ; i++) {
                Matrix regx = this.udf.SCLAG(regd, i);
                regc=udf.SCSTACK(regc,regx);
            }
        }
        Matrix cons  = Helper.generateMatrixCons((int)regc.getRowCount()) ;
        // Models 3 and 4 add a constant column, and the last branch adds trend and then constant,
        // so column order matches the "Trend" then "Constant" titles built later.
        if(this.params.getModelVECM() == Constant.MODEL_VECM_3 || this.params.getModelVECM() == Constant.MODEL_VECM_4 )
        {
            regc=this.udf.SCSTACK(regc,cons);
        }else if(this.params.getModelVECM() == Constant.MODEL_VECM_5){
            regc=this.udf.SCSTACK(regc,trend);
            regc=this.udf.SCSTACK(regc,cons);
        }
        // Each exogenous column is one more coefficient per equation, so Ncoeff rises and DF falls
        // by the same count; dfNum, AIC, SC and HQ later use this raised Ncoeff.
        if(this.exogenus!=null){
            regc= this.udf.SCSTACK(regc,this.exogenus);
            int exgCount = (int)this.udf.SCN(this.exogenus);
            Ncoeff = Ncoeff + exgCount;
            DF  = DF - exgCount ;
        }
        // Trimmed after all columns are stacked so that the lags, deterministic terms and
        // exogenous data cover the same rows as Y.
        regc = this.udf.SCGETROW(regc,nlag+2,(int)(regd.getRowCount()-nlag)) ;
        int Krzdc = (int)udf.SCN(regc) ;
        // Residuals of levels and differences after removing the short-run regressors
        Matrix resY  = this.udf.SCSUB(reg,this.udf.ISCP(reg,regc)) ;
        Matrix res_Y = this.udf.SCSUB(Y,this.udf.ISCP(Y,regc)) ;
        Matrix res = this.udf.SCSTACK(resY,res_Y);
        int N1 = (int)this.udf.SCN(resY) ;
        int N2 = (int)this.udf.SCN(res_Y) ;
        // u12 is the cross-product of the stacked residuals divided by T; its first N1 rows and
        // columns belong to resY and the next N2 to res_Y, and the four blocks are cut out on that
        // split.
        Matrix u12  = this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(res),res) , 1.0 * T) ;
        Matrix   T12  = this.udf.SCGETROW(u12,1,N1);
        Matrix   M12  = this.udf.SCGETROW(u12,N1+1,N2);
        Matrix M11 = this.udf.SCGETCOLSLength(T12,1,N1);
        Matrix M12_ = this.udf.SCGETCOLSLength(T12,N1+1,N2);
        Matrix M21  = this.udf.SCGETCOLSLength(M12,1,N1);
        Matrix M22  = this.udf.SCGETCOLSLength(M12,N1+1,N2);
        // C chains the block products in the order pinv(M11)·M12_·pinv(M22)·M21, and its SCEIGEN
        // result is then narrowed to the column range given by 2 and nvec to give Rvdd.
        Matrix C  = this.udf.SCMULT2(this.udf.SCPINVERT(M11),this.udf.SCMULT2(M12_,this.udf.SCMULT2(this.udf.SCPINVERT(M22),M21)));
        Matrix Rvdd=this.udf.SCEIGEN(C) ;
        Rvdd=this.udf.SCGETCOLSLength(Rvdd,2,nvec) ;
        // Normalised cointegrating vectors (Ropt) and short-run coefficients (SER), each interleaved with standard errors
        Matrix Rv,Bx,By,Bxr,OLSse,Ropt,SER ;
        // Models 1 and 2 normalise Rvdd by post-multiplying with the pseudo-inverse of its leading
        // rows and use reg·Rv alone as the error-correction regressors.
        if(this.params.getModelVECM() == Constant.MODEL_VECM_1 ){
            Rv =this.udf.SCMULT2(Rvdd,this.udf.SCPINVERT(this.udf.SCGETROW(Rvdd,1,nvec)));
            Bx  = this.udf.SCMULT2(reg,Rv)  ;
            Bxr = this.udf.SCSTACK(Bx,regc);
            By = this.udf.ISCB(Y,Bxr) ;
            // OLSse keeps the leading rows of By, the loadings on the nvec error-correction terms;
            // omega is built from them and sigma to scale the standard errors of the vectors.
            OLSse = this.udf.SCGETROW(By,1,nvec) ;
            Matrix resOLS = this.udf.SCSUB(Y,this.udf.ISCP(Y,Bxr)) ;
            // Residual cross-product divided by T minus Krzdc minus nvec, one less for each
            // short-run column and each error-correction term in Bxr.
            Matrix sigma = this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(resOLS),resOLS),1.0*T - Krzdc - nvec) ;
            Matrix omega = this.udf.SCPINVERT(this.udf.SCMULT2(OLSse,this.udf.SCMULT2(this.udf.SCPINVERT(sigma),this.udf.SCTRAN(OLSse)))) ;
            Matrix resYSub = this.udf.SCGETCOLSLength(resY,nvec+1,N1-nvec) ;
            // The SCNOL blocks pad seBeta to the shape of the vectors; the trailing block has totD
            // - K rows in each branch (none here, one in models 2 to 4, two in the last), matching
            // the deterministic rows of Rv or Bx.
            Matrix seBeta = this.udf.SCSTACKROW(this.udf.SCNOL(nvec,nvec),
                    this.udf.SCVECTOM(this.udf.SCPOWEL(this.udf.SCDIAG(this.udf.SCKRON(omega,
                    this.udf.SCPINVERT(this.udf.SCMULT2(this.udf.SCTRAN(resYSub),resYSub)))),0.5),Krz-nvec)) ;
            Matrix vecRv = this.udf.SCVEC(Rv) ;
            int nRv = (int)this.udf.SCM(vecRv) ;
            Matrix seRv = this.udf.SCGETROW(this.udf.SCVEC(seBeta),1,nRv) ;
            // Pairs each vector entry with its standard error so the rows alternate value then
            // S.E, the order the "L"/"S.E" titles expect when read back.
            Ropt = this.udf.SCVECTOM(this.udf.SCVEC(this.udf.SCTRAN(this.udf.SCSTACK(vecRv,seRv))),totD*2) ;
            // res_Y is overwritten here with the residuals of Y on the error-correction and
            // short-run regressors; RSS and the system determinants later use this value, not the
            // partialled residuals from before.
            res_Y = this.udf.SCSUB(Y,this.udf.ISCP(Y,this.udf.SCSTACK(this.udf.SCMULT2(reg, Rv), regc ))) ;
            Matrix seCoef = this.udf.SCVECTOM(this.udf.SCPOWEL(this.udf.SCDIAG(this.udf.SCKRON(sigma,
                    this.udf.ISCX(this.udf.SCSTACK(this.udf.SCMULT2(reg,Rv),regc)))),0.5),Krzdc+nvec) ;
            Matrix vecBy = this.udf.SCVEC(By) ;
            Matrix vecSe = this.udf.SCVEC(seCoef) ;
            SER = this.udf.SCVECTOM(this.udf.SCVEC(this.udf.SCTRAN(this.udf.SCSTACK(vecBy,vecSe))),Ncoeff*2) ;
        }else if(this.params.getModelVECM() == Constant.MODEL_VECM_2){
            Rv =this.udf.SCMULT2(Rvdd,this.udf.SCPINVERT(this.udf.SCGETROW(Rvdd,1,nvec)));
            Bx  = this.udf.SCMULT2(reg,Rv)  ;
            Bxr = this.udf.SCSTACK(Bx,regc);
            By = this.udf.ISCB(Y,Bxr) ;
            OLSse = this.udf.SCGETROW(By,1,nvec) ;
            Matrix resOLS = this.udf.SCSUB(Y,this.udf.ISCP(Y,Bxr)) ;
            Matrix sigma = this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(resOLS),resOLS),1.0*T - Krzdc - nvec) ;
            Matrix omega = this.udf.SCPINVERT(this.udf.SCMULT2(OLSse,this.udf.SCMULT2(this.udf.SCPINVERT(sigma),this.udf.SCTRAN(OLSse)))) ;
            Matrix resYSub = this.udf.SCGETCOLSLength(resY,nvec+1,N1-nvec) ;
            Matrix seBeta = this.udf.SCSTACKROW(this.udf.SCNOL(nvec,nvec),
                    this.udf.SCSTACKROW(this.udf.SCVECTOM(this.udf.SCPOWEL(this.udf.SCDIAG(this.udf.SCKRON(omega,
                    this.udf.SCPINVERT(this.udf.SCMULT2(this.udf.SCTRAN(resYSub),resYSub)))),0.5),N1-nvec),
                    this.udf.SCNOL(1,nvec))) ;
            Matrix vecRv = this.udf.SCVEC(Rv) ;
            int nRv = (int)this.udf.SCM(vecRv) ;
            Matrix seRv = this.udf.SCGETROW(this.udf.SCVEC(seBeta),1,nRv) ;
            Ropt = this.udf.SCVECTOM(this.udf.SCVEC(this.udf.SCTRAN(this.udf.SCSTACK(vecRv,seRv))),totD*2) ;
            res_Y = this.udf.SCSUB(Y,this.udf.ISCP(Y,this.udf.SCSTACK(this.udf.SCMULT2(reg, Rv), regc ))) ;
            Matrix seCoef = this.udf.SCVECTOM(this.udf.SCDIAG(this.udf.SCPOWEL(this.udf.SCKRON(this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(res_Y),
                    res_Y),T - nvec - Krzdc),
                    this.udf.ISCX(this.udf.SCSTACK(this.udf.SCMULT2(reg,Rv),regc))),0.5)),nvec+Krzdc) ;
            Matrix vecBy = this.udf.SCVEC(By) ;
            Matrix vecSe = this.udf.SCVEC(seCoef) ;
            SER = this.udf.SCVECTOM(this.udf.SCVEC(this.udf.SCTRAN(this.udf.SCSTACK(vecBy,vecSe))),Ncoeff*2) ;
        }else if(this.params.getModelVECM() == Constant.MODEL_VECM_3){
            Matrix icv = Helper.generateMatrixCons((int)reg.getRowCount()) ;
            Rv = this.udf.SCMULT2(Rvdd,this.udf.SCPINVERT(this.udf.SCGETROW(Rvdd,1,nvec)));
            // The constant row of each relation is minus (reg·Rv)' times icv, divided by T; it is
            // appended to Rv so Bx has one more row than Rv.
            Matrix RvC = this.udf.SCMULSCAL(-1.0,this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(this.udf.SCMULT2(reg,Rv)),icv),1.0 * T)) ;
            // Transposing, stacking and transposing back puts RvC under Rv as an extra row instead
            // of beside it.
            Bx = this.udf.SCSTACK(this.udf.SCTRAN(Rv),RvC) ;
            Bx = this.udf.SCTRAN(Bx) ;
            // The error-correction terms become [reg, icv]·Bx, so the constant enters inside the
            // relation, and then the short-run columns follow.
            Bxr = this.udf.SCSTACK(reg,icv);
            Bxr = this.udf.SCMULT2(Bxr,Bx);
            Bxr = this.udf.SCSTACK(Bxr,regc);
            By = this.udf.ISCB(Y,Bxr) ;
            OLSse = this.udf.SCGETROW(By,1,nvec) ;
            Matrix resOLS = this.udf.SCSUB(Y,this.udf.SCMULT2(Bxr,By)) ;
            Matrix sigma = this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(resOLS),resOLS),1.0*T - Krzdc - nvec) ;
            Matrix omega = this.udf.SCPINVERT(this.udf.SCMULT2(OLSse,this.udf.SCMULT2(this.udf.SCPINVERT(sigma),this.udf.SCTRAN(OLSse)))) ;
            Matrix resYSub = this.udf.SCGETCOLSLength(resY,nvec+1,N1-nvec) ;
            Matrix seBeta = this.udf.SCSTACKROW(this.udf.SCNOL(nvec,nvec),
                    this.udf.SCSTACKROW(this.udf.SCVECTOM(this.udf.SCPOWEL(this.udf.SCDIAG(this.udf.SCKRON(omega,
                    this.udf.SCPINVERT(this.udf.SCMULT2(this.udf.SCTRAN(resYSub),resYSub)))),0.5),N1-nvec),
                    this.udf.SCNOL(1,nvec))) ;
            Matrix vecRv = this.udf.SCVEC(Bx) ;
            int nRv = (int)this.udf.SCM(vecRv) ;
            Matrix seRv = this.udf.SCGETROW(this.udf.SCVEC(seBeta),1,nRv) ;
            Ropt = this.udf.SCVECTOM(this.udf.SCVEC(this.udf.SCTRAN(this.udf.SCSTACK(vecRv,seRv))),totD*2) ;
            res_Y = this.udf.SCSUB(Y,this.udf.ISCP(Y,Bxr)) ;
            Matrix seCoef = this.udf.SCVECTOM(this.udf.SCDIAG(this.udf.SCPOWEL(this.udf.SCKRON(this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(res_Y),
                    res_Y),T - nvec - Krzdc),this.udf.ISCX(Bxr)),0.5)),nvec+Krzdc) ;
            Matrix vecBy = this.udf.SCVEC(By) ;
            Matrix vecSe = this.udf.SCVEC(seCoef) ;
            SER = this.udf.SCVECTOM(this.udf.SCVEC(this.udf.SCTRAN(this.udf.SCSTACK(vecBy,vecSe))),Ncoeff*2) ;
        }else if(this.params.getModelVECM() == Constant.MODEL_VECM_4){
            Matrix t = Helper.generateMatrixTrend((int)reg.getRowCount()) ;
            Rv = this.udf.SCMULT2(Rvdd,this.udf.SCPINVERT(this.udf.SCGETROW(Rvdd,1,nvec)));
            // The trend coefficient of the relation is fitted by ISCB of reg·Rv on t, as in model 5.
            Matrix RvC = this.udf.SCMULSCAL(-1.0,this.udf.SCTRAN(this.udf.ISCB(this.udf.SCMULT2(reg,Rv),t))) ;
            Bx = this.udf.SCSTACK(this.udf.SCTRAN(Rv),RvC) ;
            Bx = this.udf.SCTRAN(Bx) ;
            Bxr = this.udf.SCSTACK(reg,t);
            Bxr = this.udf.SCMULT2(Bxr,Bx);
            Bxr = this.udf.SCSTACK(Bxr,regc);
            By = this.udf.ISCB(Y,Bxr) ;
            OLSse = this.udf.SCGETROW(By,1,nvec) ;
            Matrix resOLS = this.udf.SCSUB(Y,this.udf.SCMULT2(Bxr,By)) ;
            Matrix sigma = this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(resOLS),resOLS),1.0*T - Krzdc - nvec) ;
            Matrix omega = this.udf.SCPINVERT(this.udf.SCMULT2(OLSse,this.udf.SCMULT2(this.udf.SCPINVERT(sigma),this.udf.SCTRAN(OLSse)))) ;
            Matrix resYSub = this.udf.SCGETCOLSLength(resY,nvec+1,N1-nvec) ;
            Matrix seBeta = this.udf.SCSTACKROW(this.udf.SCNOL(nvec,nvec),
                    this.udf.SCSTACKROW(this.udf.SCVECTOM(this.udf.SCPOWEL(this.udf.SCDIAG(this.udf.SCKRON(omega,
                    this.udf.SCPINVERT(this.udf.SCMULT2(this.udf.SCTRAN(resYSub),resYSub)))),0.5),N1-nvec),
                    this.udf.SCNOL(1,nvec))) ;
            Matrix vecRv = this.udf.SCVEC(Bx) ;
            int nRv = (int)this.udf.SCM(vecRv) ;
            Matrix seRv = this.udf.SCGETROW(this.udf.SCVEC(seBeta),1,nRv) ;
            Ropt = this.udf.SCVECTOM(this.udf.SCVEC(this.udf.SCTRAN(this.udf.SCSTACK(vecRv,seRv))),totD*2) ;
            res_Y = this.udf.SCSUB(Y,this.udf.ISCP(Y,Bxr)) ;
            Matrix seCoef = this.udf.SCVECTOM(this.udf.SCDIAG(this.udf.SCPOWEL(this.udf.SCKRON(this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(res_Y),
                    res_Y),T - nvec - Krzdc),this.udf.ISCX(Bxr)),0.5)),nvec+Krzdc) ;
            Matrix vecBy = this.udf.SCVEC(By) ;
            Matrix vecSe = this.udf.SCVEC(seCoef) ;
            SER = this.udf.SCVECTOM(this.udf.SCVEC(this.udf.SCTRAN(this.udf.SCSTACK(vecBy,vecSe))),Ncoeff*2) ;

        }else {
            Matrix t = Helper.generateConsTrend((int)reg.getRowCount()) ;
            Matrix RvC = this.udf.SCMULSCAL(-1.0,this.udf.ISCB(this.udf.SCMULT2(reg,Rvdd),t)) ;
            // In the last branch the deterministic rows from ISCB of reg·Rvdd on t are stacked
            // under Rvdd before normalising, so Rv already carries them and Bx is [reg, t]·Rv.
            Rv = this.udf.SCMULT2(this.udf.SCSTACKROW(Rvdd,RvC),this.udf.SCPINVERT(this.udf.SCGETROW(Rvdd,1,nvec)));
            Bx = this.udf.SCSTACK(reg,t);
            Bx = this.udf.SCMULT2(Bx,Rv);
            Bxr = this.udf.SCSTACK(Bx,regc);
            By = this.udf.ISCB(Y,Bxr) ;
            OLSse = this.udf.SCGETROW(By,1,nvec) ;
            Matrix resOLS = this.udf.SCSUB(Y,this.udf.SCMULT2(Bxr,By)) ;
            Matrix sigma = this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(resOLS),resOLS),1.0*T - Krzdc - nvec) ;
            Matrix omega = this.udf.SCPINVERT(this.udf.SCMULT2(OLSse,this.udf.SCMULT2(this.udf.SCPINVERT(sigma),this.udf.SCTRAN(OLSse)))) ;
            Matrix resYSub = this.udf.SCGETCOLSLength(resY,nvec+1,N1-nvec) ;
            Matrix seBeta = this.udf.SCSTACKROW(this.udf.SCNOL(nvec,nvec),
                    this.udf.SCSTACKROW(this.udf.SCVECTOM(this.udf.SCPOWEL(this.udf.SCDIAG(this.udf.SCKRON(omega,
                    this.udf.SCPINVERT(this.udf.SCMULT2(this.udf.SCTRAN(resYSub),resYSub)))),0.5),N1-nvec),
                    this.udf.SCNOL(2,nvec))) ;
            Matrix vecRv = this.udf.SCVEC(Rv) ;
            int nRv = (int)this.udf.SCM(vecRv) ;
            Matrix seRv = this.udf.SCGETROW(this.udf.SCVEC(seBeta),1,nRv) ;
            Ropt = this.udf.SCVECTOM(this.udf.SCVEC(this.udf.SCTRAN(this.udf.SCSTACK(vecRv,seRv))),totD*2) ;
            res_Y = this.udf.SCSUB(Y,this.udf.ISCP(Y,Bxr)) ;
            Matrix seCoef = this.udf.SCVECTOM(this.udf.SCDIAG(this.udf.SCPOWEL(this.udf.SCKRON(this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(res_Y),
                    res_Y),T - nvec - Krzdc),this.udf.ISCX(Bxr)),0.5)),nvec+Krzdc) ;
            Matrix vecBy = this.udf.SCVEC(By) ;
            Matrix vecSe = this.udf.SCVEC(seCoef) ;
            SER = this.udf.SCVECTOM(this.udf.SCVEC(this.udf.SCTRAN(this.udf.SCSTACK(vecBy,vecSe))),Ncoeff*2) ;
        }
        // RSS per equation is the diagonal of res_Y'res_Y; the loops below assume it has at least
        // K entries.
        Matrix rssDiag = this.udf.SCDIAG(this.udf.SCMULT2(udf.SCTRAN(res_Y),res_Y)) ;
        double [] RSS = Helper.get1DArray(Helper.getData(rssDiag));
        // DF is an int but RSS is double, so this is floating division; DF of 0 gives Infinity or
        // NaN instead of an exception.
        double [] variance = new double[K];
        for(int i=0;i<K;i++){
            variance[i] = RSS[i] / DF ;
        }
        // STOTAL is the diagonal of D'D, where D is the differenced data after SCUTF with nlag+1
        // and SCDEV; it is the denominator of R-squared.
        Matrix differenceMatrix = this.udf.SCDIF1(this.endogenus,1) ;
        differenceMatrix = this.udf.SCUTF(differenceMatrix,nlag+1);
        differenceMatrix = this.udf.SCDEV(differenceMatrix);
        Matrix ji = this.udf.SCMULT2(this.udf.SCTRAN(differenceMatrix),differenceMatrix);
        ji = this.udf.SCDIAG(ji);
        double [] STOTAL = Helper.get1DArray(Helper.getData(ji));
        double RSQ[] = new double[K] ;
        double R2bar[] = new double[K] ;
        double Fstat[] = new double[K] ;
        String fs[] = new String[K] ;
        double LH[] = new double[K] ;
        double AIC[] = new double[K] ;
        double SC[] = new double[K] ;
        double HQ[] = new double[K] ;
        for(int i=0;i<K;i++){
            RSQ[i] = (STOTAL[i] - RSS[i] ) / STOTAL[i] ;
            double dfNum = Ncoeff - 1 ;
            double dfDen = DF ;
            // Uses T - 1 over DF; with T = 97, DF = 91 and R-squared 0.5 this gives 1 - 96*0.5/91
            // ≈ 0.4725.
            R2bar[i] = 1.0 - (T - 1.0) * (1.0 - RSQ[i]) / dfDen * 1.0 ;
            // With R-squared 0.5, DF = 91 and Ncoeff = 6 this is 0.5*91/(0.5*5) = 18.2; an
            // R-squared of exactly 1 divides by zero and gives Infinity.
            Fstat[i] = RSQ[i] * dfDen / ((1.0 - RSQ[i]) * dfNum) ;
            // When the F statistic is infinite, NaN or not positive, fs[i] stays null, and that
            // null is what gets stored under prob_fstat. Ncoeff of 1 makes dfNum zero and lands
            // here.
            if(!Double.isInfinite(Fstat[i]) && !Double.isNaN(Fstat[i]) && Fstat[i] > 0){

                fs[i] = Helper.valueOf(udf.FDIST(Fstat[i],dfNum,dfDen));
            }

            // Per-equation log-likelihood from RSS/T; the information criteria below all start
            // from -2·LH/T and differ only in the penalty on Ncoeff.
            LH[i] = -T / 2.0 * (2.83787706640935 + Math.log(RSS[i] / T)) ;
            double base = -2.0 * LH[i] / T ;
            AIC[i] = base + 2.0 * Ncoeff / T ;
            SC[i] = base + Math.log(T) * Ncoeff / T ;
            HQ[i] = base + Ncoeff * Math.log(Math.log(T)) / T ;
        }

        // Two titles per endogenous name in list order, for names x and y giving "L1_x", "S.E
        // 1_x", "L2_y", "S.E 2_y".
        ArrayList<String> title = new ArrayList<>();
        for (int i=0;i<endog.size();i+=1){
            title.add("L"+ Helper.valueOf(i+1)+"_"+endog.get(i) );
            title.add("S.E " +Helper.valueOf(i+1)+"_"+endog.get(i) );
        }
        double[][] param = Helper.getData(Ropt);
        Dictionary<String, String> ss  ;
        // Column u of the Ropt data is one vector; only as many rows as there are titles are read,
        // so rows for deterministic terms are not copied into the dictionary.
        for(int u = 0;u<nvec;u+=1){
            ss = new Dictionary<>();
            for(int y=0;y<title.size();y++){
                ss.put(title.get(y), Helper.valueOf(param[y][u])) ;
            }
            summaryData.put("CointVec"+Helper.valueOf(u+1),ss);
        }

        // Titles follow the column order of Bxr: nvec error-correction terms, then lag-major
        // differenced terms, then trend, constant and exogenous names; for nvec = 1, nlag = 1, two
        // names in model 3 this gives 8 titles, equal to Ncoeff*2 with Ncoeff = 4.
        title = new ArrayList<>();
        for(int i = 0;i<nvec;i+=1){
            title.add("CoinVec"+(i+1));
            title.add("S.E CoinVec"+(i+1));
        }
        for (int i=0;i<nlag;i+=1){
            for(int j=0;j<endog.size();j+=1){
                title.add("L"+(i+1)+"_"+"D"+endog.get(j) );
                title.add("S.E " +"L"+(i+1)+"_"+"D"+endog.get(j) );
            }
        }

        if(this.params.getModelVECM() == Constant.MODEL_VECM_5){
            title.add("Trend");
            title.add("S.E Trend");
        }
        if( this.params.getModelVECM() == Constant.MODEL_VECM_3 || this.params.getModelVECM() == Constant.MODEL_VECM_4 || this.params.getModelVECM() == Constant.MODEL_VECM_5){
            title.add("Constant");
            title.add("S.E Constant");
        }

        // exog is checked here separately from this.exogenus, so the titles depend on the selected
        // names while the columns depend on the built matrix.
        if(exog!=null){
            for(int i=0;i<exog.size();i+=1){
                title.add(exog.get(i));
                title.add("S.E " +exog.get(i) );
            }
        }

        // Column i of the SER data holds the coefficients and standard errors of equation i, read
        // row by row against the titles.
        param = Helper.getData(SER);
        for (int i=0;i<endog.size();i+=1){
            ss = new Dictionary<String, String>() ;
            for(int u=0;u<title.size();u++){
                ss.put(title.get(u),Helper.valueOf(param[u][i]));
            }
            // prob_fstat may be stored as null, since fs[i] is left unset when the F statistic is
            // rejected above.
            ss.put(this.resourceHelper.getString(R.string.rss),Helper.valueOf(RSS[i]));
            ss.put(this.resourceHelper.getString(R.string.variance),Helper.valueOf(variance[i]));
            ss.put(this.resourceHelper.getString(R.string.tss),Helper.valueOf(STOTAL[i]));
            ss.put(this.resourceHelper.getString(R.string.r_squared),Helper.valueOf(RSQ[i]));
            ss.put(this.resourceHelper.getString(R.string.adj_rsquared),Helper.valueOf(R2bar[i]));
            ss.put(this.resourceHelper.getString(R.string.fstat),Helper.valueOf(Fstat[i]));
            ss.put(this.resourceHelper.getString(R.string.prob_fstat),fs[i]);
            ss.put(this.resourceHelper.getString(R.string.loglikelyhood),Helper.valueOf(LH[i]));
            ss.put(this.resourceHelper.getString(R.string.akaike_info_crite),Helper.valueOf(AIC[i]));
            ss.put(this.resourceHelper.getString(R.string.schwarz_crite),Helper.valueOf(SC[i]));
            ss.put(this.resourceHelper.getString(R.string.hannan_quinn_crite),Helper.valueOf(HQ[i]));
            summaryData.put("D_"+endog.get(i),ss);
        }
        ss = new Dictionary<String, String>() ;
        // Both values are SCMDeterm of the residual cross-product, once divided by DF and once by
        // T; only the T-scaled one feeds the system log-likelihood.
        double iota_k = (this.udf.SCMDeterm(this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(res_Y),res_Y),DF))) ;
        double iota_r = (this.udf.SCMDeterm(this.udf.SCDIVX(this.udf.SCMULT2(this.udf.SCTRAN(res_Y),res_Y),1.0 * T)));
        double iota_0 = -0.5 * T * ( K * 2.83787706640935 + Math.log(iota_r)) ;
        ss.put(this.resourceHelper.getString(R.string.det_resid_cov_adj),Helper.valueOf(iota_k));
        ss.put(this.resourceHelper.getString(R.string.det_resid_cov),Helper.valueOf(iota_r));
        ss.put(this.resourceHelper.getString(R.string.sys_log_likelihood),Helper.valueOf(iota_0));
        // The system criteria penalise K*Ncoeff coefficients in total: AIC by the count itself,
        // Schwarz by half of it times ln T, and Hannan-Quinn by half of it times ln ln T.
        ss.put(this.resourceHelper.getString(R.string.sys_akaike_info_crite),Helper.valueOf((iota_0 - K*Ncoeff) * -2.0 / T));
        ss.put(this.resourceHelper.getString(R.string.sys_schwarz_bcrite),Helper.valueOf((iota_0 - K * 0.5 * Ncoeff * Math.log(T)) * -2.0 / T));
        ss.put(this.resourceHelper.getString(R.string.sys_hannan_quinn_crite),Helper.valueOf(-2.0 * (iota_0 - K * Ncoeff * 0.5 * Math.log(Math.log(T))) / T));
        summaryData.put(this.resourceHelper.getString(R.string.add_info),ss);
        return  summaryData;
    }

    public ArrayList<Variable> getRegressors() {
        return regressors;
    }
    public TimeSeriesParams getParams(){
       return this.params;
    }


    /**
     * Formats five lines: the title label, endogenous and exogenous variable lists, the sample
     * range and the included observation count, all read directly from params.
     */
    public String getHeaderInfo(){
        return this.resourceHelper.getString(R.string.johansen_cointegrating_var)  +"\n"
                +  this.resourceHelper.getString(R.string.endogenous_variable)+" : " + Helper.getStringSelectedVariables(this.params.getEndogenus())+"\n"
                +  this.resourceHelper.getString(R.string.exogenous_variable)+" : " + Helper.getStringSelectedVariables(this.params.getExogenus())+"\n"
                +  this.resourceHelper.getString(R.string.sample_from)+" : " + Helper.valueOf(this.params.getSampleFrom()) +" to "+Helper.valueOf(this.params.getSampleTo()) +"\n"
                +  this.resourceHelper.getString(R.string.included_observations)+" : " + Helper.valueOf(this.params.getIncludedObservations()) ;
    }
}

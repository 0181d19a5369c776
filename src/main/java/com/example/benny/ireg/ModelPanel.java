/*
 * Fits a panel regression of a dependent variable on a common slope block plus cross-section and
 * time-series slope blocks, for each pairing of the cross-section and time-series effect settings
 * (NONE, FE, RE), and then derives fit statistics and coefficient tests. A caller builds
 * ModelPanel from a PanelParams, calls initiate() once, then reads results through the getters;
 * before that the result arrays are null. initiate() runs four passes over the same local state
 * (slope matrices, group counts, Resid and b): estimation, sums of squares, summary statistics,
 * then standard errors with t tests. All matrix and distribution work is delegated to one UDF
 * instance and to Helper, and results are copied out of the ujmp matrices into Double arrays.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.EffectModelOutput;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.PanelParams;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.Matrix;

//class to solve model panel
public class ModelPanel extends BaseModel implements Serializable{

    /**
     * Input bundle; initiate reads the observation count, both ID arrays, the three slope series,
     * the dependent variable and both effect settings from it.
     */
    private PanelParams params;
    /**
     * Created once per model and used for every matrix and distribution call in initiate.
     */
    private UDF udf;
    /**
     * Regressor blocks built by initiate from params; any of the three can be null, and a null
     * block adds zero columns to the parameter count and is skipped when BCoeff is stacked.
     */
    private Matrix commonSlope;
    private Matrix csSlope;
    private Matrix tsSlope;
    /**
     * Filled from b, one entry per row of the coefficient matrix, in the order the chosen
     * estimation branch stacked it.
     */
    private Double[] coeffValues;
    /**
     * Row i holds the t statistic and its p-value for coefficient i; the row count follows the
     * standard-error vector, so rows with no matching coefficient stay null.
     */
    private Double[][] standarErrorsValues;
    /**
     * Fourteen fit statistics in the fixed slot order set at the end of initiate; slot 6 is null
     * when the F statistic is not finite and positive.
     */
    private Double[] summaryValues;

    //constructor
    public ModelPanel(PanelParams params){
        // Only stores params and creates udf; nothing is computed until initiate is called.
        this.params = params;
        udf = new UDF();
    }

    //initiate process
    public void initiate() throws Exception {
        //number of included observations
        int IncludedObservations = this.params.getIncludedObservations();

        //get csid and tsid groups
        String[] csGrp = udf.SCDISTINCT(params.getCrossSectionID());
        // Only the lengths of csGrp and tsGrp are used, as the group counts N and T in the
        // parameter counts, divisors and the Durbin-Watson scale below.
        String[] tsGrp = udf.SCDISTINCT(params.getTimeSeriesID());

        //data into matrix and get column size
        commonSlope = Helper.buildMatrix(params.getCommonSlope());
        int c_size = 0;
        // A null block leaves its width at 0, so K = c_size + cs_size·N + ts_size·T + 1 counts
        // only supplied blocks; with 3 common regressors and nothing else, K is 4.
        if(commonSlope != null)
            c_size = (int) commonSlope.getColumnCount();

        csSlope = Helper.buildMatrix(params.getCrossSectionSlope());
        int cs_size = 0;
        if(csSlope != null)
            cs_size = (int) csSlope.getColumnCount();

        tsSlope = Helper.buildMatrix(params.getTimeSeriesSlope());
        int ts_size = 0;
        if(tsSlope != null)
            ts_size = (int) tsSlope.getColumnCount();

        //dependent variable
        Matrix mDepVar = Helper.buildMatrix(params.getDependantVariable());

        //creating tsid and csid datamatrix
        String tsidArr[] = params.getTimeSeriesID();
        // The grouping calls below receive these raw ID arrays, not the distinct lists.
        String csidArr[] = params.getCrossSectionID();

        Matrix Resid, b;
        // These flags add N−1 and T−1 dummy parameters to dKParamater, so the mixed RE/FE branches
        // set only the flag of their fixed side and the pure RE branches set none.
        boolean fixedCS=false, fixedTS=false;
        EffectModelOutput res = null;

        //checking model
        if(params.getCsEffect() == Constant.EFFECT_NONE && params.getTsEffect() == Constant.EFFECT_NONE){
            // The four SCFEM_B branches differ only in the effect code passed and the fixed flags
            // they set; each takes residuals and coefficients straight from the returned
            // EffectModelOutput.
            res = udf.SCFEM_B(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_NONE, csidArr, tsidArr);
            Resid = res.getResid();
            b = res.getB();
        }
        /****************** Fixed Effects ******************/
        else if(params.getCsEffect() == Constant.EFFECT_FE && params.getTsEffect() == Constant.EFFECT_NONE){
            res = udf.SCFEM_B(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CS, csidArr, tsidArr);
            fixedCS = true;
            Resid = res.getResid();
            b = res.getB();
        }
        else if(params.getCsEffect() == Constant.EFFECT_NONE && params.getTsEffect() == Constant.EFFECT_FE){
            res = udf.SCFEM_B(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_TS, csidArr, tsidArr);
            fixedTS = true;
            Resid = res.getResid();
            b = res.getB();
        }
        else if(params.getCsEffect() == Constant.EFFECT_FE && params.getTsEffect() == Constant.EFFECT_FE){
            res = udf.SCFEM_B(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CSTS, csidArr, tsidArr);
            fixedCS = true;
            fixedTS = true;
            Resid = res.getResid();
            b = res.getB();
        }

        /****************** Random Effects ******************/
        //RE01
        else if(params.getCsEffect() == Constant.EFFECT_RE && params.getTsEffect() == Constant.EFFECT_NONE){
            // Pure random-effect pairings hand the same arguments to SCREM_B and leave both fixed
            // flags false, so dKParamater counts no dummies for them.
            res = udf.SCREM_B(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CS, csidArr, tsidArr);

            Resid = res.getResid();
            b = res.getB();
        }
        //RE02
        else if(params.getCsEffect() == Constant.EFFECT_NONE && params.getTsEffect() == Constant.EFFECT_RE){
            res = udf.SCREM_B(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_TS, csidArr, tsidArr);

            Resid = res.getResid();
            b = res.getB();
        }
        //RE03
        else if(params.getCsEffect() == Constant.EFFECT_RE && params.getTsEffect() == Constant.EFFECT_RE){
            res = udf.SCREM_B(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CSTS, csidArr, tsidArr);

            Resid = res.getResid();
            b = res.getB();
        }
        //RE and FE, CS effect is RE
        else if(params.getCsEffect() == Constant.EFFECT_RE && params.getTsEffect() == Constant.EFFECT_FE){
            //checking
            if(csGrp.length< (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1))
                throw new Exception("Random effect estimation requires N>K or T>K");
            //estimating
            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CSTS, csidArr, tsidArr);
            // oSigma2 comes from the two-way fixed fit; the guard above throws when N is below K,
            // so the divisor N−K in the next statement is never negative.
            Matrix resD = udf.SCCS_DEV(csidArr, mDepVar);
            // Between variance estimate: residual sum of squares from SCOLS_RSS on SCCS_DEV of y
            // and of the stacked slopes (both grouped by cross-section ID), divided by N−K.
            double oSSR = udf.SCOLS_RSS(resD, udf.SCCS_DEV(csidArr, udf.SCSTACK(commonSlope, udf.SCSTACK(csSlope, tsSlope))))/
                    (csGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1));
            // Dividing by IncludedObservations/N is integer division: 100 observations over 7
            // groups gives 14, not 14.29.
            double oSigmaU2 = (oSSR - oSigma2)/
                    (IncludedObservations/csGrp.length);
            // A non-positive oSigmaU2 makes oAuxBeta 0 and forces oOmega to 0; otherwise oOmega =
            // 1 − sqrt(oSigma2/oSSR), so 0.5 and 2 give 1 − 0.5 = 0.5.
            double oAuxBeta = (oSigmaU2 > 0)?1:0;
            double oOmega = oAuxBeta*(1- Math.pow((oSigma2/oSSR),0.5));

            //define slope
            Matrix mAllSlope = udf.SCSTACK(commonSlope, udf.SCSTACK(csSlope, tsSlope));
            // Slopes go through SCGROUPDEV by time ID (the fixed side) and then ZStar_alpha by
            // cross-section ID with oOmega; y gets the same two steps so ISCB relates
            // like-transformed data.
            Matrix mStdSlope = udf.ZStar_alpha(csidArr, udf.SCGROUPDEV(tsidArr, mAllSlope), oOmega);
            Matrix mA = udf.ISCB(udf.ZStar_alpha(csidArr, udf.SCGROUPDEV(tsidArr, mDepVar), oOmega), mStdSlope);
            // The intercept is recovered as mean(y) − mean(slopes)·mA because mA is estimated on
            // transformed data; mean y 10, mean x 2 and slope 3 give 4.
            Matrix mIntercept = udf.SCSUB(udf.SCAVERAGE(mDepVar), udf.SCMULT2(udf.SCAVERAGE(mAllSlope), mA));
            // Cross-section effects multiply SCGROUP_Dummy(csidArr) transposed by the residual y −
            // [slopes, ones]·[mA; intercept], scaled by oSigmaU2·oAuxBeta/oSSR; when oSigmaU2 ≤ 0
            // that factor is 0 and every effect here is zero.
            Matrix mCS = udf.SCMULSCAL(oSigmaU2*oAuxBeta/oSSR,
                    udf.SCMULT2(udf.SCTRAN(udf.SCGROUP_Dummy(csidArr)),
                            udf.SCSUB(mDepVar, udf.SCMULT2(udf.SCSTACK(mAllSlope, udf.SCONE(IncludedObservations)),
                                    udf.SCSTACKROW(mA, mIntercept)))));
            // Time effects are FEDEVAVG of y by time ID minus FEDEVAVG of the slopes times mA.
            Matrix mTS = udf.SCSUB(udf.FEDEVAVG(tsidArr, mDepVar), udf.SCMULT2(udf.FEDEVAVG(tsidArr, mAllSlope), mA));
            // Rows are slopes, intercept, cross-section block, time block; this row order becomes
            // the order of coeffValues, and t tests later cover only as many leading rows as there
            // are standard errors.
            b = udf.SCSTACKROW(mA, udf.SCSTACKROW(mIntercept, udf.SCSTACKROW(mCS, mTS)));

            Matrix mRange = udf.SCSTACK(commonSlope, udf.SCSTACK(csSlope, tsSlope));
            // Residuals come from ISCR on the same transformed y and slopes used for mA, so
            // SSRROLS is measured on transformed data.
            Resid = udf.ISCR(udf.ZStar_alpha(csidArr, udf.SCGROUPDEV(tsidArr, mDepVar), oOmega), udf.ZStar_alpha(csidArr, udf.SCGROUPDEV(tsidArr, mAllSlope), oOmega));

            // Only the time side is fixed here, so dKParamater adds T−1 but not N−1.
            fixedTS = true;
        }
        //RE and FE, Ts effect is RE
        else if(params.getCsEffect() == Constant.EFFECT_FE && params.getTsEffect() == Constant.EFFECT_RE){
            // Mirror of the branch above: the guard compares T against K, time IDs drive the
            // random side and cross-section IDs drive the fixed deviations.
            if(tsGrp.length< (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1))
                throw new Exception("Random effect estimation requires N>K or T>K");

            // Cross-section is the fixed side here, so only N−1 enters dKParamater.
            fixedCS = true;
            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CSTS, csidArr, tsidArr);
            Matrix mLSdevRes = udf.SCCS_DEV(tsidArr, mDepVar);
            Matrix Slopes = udf.SCSTACK(commonSlope, udf.SCSTACK(csSlope, tsSlope));
            Matrix mLSdevFit = udf.SCCS_DEV(tsidArr, Slopes);
            // Divided by T−K; the guard above keeps this divisor non-negative.
            double oResids2 = udf.SCOLS_RSS(mLSdevRes, mLSdevFit)/(tsGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            // IncludedObservations/T is integer division, as in the branch above.
            double oSigmaU2 = (oResids2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBeta = (oSigmaU2 > 0)?1:0;
            // Same rule as above: a non-positive oSigmaU2 zeroes oOmega, otherwise oOmega = 1 −
            // sqrt(oSigma2/oResids2).
            double oOmega = oAuxBeta*(1- Math.pow((oSigma2/oResids2),0.5));

            Matrix mAllSlope = udf.SCSTACK(commonSlope, udf.SCSTACK(csSlope, tsSlope));
            Matrix mStdSlope = udf.ZStar_alpha(tsidArr, udf.SCGROUPDEV(csidArr, mAllSlope), oOmega);
            Matrix mA = udf.ISCB(udf.ZStar_alpha(tsidArr, udf.SCGROUPDEV(csidArr, mDepVar), oOmega), mStdSlope) ;
            Matrix mIntercept = udf.SCSUB(udf.SCAVERAGE(mDepVar), udf.SCMULT2(udf.SCAVERAGE(mAllSlope), mA));
            // In this branch mTS holds the fixed effects averaged by cross-section ID, and mCS the
            // random effects built from the time-ID dummies.
            Matrix mTS = udf.SCSUB(udf.FEDEVAVG(csidArr, mDepVar), udf.SCMULT2(udf.FEDEVAVG(csidArr, mAllSlope), mA));
            Matrix mCS = udf.SCMULSCAL(oSigmaU2*oAuxBeta/oResids2,
                    udf.SCMULT2(udf.SCTRAN(udf.SCGROUP_Dummy(tsidArr)),
                            udf.SCSUB(mDepVar, udf.SCMULT2(udf.SCSTACK(mAllSlope, udf.SCONE(IncludedObservations)),
                                    udf.SCSTACKROW(mA, mIntercept)))));
            // Rows are slopes, intercept, mTS, mCS; in both mixed branches the block grouped by
            // cross-section ID precedes the block grouped by time ID.
            b = udf.SCSTACKROW(mA, udf.SCSTACKROW(mIntercept, udf.SCSTACKROW(mTS, mCS)));

            Matrix mRange = udf.SCSTACK(commonSlope, udf.SCSTACK(csSlope, tsSlope));
            Resid = udf.ISCR(udf.ZStar_alpha(tsidArr, udf.SCGROUPDEV(csidArr, mDepVar), oOmega), udf.ZStar_alpha(tsidArr, udf.SCGROUPDEV(csidArr, mAllSlope), oOmega));
        }
        //wrong parameter error
        else{
            throw new Exception("Invalid Parameter Input");
        }

        //append slope
        Matrix BCoeff = null;
        if(commonSlope != null)
            BCoeff = commonSlope;
        if(csSlope != null)
            BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(csidArr, csSlope));
        if(tsSlope != null)
            BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(tsidArr, tsSlope));

        //R square calculation
        double SSRROLS = 0;
        double SSTOLS = 0;
        // For the pooled and all fixed-effect pairings, SSR is Resid'Resid and the total comes
        // from SCTSSOLS on untransformed y.
        if(params.getCsEffect() == Constant.EFFECT_NONE && params.getTsEffect() == Constant.EFFECT_NONE) {
            SSRROLS = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(Resid), Resid));
            SSTOLS = udf.SCTSSOLS(mDepVar);
        }
        else if(params.getCsEffect() == Constant.EFFECT_FE && params.getTsEffect() == Constant.EFFECT_NONE) {
            SSRROLS = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(Resid), Resid));
            SSTOLS = udf.SCTSSOLS(mDepVar);
        }
        else if(params.getCsEffect() == Constant.EFFECT_NONE && params.getTsEffect() == Constant.EFFECT_FE) {
            SSRROLS = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(Resid), Resid));
            SSTOLS = udf.SCTSSOLS(mDepVar);
        }
        else if(params.getCsEffect() == Constant.EFFECT_FE && params.getTsEffect() == Constant.EFFECT_FE) {
            SSRROLS = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(Resid), Resid));
            SSTOLS = udf.SCTSSOLS(mDepVar);
        }
        else if(params.getCsEffect() == Constant.EFFECT_RE && params.getTsEffect() == Constant.EFFECT_NONE) {
            // mBCoeff gathers the same slope blocks as BCoeff but without the
            // SCONE(IncludedObservations) column; only mBCoeff enters the between-group RSS below.
            Matrix mBCoeff=null;
            if(commonSlope != null) {
                BCoeff = commonSlope;
                mBCoeff = commonSlope;
            }
            BCoeff = udf.SCSTACK(BCoeff, udf.SCONE(IncludedObservations));
            if(csSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(csidArr, csSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(csidArr, csSlope));
            }
            if(tsSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(tsidArr, tsSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(tsidArr, tsSlope));
            }

            //Omega calculation
            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CS, csidArr, tsidArr);
            double oCS2 = udf.SCOLS_RSS(udf.SCCS_DEV(csidArr, mDepVar), udf.SCCS_DEV(csidArr, mBCoeff))/(csGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaCS2 = (oCS2 - oSigma2)/ (IncludedObservations/csGrp.length);
            double oAuxBetaCS = (oSigmaCS2 > 0)?1:0;
            double oOmegaCS = oAuxBetaCS*(1- Math.pow((oSigma2/oCS2),0.5));

            // The total is SCTSSOLS of y after ZStar_alpha with oOmegaCS, so R² compares
            // transformed residuals against a transformed total.
            double dTSS = udf.SCTSSOLS(udf.ZStar_alpha(csidArr,mDepVar, oOmegaCS));
            SSRROLS = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(Resid), Resid));
            SSTOLS = dTSS ;
        }
        else if(params.getCsEffect() == Constant.EFFECT_NONE && params.getTsEffect() == Constant.EFFECT_RE) {
            Matrix mBCoeff=null;
            if(commonSlope != null) {
                BCoeff = commonSlope;
                mBCoeff = commonSlope;
            }
            BCoeff = udf.SCSTACK(BCoeff, udf.SCONE(IncludedObservations));
            if(csSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(csidArr, csSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(csidArr, csSlope));
            }
            if(tsSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(tsidArr, tsSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(tsidArr, tsSlope));
            }

            //Omega calculation
            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_TS, csidArr, tsidArr);
            double oTS2 = udf.SCOLS_RSS(udf.SCCS_DEV(tsidArr, mDepVar), udf.SCCS_DEV(tsidArr, mBCoeff))/(tsGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaTS2 = (oTS2 - oSigma2)/ (IncludedObservations/csGrp.length);
            double oAuxBetaTS = (oSigmaTS2 > 0)?1:0;
            double oOmegaTS = oAuxBetaTS*(1- Math.pow((oSigma2/oTS2),0.5));


            // The total here uses ZStar_alpha by time ID with oOmegaTS.
            double dTSS = udf.SCTSSOLS(udf.ZStar_alpha(tsidArr,mDepVar, oOmegaTS));
            SSRROLS = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(Resid), Resid));
            SSTOLS = dTSS ;
        }
        else if(params.getCsEffect() == Constant.EFFECT_RE && params.getTsEffect() == Constant.EFFECT_RE) {
            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CSTS, csidArr, tsidArr);
            Matrix mBCoeff=null;
            if(commonSlope != null) {
                BCoeff = commonSlope;
                mBCoeff = commonSlope;
            }
            BCoeff = udf.SCSTACK(BCoeff, udf.SCONE(IncludedObservations));
            if(csSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(csidArr, csSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(csidArr, csSlope));
            }
            if(tsSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(tsidArr, tsSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(tsidArr, tsSlope));
            }

            //Omega(CS) calculation
            double oCS2 = udf.SCOLS_RSS(udf.SCCS_DEV(csidArr, mDepVar), udf.SCCS_DEV(csidArr, mBCoeff))/(csGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaCS2 = (oCS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            // In the two-way case oAuxBetaCS holds the variance itself (0 when non-positive)
            // rather than a 0/1 flag, since it enters the denominator of oOmegaCSTS.
            double oAuxBetaCS = ((oSigmaCS2 > 0)?1:0)*oSigmaCS2;
            double oOmegaCS = ((oSigmaCS2 > 0)?1:0)*(1- Math.pow((oSigma2/oCS2),0.5));

            //Omega(TS) calculation
            double oTS2 = udf.SCOLS_RSS(udf.SCCS_DEV(tsidArr, mDepVar), udf.SCCS_DEV(tsidArr, mBCoeff))/(tsGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaTS2 = (oTS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBetaTS = ((oSigmaTS2 > 0)?1:0)*oSigmaTS2;
            double oOmegaTS = ((oSigmaTS2 > 0)?1:0)*(1- Math.pow((oSigma2/oTS2),0.5));

            //Omega(CSTS) calculation
            double oOmegaCSTS = (oOmegaCS+oOmegaTS) - 1 + Math.pow((oSigma2/(oAuxBetaCS+oSigma2+oAuxBetaTS)),0.5);

            // oOmegaCSTS = ωCS + ωTS − 1 + sqrt(σ²/(σCS² + σ² + σTS²)); with σ² = 1, σCS² = 1,
            // σTS² = 2, ωCS = 0.3 and ωTS = 0.4 it is 0.7 − 1 + 0.5 = 0.2. ZStar_alphas receives
            // all three omegas.
            double dTSS = udf.SCTSSOLS(udf.ZStar_alphas(csidArr, tsidArr, mDepVar, oOmegaCS, oOmegaTS, oOmegaCSTS));
            SSRROLS = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(Resid), Resid));
            SSTOLS = dTSS;
        }
        else if(params.getCsEffect() == Constant.EFFECT_RE && params.getTsEffect() == Constant.EFFECT_FE) {

            // When commonSlope is present, BCoeff restarts from it with no ones column; the total
            // below uses only oOmegaCS with cross-section IDs, while the FE-RE branch uses only
            // oOmegaTS with time IDs.
            if(commonSlope != null)
                BCoeff = commonSlope;
            if(csSlope != null)
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(csidArr, csSlope));
            if(tsSlope != null)
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(tsidArr, tsSlope));

            //Omega calculation
            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CSTS, csidArr, tsidArr);
            double oCS2 = udf.SCOLS_RSS(udf.SCCS_DEV(csidArr, mDepVar), udf.SCCS_DEV(csidArr, BCoeff))/(csGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaCS2 = (oCS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBetaCS = ((oSigmaCS2 > 0)?1:0)*oSigmaCS2;
            double oOmegaCS = ((oSigmaCS2 > 0)?1:0)*(1- Math.pow((oSigma2/oCS2),0.5));

            double oTS2 = udf.SCOLS_RSS(udf.SCCS_DEV(tsidArr, mDepVar), udf.SCCS_DEV(tsidArr, BCoeff))/(tsGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaTS2 = (oTS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBetaTS = ((oSigmaTS2 > 0)?1:0)*oSigmaTS2;
            double oOmegaTS = ((oSigmaTS2 > 0)?1:0)*(1- Math.pow((oSigma2/oTS2),0.5));

            double oOmegaCSTS = (oOmegaCS+oOmegaTS) - 1 + Math.pow((oSigma2/(oSigma2+oAuxBetaCS+oAuxBetaTS)),0.5);

            double dTSS = udf.SCTSSOLS(udf.ZStar_alpha(csidArr,mDepVar, oOmegaCS));
            SSRROLS = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(Resid), Resid));
            SSTOLS = dTSS ;
        }
        else if(params.getCsEffect() == Constant.EFFECT_FE && params.getTsEffect() == Constant.EFFECT_RE) {

            if(commonSlope != null)
                BCoeff = commonSlope;
            if(csSlope != null)
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(csidArr, csSlope));
            if(tsSlope != null)
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(tsidArr, tsSlope));

            //Omega calculation
            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CSTS, csidArr, tsidArr);
            double oCS2 = udf.SCOLS_RSS(udf.SCCS_DEV(csidArr, mDepVar), udf.SCCS_DEV(csidArr, BCoeff))/(csGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaCS2 = (oCS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBetaCS = ((oSigmaCS2 > 0)?1:0)*oSigmaCS2;
            double oOmegaCS = ((oSigmaCS2 > 0)?1:0)*(1- Math.pow((oSigma2/oCS2),0.5));

            double oTS2 = udf.SCOLS_RSS(udf.SCCS_DEV(tsidArr, mDepVar), udf.SCCS_DEV(tsidArr, BCoeff))/(tsGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaTS2 = (oTS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBetaTS = ((oSigmaTS2 > 0)?1:0)*oSigmaTS2;
            double oOmegaTS = ((oSigmaTS2 > 0)?1:0)*(1- Math.pow((oSigma2/oTS2),0.5));

            double oOmegaCSTS = (oOmegaCS+oOmegaTS) - 1 + Math.pow((oSigma2/(oSigma2+oAuxBetaCS+oAuxBetaTS)),0.5);

            // The total uses ZStar_alpha by time ID with oOmegaTS, mirroring the RE-FE branch.
            double dTSS = udf.SCTSSOLS(udf.ZStar_alpha(tsidArr,mDepVar, oOmegaTS));
            SSRROLS = Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(Resid), Resid));
            SSTOLS = dTSS;
        }
        // Example: N = 10, T = 5, fixedCS only, c_size = 2 and no other blocks gives 0 + 9 + 2 + 0
        // + 0 + 1 = 12 parameters.
        double dKParamater = (tsGrp.length - 1) * (fixedTS?1:0) + (csGrp.length - 1) * (fixedCS?1:0) + c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1;

        // R² is one minus residual over total; SSR 20 against a total of 100 gives 0.8, and in RE
        // cases both sides are transformed sums.
        double dRSquares = 1 - (SSRROLS/SSTOLS);
        // With R² = 0.8, n = 100 and K = 12: 1 − 0.2·99/88 = 0.775.
        double dAdjRSqaure = 1-(((1 - dRSquares) * (IncludedObservations-1))/(IncludedObservations - dKParamater));

        double dSSR = SSRROLS;
        double dMSE = dSSR/(IncludedObservations - dKParamater);
        // dMSE divides SSR by n−K; dRMSE holds SSR/n with no square root and feeds the
        // log-likelihood; dRMSEResult is the square root of dMSE.
        double dRMSE = dSSR/IncludedObservations;
        double dRMSEResult = Math.pow(dSSR/(IncludedObservations - dKParamater), 0.5);
        // 2.83787706640935 is 1 + ln(2 * pi)
        double dLL = -IncludedObservations/2.0*(2.83787706640935 + Math.log(dRMSE));
        // dLL = −n/2·(1 + ln 2π + ln(SSR/n)); n = 100 and SSR = 50 give −50·(2.8379 − 0.6931) ≈
        // −107.24, so dAIC = 2.1447 + 2K/100.
        double dAIC = (-2 * dLL / IncludedObservations) + ((2 * dKParamater) / IncludedObservations);
        // BIC and HQIC share AIC's first term and differ in penalty: ln(n)·K/n and 2K·ln(ln n)/n;
        // n = 100 and K = 12 give about 0.553 and 0.367.
        double dBIC = (-2 * dLL / IncludedObservations) + ((Math.log(IncludedObservations)*dKParamater)/IncludedObservations);
        double dHQIC = (-2 * dLL / IncludedObservations) + ((2 * dKParamater * Math.log(Math.log(IncludedObservations))) / IncludedObservations) ;

        //Fstatistic and p value checker
        double dFStatistic = dRSquares / (1 - dRSquares) * (IncludedObservations - dKParamater) / (dKParamater - 1);
        // F = R²/(1−R²)·(n−K)/(K−1), so 0.8, 100 and 12 give 4·88/11 = 32; the p-value stays null
        // unless F is finite and positive, such as when R² is 1 or 0.
        Double dFSignificance = null;
        if(dFStatistic > 0 && !Double.isInfinite(dFStatistic))
             dFSignificance = udf.FDIST(dFStatistic, dKParamater - 1, IncludedObservations - dKParamater);
        //DWStat

        double dDWStat = (IncludedObservations*1.0/(IncludedObservations-csGrp.length+1)*(Helper.getValueAsDouble(udf.SCMULT2(udf.SCTRAN(udf.DWDummy(csidArr)) , udf.SCPOWEL(udf.SCSUB(Resid,udf.SCLAG(Resid, 1)), 2)))))/(SSRROLS);

        //standard error
        Matrix dVCOV = null;
        // Each branch takes the ISCX diagonal of its regressor matrix, scales it (by dMSE for
        // pooled, fixed and two-way RE, by oSigma2 for the single and mixed RE pairings) and
        // raises it to 0.5.
        if(params.getCsEffect() == Constant.EFFECT_NONE && params.getTsEffect() == Constant.EFFECT_NONE){
            // Regressor columns run common slopes, ones, cs slopes, ts slopes, so the ones column
            // gets a standard error here.
            Matrix mXdata = udf.SCSTACK(commonSlope, udf.SCSTACK(udf.SCONE(IncludedObservations), udf.SCSTACK(  csSlope, tsSlope)));
            dVCOV = udf.SCPOWEL(udf.SCMULSCAL(dMSE,  udf.SCDIAG(udf.ISCX(mXdata))), 0.5);
        }
        else if(params.getCsEffect() == Constant.EFFECT_FE && params.getTsEffect() == Constant.EFFECT_NONE){
            // Fixed-effect branches pass BCoeff, with no ones column, through FE_CS, FE_TS or
            // FE_CSTS before ISCX.
            Matrix AllMeanRemoves = udf.FE_CS(csidArr, BCoeff);
            dVCOV = udf.SCPOWEL(udf.SCMULSCAL(dMSE, udf.SCDIAG(udf.ISCX(AllMeanRemoves))), 0.5);
        }
        else if(params.getCsEffect() == Constant.EFFECT_NONE && params.getTsEffect() == Constant.EFFECT_FE){
            Matrix AllMeanRemoves = udf.FE_TS(tsidArr, BCoeff);
            dVCOV = udf.SCPOWEL(udf.SCMULSCAL(dMSE, udf.SCDIAG(udf.ISCX(AllMeanRemoves))), 0.5);
        }
        else if(params.getCsEffect() == Constant.EFFECT_FE && params.getTsEffect() == Constant.EFFECT_FE){
            Matrix AllMeanRemoves = udf.FE_CSTS(csidArr, tsidArr, BCoeff);
            dVCOV = udf.SCPOWEL(udf.SCMULSCAL(dMSE, udf.SCDIAG(udf.ISCX(AllMeanRemoves))), 0.5);
        }
        else if(params.getCsEffect() == Constant.EFFECT_RE && params.getTsEffect() == Constant.EFFECT_NONE){
            Matrix mBCoeff=null;

            if(commonSlope != null) {
                BCoeff = commonSlope;
                mBCoeff = commonSlope;
            }
            BCoeff = udf.SCSTACK(BCoeff, udf.SCONE(IncludedObservations));
            if(csSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(csidArr, csSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(csidArr, csSlope));
            }
            if(tsSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(tsidArr, tsSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(tsidArr, tsSlope));
            }

            //Omega calculation
            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CS, csidArr, tsidArr);
            double oCS2 = udf.SCOLS_RSS(udf.SCCS_DEV(csidArr, mDepVar), udf.SCCS_DEV(csidArr, mBCoeff))/(csGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaCS2 = (oCS2 - oSigma2)/ (IncludedObservations/csGrp.length);
            double oAuxBetaCS = (oSigmaCS2 > 0)?1:0;
            double oOmegaCS = oAuxBetaCS*(1- Math.pow((oSigma2/oCS2),0.5));

            // Unlike the fixed branches, BCoeff here includes the SCONE column, so the intercept
            // gets a standard error.
            Matrix mZstarAlpha = udf.ZStar_alpha(csidArr, BCoeff, oOmegaCS);
            Matrix Var = udf.ISCX(mZstarAlpha);
            dVCOV = udf.SCPOWEL(udf.SCMULSCAL(oSigma2, udf.SCDIAG(Var)), 0.5);
        }
        else if(params.getCsEffect() == Constant.EFFECT_NONE && params.getTsEffect() == Constant.EFFECT_RE){
            Matrix mBCoeff = null;
            if(commonSlope != null) {
                BCoeff = commonSlope;
                mBCoeff = commonSlope;
            }
            BCoeff = udf.SCSTACK(BCoeff, udf.SCONE(IncludedObservations));
            if(csSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(csidArr, csSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(csidArr, csSlope));
            }
            if(tsSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(tsidArr, tsSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(tsidArr, tsSlope));
            }

            //Omega calculation
            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_TS, csidArr, tsidArr);
            double oTS2 = udf.SCOLS_RSS(udf.SCCS_DEV(tsidArr, mDepVar), udf.SCCS_DEV(tsidArr, mBCoeff))/(tsGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaTS2 = (oTS2 - oSigma2)/ (IncludedObservations/csGrp.length);
            double oAuxBetaTS = (oSigmaTS2 > 0)?1:0;
            double oOmegaTS = oAuxBetaTS*(1- Math.pow((oSigma2/oTS2),0.5));


            // The time-side mirror of the branch above: ZStar_alpha by time ID with oOmegaTS,
            // scaled by oSigma2.
            Matrix mZstarAlpha = udf.ZStar_alpha(tsidArr, BCoeff, oOmegaTS);
            Matrix Var = udf.ISCX(mZstarAlpha);
            dVCOV = udf.SCPOWEL(udf.SCMULSCAL(oSigma2, udf.SCDIAG(Var)), 0.5);
        }
        else if(params.getCsEffect() == Constant.EFFECT_RE && params.getTsEffect() == Constant.EFFECT_RE){

            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CSTS, csidArr, tsidArr);
            Matrix mBCoeff=null;
            if(commonSlope != null) {
                BCoeff = commonSlope;
                mBCoeff = commonSlope;
            }
            BCoeff = udf.SCSTACK(BCoeff, udf.SCONE(IncludedObservations));
            if(csSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(csidArr, csSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(csidArr, csSlope));
            }
            if(tsSlope != null) {
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(tsidArr, tsSlope));
                mBCoeff =  udf.SCSTACK(mBCoeff, udf.FESLOPE(tsidArr, tsSlope));
            }

            //Omega(CS) calculation
            double oCS2 = udf.SCOLS_RSS(udf.SCCS_DEV(csidArr, mDepVar), udf.SCCS_DEV(csidArr, mBCoeff))/(csGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaCS2 = (oCS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBetaCS = ((oSigmaCS2 > 0)?1:0)*oSigmaCS2;
            double oOmegaCS = ((oSigmaCS2 > 0)?1:0)*(1- Math.pow((oSigma2/oCS2),0.5));

            //Omega(TS) calculation
            double oTS2 = udf.SCOLS_RSS(udf.SCCS_DEV(tsidArr, mDepVar), udf.SCCS_DEV(tsidArr, mBCoeff))/(tsGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaTS2 = (oTS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBetaTS = ((oSigmaTS2 > 0)?1:0)*oSigmaTS2;
            double oOmegaTS = ((oSigmaTS2 > 0)?1:0)*(1- Math.pow((oSigma2/oTS2),0.5));

            //Omega(CSTS) calculation
            double oOmegaCSTS = (oOmegaCS+oOmegaTS) - 1 + Math.pow((oSigma2/(oSigma2+oAuxBetaCS+oAuxBetaTS)),0.5);

            // Two-way RE transforms BCoeff with all three omegas and, unlike the single RE
            // branches, scales by dMSE.
            Matrix mZstarAlpha = udf.ZStar_alphas(csidArr, tsidArr, BCoeff, oOmegaCS, oOmegaTS, oOmegaCSTS);
            Matrix Var = udf.ISCX(mZstarAlpha);
            dVCOV = udf.SCPOWEL(udf.SCMULSCAL(dMSE, udf.SCDIAG(Var)), 0.5);
        }
        else if(params.getCsEffect() == Constant.EFFECT_RE && params.getTsEffect() == Constant.EFFECT_FE) {

            if(commonSlope != null)
                BCoeff = commonSlope;
            if(csSlope != null)
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(csidArr, csSlope));
            if(tsSlope != null)
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(tsidArr, tsSlope));

            //Omega calculation
            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CSTS, csidArr, tsidArr);
            double oCS2 = udf.SCOLS_RSS(udf.SCCS_DEV(csidArr, mDepVar), udf.SCCS_DEV(csidArr, BCoeff))/(csGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaCS2 = (oCS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBetaCS = ((oSigmaCS2 > 0)?1:0)*oSigmaCS2;
            double oOmegaCS = ((oSigmaCS2 > 0)?1:0)*(1- Math.pow((oSigma2/oCS2),0.5));

            //Omega calculation
            double oTS2 = udf.SCOLS_RSS(udf.SCCS_DEV(tsidArr, mDepVar), udf.SCCS_DEV(tsidArr, BCoeff))/(tsGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaTS2 = (oTS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBetaTS = ((oSigmaTS2 > 0)?1:0)*oSigmaTS2;
            double oOmegaTS = ((oSigmaTS2 > 0)?1:0)*(1- Math.pow((oSigma2/oTS2),0.5));

            // The fixed time side is removed first through FE_TS, then the random cross-section
            // side through ZStar_alpha with oOmegaCS.
            Matrix AllSlopesFixed = udf.ZStar_alpha(csidArr, udf.FE_TS(tsidArr, BCoeff), oOmegaCS);
            Matrix Var = udf.ISCX(AllSlopesFixed);
            dVCOV = udf.SCPOWEL(udf.SCMULSCAL(oSigma2, udf.SCDIAG(Var)), 0.5);
        }
        else if(params.getCsEffect() == Constant.EFFECT_FE && params.getTsEffect() == Constant.EFFECT_RE) {

            if(commonSlope != null)
                BCoeff = commonSlope;
            if(csSlope != null)
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(csidArr, csSlope));
            if(tsSlope != null)
                BCoeff = udf.SCSTACK(BCoeff, udf.FESLOPE(tsidArr, tsSlope));

            //Omega calculation
            double oSigma2 = udf.SCFEM_SIGMA(mDepVar, commonSlope, csSlope, tsSlope, Constant.EFFECT_CSTS, csidArr, tsidArr);
            double oCS2 = udf.SCOLS_RSS(udf.SCCS_DEV(csidArr, mDepVar), udf.SCCS_DEV(csidArr, BCoeff))/(csGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaCS2 = (oCS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBetaCS = ((oSigmaCS2 > 0)?1:0)*oSigmaCS2;
            double oOmegaCS = 1- Math.pow((oSigma2/oCS2),0.5);

            //Omega calculation
            double oTS2 = udf.SCOLS_RSS(udf.SCCS_DEV(tsidArr, mDepVar), udf.SCCS_DEV(tsidArr, BCoeff))/(tsGrp.length - (c_size + (cs_size*csGrp.length) + (ts_size*tsGrp.length) + 1)) ;
            double oSigmaTS2 = (oTS2 - oSigma2)/ (IncludedObservations/tsGrp.length);
            double oAuxBetaTS = ((oSigmaTS2 > 0)?1:0)*oSigmaTS2;
            double oOmegaTS = ((oSigmaTS2 > 0)?1:0)*(1- Math.pow((oSigma2/oTS2),0.5));

            // Mirror for FE-RE: FE_CS removes the fixed cross-section side, then ZStar_alpha by
            // time ID applies oOmegaTS.
            Matrix AllSlopesFixed = udf.ZStar_alpha(tsidArr, udf.FE_CS(csidArr, BCoeff), oOmegaTS);
            Matrix Var = udf.ISCX(AllSlopesFixed);
            dVCOV = udf.SCPOWEL(udf.SCMULSCAL(oSigma2, udf.SCDIAG(Var)), 0.5);
        }

        //convert coefficient to double[]
        coeffValues = new Double[(int) b.getRowCount()];
        //convert standarerr and pvalues to two dimension double[][]
        standarErrorsValues = new Double[(int) dVCOV.getRowCount()][2];
        //convert matrix to double[]
        double B_dArr[] = Helper.get1DArray(b);
        // dVCOV is assigned at this point because each effect pairing that passed the estimation
        // chain (which throws on any other) has a matching branch above.
        double VCOV_dArr[] = Helper.get1DArray(dVCOV);

        //set coefficient
        for(int i=0; i<coeffValues.length; i++){
            // Every coefficient is stored, but the t test runs only while i indexes an available
            // standard error.
            coeffValues[i] = B_dArr[i];
            //set standarerror and pvalue
            if(i<VCOV_dArr.length) {
                // t = coefficient / standard error, so 3 and 0.5 give 6; a zero standard error
                // makes t infinite and leaves the p-value null, otherwise TDIST gets |t|, n−K and
                // 2.
                Double dTStat = B_dArr[i] / VCOV_dArr[i];
                Double dTSignificance = null;
                if (!Double.isInfinite(dTStat))
                    //tdist
                    dTSignificance = udf.TDIST(Math.abs(dTStat), IncludedObservations - dKParamater, 2);

                standarErrorsValues[i][0] = dTStat;
                standarErrorsValues[i][1] = dTSignificance;
            }
        }

        //set summary values
        summaryValues = new Double[14];
        // Slots: 0 SSR, 1 total, 2 MSE, 3 SSR/n, 4 sqrt(MSE), 5 F, 6 F p-value, 7 R², 8 adjusted
        // R², 9 log-likelihood, 10 AIC, 11 BIC, 12 HQIC, 13 Durbin-Watson.
        summaryValues[0] = dSSR;
        summaryValues[1] = SSTOLS;
        summaryValues[2] = dMSE;
        summaryValues[3] = dRMSE;
        summaryValues[4] = dRMSEResult;
        summaryValues[5] = dFStatistic;
        summaryValues[6] = dFSignificance;
        summaryValues[7] = dRSquares;
        summaryValues[8] = dAdjRSqaure;
        summaryValues[9] = dLL;
        summaryValues[10] = dAIC;
        summaryValues[11] = dBIC;
        summaryValues[12] = dHQIC;
        // The Durbin-Watson value squares Resid minus its one-step SCLAG, weights it through
        // DWDummy(csidArr), scales by n/(n−N+1) and divides by SSRROLS; n = 100 and N = 10 give a
        // scale of 100/91 ≈ 1.099.
        summaryValues[13] = dDWStat;

    }

    //getter
    public Matrix getCommonSlope() {
        // Null before initiate, and still null afterwards when params supplied no common slope,
        // since initiate null-checks the built matrix.
        return this.commonSlope;
    }
    public Matrix getCsSlope() {
        return csSlope;
    }
    public Matrix getTsSlope() {
        return tsSlope;
    }
    public Double[] getCoeffValues() {
        // All three result getters return null until initiate has completed without throwing.
        return coeffValues;
    }
    public Double[][] getStandarErrorsValues() {
        return standarErrorsValues;
    }
    public Double[] getSummaryValues() {
        return summaryValues;
    }
    public PanelParams getParams() { return params; }
}

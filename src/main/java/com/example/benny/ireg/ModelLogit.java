/*
 * Fits a binary logit model by repeated Newton-style coefficient updates and derives all of its
 * summary statistics as soon as it is constructed. The constructor turns the GarchParams variables
 * into matrices and calls calculate. calculate runs SimulationLogit twice: once on the explanatory
 * matrix and once on the single column built by SCONE. Both fits feed the likelihood-ratio
 * statistic, the pseudo R-squared and the restricted coefficient. The full fit alone supplies the
 * coefficients, standard errors, z statistics, p-values and the prediction success table, and the
 * getters only return these stored fields.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.GarchParams;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.SimulationOutput;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.doublematrix.DenseDoubleMatrix2D;

public class ModelLogit extends ModelBinary implements Serializable {
    private GarchParams params;
    private Matrix dependantVariable, explanatoryVariables, covMat;
    private UDF matrixOps;
    private SimulationOutput Bt, cbt;
    private double rss, variance, restCoef, LrStat, pseudoRSquared;
    private double[] btData, seData, zStat, prob;
    /**
     * A 3x3 table whose rows are observed ones, observed zeros and their total, and whose columns
     * are the count, the correctly predicted count and the wrongly predicted count.
     */
    private int[][] predictionSuccessRate;
    private int maximumIteration;

    public ModelLogit(GarchParams garchParams) {
        super(garchParams);
        params = garchParams;
        matrixOps = new UDF();
        explanatoryVariables = Helper.buildMatrix(garchParams.getExplanatoryVariables());
        dependantVariable = Helper.buildMatrix(garchParams.getDependantVariable());
        maximumIteration = garchParams.getMaxIteration();
        // Every result field is filled here, so a constructed object is already complete; calling
        // calculate again recomputes every field from the same matrices.
        calculate();
    }

    @Override
    public SimulationOutput getBt() {
        return Bt;
    }


    @Override
    public SimulationOutput getCbt() {
        return cbt;
    }

    @Override
    public double getRss() {
        return rss;
    }

    @Override
    public double getVariance() {
        return variance;
    }

    @Override
    public double getRestCoef() {
        return restCoef;
    }

    @Override
    public double getLrStat() {
        return LrStat;
    }

    @Override
    public double getPseudoRSquared() {
        return pseudoRSquared;
    }

    @Override
    public double[] getBtData() {
        return btData;
    }

    @Override
    public double[] getSeData() {
        return seData;
    }

    @Override
    public double[] getzStat() {
        return zStat;
    }

    @Override
    public double[] getProb() {
        return prob;
    }

    @Override
    public int[][] getPredictionSuccessRate() {
        return predictionSuccessRate;
    }

    /**
     * Returns the output of the last iteration evaluated, holding its coefficient vector, linear
     * index yStar, matrix H and summed log-likelihood, all of which calculate reads. Coefficients
     * start from SCNOL(nxVariable, 1). If maxIteration is below 1 the loop never runs, and the
     * returned output carries none of these values.
     */
    private SimulationOutput SimulationLogit(Matrix yVariable, Matrix xVariable, int maxIteration) {
        try {
            SimulationOutput simulationOutput = new SimulationOutput();
            int nobs = (int) yVariable.getRowCount();
            int nxVariable = (int) xVariable.getColumnCount();
            Matrix Bt = matrixOps.SCNOL(nxVariable, 1);
            double[][] yVar = Helper.getData(yVariable);
            // This baseline is never compared on the first pass, because the stop test requires i
            // > 1.
            double logLLLPreviesBt = 0;
            for (int i = 1; i <= maxIteration; i++) {
                simulationOutput.setBt(Bt);
                Matrix yStar = matrixOps.SCMULT2(xVariable, Bt);
                double[][] xStar = Helper.getData(yStar);
                simulationOutput.setyStar(yStar);
                double[] logLLL = new double[nobs];
                double[][] g, w;
                g = new double[nobs][1];
                w = new double[nobs][1];

                for (int j = 0; j < nobs; j++) {
                    double y = yVar[j][0];
                    double x = xStar[j][0];
                    // With p = 1/(1+e^(-x)), g reduces to y - p, w to p(1-p) and logLLL to y ln p
                    // + (1-y) ln(1-p). For example, x = 0 gives p = 0.5, g = y - 0.5, w = 0.25 and
                    // logLLL = ln 0.5 for either y. A large |x| can overflow e^(-x) or drive a log
                    // to negative infinity.
                    g[j][0] = (Math.exp(-x) / (1 + Math.exp(-x)) * y) - ((1 - y) / (1 + Math.exp(-x)));
                    w[j][0] = (Math.exp(-x) / Math.pow(1 + Math.exp(-x), 2));
                    logLLL[j] = y * Math.log(1 / (1 + Math.exp(-x))) + (1 - y) * Math.log(Math.exp(-x) / (1 + Math.exp(-x)));
                }
                DenseDoubleMatrix2D G = (DenseDoubleMatrix2D) DenseMatrix.Factory.importFromArray(g);
                DenseDoubleMatrix2D W = (DenseDoubleMatrix2D) DenseMatrix.Factory.importFromArray(w);
                simulationOutput.setLogLLL(matrixOps.SCSUM(logLLL));
                // G1 combines the transposed regressors with the score column. H is obtained
                // through SCINVERT of the negated product that involves W, and calculate later
                // negates H again to form the covariance matrix.
                Matrix G1 = matrixOps.SCMULT2(matrixOps.SCTRAN(xVariable), G);
                Matrix H = matrixOps.SCINVERT(matrixOps.SCMULSCAL(-1, (matrixOps.SCMULT2(
                        matrixOps.SCTRAN(xVariable), matrixOps.SCMULVEC(xVariable, W)))));
                simulationOutput.setH(H);
                Matrix deltaBeta = matrixOps.SCMULT2(H, G1);
                // The loop stops as soon as the log-likelihood fails to rise above the previous
                // iteration's value. The first iteration always updates, because there is no
                // earlier value to compare.
                if ((i > 1) && (simulationOutput.getLogLLL() - logLLLPreviesBt <= 0)) {
                    break;
                } else {
                    logLLLPreviesBt = simulationOutput.getLogLLL();
                    // The new coefficients are the ones stored at the top of this iteration minus
                    // deltaBeta.
                    Bt = matrixOps.SCSUB(simulationOutput.getBt(), deltaBeta);
                }
            }
            return simulationOutput;
        } catch (Exception e) {
            throw e;
        }
    }

    public void calculate() {
        try {
            int nobs = (int) dependantVariable.getRowCount();
            int nxVariable = (int) explanatoryVariables.getColumnCount();
            double[] dependantVar = Helper.get1DArray(dependantVariable);
            Bt = SimulationLogit(dependantVariable, explanatoryVariables, maximumIteration);
            Matrix c = matrixOps.SCONE(nobs);
            cbt = SimulationLogit(dependantVariable, c, maximumIteration);
            // The covariance is -H from the full fit, and the standard errors are its diagonal
            // raised to the power 0.5.
            covMat = matrixOps.SCMULSCAL(-1, Bt.getH());
            seData = Helper.get1DArray(matrixOps.SCPOWEL(matrixOps.SCDIAG(covMat), 0.5));
            // For example, 100 observations and 3 regressors give df = 97; df drives both the
            // p-values below and variance.
            int df = nobs - nxVariable;
            zStat = new double[nxVariable];
            prob = new double[nxVariable];
            btData = Helper.get1DArray(Bt.getBt());
            for (int i = 0; i < nxVariable; i++) {
                double t = btData[i] / seData[i];
                zStat[i] = t;
                // A zero standard error makes t infinite or NaN before it reaches TDIST.
                prob[i] = matrixOps.TDIST(Math.abs(t), df, 2);
            }

            // Prediction success table
            double[] residuals = new double[nobs];
            double[] thatd = new double[nobs];
            double[] res = new double[nobs];
            // yStar is the full fit's linear index from its last evaluated iteration. xbt > 0 is
            // equivalent to a fitted probability above 0.5.
            double[] yVariable = Helper.get1DArray(Bt.getyStar());
            int ones = 0;
            int ah = 0;
            int aj = 0;
            for (int i = 0; i < nobs; i++) {
                double xbt = yVariable[i];
                double y = dependantVar[i];
                residuals[i] = Math.pow(y - (1 / (1 + Math.exp(-xbt))), 2);
                thatd[i] = (xbt > 0 ? 1 : 0);
                res[i] = y - thatd[i];
                // res is 1 when y = 1 but the prediction is 0 (counted in ah), and -1 when y = 0
                // but the prediction is 1 (counted in aj). Any y that is not exactly 1 counts
                // toward nzero.
                if (y == 1) ones++;
                if (res[i] == 1) ah++;
                if (res[i] == -1) aj++;
            }
            int nzero = nobs - ones;
            int total = ah + aj;
            // The correct counts are each class size minus its misses. For example, 10 ones with 2
            // missed and 15 zeros with 3 missed give rows (10, 8, 2), (15, 12, 3) and (25, 20, 5).
            int co = ones - ah;
            int cz = nzero - aj;
            predictionSuccessRate = new int[3][3];
            predictionSuccessRate[0][0] = ones;
            predictionSuccessRate[1][0] = nzero;
            predictionSuccessRate[2][0] = ones + nzero;

            predictionSuccessRate[0][1] = co;
            predictionSuccessRate[1][1] = cz;
            predictionSuccessRate[2][1] = co + cz;

            predictionSuccessRate[0][2] = ah;
            predictionSuccessRate[1][2] = aj;
            predictionSuccessRate[2][2] = total;

            // rss sums the squared gaps between y and the fitted probability, not between y and
            // the 0/1 prediction.
            rss = matrixOps.SCSUM(residuals);
            variance = rss / df;
            restCoef = Helper.getData(cbt.getBt())[0][0];
            // With log-likelihoods of -40 for the full fit and -50 for the single-column fit,
            // LrStat = 20 and pseudoRSquared = 1 - 0.8 = 0.2.
            LrStat = 2 * (Bt.getLogLLL() - cbt.getLogLLL());
            pseudoRSquared = 1 - (Bt.getLogLLL() / cbt.getLogLLL());

        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public GarchParams getParams() {
        return params;
    }

    @Override
    public double[][] getCovMat() {
        // The array is rebuilt from covMat on every call.
        return Helper.getData(this.covMat);
    }
}

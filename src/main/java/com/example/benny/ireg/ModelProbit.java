/*
 * Fits a binary probit model by Newton-Raphson maximum likelihood and derives its summary
 * statistics during construction. The constructor turns the parameter object's series into
 * matrices and calls calculate. calculate runs the iteration twice: once on the full regressor
 * matrix and once on the matrix from udf.SCONE(T), which gives the restricted fit. From the full
 * fit's Hessian and fitted index it fills standard errors, z statistics, p-values, a prediction
 * table and a loss sum, and comparing the two log-likelihoods gives the LR statistic and pseudo
 * R-squared. The getters only return these stored results.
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

public class ModelProbit extends ModelBinary implements Serializable {


  private UDF udf;
  private Matrix explanatoryVariables;
  private Matrix dependantVariable;
  private int maximumIteration;
  private SimulationOutput Bt;
  private SimulationOutput cbt;
  private double rss;
  private double variance;
  private double restCoef;
  private double LrStat;
  private double pseudoRSquared;
  private double[] btData;
  private double[] seData;
  private double[] zStat;
  private double[] prob;
  private Matrix covMat;
  private int[][] predictionSuccessRate;
  private GarchParams params;


  public ModelProbit(GarchParams params) {
    super(params);
    this.params = params;
    this.udf = new UDF();
    this.explanatoryVariables = Helper.buildMatrix(params.getExplanatoryVariables());
    this.dependantVariable = Helper.buildMatrix(params.getDependantVariable());
    this.maximumIteration = params.getMaxIteration();
    // calculate reads udf, both matrices and maximumIteration, so all of those assignments must
    // come before this call.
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

  @Override
  public double[][] getCovMat() {
    return Helper.getData(covMat);
  }

  /**
   * Newton-Raphson loop for the probit log-likelihood, with M capping the number of passes. Each
   * observation contributes log Φ(q·x'b), and each step uses the score X'G and the inverted
   * negative Hessian. The returned object holds the last coefficients, the fitted index x'b, the
   * log-likelihood and H.
   */
  private SimulationOutput SimulationProbit(Matrix y, Matrix x, int M) {
    try {
      SimulationOutput SOutputTemp = new SimulationOutput();
      // Recodes y as q = 2y - 1, so y = 1 gives q = 1 and y = 0 gives q = -1, and one formula
      // serves both outcomes.
      Matrix Ytemp = y.times(2).minus(1);
      int k = (int) y.getRowCount();
      int kx = (int) x.getColumnCount();
      Matrix Btemp = udf.SCNOL(kx, 1);

      // With Tstar = 1 the first pass always takes a step; from the second pass on, the loop stops
      // once the log-likelihood no longer rises.
      int Tstar = 1;
      double logLik0 = 0;

      Matrix Astar = udf.SCNOL(Tstar, 1);
      double[][] ytemp;
      ytemp = Helper.getData(Ytemp);
      double[][] XBtemp;

      //I.1. Start iterations
      for (int i = 1; i <= M; i++) {
        //I.1.1. Update Bt
        SOutputTemp.setBt(Btemp);
        SOutputTemp.setyStar(udf.SCMULT2(x, Btemp));
        XBtemp = Helper.getData(SOutputTemp.getyStar());

        //I.1.2. Update G and h T*1 vectors
        double[][] Gtemp = new double[k][1];
        double[] temp1 = new double[k];
        for (int ii = 0; ii < k; ii++) {
          // temp1 holds each observation's log-likelihood term, and G is the generalized residual
          // q·φ(q·x'b)/Φ(q·x'b).
          temp1[ii] = Math.log(udf.NormSDist(ytemp[ii][0] * XBtemp[ii][0]));
          Gtemp[ii][0] = (ytemp[ii][0] * udf.NormDist(ytemp[ii][0] * XBtemp[ii][0], 0, 1))
                  / udf.NormSDist(ytemp[ii][0] * XBtemp[ii][0]);
        }
        SOutputTemp.setLogLLL(udf.SCSUM(temp1));
        DenseDoubleMatrix2D GtempMatrix = DenseMatrix.Factory.importFromArray(Gtemp);
        //I.1.3. Score Vector
        Matrix Stemp = udf.SCTRAN(udf.SCMULT2(udf.SCTRAN(GtempMatrix), x));

        //I.1.4. Hessian Matrix
        Matrix temp2 = udf.SCADD
                (GtempMatrix, SOutputTemp.getyStar());
        // Each row is weighted by G·(G + x'b), so temp3 is the weighted cross product X'WX.
        // Negating and inverting it gives H, whose negative later becomes the covariance matrix.
        Matrix temp3 = udf.SCMULT2(udf.SCTRAN(x), udf.SCMULVEC(x, udf.SCMULVEC
                (GtempMatrix, temp2)));
        Matrix temp4 = udf.SCMULSCAL(-1, temp3);
        SOutputTemp.setH(udf.SCINVERT(temp4));

        // AT = H·S. Because H is the inverse of the negative weighted cross product, subtracting
        // AT is the Newton step that moves b up the likelihood.
        Matrix AT = udf.SCMULT2(SOutputTemp.getH(), Stemp);

        // By this point setBt and setyStar already hold this pass's coefficients, so on a break
        // the result is the point whose log-likelihood did not exceed the previous pass, and no
        // further step is taken.
        if ((i > Tstar) && ((SOutputTemp.getLogLLL() - logLik0) <= 0)) {
          break;
        } else {
          Btemp = udf.SCSUB(SOutputTemp.getBt(), AT);
          // logLik0 keeps this pass's value for the next pass's comparison.
          logLik0 = SOutputTemp.getLogLLL();

        }
      }

      return SOutputTemp;
    } catch (Exception e) {
      throw e;
    }
  }

  //II. Statistic Calculations
  public void calculate() {

    //II.1. Matrix Size
    int T = (int) dependantVariable.getRowCount();
    int kx = (int) explanatoryVariables.getColumnCount();
    try {
      double[] Yl = Helper.get1DArray(dependantVariable);

      //II.2. Simulation
      Bt = SimulationProbit(dependantVariable, explanatoryVariables, maximumIteration);
      Matrix X0 = udf.SCONE(T);
      // Restricted fit: the same iteration run on the matrix from udf.SCONE(T). Its log-likelihood
      // is the baseline for LrStat and pseudoRSquared.
      cbt = SimulationProbit(dependantVariable, X0, maximumIteration);

      //II.3. Statistiques of minimum Loss
      //	II.3.1. Covariance matrix, Standard deviation and T-statistics
      covMat = udf.SCMULSCAL(-1, Bt.getH());
      // covMat is -H, the inverse of the weighted cross product, and the standard errors are the
      // square roots of its diagonal.
      seData = Helper.get1DArray(udf.SCPOWEL(udf.SCDIAG(covMat), 0.5));
      // df = T - kx feeds both the two-tailed t probabilities and the variance; for example, 50
      // rows and 3 regressors give 47.
      int df = T - kx;
      zStat = new double[kx];
      prob = new double[kx];
      btData = Helper.get1DArray(Bt.getBt());
      for (int i = 0; i < kx; i++) {
        zStat[i] = btData[i] / seData[i];
        prob[i] = udf.TDIST(Math.abs(zStat[i]), df, 2);
      }

      //	II.3.3. Prediction Success Rate Table
      int count1 = 0, count2 = 0, count3 = 0;
      double[] Yfit = new double[T];
      double[] res = new double[T];
      double[] loss = new double[T];
      double[] yStar0 = Helper.get1DArray(Bt.getyStar());
      // A row is predicted 1 when x'b > 0, that is when Φ(x'b) > 0.5. res = 1 counts a missed 1
      // (count2) and res = -1 a false 1 (count3). loss collects the squared gap between y and
      // Φ(x'b).
      for (int i = 0; i < T; i++) {
        loss[i] = Math.pow(Yl[i] - udf.NormSDist(yStar0[i]), 2);
        Yfit[i] = (yStar0[i] > 0) ? 1 : 0;
        res[i] = Yl[i] - Yfit[i];
        if (Yl[i] == 1) {
          count1++;
        }
        if (res[i] == 1) {
          count2++;
        }
        if (res[i] == -1) {
          count3++;
        }
      }
      int count4 = T - count1;
      int count5 = count2 + count3;
      int count6 = count1 - count2;
      int count7 = count4 - count3;

      // Rows are actual 1, actual 0 and total; columns are count, correct and wrong. Example: T =
      // 10 with four 1s, one of them missed, and two zeros predicted as 1 gives rows [4,3,1],
      // [6,4,2] and [10,7,3].
      predictionSuccessRate = new int[3][3];

      predictionSuccessRate[0][0] = count1;
      predictionSuccessRate[1][0] = count4;
      predictionSuccessRate[2][0] = count1 + count4;
      predictionSuccessRate[0][1] = count6;
      predictionSuccessRate[1][1] = count7;
      predictionSuccessRate[2][1] = count6 + count7;
      predictionSuccessRate[0][2] = count2;
      predictionSuccessRate[1][2] = count3;
      predictionSuccessRate[2][2] = count5;

      rss = udf.SCSUM(loss);
      // variance is rss over the same df. After it, restCoef takes the restricted fit's first
      // coefficient and LrStat is twice the log-likelihood gap. pseudoRSquared is 1 -
      // LL_full/LL_restricted, which lies between 0 and 1 when both values are negative and the
      // full fit is no worse.
      variance = rss / df;

      //	II.3.4. Restricted Coefficient
      restCoef = Helper.getData(cbt.getBt())[0][0];

      //	II.3.5. LR-statistic
      LrStat = 2 * (Bt.getLogLLL() - cbt.getLogLLL()); // LR-STAT

      //	II.3.6. Pseudo Rsqaured
      pseudoRSquared = 1 - (Bt.getLogLLL() / cbt.getLogLLL());
    } catch (Exception e) {
      throw e;
    }
  }

  @Override
  public GarchParams getParams() {
    return params;
  }
}

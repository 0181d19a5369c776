package com.example.benny.ireg.Class;

import com.example.benny.ireg.Matrix.Ols;

import java.io.Serializable;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.doublematrix.DenseDoubleMatrix2D;

/**
 * Lag and bandwidth selection for kernel long-run variance estimates, plus the Phillips-Perron
 * statistic built on them.
 */
public class UDF implements Serializable {

    // Phillips-Perron adjusted t statistic
    public double getPPValue(Ols reg,int KERNEL_CHOICE,int BANDWITH_CHOICE,double m)
    {
        Matrix resid = reg.getResid();
        int T = (int) resid.getRowCount();
        double mPlusOne = m + 1;
        // For quadratic-spectral weights or Andrews bandwidths the bound is m itself; otherwise it
        // is m+1, so with an integer m the strict loops below reach lag m.
        double lagBound = KERNEL_CHOICE == Constant.KERNEL_QUADRATIC_SPECTRAL || BANDWITH_CHOICE == Constant.CHOICE_BANDWIDTH_ANDREWS ? m : mPlusOne;

        double siguptdot = average(SCPOWEL(resid,2));//mean(e^2)
        double sigtdot = 0;


        if(KERNEL_CHOICE == Constant.KERNEL_BARLETT)
            for(int i = 1; i< lagBound; i++)
            {
                // t1 holds e from i+1 to T and t2 e from 1 to T-i, so their product is the lag-i
                // cross-product sum; i must stay below T.
                Matrix t1 = SCGETROWS(resid,i+1,T);
                Matrix t2 = SCGETROWS(resid,1,T - i);
                // Bartlett weights fall linearly: with m = 4, lags 1 to 4 get 0.8, 0.6, 0.4 and
                // 0.2.
                double wi = 1 - (i*1/mPlusOne);

                double val = wi*Helper.getValueAsDouble(SCMULT2(SCTRAN(t1),t2));
                sigtdot+=val;
            }
        else if (KERNEL_CHOICE == Constant.KERNEL_PARZEN)
        {
            for(int i = 1; i< lagBound; i++)
            {
                Matrix t1 = SCGETROWS(resid,i+1,T);
                Matrix t2 = SCGETROWS(resid,1,T - i);
                // Parzen weight is a cubic up to lag (m+2)/2, then 2(1 - i/(m+1))^3. mPlusOne is a
                // double, so i/mPlusOne is not integer division.
                double wi = i <= (mPlusOne + 1)/2 ? (1 -6*Math.pow(i*1/mPlusOne,2) + 6*Math.pow(i/mPlusOne,3)) : 2*Math.pow((1-(i/mPlusOne)),3);
                double val = wi*Helper.getValueAsDouble(SCMULT2(SCTRAN(t1),t2));
                sigtdot+=val;
            }

        }
        else if (KERNEL_CHOICE == Constant.KERNEL_QUADRATIC_SPECTRAL)
        {
            for(int i = 1; i<= lagBound; i++)
            {
                Matrix t1 = SCGETROWS(resid,i+1,T);
                Matrix t2 = SCGETROWS(resid,1,T - i);

                // 18.8495... = 6*pi, 3.7699... = 6*pi/5
                double x = i*1/(m*1.0);
                double z = 3.7699111843077517 * x;
                double wi = (75/Math.pow(18.84955592153876 * x,2.0))*((Math.sin(z) / z) - Math.cos(z));
                double val = wi*Helper.getValueAsDouble(SCMULT2(SCTRAN(t1),t2));
                sigtdot+=val;
            }

        }

        // sigtdot sums raw cross-products, not means, so it is scaled by 1/T here. slopeLR is the
        // long-run variance: mean(e^2) plus twice the weighted autocovariances.
        double slopeLR = siguptdot + ( 2 * Math.pow(T,-1) *  sigtdot);
        double t = Helper.getValueAsDouble(reg.getTstat());
        double se = Helper.getValueAsDouble(reg.getSe());
        double sigasy = reg.getSigasy();
        double sig = reg.getSigma();

        // When slopeLR equals sigasy the ratio is 1 and the correction term vanishes, so plain t
        // is returned. slopeLR must be positive or the square roots give NaN.
        return t*(Math.pow((sigasy / slopeLR),0.5)) - ((int) resid.getRowCount())*(slopeLR - sigasy)*(se/(2*Math.pow((sig*slopeLR),0.5)));
    }

    public int SCBARTLETT_LAG(long T)
    {
        double r;

        // 1/4.5 equals 2/9, the Bartlett exponent used elsewhere. T = 100 gives 4, and T = 200
        // gives floor(4.67) = 4.
        r = 4*Math.pow((T/(100.0)),(1/4.5));

        return (int) Math.floor(r);
    }

    /**
     * Picks a kernel bandwidth from a level series. It regresses the first difference on the
     * lagged level plus deterministic terms, then applies Andrews or Newey-West selection to the
     * residuals. Any other choice falls back to a fixed power of T_Eff.
     */
    public double SCAUTOMATIC_LAG(double[] data,int DET_TERM,int BANDWITH_CHOICE,int KERNEL_CHOICE)
    {

        int T = data.length;
        // y is the series lagged once and dy its first difference, both one row shorter than data.
        double [] y = SCGETROWS(data,1, T-1);
        double [] dy = SCSUB(SCGETROWS(data,2, T), y);
        double [][] x = null;
        int dydim = dy.length;

        // DET_TERM 1 uses the lagged level only, 2 adds a constant, 3 a trend, and 4 a quadratic
        // trend. Any other value leaves x null.
        if (DET_TERM == 1) {
            x = Helper.convertToDouble2D(y);
        }
        else if (DET_TERM == 2) {
            x = SCSTACK(y, Helper.generateCons(dydim));
        }
        else if (DET_TERM == 3) {
            x = SCSTACK(y,SCSTACK(Helper.generateCons(dydim), Helper.generateTrend(dydim)));
        }
        else if (DET_TERM == 4) {
            x = SCSTACK(y,SCSTACK(Helper.generateCons(dydim), SCSTACK(Helper.generateTrend(dydim), Helper.generateQuad(dydim))));
        }

        Matrix dyMat = DenseMatrix.Factory.importFromArray(new double[][]{dy}).transpose();
        DenseDoubleMatrix2D xMat = DenseMatrix.Factory.importFromArray(x);

        // OLS coefficients (X'X)^-1 X'dy. X'X must be invertible, so the deterministic columns
        // must not be collinear with y.
        Matrix b = SCMULT2(SCINVERT(SCMULT2(SCTRAN(xMat),xMat)),SCMULT2(SCTRAN(xMat),dyMat));
        Matrix resid = SCSUB(dyMat,SCMULT2(xMat,b));

        //obtain residual vector and use to reg
        int T_Eff = (int) resid.getRowCount();


        double alpha1,alphaq,m;


        if (BANDWITH_CHOICE == Constant.CHOICE_BANDWIDTH_ANDREWS)
        {
            Matrix e = SCGETROWS(resid,2,T_Eff);
            Matrix e2 = SCGETROWS(resid,1,T_Eff - 1);
            // AR(1) coefficient of the residuals, a least-squares fit of e_t on e_{t-1}. A p_hat
            // of 1 divides by zero below.
            double p_hat  = Helper.getValueAsDouble(e2.solve(e));
            double sig_hat_sq = average(SCPOWEL(SCSUB(e,SCMULSCAL(p_hat,e2)),2));
            if (KERNEL_CHOICE == Constant.KERNEL_BARLETT)
            {
                // sig_hat_sq cancels, so alpha1 reduces to 4p^2/((1-p)^2(1+p)^2). It matters only
                // when it is zero, which gives NaN.
                alpha1 = ((4 * Math.pow(p_hat,2)*sig_hat_sq)/(Math.pow((1 - p_hat),6)*Math.pow((1 + p_hat),2))) / (sig_hat_sq / Math.pow((1 - p_hat),4));
                m = 1.1447 * Math.pow(alpha1*T_Eff,1/3.0);
            }
            else if (KERNEL_CHOICE == Constant.KERNEL_PARZEN){
                // Reduces to 4p^2/(1-p)^4. The Parzen and quadratic-spectral branches differ only
                // in the constant and exponent applied next.
                alphaq = ((4* Math.pow(p_hat,2)*sig_hat_sq) / Math.pow((1 - p_hat),8)) / (sig_hat_sq / Math.pow((1 - p_hat),4));
                m = 2.6614 * Math.pow(alphaq*T_Eff,1/5.0);
            }
            else {
                alphaq = ((4* Math.pow(p_hat,2)*sig_hat_sq) / Math.pow((1 - p_hat),8)) / (sig_hat_sq / Math.pow((1 - p_hat),4));
                m = 1.3221 * Math.pow(alphaq*T_Eff,1/5.0);

            }

        }
        else if (BANDWITH_CHOICE == Constant.CHOICE_BANDWIDTH_NEWEY)
        {
            resid.getRowCount();
            int T_Eff_2 = (int) resid.getRowCount();
            double S0tilde,Sqtilde,S1tildeq;

            S0tilde = SCSUM(SCPOWEL(resid,2));
            if (KERNEL_CHOICE == Constant.KERNEL_BARLETT)
            {
                S1tildeq = 0;
                Sqtilde = 0;
                // Pre-lag q for the Newey-West estimate: T_Eff_2 = 100 gives q = 4. Each gamma is
                // twice the raw lag-i cross-product.
                int q = (int) ((int) Math.round(4* Math.pow((T_Eff_2 / 100.0),(2.0/9.0))));
                double gammaiTemp,ETtemp;
                for (int i=1; i<=q; i++)
                {
                    Matrix et = SCGETROWS(resid,i + 1,T_Eff_2);
                    Matrix et_k = SCGETROWS(resid,1,T_Eff_2 - (i));
                    ETtemp= Helper.getValueAsDouble(SCMULT2(SCTRAN(et),et_k));
                    gammaiTemp = 2*ETtemp;
                    S1tildeq +=i*gammaiTemp;
                    Sqtilde +=gammaiTemp;
                }

                // Bartlett and Parzen bandwidths are floored to whole lags. The quadratic-spectral
                // one keeps its fraction, as does every Andrews result.
                m = (int) Math.floor(1.1447 * Math.pow((Math.abs(S1tildeq) / (Sqtilde + S0tilde)), 2/3.0) * Math.pow(T_Eff_2, 1/3.0));
            }
            else if(KERNEL_CHOICE == Constant.KERNEL_PARZEN)
            {
                S1tildeq = 0;
                Sqtilde = 0;
                int q = (int) ((int) Math.round(4* Math.pow((T_Eff_2 / 100.0),(4.0/25.0))));
                double gammaiTemp,ETtemp;
                for (int i=1; i<=q; i++)
                {
                    Matrix et = SCGETROWS(resid,i + 1,T_Eff_2);
                    Matrix et_k = SCGETROWS(resid,1,T_Eff_2 - (i));
                    ETtemp= Helper.getValueAsDouble(SCMULT2(SCTRAN(et),et_k));
                    gammaiTemp = 2*ETtemp;
                    S1tildeq +=Math.pow(i,2)*gammaiTemp;
                    Sqtilde +=gammaiTemp;

                }
                m = (int) Math.floor(2.6614 * Math.pow((Math.abs(S1tildeq) / (Sqtilde + S0tilde)), 2/5.0) * Math.pow(T_Eff_2, 1/5.0));
            }
            else
            {
                S1tildeq =0;
                Sqtilde = 0;
                int q = (int) ((int) Math.round(4* Math.pow((T_Eff_2 / 100.0),(2.0/25.0))));
                double gammaiTemp,ETtemp;
                for (int i=1; i<=q; i++)
                {
                    Matrix et = SCGETROWS(resid,i + 1,T_Eff_2);
                    Matrix et_k = SCGETROWS(resid,1,T_Eff_2 - (i));
                    ETtemp= Helper.getValueAsDouble(SCMULT2(SCTRAN(et),et_k));
                    gammaiTemp = 2*ETtemp;
                    S1tildeq +=Math.pow(i,2)*gammaiTemp;
                    Sqtilde +=gammaiTemp;

                }
                m = 1.3221 * Math.pow((Math.abs(S1tildeq) / (Sqtilde + S0tilde)), 2/5.0) * Math.pow(T_Eff_2, 1/5.0);

            }



        }
        else
            return KERNEL_CHOICE == Constant.KERNEL_BARLETT ? (int)Math.floor(4*Math.pow((T_Eff/(100.0)),(2/9.0))) : KERNEL_CHOICE == Constant.KERNEL_PARZEN ? (int) Math.floor(4*Math.pow((T_Eff/(100.0)),(4/25.0))) : 4*Math.pow((T_Eff/(100.0)),(2/25.0));

        return m;
    }

    /**
     * Same selection applied directly to a residual column, with no differencing regression.
     */
    public double SCAUTOMATIC_LAG(Matrix data,int BANDWITH_CHOICE,int KERNEL_CHOICE)
    {

        Matrix resid = data;


        int T_Eff = (int) resid.getRowCount();


        double alpha1,alphaq,m;


        if (BANDWITH_CHOICE == Constant.CHOICE_BANDWIDTH_ANDREWS)
        {
            Matrix e = SCGETROWS(resid,2,T_Eff);
            Matrix e2 = SCGETROWS(resid,1,T_Eff - 1);
            double p_hat  = Helper.getValueAsDouble(e2.solve(e));
            double sig_hat_sq = average(SCPOWEL(SCSUB(e,SCMULSCAL(p_hat,e2)),2));
            if (KERNEL_CHOICE == Constant.KERNEL_BARLETT)
            {
                alpha1 = ((4 * Math.pow(p_hat,2)*sig_hat_sq)/(Math.pow((1 - p_hat),6)*Math.pow((1 + p_hat),2))) / (sig_hat_sq / Math.pow((1 - p_hat),4));
                m = 1.1447 * Math.pow(alpha1*T_Eff,1/3.0);
            }
            else if (KERNEL_CHOICE == Constant.KERNEL_PARZEN){
                alphaq = ((4* Math.pow(p_hat,2)*sig_hat_sq) / Math.pow((1 - p_hat),8)) / (sig_hat_sq / Math.pow((1 - p_hat),4));
                m = 2.6614 * Math.pow(alphaq*T_Eff,1/5.0);
            }
            else {
                alphaq = ((4* Math.pow(p_hat,2)*sig_hat_sq) / Math.pow((1 - p_hat),8)) / (sig_hat_sq / Math.pow((1 - p_hat),4));
                m = 1.3221 * Math.pow(alphaq*T_Eff,1/5.0);

            }

        }
        else if (BANDWITH_CHOICE == Constant.CHOICE_BANDWIDTH_NEWEY)
        {
            resid.getRowCount();
            int T_Eff_2 = (int) resid.getRowCount();
            double S0tilde,Sqtilde,S1tildeq;

            S0tilde = SCSUM(SCPOWEL(resid,2));
            if (KERNEL_CHOICE == Constant.KERNEL_BARLETT)
            {
                S1tildeq = 0;
                Sqtilde = 0;
                int q = (int) ((int) Math.round(4* Math.pow((T_Eff_2 / 100.0),(2.0/9.0))));
                double gammaiTemp,ETtemp;
                for (int i=1; i<=q; i++)
                {
                    Matrix et = SCGETROWS(resid,i + 1,T_Eff_2);
                    Matrix et_k = SCGETROWS(resid,1,T_Eff_2 - (i));
                    ETtemp= Helper.getValueAsDouble(SCMULT2(SCTRAN(et),et_k));
                    gammaiTemp = 2*ETtemp;
                    S1tildeq +=i*gammaiTemp;
                    Sqtilde +=gammaiTemp;
                }

                m = (int) Math.floor(1.1447 * Math.pow((Math.abs(S1tildeq) / (Sqtilde + S0tilde)), 2/3.0) * Math.pow(T_Eff_2, 1/3.0));
            }
            else if(KERNEL_CHOICE == Constant.KERNEL_PARZEN)
            {
                S1tildeq = 0;
                Sqtilde = 0;
                int q = (int) ((int) Math.round(4* Math.pow((T_Eff_2 / 100.0),(4.0/25.0))));
                double gammaiTemp,ETtemp;
                for (int i=1; i<=q; i++)
                {
                    Matrix et = SCGETROWS(resid,i + 1,T_Eff_2);
                    Matrix et_k = SCGETROWS(resid,1,T_Eff_2 - (i));
                    ETtemp= Helper.getValueAsDouble(SCMULT2(SCTRAN(et),et_k));
                    gammaiTemp = 2*ETtemp;
                    S1tildeq +=Math.pow(i,2)*gammaiTemp;
                    Sqtilde +=gammaiTemp;

                }
                m = (int) Math.floor(2.6614 * Math.pow((Math.abs(S1tildeq) / (Sqtilde + S0tilde)), 2/5.0) * Math.pow(T_Eff_2, 1/5.0));
            }
            else
            {
                S1tildeq =0;
                Sqtilde = 0;
                int q = (int) ((int) Math.round(4* Math.pow((T_Eff_2 / 100.0),(2.0/25.0))));
                double gammaiTemp,ETtemp;
                for (int i=1; i<=q; i++)
                {
                    Matrix et = SCGETROWS(resid,i + 1,T_Eff_2);
                    Matrix et_k = SCGETROWS(resid,1,T_Eff_2 - (i));
                    ETtemp= Helper.getValueAsDouble(SCMULT2(SCTRAN(et),et_k));
                    gammaiTemp = 2*ETtemp;
                    S1tildeq +=Math.pow(i,2)*gammaiTemp;
                    Sqtilde +=gammaiTemp;
                }
                m = 1.3221 * Math.pow((Math.abs(S1tildeq) / (Sqtilde + S0tilde)), 2/5.0) * Math.pow(T_Eff_2, 1/5.0);

            }



        }
        else
            return KERNEL_CHOICE == Constant.KERNEL_BARLETT ? (int)Math.floor(4*Math.pow((T_Eff/(100.0)),(2/9.0))) : KERNEL_CHOICE == Constant.KERNEL_PARZEN ? (int) Math.floor(4*Math.pow((T_Eff/(100.0)),(4/25.0))) : 4*Math.pow((T_Eff/(100.0)),(2/25.0));

        return m;
    }

    /**
     * Newey-West lag for the given kernel, rounded to the nearest integer rather than floored.
     */
    public int SCNEWEY_LAG(double[] data,int DET_TERM,int KERNEL_CHOICE)
    {

        int T = data.length;
        double [] y = SCGETROWS(data,1,T-1);
        double [] dy = SCSUB(SCGETROWS(data,2, T), y);
        double [][] x = null;
        int dydim = dy.length;

        if (DET_TERM == 1) {
            x = Helper.convertToDouble2D(y);
        }
        else if (DET_TERM == 2) {
            x = SCSTACK(y, Helper.generateCons(dydim));
        }
        else if (DET_TERM == 3) {
            x = SCSTACK(y,SCSTACK(Helper.generateCons(dydim), Helper.generateTrend(dydim)));
        }
        else if (DET_TERM == 4) {
            x = SCSTACK(y,SCSTACK(Helper.generateCons(dydim), SCSTACK(Helper.generateTrend(dydim), Helper.generateQuad(dydim))));
        }

        Matrix dyMat = DenseMatrix.Factory.importFromArray(new double[][]{dy}).transpose();
        DenseDoubleMatrix2D xMat = DenseMatrix.Factory.importFromArray(x);

        Matrix b = SCMULT2(SCINVERT(SCMULT2(SCTRAN(xMat),xMat)),SCMULT2(SCTRAN(xMat),dyMat));
        Matrix resid = SCSUB(dyMat,SCMULT2(xMat,b));

        //obtain residual vector and use to reg
        int T_Eff = (int) resid.getRowCount();

        Matrix e = SCGETROWS(resid,2,T_Eff);
        Matrix e2 = SCGETROWS(resid,1,T_Eff - 1);

        // Replaces resid with the residuals of e_{t-1} regressed on e_t, which is one row shorter
        // than the first residuals.
        resid = SCSUB(e2,SCMULT2(e,SCMULT2(  SCINVERT(SCMULT2(SCTRAN(e),e)),SCMULT2(SCTRAN(e),e2))));
        int T_Lags = (int) resid.getRowCount();
        double S0tilde,Sqtilde,S1tildeq;

        S0tilde = SCSUM(SCPOWEL(resid,2));
        double m;
        if (KERNEL_CHOICE == Constant.KERNEL_BARLETT)
        {
            S1tildeq = 0;
            Sqtilde = 0;
            int q = (int) ((int) Math.round(4* Math.pow((T_Lags / 100.0),(2.0/9.0))));
            double gammaiTemp,ETtemp;
            for (int i=1; i<=q; i++)
            {
                Matrix et = SCGETROWS(resid,i + 1,T_Lags);
                Matrix et_k = SCGETROWS(resid,1,T_Lags - (i));
                ETtemp= Helper.getValueAsDouble(SCMULT2(SCTRAN(et),et_k));
                // Absolute values keep S1tildeq and Sqtilde non-negative. Here every kernel
                // weights lag i by i, unlike the i^2 that SCAUTOMATIC_LAG uses for Parzen and
                // quadratic-spectral.
                gammaiTemp = 2* Math.abs(ETtemp);
                S1tildeq +=Math.abs(i*ETtemp)*2;
                Sqtilde +=gammaiTemp;
            }

            m = 1.1447 * Math.pow((S1tildeq / (Sqtilde + S0tilde)), 2/3.0) * Math.pow(T_Lags, 1/3.0);
        }
        else if(KERNEL_CHOICE == Constant.KERNEL_PARZEN)
        {
            S1tildeq = 0;
            Sqtilde = 0;
            int q = (int) ((int) Math.round(4* Math.pow((T_Lags / 100.0),(4.0/25.0))));
            double gammaiTemp,ETtemp;
            for (int i=1; i<=q; i++)
            {
                Matrix et = SCGETROWS(resid,i + 1,T_Lags);
                Matrix et_k = SCGETROWS(resid,1,T_Lags - (i));
                ETtemp= Helper.getValueAsDouble(SCMULT2(SCTRAN(et),et_k));
                gammaiTemp = 2*Math.abs(ETtemp);
                S1tildeq +=Math.abs(i*ETtemp)*2;
                Sqtilde +=gammaiTemp;

            }
            m = 2.6614 * Math.pow((S1tildeq / (Sqtilde + S0tilde)), 2/5.0) * Math.pow(T_Lags, 1/5.0);
        }
        else
        {
            S1tildeq =0;
            Sqtilde = 0;
            int q = (int) ((int) Math.round(4* Math.pow((T_Lags / 100.0),(2.0/25.0))));
            double gammaiTemp,ETtemp;
            for (int i=1; i<=q; i++)
            {
                Matrix et = SCGETROWS(resid,i + 1,T_Lags);
                Matrix et_k = SCGETROWS(resid,1,T_Lags - (i));
                ETtemp= Helper.getValueAsDouble(SCMULT2(SCTRAN(et),et_k));
                gammaiTemp = 2*Math.abs(ETtemp);
                S1tildeq +=Math.abs(i*ETtemp)*2;
                Sqtilde +=gammaiTemp;

            }
            m = 1.3221 * Math.pow((S1tildeq / (Sqtilde + S0tilde)), 2/5.0) * Math.pow(T_Lags, 1/5.0);

        }

        return (int) Math.round(m);
    }

}

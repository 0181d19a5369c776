/*
 * Estimates a weighted two-stage least squares regression and reports both weighted and unweighted
 * fit. Weights are rescaled to a mean of one, y, x and the instruments are multiplied row by row
 * by those weights, and Ivestima runs on the weighted data. Its coefficients, standard errors,
 * t-statistics and residuals are taken over. R² from the weighted data goes into
 * WeightedStatistics. Residuals of the original y against x with the same coefficients give the
 * unweighted statistics in UnweightedStatistics. All results are fixed by the constructor, and the
 * getters only return them.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Helper;

import org.ujmp.core.Matrix;

public class W2slsEstima {
    private Matrix wy;
    private Matrix wxen;
    private Matrix wxiv;
    private Matrix se;
    private Matrix tstat;
    private Matrix bhat;
    private WeightedStatistics weightedstat;
    private UnweightedStatistics unweightedstat;
    private Matrix resid;
    private Matrix residu;

    public W2slsEstima(Matrix y, Matrix x, Matrix instr, Matrix weight, CrossSectionParams params) {
        try {
            int nobs = (int) x.getRowCount();
            int k = (int) x.getColumnCount();
            // Dividing by the mean rescales the weights to average one; weights 1 and 3 have mean
            // 2 and become 0.5 and 1.5.
            Matrix sqrtw = weight.times(Math.pow(weight.getMeanValue(), -1)).clone();
            wy = Calc.mulvec(y, sqrtw);
            wxen = Calc.mulvec(x, sqrtw);
            Matrix zw = Calc.mulvec(instr, sqrtw);
            int temp_ = Constant.UNWEIGHTED;
            // The data passed in are already weighted, so Ivestima is told to run unweighted.
            Ivestima ivestima = new Ivestima(wy, wxen, zw, temp_);

            wxiv = ivestima.getXiv();
            Matrix zwhat = ivestima.getResid();
            SummaryStatistics sumstat = ivestima.getSumstat();

            // Regressing the weighted y on the weight vector alone yields a single weighted mean,
            // which is subtracted from y so that eps2 is a centered weighted total sum of squares.
            Matrix hata = Calc.inv(sqrtw.transpose().mtimes(sqrtw)).mtimes(sqrtw.transpose()).mtimes(wy);
            double hata_d = Helper.getValueAsDouble(hata);
            Matrix y_hat = y.minus(hata_d);
            Matrix hatb = y_hat.times(sqrtw);
            double eps2 = Helper.getValueAsDouble(wy.transpose().mtimes(hatb));
            // Subtracting the weighted residual sum of squares from Ivestima leaves the explained
            // part, so rsquar is the explained share.
            double eps2_value = eps2 - Helper.getValueAsDouble(zwhat.transpose().mtimes(zwhat));
            double rsquar = eps2_value / eps2;
            double dft = (double) (nobs - 1);
            int df = nobs - k;
            double dfe = (double) df;
            Matrix bhat = ivestima.getBhat();
            se = ivestima.getSe();
            tstat = ivestima.getTstat();
            // The weighted-fit coefficients applied to the unweighted data give the residuals for
            // the unweighted statistics.
            Matrix residu = y.minus(x.mtimes(bhat));
            double rssu = Helper.getValueAsDouble(residu.transpose().mtimes(residu));
            double adjrsquar = 1.0 - (((1.0 - rsquar) * dft) / dfe);

            double sigmau = rssu / dfe;
            Matrix residt = y.minus(y.getMeanValue());

            double rssu2 = Helper.getValueAsDouble(residt.transpose().mtimes(residt));
            // Unweighted R² is the centered total sum of squares less rssu, over that total.
            double rsquaru = (rssu2 - rssu) / rssu2;
            double adjrsquaru = 1.0 - (((1.0 - rsquaru) * dft) / dfe);

            double dw = 0.0;

            // Durbin-Watson is computed only for time-series data, and otherwise stays 0.
            if (params.getDataType() == DataType.TimeSeries) {
                // Calc.getrows is 0-based here; with nobs 4 it takes rows 1..3 minus rows 0..2.
                Matrix residt1 = Calc.minus(Calc.getrows(residu, 1, nobs - 1), Calc.getrows(residu, 0, nobs - 2));
                dw = Helper.getValueAsDouble(residt1.transpose().mtimes(residt1)) / rssu;
            }
            this.bhat = bhat;
            weightedstat = new WeightedStatistics();
            weightedstat.setRsquar(rsquar);
            weightedstat.setAdjrsquar(adjrsquar);
            weightedstat.setSummaryStatistics(sumstat);
            weightedstat.setNobs(nobs);
            weightedstat.setDf(df);

            unweightedstat = new UnweightedStatistics();
            unweightedstat.setRsquaru(rsquaru);
            unweightedstat.setAdjrsquaru(adjrsquaru);
            unweightedstat.setRssu(rssu);
            unweightedstat.setSigmau(sigmau);
            unweightedstat.setSigasyu(rssu / nobs);
            unweightedstat.setDwu(dw);

            this.resid = zwhat;
            this.residu = residu;
            this.wxiv = ivestima.getXiv();
        } catch (Exception ex) {
            throw ex;
        }
    }

    public Matrix getBhat() {
        return bhat;
    }

    public Matrix getSe() {
        return se;
    }

    public Matrix getTstat() {
        return tstat;
    }

    public Matrix getResid() {
        return resid;
    }

    public Matrix getResidu() {
        return residu;
    }

    public Matrix getWxiv() {
        return wxiv;
    }

    public Matrix getWxen() {
        return wxen;
    }

    public Matrix getWy() {
        return wy;
    }

    public WeightedStatistics getWeightedstat() {
        return weightedstat;
    }

    public UnweightedStatistics getUnweightedstat() {
        return unweightedstat;
    }
}

/*
 * For three deterministic specifications, regresses Y with Olse on X plus a constant, then plus a
 * trend, then plus a quadratic trend. It differences the residuals, picks a lag and runs Adf on
 * the result. Each column of the returned 6×3 array holds one specification's lag, coefficient,
 * t-statistic and three critical values from Calc.getCritValues. The constructor fixes n and nx
 * from variableX, and n sizes the generated columns.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.StationaryParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Adf;
import com.example.benny.ireg.Matrix.Calc;
import com.example.benny.ireg.Matrix.Olse;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class ModelEGADF extends ModelCointTest implements Serializable {
    private StationaryParams params;
    private UDF udf;
    private Matrix variableY;
    private Matrix variableX;
    int n;
    int nx;
    private int optimumLag;

    public ModelEGADF(StationaryParams params) {
        super(params);
        this.params = params;
        this.udf = new UDF();
        this.variableY = Helper.buildMatrix(params.getRegressand());
        this.variableX = Helper.buildMatrix(params.getRegressors());
        this.n = (int) this.variableX.getRowCount();
        this.nx = (int) this.variableX.getColumnCount();
    }

    @Override
    public double[][] getValues() {
        // Row 0 holds the lag, row 1 the coefficient, row 2 the t-statistic and rows 3–5 the
        // critical values; column i - 1 holds specification i.
        double[][] results = new double[6][3];
        Matrix regressors = this.variableX.clone();
        Matrix regressand = this.variableY.clone();

        Matrix cons = Helper.generateMatrixCons(this.n);
        Matrix trend = Helper.generateMatrixTrend(this.n);
        Matrix quad = Helper.generateMatrixQuad(this.n);

        for (int i = 1; i <= 3; i++) {
            double[] critValues = Calc.getCritValues(i, this.n, this.nx, params.getCritValues());
            double critical1 = critValues[0];
            double critical2 = critValues[1];
            double critical3 = critValues[2];
            // regressors is rebuilt from variableX on every pass, so the earlier clone only serves
            // as its starting value.
            if (i == 1) //only cons
                regressors = this.udf.SCSTACK(this.variableX, cons);
            else if (i == 2) //cons and trend
                regressors = this.udf.SCSTACK(this.variableX, this.udf.SCSTACK(cons, trend));
            else if (i == 3) //cons and trend and quadratic trend
                regressors = this.udf.SCSTACK(this.variableX, this.udf.SCSTACK(cons, this.udf.SCSTACK(trend, quad)));
            Olse olse = new Olse(regressand, regressors);
            Matrix residue = olse.getResid();
            // The arguments take rows 2..n and 1..n - 1 of residue, n - 1 rows each, which is what
            // u.minus(ulag) needs.
            Matrix u = this.udf.SCGETROWS(residue, 2, this.n);
            Matrix ulag = this.udf.SCGETROWS(residue, 1, this.n - 1);
            Matrix tmpX = u.minus(ulag);

            int lagmax = params.getLagmax();
            // Unless the user fixed the lag, Calc.adflagsel replaces lagmax, and row 0 records the
            // lag that Adf actually used.
            if (params.getSelectionType() != Constant.SELECTION_USERSPECIFIED)
                lagmax = Calc.adflagsel(tmpX, ulag, params.getSelectionType(), params.getLagmax());
            Adf adf = new Adf(tmpX, ulag, lagmax);
            double bet = adf.getB();
            double tstat = adf.getTstat();
            results[0][i - 1] = lagmax;
            results[1][i - 1] = bet;
            results[2][i - 1] = tstat;
            results[3][i - 1] = critical1;
            results[4][i - 1] = critical2;
            results[5][i - 1] = critical3;
        }

        return results;
    }

    @Override
    public StationaryParams getParams() {
        return this.params;
    }
}

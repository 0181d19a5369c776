/*
 * Fits a two-step error-correction model. First the long-run equations are estimated through
 * Egvec. Their residuals then become error-correction regressors in a short-run regression on
 * first differences. The constructor builds the regressand yv and the regressor matrix xv and
 * hands them to the parent's initiate, so every later method relies on that fit. getImpulse and
 * getFevd pass the parent's fitted matrices, together with nlag and the column count of xv, to
 * Vecirf and Vecfevd, while the coefficient getters read the stored Egvec.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.LongrunEquation;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.Matrix.Egvec;
import com.example.benny.ireg.Matrix.Vecfevd;
import com.example.benny.ireg.Matrix.Vecirf;
import com.example.benny.ireg.Parent.IRVAR;

import java.io.Serializable;
import java.util.ArrayList;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.doublematrix.DenseDoubleMatrix2D;

public class ModelTwoStep extends IRVAR implements Serializable
{
	private Matrix y;
	private Matrix x;

	private UDF linalg;
	private int nobs, neq, nlrvec, nlag;

	private ArrayList<LongrunEquation> longrunEquations;

	private Matrix yv, xv;
	private Egvec lreq;

	public ModelTwoStep(TimeSeriesParams params)
	{
		super(params);
		ArrayList<Variable> dependantVariables, explanatoryVariables;
		int devar = params.getDevar();
		dependantVariables = params.getEndogenus();
		linalg = new UDF();
		y = Helper.buildMatrix(dependantVariables);
		nlag = params.getLag();
		longrunEquations = params.getLongrunEquations();
		explanatoryVariables = params.getExogenus();
		x = Helper.buildMatrix(explanatoryVariables);
		nobs = (int)y.getRowCount();
		neq = (int)y.getColumnCount();
		// Constant, then trend, then the exogenous columns: the order of the short-run labels.
		if (devar == Constant.DEVAR_TYPE_CONSTANT) {
			x = linalg.SCSTACK(Helper.generateMatrixCons(nobs),x);
		}else if (devar == Constant.DEVAR_TYPE_CONSTANT_TREND) {
			x = linalg.SCSTACK(linalg.SCSTACK(Helper.generateMatrixCons(nobs),Helper.generateMatrixTrend(nobs,nlag)),x);
		}

		nlrvec = longrunEquations.size();
		// Egvec estimates the long-run equations from the untransformed dependent variables, and
		// its residuals are the error-correction terms used as regressors below.
		lreq = new Egvec(dependantVariables,longrunEquations,nlag);
		DenseDoubleMatrix2D ecm = DenseMatrix.Factory.importFromArray(lreq.getResid());
		Matrix Y0h = linalg.firstDif(y);

		// The regressand and every regressor block are cut to matching row windows so their rows
		// line up. The error-correction terms stop at nobs-1, and the x window starts at nlag+2,
		// one row later than the difference window, following the row that differencing removes.
		yv = linalg.SCGETROWS(Y0h,nlag+1, (int)Y0h.getRowCount());
		xv = linalg.SCSTACK(linalg.SCGETROWS(ecm,nlag+1,nobs-1),linalg.varmakelag(Y0h,nlag));
		// The constant or trend columns built into x above go in even without exogenous columns.
		if (x!=null)
			xv = linalg.SCSTACK(xv,linalg.SCGETROWS(x,nlag+2,nobs));
		
		// This must run only after yv and xv are complete; it passes the number of long-run
		// equations along with nlag.
		initiate(yv,xv,params.getLongrunEquations().size(),nlag);
	}
	public Egvec getLreq()
	{
		return lreq;
	}
	@Override
	public Matrix getCoinvec()
	{
		return linalg.SCTRAN(DenseMatrix.Factory.importFromArray(lreq.getCointvec()));
	}
	@Override
	public Matrix getCoinvecTstat()
	{
		// OutputBuilder pairs these rows with the rows of getCoinvec below the nvec normalised ones
		return linalg.SCGETROWS(linalg.SCTRAN(DenseMatrix.Factory.importFromArray(lreq.getCointrat())), nlrvec + 1);
	}
	public Vecirf getImpulse(int periods, int shock, int[] cumulative, ArrayList<String> variableNames) throws Exception
	{
		// The regressor count follows xv as built: error-correction terms, lagged differences and
		// any exogenous columns.
		int nreg = (int)xv.getColumnCount();
		// Ehat, Bhat and Gam come from the parent's fit set up by initiate in the constructor, and
		// each call builds a new Vecirf from them.
		Matrix Ehat = getEhat();
		Matrix Bhat = getBmat();
		Matrix Gam  = vi();
		Vecirf irf = new Vecirf(Bhat, Ehat, Gam, nlag, nreg, periods, shock, cumulative, variableNames);
		return irf;
	}
	public Vecfevd getFevd(int periods, int[] cumulative, ArrayList<String> variableNames) throws Exception
	{
		// Uses the same inputs as getImpulse, so the decomposition and the impulse responses
		// describe one fitted model.
		int nreg = (int)xv.getColumnCount();
		Matrix Ehat = getEhat();
		Matrix Bhat = getBmat();
		Matrix Gam  = vi();
		Vecfevd fevd = new Vecfevd(Bhat, Ehat, Gam, nlag, nreg, periods, cumulative, variableNames);
		return fevd;
	}
}

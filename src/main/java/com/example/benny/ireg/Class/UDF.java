/*
 * Regression, time-series and panel routines over ujmp matrices and plain arrays, most of them
 * converting to double[][] and back. The no-argument ISC* methods form a chain over the stored
 * model. ISCP fits mY on mX and ISCR subtracts that fit from the y array. ISCRS, ISCSIG, ISCCOV
 * and ISCSE build on ISCR, and the White and Newey-West sandwiches reach it through ISCUX; each
 * link refits rather than reusing an earlier result. The two-argument overloads run the same steps
 * on passed matrices, and the ADF, Phillips-Perron, Johansen, VAR, restricted least squares and
 * panel-effects code is composed from them, while OLSOutput caches one regression lazily for the
 * Phillips-Perron statistic.
 */
package com.example.benny.ireg.Class;

import com.example.benny.ireg.Matrix.Ols;
import com.udojava.evalex.Expression;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.calculation.Calculation;
import org.ujmp.core.doublematrix.DenseDoubleMatrix2D;
import org.ujmp.core.doublematrix.factory.DefaultDenseDoubleMatrix2DFactory;

/**
 * Matrix and vector helpers for regression. Several methods read y, x, mX or mY, which must be set
 * first. The underscore fields hold the latest result of the method that writes them and are
 * overwritten on each call.
 * <p>
 * This class implements some functions for Matrix in Regression
 * The input and output is Matrix data type
 * <p>
 * Lag and bandwidth selection for kernel long-run variance estimates, plus the Phillips-Perron
 * statistic built on them.
 * <p>
 * Unit-root tests, regressions, fixed-effect demeaning and group averages over ujmp matrices and
 * plain arrays.
 */
@SuppressWarnings("JavaDoc")
public class UDF implements Serializable{

	/**
	 * Set only by the no-argument ISCX, which stores the pseudo-inverse of mX'mX here;
	 * ISCX(Matrix) and ISCX(double[][]) leave it alone, and both constructors reset it to null.
	 */
	public Matrix scxxin;
	/**
	 * Standard errors from the latest ISCSE call, with or without arguments, as a column in
	 * coefficient order.
	 */
	public Matrix _iscse;
	/**
	 * These private caches, from _iscnewest to _iscux, are each assigned by the upper-case method
	 * of the same name, for example _isckonw by ISCKONW, and are overwritten on every call of that
	 * method.
	 */
	private Matrix _iscnewest;
	private Matrix _isckonw;
	private Matrix _iscconw;
	private Matrix _iscwhite;
	private Matrix _isckowe;
	private Matrix _isccow;
	private Matrix _iscux;
	private Matrix _iscex;
	/**
	 * Auxiliary design built by ToAuxData; it stays here after the method returns.
	 */
	public Matrix _auxData;
	/**
	 * Residual column of the latest ISCR call of either overload; ISCRS, ISCSIG, ISCCOV and the
	 * White and Newey-West chain all pass through ISCR, so every one of them refreshes this field
	 * too.
	 */
	public Matrix _iscr;


	/**
	 * Fitted values from the latest ISCP overload; ISCR and everything built on it overwrite this
	 * as a side effect.
	 */
	public Matrix _iscp;
	/**
	 * The 1 x 1 matrix e'e from the latest ISCRS call of either overload.
	 */
	public Matrix _iscrs;
	/**
	 * Coefficient covariance from the latest ISCCOV overload.
	 */
	public Matrix _isccov;
	public Matrix _iscsig;
	/**
	 * The 1 x 1 total-sum-of-squares matrix from either SCTSSOLS overload.
	 */
	public Matrix _sctssols;
	/**
	 * Fitted values from SCPOLS; SCROLS and SCRSSOLS refresh it through their own calls.
	 */
	public Matrix _scpols;
	/**
	 * Lag matrix from the latest SCDUWT call.
	 */
	public Matrix _scduwt;
	/**
	 * Residual sum of squares from SCRSSOLS, boxed so it stays null until first computed.
	 */
	public Double _scrssols;
	/**
	 * Residual column from SCROLS.
	 */
	public Matrix _scrols;

	/**
    * Dependent variable (mY, M x 1) and regressor matrix (mX) of the model.
    */
	public Matrix mX;
	/**
	 * SCM() and SCDF() take the observation count from mY's rows, and SCWNOR and SCWeight size
	 * their weight columns by it, so those methods fail while mY is null.
	 */
	public Matrix mY;

	/**
	 * Result of ISCLN(Matrix), the column-0 log transform.
	 */
	public Matrix _iscln;

	/**
	 * Updated by every transX call, which includes the no-argument ISCX, ISCB, ISCP and SCPOLS and
	 * also ISCB(Matrix, Matrix), so it holds the last matrix transposed and not necessarily mX.
	 */
	public Matrix _transx;
	/**
	 * X'X from the latest transMultX call; the no-argument ISCX refreshes it on each use.
	 */
	public Matrix _transMultX;

	/**
	 * Array forms of mX and mY. ISCR(), SCROLS and SCTSSOLS() read observations from y while the
	 * fit comes from mY, so both forms must describe the same data; SCSUB on double[][] arguments
	 * also takes its column count from x.
	 */
	public double[][] x;
	/**
	 * Read by ISCLLL, ISCAIC, ISCSC and ISCHQ for N; SCADF_NONE(Matrix) and SCPP_NONE(Matrix)
	 * replace it with the tested series as a side effect.
	 */
	public double[] y;

	/**
	 * Information-criterion results, null until the matching method runs; each overload, with or
	 * without arguments, writes the same field.
	 */
	public Double _isclll;
	public Double _iscaic;
	public Double _iscsc;
	public Double _ischq;

	/**
	 * Leaves every field null, so only the overloads that take their data as arguments can be used
	 * until mX, mY, x and y are assigned.
	 */
	public UDF(){
	};

	public UDF(double[] _y, double[][] _x){
		// The array is wrapped as a 1 x M row and transposed, giving the M x 1 column that the
		// regression code expects.
		this.mY = DenseMatrix.Factory.importFromArray(  new double[][] { _y }).transpose();
		this.mX = DenseMatrix.Factory.importFromArray(_x);
		// These keep references to the caller's arrays themselves; no copy is made here.
		this.x = _x;
		this.y = _y;

		this.scxxin = null;

		this._isclll = null;
		this._iscaic = null;
		this._iscsc = null;
		this._ischq = null;
	};

	public UDF(Matrix y, Matrix x){
		this.mY = y;
		this.mX = x;
		// Only column 0 of y is kept in the array form, so a multi-column y shows all its columns
		// in mY but just the first in the field y.
		this.x = getData(x);
		this.y = getData1D(y);
		this.scxxin = null;

		this._isclll = null;
		this._iscaic = null;
		this._iscsc = null;
		this._ischq = null;
	};

	/** Transpose the X array */
	public Matrix transX(){
		this._transx = mX.transpose();
		return this._transx;
	};

	/** Transpose the X array */
	public Matrix transX(Matrix xx){
		this._transx = xx.transpose();
		return this._transx;
	};

	/** Calculate X'X */
	public Matrix transMultX(){
		// Goes through transX, so _transx is refreshed as well as _transMultX.
		this._transMultX = transX(mX).mtimes(mX);
		return this._transMultX;
	};

	/** Calculate X'X */
	public Matrix transMultX(Matrix xx){
		this._transMultX = transX(xx).mtimes(xx);
		return this._transMultX;
	}

	/** Coefficient estimates (X'X)^-1 X'y */
	public Matrix ISCB(){
		// ISCX refits X'X from mX and uses the pseudo-inverse, so a rank-deficient design still
		// yields the minimum-norm coefficients instead of failing; ISCX also refreshes scxxin,
		// _transMultX and _transx.
		Matrix xxinv = this.ISCX();
		Matrix transx = this.transX();
		Matrix mit = transx.mtimes(this.mY);
		Matrix b = xxinv.mtimes(mit);
		return b;
	};

	public Matrix ISCB(Matrix yy, Matrix xx){
		Matrix xxinv;
		Matrix transx;
		Matrix mit;
		Matrix b;

		// ISCX(xx) uses the ordinary inverse through SCINVERT, unlike the no-argument path, so xx
		// needs full column rank here.
		xxinv = this.ISCX(xx);
		transx = this.transX(xx);
		mit = transx.mtimes(yy);
		b = xxinv.mtimes(mit);
		return b;
	}

	/**
	 * Fitted values X (X'X)^-1 X'y for the passed data, computed like ISCP(Matrix, Matrix) but
	 * without touching _iscp; yy may hold several columns, each projected separately.
	 */
	public Matrix SCOLS_P(Matrix yy, Matrix xx){
		// n * 1
		Matrix xxin;
		Matrix hat;
		Matrix xtemp1;

		xtemp1 = xx.transpose();
		xxin = this.ISCX(xx);
		hat = xxin.mtimes(xtemp1.mtimes(yy));
		hat = xx.mtimes(hat);

		return hat;
	}

	/**
    * Method to calculate the inverse of the transpose x times x matrix
    */
	public Matrix ISCX(){

		try{
			Matrix returnValue = null;
			// transMultX recomputes mX'mX on every call and updates _transMultX and _transx, so a
			// replaced mX is picked up with no extra step.
			Matrix transMultX = this.transMultX();
			this.scxxin = this.SCPINVERT(transMultX);
			returnValue = this.scxxin;
			return returnValue;
		} catch(Exception e){

			// The catch only rethrows the same exception, so callers see failures from the matrix
			// library unchanged.
			throw e;
		}
	};

	/**
    * Method to calculate the inverse of the transpose x times x matrix
    */
	public Matrix ISCX(Matrix x){
		try{
			Matrix returnValue;
			Matrix iscxTemp2;

			// x'x is inverted directly with inv(), so neither scxxin nor _transMultX changes.
			iscxTemp2 = x.transpose().mtimes(x);
			returnValue = this.SCINVERT(iscxTemp2);

			return returnValue;
		} catch(Exception e){
			throw e;
		}
	};

	public double[][] ISCX(double[][] x){
		try{
			double[][] returnValue;

			Matrix matX = DenseMatrix.Factory.importFromArray(x);
			// Pseudo-inverse here, matching the no-argument ISCX, then converted back to an array;
			// no field changes.
			returnValue = this.getData(this.SCPINVERT(matX.transpose().mtimes(matX)));

			return returnValue;
		} catch(Exception e){
			throw e;
		}
	};

	/**
    * Method to calculate the Standard Error
    */
	public Matrix ISCSE(){

		// ISCCOV multiplies s^2 from ISCSIG by the pseudo-inverse from ISCX, SCDIAG keeps the
		// variances and SCPOWEL takes their square roots. Along the way ISCX is evaluated three
		// times (twice through ISCRS and once in ISCCOV), each time refitting the model.
		this._iscse = this.SCPOWEL(this.SCDIAG(this.ISCCOV()), 0.5);

		return this._iscse;
	};

	/**
    * Method to calculate the Newey-West standard errors
    */
	public Matrix ISCNEWEST(){

		// Same square-root-of-diagonal step as ISCSE, applied to the Newey-West covariance from
		// ISCCONW.
		this._iscnewest = this.SCPOWEL(this.SCDIAG(this.ISCCONW()), 0.5);

		return this._iscnewest;
	};

	/**
    * Method to calculate the Newey-West covariance matrix
    */
	public Matrix ISCCONW(){

		Matrix kf = this.ISCKONW();
		Matrix returnValue;

		// Sandwich (X'X)^+ S (X'X)^+ with S from ISCKONW; ISCX is called twice, each time
		// recomputing the pseudo-inverse from mX.
		this._iscconw = this.ISCX().mtimes(kf.mtimes(this.ISCX()));
		returnValue = this._iscconw;

		return returnValue;
	};

	/**
    * Method to calculate the middle term of the Newey-West covariance estimator
    */
	public Matrix ISCKONW(){

		double xi;
		// Truncation lag L from ISCTRUNW, with weights 2(1 - i/(L+1)). For 150 observations L =
		// floor(4 x 1.5^(2/9)) = 4, so lags 1 to 4 get factors 1.6, 1.2, 0.8 and 0.4.
		double truw = this.ISCTRUNW();
		double xw = 0;
		// SCLAG shifts the residual-weighted regressors down by one row with zeros on top, so the
		// product pairs row t with row t-1 and the first row adds nothing.
		Matrix tux = this.SCLAG(this.ISCUX(), 1);
		Matrix txu = this.ISCUX();
		Matrix tux1 = txu.transpose().mtimes(tux);
		// The lag-1 term is weighted before the loop and the loop starts at 2, so the lag-1 term
		// enters whatever L is.
		double xtrij = truw + 1;

		xi = 1 - 1 / xtrij;
		xw = 2 * xi;
		Matrix tw = tux1.times(xw);
		Matrix vevn;
		Matrix returnValue;
		// Do the middle summation
		Matrix t;
		// Each pass recomputes ISCUX, which refits the whole regression, and adds the doubled,
		// weighted k x k cross-product of the current rows with the i-lagged rows.
		for(int i = 2; i <= (int) truw; i++){
			tux = this.SCLAG(this.ISCUX(), i);
			txu = this.ISCUX();
			tux1 = txu.transpose().mtimes(tux);
			xi = 1 - i / xtrij;
			xw = 2 * xi;
			t = tux1.times(xw);
			tw = this.SCADD(tw, t);
		}

		// kowe
		vevn = this.ISCKOWE();
		// Adding the lag-0 term, the sum of u_t^2 x_t x_t' from ISCKOWE, completes the middle
		// matrix of the sandwich.
		t = this.SCADD(tw, vevn);

		double nobs = this.SCNOBS(this.y);
		double df = this.SCDF();
		// Small-sample factor n/(n-k), with n from the y array and k from mX's columns through
		// SCDF; 150 rows and 4 columns give 150/146, about 1.027.
		double scale = nobs / df;
		t = t.times(scale);
		this._isckonw = t;
		returnValue = this._isckonw;

		return returnValue;
	};

	/**
	 * Element-wise sum sized by mx1, so mx2 must be at least as large. A null on either side
	 * returns the other argument itself, which lets callers accumulate from an initial null.
	 */
	public Matrix SCADD(Matrix mx1, Matrix mx2){
		if(mx1 == null){
			return mx2;
		}

		if(mx2 == null){
			return mx1;
		}

		Matrix returnValue;
		double[][] data1 = this.getData(mx1);
		double[][] data2 = this.getData(mx2);

		double[][] result = new double[data1.length][data1[0].length];
		for(int i = 0; i < data1.length; i++)
			for(int j = 0; j < data1[0].length; j++)
				result[i][j] = data1[i][j] + data2[i][j];
		returnValue = DenseMatrix.Factory.importFromArray(result);
		return returnValue;
	};

	/**
    * @returns the truncation parameter used in the Newey-West weights
    **/
	public double ISCTRUNW(){
		// floor(4 (n/100)^(2/9)) with n from the y array: 100 observations give 4, 50 give
		// floor(3.43) = 3, and a single observation gives 1.
		double returnValue = Math.floor(4 * Math.pow(this.SCNOBS(this.y) / 100.0, (2.0 / 9.0)));

		return returnValue;
	}

	/**
    * White's heteroskedasticity-consistent standard errors.
    **/
	public Matrix ISCWHITE(){

		// Square roots of the diagonal of ISCCOW's covariance, in coefficient order.
		this._iscwhite = this.SCPOWEL(this.SCDIAG(this.ISCCOW()), 0.5);

		return this._iscwhite;
	}

	/**
    * White's heteroskedasticity-consistent covariance matrix, scaled by nobs / df.
    ***/
	public Matrix ISCCOW(){
		Matrix kowe;
		Matrix returnValue;

		kowe = this.ISCKOWE();

		this._isccow = this.ISCX().mtimes(kowe.mtimes(this.ISCX()));

		// Rescaled by n/(n-k), the same factor ISCKONW applies, so the White and Newey-West
		// covariances share one degrees-of-freedom correction.
		this._isccow = this._isccow.times(this.SCNOBS(this.y) / this.SCDF());
		returnValue = this._isccow;

		return returnValue;
	}

	/** Cross-product of the residual-weighted regressors (middle term of White's estimator) */
	public Matrix ISCKOWE(){
		Matrix returnValue;
		Matrix ux;

		ux = this.ISCUX();

		// Row t of ux is u_t x_t', so ux'ux sums u_t^2 x_t x_t' over the sample, giving a k x k
		// matrix.
		this._isckowe = ux.transpose().mtimes(ux);
		returnValue = this._isckowe;

		return returnValue;
	};

	/** u_hat times x i-th component (row of ux) */
	public Matrix ISCUX(){
		Matrix returnValue;

		Matrix ir = this.ISCR();

		// ISCR refits the model first; SCMULVEC then scales row t of mX by residual t.
		this._iscux = this.SCMULVEC(this.mX, ir);
		returnValue = this._iscux;
		return returnValue;
	}

	/**
    * Multiply each row of a 2D matrix by the matching element of a column vector.
    * Entries where either factor is infinite or NaN are left at 0.
    */
	public Matrix SCMULVEC(Matrix X, Matrix u){
		double[][] Xvec = this.getData(X);
		// Only column 0 of u is read, so u is expected to be a column with at least as many rows
		// as X.
		double[][] uvec = this.getData(u);

		int rows = (int) X.getRowCount();
		int cols = (int) X.getColumnCount();

		double[][] res = new double[rows][cols];
		for(int i = 0; i < rows; i++)
			for(int j = 0; j < cols; j++){
				Double xVal = new Double(Xvec[i][j]);
				Double uVal = new Double(uvec[i][0]);

				// Non-finite pairs are skipped, leaving the zero from array creation; a row
				// holding NaN therefore contributes nothing to ux'ux instead of spreading NaN
				// through it.
				if(xVal.isInfinite() || xVal.isNaN() || uVal.isInfinite() || uVal.isNaN())
					continue;
				res[i][j] = xVal * uVal;
			}

		return DenseMatrix.Factory.importFromArray(res);
	};

	/**
    * The method calculates the standard errors of the Instrumental Variable regression estimator
    */
	public Matrix ISCSE(Matrix r, Matrix x){
		Matrix covmatrix;
		Matrix returnValue;

		// Here r is the dependent column and x the regressors: ISCCOV(r, x) regresses r on x by
		// OLS with the ordinary inverse and scales (x'x)^-1 by RSS/(rows of r - columns of x).
		covmatrix = this.ISCCOV(r, x);
		returnValue = this.SCPOWEL(this.SCDIAG(covmatrix), 0.5);
		this._iscse = returnValue;

		return returnValue;
	}

	/**
    * The method calculates the coefficient estimates for the Instrumental Variable model
    *  @param yy an M x 1 dependent variable matrix
    *  @param r the regressor matrix
    *  @param xx the instrument matrix
    */
	public Matrix SCIV_B(Matrix yy, Matrix r, Matrix xx){

		Matrix rt = r.transpose();
		Matrix xxinv = this.ISCX(xx);
		Matrix xt = xx.transpose();
		Matrix xtr = xt.mtimes(r);
		Matrix xty = xt.mtimes(yy);
		// With Z = xx the instruments and R = r the regressors, p = R'Z; the left matrix is R'Z
		// (Z'Z)^-1 Z'R and the right side R'Z (Z'Z)^-1 Z'y, which gives the two-stage least
		// squares estimate. Z'Z goes through inv, the outer matrix through the pseudo-inverse.
		Matrix p = rt.mtimes(xx);
		Matrix z = p.mtimes(xxinv.mtimes(xtr));
		Matrix zyz = p.mtimes(xxinv.mtimes(xty));

		z = this.SCPINVERT(z).mtimes(zyz);

		return z;
	};

	/**
    * The method calculates the Residual Sum of Squares for the Instrumental Variable model
    *  @param yy an M x 1 dependent variable matrix
    *  @param xx the regressor matrix
    *  @param r the instrument matrix
    */
	public double SCIV_RSS(Matrix yy, Matrix xx, Matrix r){
		double rssvar;
		double[][] x;
		Matrix ivb;
		Matrix rssmatrix;
		double returnValue;

		ivb = this.SCIV_B(yy, xx, r);
		// xx is passed as SCIV_B's regressor argument and r as its instrument, matching this
		// method's parameter roles; the residual is yy - xx b and the result is its sum of squares
		// read from the 1 x 1 product.
		rssmatrix = this.SCSUB(yy, this.SCMULT2(xx, ivb));
		x = this.getData(this.SCMULT2(rssmatrix.transpose(), rssmatrix));
		rssvar = x[0][0];

		returnValue = rssvar;
		return returnValue;
	};

	/**
    * The method calculates the Residual Sum of Squares for the Instrumental Variable model
    * from y and the regressors projected on the instruments <br>
    *  @param yy an M x 1 dependent variable matrix
    *  @param xx the regressor matrix
    *  @param r the instrument matrix
    */
	public double SCIV_RSS2(Matrix yy, Matrix xx, Matrix r){

		Matrix z;
		double rssVal;

		this.SCIV_B(yy, xx, r);
		// ISCP regresses each column of xx on r and returns the fitted columns, and ISCRS then
		// takes the OLS residual sum of squares of yy on those fitted regressors; both calls
		// overwrite _iscp, _iscr and _iscrs.
		z = this.ISCP(xx, r);
		rssVal = this.ISCRS(yy, z);

		return rssVal;

	};

	/**
    * The method calculates the Predicted value of Y for the Instrumental Variable model
    *  @param yy an M x 1 dependent variable matrix
    *  @param xx the regressor matrix
    *  @param r the instrument matrix
    */
	public Matrix SCIV_P(Matrix yy, Matrix xx, Matrix r){

		Matrix ivb;
		Matrix p;

		ivb = this.SCIV_B(yy, xx, r);

		// Fitted values xx b from the IV coefficients, using the original regressors rather than
		// their fitted versions.
		p = this.SCMULT2(xx, ivb);

		return p;
	};

	/**
    * The method calculates the RESIDUALS for the Instrumental Variable model <br>
    *  @param yy an M x 1 dependent variable matrix
    *  @param xx the regressor matrix
    *  @param r the instrument matrix
    */
	public Matrix SCIV_RESID(Matrix yy, Matrix xx, Matrix r){
		Matrix returnValue;

		// Same value as yy minus SCIV_P(yy, xx, r); the IV coefficients are evaluated again
		// inside.
		returnValue = this.SCSUB(yy, (xx.mtimes(this.SCIV_B(yy, xx, r))));

		return returnValue;
	};

	public Matrix SCPOWEL(Matrix mx1, double d2){
		Matrix returnValue;
		int rows = (int) mx1.getRowCount();
		int cols = (int) mx1.getColumnCount();

		double[][] res = new double[rows][cols];
		// Element-wise Math.pow: exponent 0.5 on a negative variance gives NaN and exponent -1 on
		// zero gives Infinity, with no exception.
		double[][] mx1DArray = mx1.toDoubleArray();

		for(int i = 0; i < rows; i++)
			for(int j = 0; j < cols; j++)
				res[i][j] = Math.pow(mx1DArray[i][j], d2);
		returnValue = DenseMatrix.Factory.importFromArray(res);
		return returnValue;
	};

	/** Drop the first r rows of x */
	public Matrix SCUTF(Matrix x, int r){
		if(x == null)
			return null;
		Matrix returnValue;
		int[] size1 = new int[2];

		// r must lie between 0 and the row count; a larger r makes the array size negative and
		// Java throws NegativeArraySizeException, while r = 0 returns a copy of every row.
		int nobs = (int) x.getRowCount();
		int numest = (int) x.getColumnCount();
		size1[0] = nobs - r;
		size1[1] = numest;
		double[][] res = new double[size1[0]][numest];
		double[][] xArray = x.toDoubleArray();

		for(int j = 0; j < size1[0]; j++)
			for(int k = 0; k < numest; k++)
				res[j][k] = xArray[j + r][k];
		returnValue = DenseMatrix.Factory.importFromArray(res);
		return returnValue;
	};

	/**
    * Drop the first r rows of x, returning a new double[][] array with the same number of columns
    */
	public double[][] SCUTF(double[][] x, int r){
		double[][] xReturn;
		int[] size1 = new int[2];

		// Same row drop as the Matrix overload; x needs at least one row for the column count.
		int nobs = x.length;
		int numest = x[0].length;
		size1[0] = nobs - r;
		size1[1] = numest;
		xReturn = new double[size1[0]][numest];
		for(int j = 0; j < size1[0]; j++)
			for(int k = 0; k < numest; k++)
				xReturn[j][k] = x[j + r][k];
		return xReturn;
	};

	/**
    * Drop the first r rows of x, returning a new Double[][] array with the same number of columns
    */
	public Double[][] SCUTF(Double[][] x, int r){
		Double[][] xReturn;
		int[] size1 = new int[2];

		int nobs = x.length;
		int numest = x[0].length;
		size1[0] = nobs - r;
		size1[1] = numest;
		xReturn = new Double[size1[0]][numest];
		for(int j = 0; j < size1[0]; j++)
			for(int k = 0; k < numest; k++)
				xReturn[j][k] = x[j + r][k];
		return xReturn;
	};

	/**
    * Returns the diagonal of an M x M matrix as an M x 1 matrix
    **/
	public Matrix SCDIAG(Matrix matarg){

		Matrix returnValue;
		// The row count drives the loop, so a matrix with fewer columns than rows fails on a
		// missing diagonal entry; an M x M input gives an M x 1 column.
		int len = (int) matarg.getRowCount();
		double[][] res = new double[len][1];
		double[][] mArray = matarg.toDoubleArray();

		for(int i = 0; i < len; i++)
			res[i][0] = mArray[i][i];
		returnValue = DenseMatrix.Factory.importFromArray(res);
		return returnValue;
	};

	/**
    * Returns the diagonal of an M x M array
    **/
	public double[] SCDIAG(double[][] matarg){
		double[] returnValue;
		int len = matarg.length;
		double[] res = new double[len];
		for(int j = 0; j < len; j++)
			res[j] = matarg[j][j];
		returnValue = res;
		return returnValue;
	};

	/**
    * Method to calculate the Covariance matrix
    */
	public Matrix ISCCOV(){
		// s^2 = RSS/(M - k) from ISCSIG times the pseudo-inverse of X'X; with RSS 94, 50 rows and
		// 3 columns s^2 is 2, so every entry of (X'X)^+ is doubled.
		double sig = this.ISCSIG();
		Matrix xi = this.ISCX();
		Matrix returnValue;

		this._isccov = xi.times(sig);
		returnValue = this._isccov;

		return returnValue;
	};

	/**
    * Method to calculate the Instrumental Variable Covariance Matrix
    */
	public Matrix ISCCOV(Matrix r, Matrix x){
		// Plain OLS of r on x: s^2 from ISCSIG(r, x) times (x'x)^-1 from the ordinary inverse.
		double sig = this.ISCSIG(r, x);
		Matrix xi = this.ISCX(x);
		Matrix returnValue;

		this._isccov = xi.times(sig);
		returnValue = this._isccov;

		return returnValue;
	};

	/**
    * Method to calculate the Estimated Variance of Residuals
    */
	public double ISCSIG(){
		double df = this.SCDF();
		double rs = this.ISCRS();
		double returnValue;

		// M comes from mY's rows and k from mX's columns; equal counts make df 0 and the division
		// gives Infinity or NaN.
		returnValue = rs / df;

		return returnValue;
	};

	/**
    * Method to calculate the Instrumental Variable Econometrics Estimated Variance of Residuals
    */
	public double ISCSIG(Matrix r, Matrix x){
		// Rows of r minus columns of x, the OLS degrees of freedom for r regressed on x.
		double df = this.SCDF(r, x);
		double rs = this.ISCRS(r, x);
		double returnValue;

		returnValue = rs / df;

		return returnValue;
	};

	/**
    * Method to calculate the DF
    */
	public double SCDF(){

		return this.SCM() - this.SCN();
	};

	/**
    * Method to calculate the Instrumental Variable Econometrics DF
    */
	public double SCDF(Matrix r, Matrix x){

		return this.SCM(r) - this.SCN(x);
	};

	/**
    * Method that calculates the number of rows in a 2 dim matrix
    */
	public double SCM(){
		return this.mY.getRowCount();
	};

	/**
    * Method that calculates the number of rows in a 2 dim matrix
    */
	public double SCM(Matrix strarg){
		// A null matrix counts as 0 rows, so SCDF with a null first argument returns a negative df
		// instead of failing.
		if(strarg == null)
			return 0;
		return strarg.getRowCount();

	};

	public double SCM(double[][] strarg){

		return strarg.length;

	};

	/**
    * Method that calculates the number of columns in a 2 dim matrix
    */
	public double SCN(){
		return this.mX.getColumnCount();
	};

	/**
    * Method that calculates the number of columns in a 2 dim matrix
    * @param strarg the matrix whose columns are counted
    */
	public double SCN(Matrix strarg){
		// A null matrix counts as 0 columns; SCFEM_SIGMA relies on this to leave absent regressor
		// blocks out of K.
		if(strarg == null)
			return 0;
		return strarg.getColumnCount();
	};

	public double SCN(double[][] strarg){
		// Reads row 0, so an empty outer array throws.
		return strarg[0].length;
	};

	/**
    * Method to calculate the Sum of squared residuals
    */
	public double ISCRS(){
		double returnValue;
		// ISCR is evaluated twice, each time refitting the model; both give the same residual
		// column, and its transpose times itself is the 1 x 1 residual sum of squares.
		Matrix x = this.ISCR();
		Matrix xt = this.ISCR();
		this._iscrs = x.transpose().mtimes(xt);
		returnValue = Helper.getValueAsDouble(this._iscrs);
		return returnValue;
	};

	/**
    * Method to calculate the Instrumental Variable Econometrics Sum of squared residuals
    */
	public double ISCRS(Matrix mat1, Matrix mat2){
		double returnValue;
		// mat1 is the dependent column and mat2 the regressors, fitted with the ordinary inverse
		// through ISCR and ISCP.
		Matrix x = this.ISCR(mat1, mat2);
		this._iscrs = x.transpose().mtimes(x);
		returnValue = Helper.getValueAsDouble(this._iscrs);
		return returnValue;
	};

	/**
    * Method to calculate the Residual Values
    */
	public Matrix ISCR(){
		Matrix returnValue;
		// The row count comes from mY while the observed values come from the y array and the fit
		// from ISCP over mY, so y must hold at least that many entries matching mY.
		int numRows = (int) this.SCM();
		double[][] Res = new double[numRows][1];
		double[][] bValues = this.ISCP().toDoubleArray();
		for(int j = 0; j < numRows; j++)
			Res[j][0] = this.y[j] - bValues[j][0];
		this._iscr = DenseMatrix.Factory.importFromArray(Res);
		returnValue = this._iscr;
		return returnValue;
	};

	/**
    * Method to calculate the Instrumental Variable Residual Values
    */
	public Matrix ISCR(Matrix vector1, Matrix matrix1){
		int numRows = (int) this.SCM(vector1);
		double[][] Res = new double[numRows][1];
		Matrix returnValue;

		double[][] b = this.ISCP(vector1, matrix1).toDoubleArray();
		// Only column 0 of vector1 enters the residual, even though ISCP fitted every one of its
		// columns.
		double[][] y = getData(vector1);
		for(int i = 0; i < numRows; i = i + 1)
			Res[i][0] = y[i][0] - b[i][0];
		this._iscr = DenseMatrix.Factory.importFromArray(Res);
		returnValue = this._iscr;
		return returnValue;
	};

	private double ISCR2(Matrix mat1, Matrix mat2){
		// R^2 as explained over total sum of squares; since ISCEX is TSS - RSS this equals 1 -
		// RSS/TSS.
		double ex = this.ISCEX(mat1, mat2);
		double tss = this.SCTSSOLS(mat1);
		return ex / tss;
	};

	private double ISCR2BAR(Matrix y, Matrix x){
		double r2 = this.ISCR2(y, x);
		int nObs = this.SCNOBS(y);
		int k = this.SCNCOEF(x);
		// Adjusted R^2 = 1 - (1 - R^2)(n - 1)/(n - k): R^2 = 0.8 with 50 rows and 3 columns gives
		// 1 - 0.2 x 49/47, about 0.7915.
		return 1 - (1 - r2) * (nObs - 1) / (nObs - k);
	};

	public double ISCF(Matrix y, Matrix x){
		double ss = this.ISCEX(y, x);
		double rss = this.ISCRS(y, x);
		int k = this.SCNCOEF(x);
		double df = this.SCDF(y, x);
		// F = (ESS/(k - 1)) / (RSS/(n - k)), which presumes a constant among the regressors; ESS
		// 40, RSS 94, k = 3 and n = 50 give 20/2 = 10, and k = 1 divides by zero.
		return ss / (k - 1) / (rss / df);
	};

	/** Get predicted values for ISC model */
	public Matrix ISCP(){
		// only for Classic Model
		Matrix xxin = this.ISCX();
		Matrix bTemp;

		// Fitted values mX (X'X)^+ X'mY through the pseudo-inverse; every no-argument statistic
		// starts from this call.
		bTemp = xxin.mtimes(this.transX().mtimes(this.mY));
		this._iscp = this.mX.mtimes(bTemp);
		return this._iscp;
	};

	/** Get predicted values for Instrumental Variable Econometrics model */
	public Matrix ISCP(Matrix y, Matrix x){
		Matrix xxin;
		Matrix bTemp;
		Matrix xTemp;

		// y may hold several columns and each is projected on x; the Johansen and VAR code relies
		// on this to partial many series out at once.
		xxin = this.ISCX(x);
		xTemp = x.transpose();

		bTemp = xxin.mtimes(xTemp.mtimes(y));
		this._iscp = x.mtimes(bTemp);

		return this._iscp;
	};

	public Matrix ISCP(double[][] y, double[][] x){
		Matrix xxin;
		Matrix bTemp;
		Matrix xTemp;
		Matrix mX;
		Matrix mY;

		// The local mX and mY shadow the fields, so this overload leaves the stored model
		// untouched apart from _iscp.
		mX = DenseMatrix.Factory.importFromArray(x);
		mY = DenseMatrix.Factory.importFromArray(y);

		xxin = this.ISCX(mX);
		xTemp = mX.transpose();
		bTemp = xxin.mtimes(xTemp.mtimes(mY));

		this._iscp = mX.mtimes(bTemp);
		return this._iscp;
	};

	/**
    * Method that calculates the number of rows in a vector
    */
	public int SCNOBS(double[] matarg){
		return matarg.length;

	};

	/**
    * Method that calculates the number of rows in a vector (2 dim matrix)
    */
	public int SCNOBS(Matrix matarg){
		return (int) matarg.getRowCount();
	};

	public int SCNCOEF(double[][] x){
		return x[0].length;
	};

	public int SCNCOEF(Matrix matarg){
		return (int) matarg.getColumnCount();
		// only works for two dimensional arrays
	};

	/**
    * Method to calculate the total sum of squares
    */
	public double SCTSSOLS(){
		// The mean comes from mY but the deviations from the y array, so both must hold the same
		// values.
		double y_bar = this.mY.getMeanValue();
		double diff;
		int[] size = { this.y.length, 1 };
		double[][] a = (double[][]) Array.newInstance(double.class, size);
		// Deviations from the mean
		for(int i = 0; i < this.y.length; i++){
			diff = this.y[i] - y_bar;
			a[i][0] = diff;
		}

		// Calculates Total Sum of squares
		Matrix o = DenseMatrix.Factory.importFromArray(a);
		// o'o is the 1 x 1 sum of squared deviations from the mean.
		this._sctssols = o.transpose().mtimes(o);
		double[][] x = this.getData(this._sctssols);

		return x[0][0];
	};

	/**
    * Method to calculate the total sum of squares
    */
	public double SCTSSOLS(Matrix y){
		// getMeanValue averages every entry while only column 0 gets deviations, so y is expected
		// to be a single column.
		double ysum = y.getMeanValue();
		double totsumsq;

		// Deviations from the mean
		int rows = (int) y.getRowCount();
		int cols = 1;
		int[] tempSize = new int[2];
		tempSize[0] = rows;
		tempSize[1] = cols;

		double[][] ytemp2 = (double[][]) Array.newInstance(double.class, tempSize);
		double[][] values = this.getData(y);
		for(int j = 0; j < tempSize[0]; j++)
			ytemp2[j][0] = values[j][0] - ysum;
		Matrix term = DenseMatrix.Factory.importFromArray(ytemp2);
		Matrix tempResult = term.transpose().mtimes(term);
		this._sctssols = tempResult;
		double[][] dmRes = this.getData(this._sctssols);
		totsumsq = dmRes[0][0];

		return totsumsq;

	};

	/**
    * Method to calculate the weighted total sum of squares
    */
	public double SCTSSWLS(Matrix rvec, Matrix y, Matrix weight){

		// Regresses y on the weight matrix, subtracts the first of those coefficients from rvec,
		// scales each row of the result by the weight's first column, and returns the sum of
		// squares of that scaled column.
		Matrix deltact = this.ISCB(y, weight);
		double[] value2 = this.getData1D(deltact);

		Matrix tempResult = rvec.minus(value2[0]);

		Matrix puden = this.SCMULVEC(tempResult, weight);

		Matrix tempStore = this.SCTRAN(puden);

		Matrix a = this.SCMULT2(tempStore, puden);

		double[][] x = this.getData(a);

		return x[0][0];
	};

	/**
    * This function Calculates the Log likelihood function
    */
	public double ISCLLL(){
		double N = 1.0 * this.SCNOBS(this.y);
		double estSig2 = this.ISCRS();
		// Gaussian log-likelihood at the ML variance RSS/N: N = 50 and RSS = 94 give -25 x (1 +
		// 1.8379 + ln 1.88) = -25 x 3.4692, about -86.73.
		double LLL = -(N / 2.0) * (1 + Math.log(2 * Math.PI) + Math.log(estSig2 / N));
		this._isclll = LLL;

		return LLL;
	};

	/**
    * This function Calculates the Log likelihood function for the given dependent variable and regressors.
    */
	public double ISCLLL(Matrix y, Matrix x){
		double N = 1.0 * this.SCNOBS(y);
		double estSig2 = this.ISCRS(y, x);
		double LLL = -(N / 2.0) * (1 + Math.log(2 * Math.PI) + Math.log(estSig2 / N));
		this._isclll = LLL;
		return LLL;
	};

	/**
    * The function calculates the AKAIKE Information criteria (AIC) and saves the value to an internal application class variable
    */
	public double ISCAIC(){
		double LLL;
		double N = 1.0 * this.SCNOBS(this.y);
		double K = 1.0 * this.SCNCOEF(this.x);
		double BIC;
		LLL = this.ISCLLL();
		// Per-observation criterion -2 LLL/N + 2K/N with K from the column count of x; continuing
		// the N = 50, K = 3 example, 3.469 + 0.12 = 3.589.
		BIC = -2 * (LLL / N) + 2 * (K / N);
		this._iscaic = BIC;

		return BIC;
	};

	/**
    * The function calculates the AKAIKE Information criteria (AIC) and saves the value to an internal application class variable
    * @param y Matrix objects
    * @param x  Matrix objects
    */
	public double ISCAIC(Matrix y, Matrix x){
		double LLL;
		double N = 1.0 * this.SCNOBS(y);
		double K = 1.0 * this.SCNCOEF(x);
		double BIC;
		LLL = this.ISCLLL(y, x);
		// Same formula on the passed data; ISCLLL(y, x) refits with the ordinary inverse and
		// overwrites _isclll.
		BIC = -2 * (LLL / N) + 2 * (K / N);
		this._iscaic = BIC;

		return BIC;
	};

	/**
    * The function calculates the Schwartz Information criteria (SC)
    */
	public double ISCSC(){
		double LLL;
		double N = 1.0 * this.SCNOBS(this.y);
		double K = 1.0 * this.SCNCOEF(this.x);
		double BIC;
		LLL = this.ISCLLL();
		// Schwarz penalty K ln N / N: N = 50 and K = 3 give 3 x 3.912/50, about 0.235, so the same
		// fit scores about 3.704.
		BIC = -2 * (LLL / N) + (K * Math.log(N)) / N;
		this._iscsc = BIC;

		return BIC;
	};

	/**
    * The function calculates the Schwartz Information criteria (SC)
    * @param y Matrix objects
    * @param x Matrix objects
    */
	public double ISCSC(Matrix y, Matrix x){
		double LLL;
		double N = 1.0 * this.SCNOBS(y);
		double K = 1.0 * this.SCNCOEF(x);
		double BIC;
		LLL = this.ISCLLL(y, x);
		BIC = -2 * (LLL / N) + (K * Math.log(N)) / N;
		this._iscsc = BIC;

		return BIC;

	};

	/**
    * The function calculates the Hannan-Quinn Information criteria (HQ) and saves the value to an internal application class variable
    */
	public double ISCHQ(){
		double LLL;
		double N = 1.0 * this.SCNOBS(this.y);
		double K = 1.0 * this.SCNCOEF(this.x);
		double BIC;
		LLL = this.ISCLLL();
		// Hannan-Quinn penalty 2K ln(ln N)/N: ln ln 50 is about 1.364, giving about 0.164 for K =
		// 3; N = 1 makes ln(ln 1) = -Infinity.
		BIC = -2 * (LLL / N) + (2 * K * Math.log(Math.log(N))) / N;
		this._ischq = BIC;

		return BIC;

	};

	/**
    * The function calculates the Hannan-Quinn Information criteria (HQ) and saves the value to an internal application class variable
    * @param y Matrix objects
    * @param x Matrix objects
    */
	public double ISCHQ(Matrix y, Matrix x){
		double LLL;
		double N = 1.0 * this.SCNOBS(y);
		double K = 1.0 * this.SCNCOEF(x);
		double BIC;
		LLL = this.ISCLLL(y, x);
		BIC = -2 * (LLL / N) + (2 * K * Math.log(Math.log(N))) / N;
		this._ischq = BIC;

		return BIC;

	};

	/**
    * Method that shifts the elements of the 1-d array down by num,
    * filling the first num elements with zero.
    **/
	public double[] SCLAG(double X[], int num){
		int i;
		int len = X.length;
		double[] res = new double[len];

		// Copies from the end so each slot reads X[i - num]; [1, 2, 3, 4] lagged by 1 becomes [0,
		// 1, 2, 3]. A num above the length makes the zero-fill loop index past the end.
		for(i = X.length - 1; i >= num; i--)
			res[i] = X[i - num];
		for(i = 0; i < num; i++)
			res[i] = 0;

		return res;

	};


    // The result takes its dimensions from the given data.
    public double[][] SCLAG(double[][] data, int lag) {
        // Same shift per column as the 1-D SCLAG: row r takes row r - lag and the first lag rows
        // stay zero, so the result keeps the input's row count and stays aligned by row number.
        double[][] lagged = new double[data.length][data[0].length];

        int row;
        int col;
        for(row = data.length - 1; row >= lag; --row) {
            for(col = 0; col < data[0].length; ++col) {
                lagged[row][col] = data[row - lag][col];
            }
        }

        for(row = 0; row < lag; ++row) {
            for(col = 0; col < data[0].length; ++col) {
                lagged[row][col] = 0.0D;
            }
        }

        return lagged;
    }

    public Matrix SCLAG(Matrix matrix, int lag) {
        // Matrix form of the same shift, used by ISCKONW and SCBARTLETT to pair each residual with
        // its own lag.
        double[][] lagged = new double[(int)matrix.getRowCount()][(int)matrix.getColumnCount()];
        double[][] data = this.getData(matrix);

        for(int row = (int)matrix.getRowCount() - 1; row >= lag; --row) {
            for(int col = 0; col < (int)matrix.getColumnCount(); ++col) {
                lagged[row][col] = data[row - lag][col];
            }
        }

        for(int row = 0; row < lag; ++row) {
            for(int col = 0; col < (int)matrix.getColumnCount(); ++col) {
                lagged[row][col] = 0.0D;
            }
        }

        Matrix result = Matrix.Factory.importFromArray(lagged);
        return result;
    }

    public Matrix SCLAGS(Matrix matrix, int maxLag) {
        // Horizontal stack of lags 1 to maxLag with lag 1 leftmost; a 2-column input with maxLag 3
        // gives 6 columns, and a maxLag below 2 returns just lag 1.
        Matrix result = this.SCLAG(matrix, 1);

        for(int lag = 2; lag <= maxLag; ++lag) {
            result = this.SCSTACK(result, this.SCLAG(matrix, lag));
        }

        return result;
    }

    public Matrix varmakelag(Matrix matrix, int lags) {
        // lags 0 returns the input object itself, not a copy.
        if(lags == 0) {
            return matrix;
        } else {
            int rows = (int)matrix.getRowCount();
            matrix.getColumnCount();
            double[][] data = this.getData(matrix);
            double[][] stacked = null;

            for(int step = 0; step < lags; ++step) {
                // SCGETROW takes rows - lags rows from 1-based row lags - step, so block step
                // holds lag step + 1 for observations lags + 1 to rows. With 5 rows and 2 lags,
                // block 0 is rows 2 to 4 and block 1 rows 1 to 3.
                stacked = this.SCSTACK(stacked, this.SCGETROW(data, lags - step, rows - lags));
            }

            Matrix result = Matrix.Factory.importFromArray(stacked);
            return result;
        }
    }

    public Matrix SCPOWER(Matrix matrix, int power) throws Exception {
        // Square matrices only. Power 0 gives the identity; a negative power first replaces the
        // matrix with its pseudo-inverse and then multiplies |power| copies, so power -2 is
        // pinv(A) pinv(A).
        int size = (int)matrix.getRowCount();
        if (size != (int)matrix.getColumnCount()) {
            throw new Exception("Matrix must be square.");
        } else if (power == 0) {
            return this.SCEYE(size);
        } else {
            if (power < 0) {
                matrix = this.SCPINVERT(matrix);
            }

            Matrix result = this.SCEYE(size);

            for(int step = 1; step <= Math.abs(power); ++step) {
                result = this.SCMULT2(result, matrix);
            }

            return result;
        }
    }

    // Cumulative sum along each row.
    public Matrix AddBeforeCols(Matrix matrix) {
        int rows =   (int)matrix.getRowCount();
        int cols = (int)matrix.getColumnCount();
        double[][] sums = new double[rows][cols];
        double[][] data = this.getData(matrix);

        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                if (col == 0) {
                    sums[row][col] = data[row][col];
                } else {
                    // Running total along the row: [1, 2, 3] becomes [1, 3, 6].
                    sums[row][col] = data[row][col] + sums[row][col - 1];
                }
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(sums);
        return result;
    }

    public Matrix CopyColumn(Matrix matrix, int copies) {
        Matrix result = null;

        // Repeats the whole matrix side by side copies times; copies of 0 or less leaves the
        // result null.
        for(int copy = 1; copy <= copies; ++copy) {
            result = this.SCSTACK(result, matrix);
        }

        return result;
    }

    public Matrix SCMULCOL(Matrix left, Matrix right) {
        double[][] leftData = this.getData(left);
        double[][] rightData = this.getData(right);
        int rows = (int)left.getRowCount();
        int cols = (int)left.getColumnCount();
        double[][] product = new double[rows][cols];

        // Element-wise product in the left operand's shape; right must be at least as large.
        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                product[row][col] = leftData[row][col] * rightData[row][col];
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(product);
        return result;
    }

    public double[] SCMULCOL(double[] left, double[] right) {
        double[] product = new double[left.length];

        for(int index = 0; index < product.length; ++index) {
            product[index] = left[index] * right[index];
        }

        return product;
    }

    public Matrix SCONE(int rows) {
        double[][] ones = new double[rows][1];

        for(int row = 0; row < rows; ++row) {
            ones[row][0] = 1.0D;
        }

        Matrix result = Matrix.Factory.importFromArray(ones);
        return result;
    }

    public Matrix SCNOL(int rows, int cols) {
        Matrix result = Matrix.Factory.zeros((long)rows, (long)cols);
        return result;
    }

    public double[] SCNOL(int length) {
        double[] zeros = new double[length];

        for(int index = 0; index < length; ++index) {
            zeros[index] = 0.0D;
        }

        return zeros;
    }

    public double[] SCONE1D(int length) {
        double[] ones = new double[length];

        for(int index = 0; index < length; ++index) {
            ones[index] = 1.0D;
        }

        return ones;
    }

    // Builds a square diagonal matrix from the first column.
    public Matrix SCMAKEDIAG(Matrix matrix) {
        // Only column 0 is read and the size is the row count: [2; 5] becomes [[2, 0], [0, 5]].
        int size = (int)matrix.getRowCount();
        matrix.getColumnCount();
        double[][] data = this.getData(matrix);
        double[][] diagonal = new double[size][size];

        for(int row = 0; row < size; ++row) {
            for(int col = 0; col < size; ++col) {
                if (col == row) {
                    diagonal[row][col] = data[row][0];
                } else {
                    diagonal[row][col] = 0.0D;
                }
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(diagonal);
        return result;
    }

    // Reshapes a column vector into a matrix with the given row count, filled column by column.
    public Matrix SCVECTOM(Matrix matrix, int rows) throws Exception {
        int rowCount = (int)matrix.getRowCount();
        int colCount = (int)matrix.getColumnCount();
        double[][] data = this.getData(matrix);
        int total = rowCount * colCount;
        // Only column 0 is read below, so the input is a single column whose length divides evenly
        // by rows. Filling goes down each column first: [1..6] with rows 2 gives [[1, 3, 5], [2,
        // 4, 6]], undoing SCVEC.
        if (total % rows != 0) {
            throw new Exception("[SCVECTOM] : Operation cannot be completed.");
        } else {
            double[][] reshaped = new double[rows][total / rows];
            int source = 0;

            for(int col = 0; col < reshaped[0].length; ++col) {
                for(int row = 0; row < rows; ++row) {
                    reshaped[row][col] = data[source][0];
                    ++source;
                }
            }

            Matrix result = DenseMatrix.Factory.importFromArray(reshaped);
            return result;
        }
    }

    public Matrix SCEYE(int size) {
        DefaultDenseDoubleMatrix2DFactory factory = DenseMatrix.Factory;
        long dimension = (long)size;
        Matrix result = factory.eye(dimension, dimension);
        return result;
    }

    public Matrix SCTREND(int rows) {
        double[][] trend = new double[rows][1];

        for(int row = 0; row < rows; ++row) {
            // Values run 1 to rows, a linear trend that starts at 1.
            trend[row][0] = (double)(row + 1);
        }

        Matrix result = Matrix.Factory.importFromArray(trend);
        return result;
    }

    public double ISCEX(Matrix matrix, Matrix matrix1) {
        // Explained sum of squares TSS - RSS, with matrix the dependent column and matrix1 the
        // regressors; each part runs its own fit.
        return this.SCTSSOLS(matrix) - this.ISCRS(matrix, matrix1);
    }

    public double SCOLS_F(Matrix matrix, Matrix matrix1) {
        double explained = this.ISCEX(matrix, matrix1);
        double residual = this.ISCRS(matrix, matrix1);
        double degreesOfFreedom = this.SCDF(matrix, matrix1);
        // The same F statistic as ISCF, computed through the same calls.
        return explained / (this.SCNCOEF(matrix1) - 1.0D) / (residual / degreesOfFreedom);
    }

    public double SCOLS_RSQUARE(Matrix matrix, Matrix matrix1) {
        double explained = this.ISCEX(matrix, matrix1);
        double total = this.SCTSSOLS(matrix);
        // R^2 = ESS/TSS, the same value ISCR2 gives.
        return explained / total;
    }

    public double[] SCSUB(double[] left, double[] right) {
        // Length from left; right must be at least as long.
        double[] difference = new double[left.length];

        for(int index = 0; index < left.length; ++index) {
            difference[index] = left[index] - right[index];
        }

        return difference;
    }

    public Matrix SCSUB(Matrix left, Matrix right) {
        double[][] difference = new double[(int)left.getRowCount()][(int)left.getColumnCount()];
        double[][] leftData = this.getData(left);
        double[][] rightData = this.getData(right);

        for(int row = 0; row < difference.length; ++row) {
            for(int col = 0; col < difference[0].length; ++col) {
                difference[row][col] = leftData[row][col] - rightData[row][col];
            }
        }

        Matrix result = Matrix.Factory.importFromArray(difference);
        return result;
    }

    public Matrix SCSUB(double[][] left, double[][] right) {
        // The column count comes from the field x, not from the arguments, so x must be set and
        // both arguments need at least that many columns.
        double[][] difference = new double[left.length][this.x[0].length];

        for(int row = 0; row < difference.length; ++row) {
            for(int col = 0; col < difference[0].length; ++col) {
                difference[row][col] = left[row][col] - right[row][col];
            }
        }

        Matrix result = Matrix.Factory.importFromArray(difference);
        return result;
    }

    public Matrix SCSUB(Matrix matrix, double value) {
        double[][] data = this.getData(matrix);
        double[][] difference = new double[(int)matrix.getRowCount()][(int)matrix.getColumnCount()];

        for(int row = 0; row < difference.length; ++row) {
            for(int col = 0; col < difference[0].length; ++col) {
                // Subtracts the same scalar from every entry.
                difference[row][col] = data[row][col] - value;
            }
        }

        Matrix result = Matrix.Factory.importFromArray(difference);
        return result;
    }

    public Matrix SCSUB(double[][] left, Matrix right) {
        // Column count again from the field x, as in the double[][] overload.
        double[][] difference = new double[left.length][this.x[0].length];
        double[][] rightData = this.getData(right);

        for(int row = 0; row < difference.length; ++row) {
            for(int col = 0; col < difference[0].length; ++col) {
                difference[row][col] = left[row][col] - rightData[row][col];
            }
        }

        Matrix result = Matrix.Factory.importFromArray(difference);
        return result;
    }

    public Matrix SCDIVM(Matrix left, Matrix right) {
        double[][] quotient = new double[(int)left.getRowCount()][(int)left.getColumnCount()];
        double[][] leftData = this.getData(left);
        double[][] rightData = this.getData(right);

        for(int row = 0; row < quotient.length; ++row) {
            for(int col = 0; col < quotient[0].length; ++col) {
                // Element-wise quotient; a zero divisor gives Infinity or NaN by IEEE rules rather
                // than an exception.
                quotient[row][col] = leftData[row][col] / rightData[row][col];
            }
        }

        Matrix result = Matrix.Factory.importFromArray(quotient);
        return result;
    }

    public double[] SCPOWEL(double[] values, double exponent) {
        double[] powers = new double[values.length];

        for(int index = 0; index < values.length; ++index) {
            powers[index] = Math.pow(values[index], exponent);
        }

        return powers;
    }

    // Drops the first count entries.
    public double[] SCSLACEUP(double[] values, int count) {
        // count must not exceed the length; count equal to the length yields an empty array.
        double[] remaining = new double[values.length - count];

        for(int index = 0; index < remaining.length; ++index) {
            remaining[index] = values[index + count];
        }

        return remaining;
    }

    // Drops the first count rows.
    public Matrix SCSLACEUP(Matrix matrix, int count) {
        double[][] data = this.getData(matrix);
        // The same drop applied to rows, keeping every column, as SCUTF does.
        double[][] remaining = new double[(int)matrix.getRowCount() - count][(int)matrix.getColumnCount()];

        for(int row = 0; row < remaining.length; ++row) {
            for(int col = 0; col < remaining[0].length; ++col) {
                remaining[row][col] = data[row + count][col];
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(remaining);
        return result;
    }

    public double SCSUMSQ(double[] values) {
        // Sum of squares through an element-wise square and a sum.
        return this.SCSUM(this.SCPOWEL(values, 2.0D));
    }

    public double SCSUM(double[] values) {
        double sum = 0.0D;

        for(int index = 0; index < values.length; ++index) {
            sum += values[index];
        }

        return sum;
    }

    public double SCSUM(Double[] values) {
        double sum = 0.0D;

        for(int index = 0; index < values.length; ++index) {
            // Unboxing a null entry throws NullPointerException.
            sum += values[index];
        }

        return sum;
    }

    public double SCSUM(Matrix matrix) {
        int rows = (int)matrix.getRowCount();
        int cols = (int)matrix.getColumnCount();
        double[][] data = this.getData(matrix);
        double sum = 0.0D;

        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                sum += data[row][col];
            }
        }

        return sum;
    }

    // Sums each row into a single column.
    public Matrix SCSUMCOL(Matrix matrix) {
        int rows = (int)matrix.getRowCount();
        int cols = (int)matrix.getColumnCount();
        double[][] data = this.getData(matrix);
        double[][] sums = new double[rows][1];

        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                sums[row][0] += data[row][col];
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(sums);
        return result;
    }

    public double[] SCSUMCOL(double[][] data) {
        int rows = data.length;
        int cols = data[0].length;
        double[] sums = new double[rows];

        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                sums[row] += data[row][col];
            }
        }

        return sums;
    }

    // Sums each column into a single row.
    public Matrix SCSUMROW(Matrix matrix) {
        int rows = (int)matrix.getRowCount();
        int cols = (int)matrix.getColumnCount();
        double[][] data = this.getData(matrix);
        double[][] sums = new double[1][cols];

        for(int col = 0; col < cols; ++col) {
            for(int row = 0; row < rows; ++row) {
                sums[0][col] += data[row][col];
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(sums);
        return result;
    }

    public double SCRSSOLS() {
        // SCROLS is called twice and each call refits the model; the product e'e is the residual
        // sum of squares.
        Matrix transposed = this.SCROLS().transpose();
        Matrix residuals = this.SCROLS();
        Matrix product = transposed.mtimes(residuals);
        double[][] data = this.getData(product);
        this._scrssols = data[0][0];
        return this._scrssols;
    }

    public Matrix SCROLS() {
        double[][] predicted = this.getData(this.SCPOLS());
        double[][] residuals = new double[this.y.length][1];

        for(int row = 0; row < this.y.length; ++row) {
            // Residuals from the y array against SCPOLS, which fits from mY, so the two must match
            // as they must for ISCR.
            residuals[row][0] = this.y[row] - predicted[row][0];
        }

        this._scrols = DenseMatrix.Factory.importFromArray(residuals);
        return this._scrols;
    }

    public Matrix SCPOLS() {
        // Same fit as ISCP() through the pseudo-inverse, stored in _scpols instead of _iscp.
        Matrix inverse = this.ISCX();
        Matrix product = inverse.mtimes(this.transX().mtimes(this.mY));
        product = this.mX.mtimes(product);
        this._scpols = product;
        return this._scpols;
    }

    // Multiplies every column of the first matrix by every column of the second, row by row.
    public Matrix SCMULVECS(Matrix matrix, Matrix matrix1) {
        double[][] leftData = this.getData(matrix);
        double[][] rightData = this.getData(matrix1);
        // Output column is leftCols x rightCol + leftCol: with dummies D1, D2 on the left and X1,
        // X2 on the right the columns are D1X1, D2X1, D1X2, D2X2, so each regressor gets one
        // column per group.
        double[][] product = new double[leftData.length][leftData[0].length * rightData[0].length];

        for(int row = 0; row < leftData.length; ++row) {
            for(int rightCol = 0; rightCol < rightData[0].length; ++rightCol) {
                for(int leftCol = 0; leftCol < leftData[0].length; ++leftCol) {
                    product[row][leftData[0].length * rightCol + leftCol] = leftData[row][leftCol] * rightData[row][rightCol];
                }
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(product);
        return result;
    }

    // Builds one dummy column per distinct group label.
    public Matrix SCGROUP_Dummy(String[] groups) {
        // Distinct labels are gathered in a Dictionary; the column order is whatever its valueSet
        // iteration yields, each row gets a single 1 in its own label's column, and a null label
        // throws at equals.
        Dictionary dictionary = new Dictionary();

        for(int index = 0; index < groups.length; ++index) {
            if (!dictionary.containsKey(groups[index])) {
                dictionary.put(groups[index], groups[index]);
            }
        }

        String[] labels = new String[dictionary.size()];
        int position = 0;

        for(Iterator iterator = dictionary.valueSet().iterator(); iterator.hasNext(); ++position) {
            labels[position] = (String)iterator.next();
        }

        double[][] dummies = new double[groups.length][labels.length];

        for(int row = 0; row < groups.length; ++row) {
            for(int col = 0; col < labels.length; ++col) {
                if (groups[row].equals(labels[col])) {
                    dummies[row][col] = 1.0D;
                } else {
                    dummies[row][col] = 0.0D;
                }
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(dummies);
        return result;
    }

    public Matrix FESLOPE(String[] groups, Matrix matrix) {
        // Group-specific slopes: every column of matrix is split into one column per group,
        // holding the value in that group's rows and 0 elsewhere.
        Matrix result = this.SCMULVECS(this.SCGROUP_Dummy(groups), matrix);
        return result;
    }

    public Matrix ISCLN(Matrix matrix) {
        // Only column 0 is logged; non-finite entries are left as they are, log of zero gives
        // -Infinity and of a negative NaN, and other columns come through unchanged.
        double[][] data = this.getData(matrix);

        for(int row = 0; row < data.length; ++row) {
            Double value = new Double(data[row][0]);
            if (value != null && !Double.isInfinite(value) && !Double.isNaN(value)) {
                data[row][0] = Math.log(value);
            }
        }

        this._iscln = DenseMatrix.Factory.importFromArray(data);
        return this._iscln;
    }

    public Double ISCLN(Double value) {
        return Math.log(value);
    }

    public Double ISCLN(int value) {
        return Math.log((double)value);
    }

    // Takes the logarithm of the columns whose variable has LN type 0; other columns are copied.
    public Matrix ISCLN(double[][] data, ArrayList<Variable> variables) {
        // In a log column, cells that are NaN or infinite stay 0 in the result rather than being
        // copied; columns of other types are copied as they are.
        double[][] transformed = new double[data.length][data[0].length];

        for(int col = 0; col < transformed[0].length; ++col) {
            if (variables.get(col).getLNType() == 0) {
                for(int row = 0; row < transformed.length; ++row) {
                    Double value = data[row][col];
                    if (value != null && !Double.isInfinite(value) && !Double.isNaN(value)) {
                        transformed[row][col] = Math.log(value);
                    }
                }
            } else {
                for(int row = 0; row < transformed.length; ++row) {
                    transformed[row][col] = data[row][col];
                }
            }
        }

        Matrix result = DenseMatrix.Factory.importFromArray(transformed);
        return result;
    }

    public double SCMDeterm(Matrix matrix) {
        return matrix.det();
    }

    // Layout: last input column first, then the other columns, their squares and their pairwise products.
    public Matrix ToAuxData(double[][] data) throws Exception {
        try {
            // Needs at least two columns besides the last, otherwise it throws. With input [a, b,
            // c, y] the result is y, a, b, c, a^2, b^2, c^2, ab, ac, bc, and the width reserves
            // Helper.combine(3, 2) columns for those products.
            if (data[0].length - 1 < 2) {
                throw new Exception("r cannot be greater than n");
            } else {
                int pairCount = Helper.combine(data[0].length - 1, 2);
                double[][] auxiliary = new double[data.length][1 + data[0].length - 1 + data[0].length - 1 + pairCount];

                for(int row = 0; row < data.length; ++row) {
                    auxiliary[row][0] = data[row][data[0].length - 1];
                }

                int row;
                for(row = 0; row < data.length; ++row) {
                    for(int col = 0; col < data[0].length - 1; ++col) {
                        auxiliary[row][col + 1] = data[row][col];
                    }
                }

                for(row = 0; row < data.length; ++row) {
                    for(int col = 0; col < data[0].length - 1; ++col) {
                        auxiliary[row][data[0].length + col] = data[row][col] * data[row][col];
                    }
                }

                int pair = 0;

                for(int first = 0; first < data[0].length - 1; ++first) {
                    for(int second = first + 1; second < data[0].length - 1; ++second) {
                        for(int index = 0; index < data.length; ++index) {
                            double firstValue = data[index][first];
                            double secondValue = data[index][second];
                            // Cross products start at column 2 x columns - 1, right after the
                            // squares, and follow first < second order.
                            auxiliary[index][data[0].length + pair + data[0].length - 1] = firstValue * secondValue;
                        }

                        ++pair;
                    }
                }

                this._auxData = Matrix.Factory.importFromArray(auxiliary);
                return this._auxData;
            }
        } catch (Exception e) {
            throw e;
        }
    }


    public Matrix ToArch(Matrix X, int lag) throws Exception {
        // Rejects lags below 1. Only column 0 of X is read; the result has lag fewer rows than X
        // and lag + 1 columns.
        if (lag < 1) throw new Exception("Lag is invalid");
        double[][] Y = getData(X);
        double[][] y = new double[Y.length - lag][1 + lag];
        int iRow = lag, iCol = 0;
        for (int i = 0; i < lag; i++) {
            int iy = 0;
            // Column i holds lag i + 1: Y = [y0..y4] with lag 2 gives rows [y1, y0, 1], [y2, y1,
            // 1], [y3, y2, 1], aligned with y2, y3 and y4.
            for (int j = iRow - 1; j < Y.length - 1 - iCol; j++) {
                y[iy++][i] = Y[j][0];
            }
            iRow--;
            iCol++;
        }
        iRow = 0;
        //Add intercept in the last column
        for (int j = lag - 1; j < Y.length - 1; j++) {
            // The column of ones goes last.
            y[iRow++][iCol] = 1;
        }

        return DenseMatrix.Factory.importFromArray(y);
    }

    public double average(double[] m) {
        double sum = 0;
        for (int i = 0; i < m.length; i++) {
            sum += m[i];
        }
        // An empty array gives 0/0 = NaN.
        return sum / m.length;
    }

    public double average(Double[] m) {
        double sum = 0;
        for (int i = 0; i < m.length; i++) {
            sum += m[i];
        }
        return sum / m.length;
    }

    public double[] SCSORTROW(double[] input, int order) {
        double[] sortedarray = new double[input.length];
        for (int i = 0; i < input.length; i++) {
            sortedarray[i] = input[i];
        }
        Arrays.sort(sortedarray);
        // Any order other than ORDER_ASC yields descending order; the input array itself is left
        // unchanged.
        if (order != Constant.ORDER_ASC) {
            double[] reversed = new double[input.length];
            for (int i = 0; i < input.length; i++) {
                reversed[i] = sortedarray[input.length - i - 1];
            }
            sortedarray = reversed;
        }

        return sortedarray;
    }

    public double[] SCDummy_IF(double[] input, double thres) {
        double[] output = new double[input.length];
        for (int i = 0; i < input.length; i++) {
            // Strict comparison: values equal to thres, and NaN, both give 0.
            if (input[i] > thres) {
                output[i] = 1;
            } else {
                output[i] = 0;
            }
        }
        return output;
    }

    public double[][] SCNORMALYTEST(Matrix m) {
        double[][] stat = new double[12][(int) m.getColumnCount()];
        double median;
        double maxval;
        double minval;
        double standev;
        Matrix xcol;
        double[] xval;
        double[] xdev;
        double[] xdev2;
        double[] xdev3;
        double[] xdevsquare;
        double[] xdevcube;
        double[] xdevquad;
        for (int i = 0; i < m.getColumnCount(); i++) {
            // SCGETCOLS is 1-based, hence i + 1.
            xcol = SCGETCOLS(m, i + 1, 1);
            xval = Helper.get1DArray(xcol);
            double xmean = xcol.getMeanValue();
            standev = xcol.getStdValue();

            xdev = new double[(int) m.getRowCount()];
            xdev2 = new double[(int) m.getRowCount()];
            xdevsquare = new double[(int) m.getRowCount()];
            xdevcube = new double[(int) m.getRowCount()];
            xdevquad = new double[(int) m.getRowCount()];
            xdev3 = new double[(int) m.getRowCount()];
            for (int j = 0; j < m.getRowCount(); j++) {
                xdev[j] = (xval[j] - xmean) / standev;
                xdev3[j] = Math.pow(xdev[j], 3);
                // Multiplying the standardised value back by the standard deviation restores the
                // raw deviation, so the moment arrays hold powers of x - mean.
                xdev2[j] = xdev[j] * standev;
                xdevsquare[j] = Math.pow(xdev2[j], 2);
                xdevcube[j] = Math.pow(xdev2[j], 3);
                xdevquad[j] = Math.pow(xdev2[j], 4);
            }
            Arrays.sort(xval);
            if (m.getRowCount() % 2 == 1) {
                // Median of the sorted values: n = 5 reads index 2, n = 4 averages indexes 1 and
                // 2.
                median = xval[(int) m.getRowCount() / 2 + 1 - 1];
            } else {
                median = (xval[(int) m.getRowCount() / 2 - 1] + xval[(int) m.getRowCount() / 2 + 1 - 1]) / 2;
            }
            maxval = xcol.getMaxValue();
            minval = xcol.getMinValue();
            // Skewness m3/m2^1.5 and kurtosis m4/m2^2 from moments divided by n, so the scaling
            // used by getStdValue cancels; a constant column gives 0/0 and NaN.
            double skew = 1.0 / m.getRowCount() * SCSUM(xdevcube) / Math.pow(1.0 / m.getRowCount() * SCSUM(xdevsquare), 1.5);
            double kurtosis = 1.0 / m.getRowCount() * SCSUM(xdevquad) / Math.pow(1.0 / m.getRowCount() * SCSUM(xdevsquare), 2);

            // Jarque-Bera statistic
            double jb = m.getRowCount() / 6.0 * (Math.pow(skew, 2) + Math.pow(kurtosis - 3, 2) / 4);

            // Jarque-Bera with 2 degrees of freedom: n = 60, skew 0.3 and kurtosis 3.5 give 10 x
            // (0.09 + 0.0625) = 1.525 and p = e^(-0.7625), about 0.47.
            double p = CHIDIST(jb,2);

            double sum = SCSUM(xval);

            double sumsq = SCSUM(xdevsquare);

            // Result rows: mean, median, max, min, standard deviation, skewness, kurtosis, JB,
            // p-value, sum, sum of squared deviations, observation count; one column per input
            // column.
            stat[0][i] = xmean;
            stat[1][i] = median;
            stat[2][i] = maxval;
            stat[3][i] = minval;
            stat[4][i] = standev;
            stat[5][i] = skew;
            stat[6][i] = kurtosis;
            stat[7][i] = jb;
            stat[8][i] = p;
            stat[9][i] = sum;
            stat[10][i] = sumsq;
            stat[11][i] = m.getRowCount();
        }

        return stat;
    }

    public double average(Matrix xdev) {
        // Mean over every entry, not per column.
        int rows = (int) xdev.getRowCount();
        int cols = (int) xdev.getColumnCount();

        double[][] varianceMatrix = getData(xdev);

        double avg = 0;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                avg += varianceMatrix[i][j];
            }
        }
        avg = avg / (rows * cols);
        return avg;
    }

    public double TDIST(double x, double DF, double sign) {
        TDistribution tDistribution = new TDistribution(DF);
        // Upper tail of |x| times sign, so sign 2 gives the two-sided p-value: x = 2.042 with 30
        // degrees of freedom gives about 0.05.
        return sign * (1.0 - tDistribution.cumulativeProbability(Math.abs(x)));
    }

    public double FDIST(double x, double numeratorDF, double denominatorDF) {
        FDistribution f = new FDistribution(numeratorDF, denominatorDF);
        // Upper-tail probability of the F distribution.
        return 1.0 - f.cumulativeProbability(x);
    }

    public Matrix FDIST(Matrix x, double numeratorDF, double denominatorDF) {
        int rows = (int) x.getRowCount();
        int cols = (int) x.getColumnCount();
        double[][] mat = getData(x);
        double[][] result = new double[rows][cols];
        // One distribution object serves every entry.
        FDistribution f = new FDistribution(numeratorDF, denominatorDF);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                result[i][j] = 1.0 - f.cumulativeProbability(mat[i][j]);
            }
        }
        return DenseMatrix.Factory.importFromArray(result);
    }

    public double CHIDIST(double x, double DF) {
        ChiSquaredDistribution c = new ChiSquaredDistribution(DF);
        // Upper tail of the chi-square distribution: x = 5.991 with 2 degrees of freedom gives
        // about 0.05.
        return 1.0 - c.cumulativeProbability(x);
    }

    /**
     * Column i holds the first column of x shifted down by i+1 rows, padded with zeros.
     **/
    public Matrix SCDUWT(Matrix x, int lags) {
        // Only column 0 of x is read: [a, b, c] with lags 2 gives columns [0, a, b] and [0, 0, a];
        // lags above the row count runs the zero loop past the end.
        int rows = (int) x.getRowCount();
        double[][] data = getData(x);
        double[][] result = new double[rows][lags];
        for (int i = 0; i < lags; i++) {
            int k = 0;
            for (int j = 0; j < i + 1; j++) {
                result[k++][i] = 0.0;
            }
            int n = k;
            for (int j = 0; j < rows - k; j++) {
                result[n++][i] = data[j][0];
            }
        }
        _scduwt = DenseMatrix.Factory.importFromArray(result);
        return _scduwt;
    }

    public Matrix SCXIV(Matrix x, Matrix y) {
        // x is the dependent argument of ISCP here, so this returns x's columns projected on y.
        return ISCP(x, y);
    }

    public Matrix SCSTDEVC(Matrix x) {
        int cols = (int) x.getColumnCount();
        double[][] result = new double[1][cols];
        for (int i = 0; i < cols; i++) {
            // Per-column standard deviation as a 1 x cols row, from each column's getStdValue.
            result[0][i] = SCGETCOLS(x, i + 1, 1).getStdValue();
        }
        return DenseMatrix.Factory.importFromArray(result);
    }

    public Matrix SCFACTOR(Matrix x, int _SCFAVAR_MTHD, int f) {

        int rows = (int) x.getRowCount();
        int varxct = (int) x.getColumnCount();
        Matrix xdata;
        // FAVAR_METHOD_RAW uses x unchanged and FAVAR_METHOD_DEMEANED subtracts column means; any
        // other value also divides each deviation by its column's standard deviation.
        if (_SCFAVAR_MTHD == Constant.FAVAR_METHOD_RAW) {
            xdata = x;
        } else if (_SCFAVAR_MTHD == Constant.FAVAR_METHOD_DEMEANED) {
            xdata = SCDEV(x);
        } else {
            Matrix xdev = SCDEV(x);
            Matrix stdevx = SCSTDEVC(x);
            double[][] xdevArray = getData(xdev);
            double[][] stdevxArray = getData(stdevx);
            double[][] xdata2 = new double[rows][varxct];
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < varxct; j++) {
                    xdata2[i][j] = xdevArray[i][j] / stdevxArray[0][j];
                }
            }
            xdata = DenseMatrix.Factory.importFromArray(xdata2);
        }
        //The principal component method
        Matrix[] eigenx = eigen(SCMULT2(SCTRAN(xdata), xdata));
        // eigen returns eigenvectors first, sorted by descending eigenvalue, so the factors are x
        // V sqrt(N)/N, that is x V/sqrt(N) with N the column count, one column per component and
        // largest first.
        Matrix ue = SCMULSCAL(Math.sqrt(varxct), eigenx[0]);
        return SCDIVX(SCMULT2(xdata, ue), varxct);
    }

    public Matrix SCSTACK(Matrix mat1, Matrix mat2) {
        if (mat1 == null) {
            return mat2;
        }
        if (mat2 == null) {
            return mat1;
        }

        // Horizontal join into a new matrix (Ret.NEW). A null on either side returns the other
        // argument itself, which lets loops grow a result from null.
        return mat1.appendHorizontally(Calculation.Ret.NEW, mat2);
    }

    public Matrix SCSTACK(Matrix... matrices) {
        Matrix result = null;
        for (Matrix M : matrices) {
            result = SCSTACK(result, M);
        }
        return result;
    }

    public Matrix SCSTACKROW(Matrix mat1, Matrix mat2) {
        if (mat1 == null) {
            return mat2;
        }

        if (mat2 == null) {
            return mat1;
        }

        // Vertical counterpart of SCSTACK with the same null handling.
        return mat1.appendVertically(Calculation.Ret.NEW, mat2);
    }

    public Matrix SCSTACKROW(Matrix... matrices) {
        Matrix result = null;
        for (Matrix M : matrices) {
            result = SCSTACKROW(result, M);
        }
        return result;
    }

    public Matrix SCSTACKROW(double src, Matrix target) {
        double[][] vTgt = Helper.getData(target);
        double[][] vRet = new double[(int) target.getRowCount() + 1][1];

        // Prepends a scalar to the first column only, giving one more row; other columns of target
        // are dropped.
        vRet[0][0] = src;
        for (int i = 0; i < target.getRowCount(); i++) {
            vRet[i + 1][0] = vTgt[i][0];
        }

        return DenseMatrix.Factory.importFromArray(vRet);
    }

    public double[] SCSTACKROW(double[] mat1, double[] mat2) {
        // Plain concatenation, mat1 first.
        double[] r = new double[mat1.length + mat2.length];
        int n = 0;
        for (int i = 0; i < mat1.length; i++) {
            r[n++] = mat1[i];
        }

        for (int i = 0; i < mat2.length; i++) {
            r[n++] = mat2[i];
        }

        return r;
    }

    public double[][] SCSTACK(double[] mat1, double[] mat2) {
        double[][] result = null;

        // A null side returns the other array as a single column through Helper.convertToDouble2D.
        if (mat1 == null) {
            result = Helper.convertToDouble2D(mat2);
            return result;
        }

        if (mat2 == null) {
            result = Helper.convertToDouble2D(mat1);
            return result;
        }

        // Two-column result sized by mat1; mat2 needs at least as many entries.
        result = new double[mat1.length][2];
        for (int i = 0; i < mat1.length; i++) {
            result[i][0] = mat1[i];
            result[i][1] = mat2[i];
        }
        return result;
    }

    public double[][] SCSTACK(double[] mat1, double[][] mat2) {
        double[][] result = null;

        if (mat1 == null) {
            result = mat2;
            return result;
        }

        if (mat2 == null) {
            result = Helper.convertToDouble2D(mat1);
            return result;
        }

        // mat1 becomes column 0, ahead of mat2's columns.
        result = new double[mat1.length][mat2[0].length + 1];
        for (int i = 0; i < mat1.length; i++) {
            result[i][0] = mat1[i];
            for (int j = 0; j < mat2[0].length; j++) {
                result[i][j + 1] = mat2[i][j];
            }
        }
        return result;
    }

    public double[][] SCSTACK(double[][] mat1, double[] mat2) {
        double[][] result = null;

        if (mat1 == null) {
            result = Helper.convertToDouble2D(mat2);
            return result;
        }

        if (mat2 == null) {
            result = mat1;
            return result;
        }

        // mat2 is appended as the last column.
        result = new double[mat1.length][mat1[0].length + 1];
        for (int i = 0; i < mat1.length; i++) {
            for (int j = 0; j < mat1[0].length; j++) {
                result[i][j] = mat1[i][j];
            }
            result[i][mat1[0].length] = mat2[i];
        }
        return result;
    }

    public double[][] SCSTACK(double[][]... matrices) {
        double[][] result = null;
        for (double[][] M : matrices) {
            result = SCSTACK(result, M);
        }
        return result;
    }

    public double[][] SCSTACK(double[][] mat1, double[][] mat2) {
        double[][] result = null;

        if (mat1 == null) {
            result = mat2;
            return result;
        }

        if (mat2 == null) {
            result = mat1;
            return result;
        }
        // Row count from mat1; mat2 needs at least that many rows.
        result = new double[mat1.length][mat1[0].length + mat2[0].length];

        for (int i = 0; i < mat1.length; i++) {
            for (int j = 0; j < mat1[0].length; j++) result[i][j] = mat1[i][j];

            for (int j = 0; j < mat2[0].length; j++) result[i][mat1[0].length + j] = mat2[i][j];
        }

        return result;
    }

    public Double[][] SCSTACK(Double[][] mat1, Double[][] mat2) {
        Double[][] result = null;

        if (mat1 == null) {
            result = mat2;
            return result;
        }

        if (mat2 == null) {
            result = mat1;
            return result;
        }
        // The copy shares boxed entries, nulls included.
        result = new Double[mat1.length][mat1[0].length + mat2[0].length];

        for (int i = 0; i < mat1.length; i++) {
            for (int j = 0; j < mat1[0].length; j++) result[i][j] = mat1[i][j];

            for (int j = 0; j < mat2[0].length; j++) result[i][mat1[0].length + j] = mat2[i][j];
        }

        return result;
    }

    public Matrix SCWNOR(Dictionary<String, double[]> variables, String WEIGHTFORMULA) {
        try {
            //Create weight mat

            double[][] wmat = new double[(int) SCM()][1];
            // One row per observation of mY, so mY must be set and every array in variables needs
            // at least that many entries.
            for (int i = 0; i < (int) SCM(); i++) {
                String WEIGHTFORMULA_EVAL = WEIGHTFORMULA;
                for (String key : variables.keySet()) {
                    // Each variable name is replaced as plain text by its row value with 12
                    // decimals; a name that also occurs inside another name or a number in the
                    // formula is replaced there too, so names must not overlap.
                    WEIGHTFORMULA_EVAL = WEIGHTFORMULA_EVAL.replace(key, String.format("%.12f", variables.get(key)[i]));
                }
                Expression evalfunc = new Expression(WEIGHTFORMULA_EVAL);
                // EvalEx evaluates the substituted text and the result is read back as a double.
                wmat[i][0] = evalfunc.eval().doubleValue();
            }

            double average = average(Helper.get1DArray(wmat));
            // Dividing by the mean rescales the weights to average 1: [1, 2, 3] becomes [0.5, 1,
            // 1.5].
            return DenseMatrix.Factory.importFromArray(wmat).times(1.0 / average);
        } catch (Exception e) {
            throw e;
        }
    }

    public Matrix SCDummy_IF(Dictionary<String, double[]> variables, String DUMMYFORMULA) {
        // Row count comes from the first key's array rather than mY, so this works without a
        // stored model.
        String key = variables.keySet().get(0);

        int DumVar_Cnt = variables.get(key).length;
        try {
            //Create dummy mat
            int rowcnt = DumVar_Cnt;
            double[][] wmat = new double[rowcnt][1];
            for (int i = 0; i < rowcnt; i++) {
                String DUMMYFORMULA_EVAL = DUMMYFORMULA;
                for (String key2 : variables.keySet()) {
                    // Values go in through String.valueOf, not the fixed 12-decimal format of
                    // SCWNOR.
                    DUMMYFORMULA_EVAL = DUMMYFORMULA_EVAL.replace(key2, String.valueOf(variables.get(key2)[i]));
                }
                Expression evalfunc = new Expression(DUMMYFORMULA_EVAL);
                wmat[i][0] = evalfunc.eval().doubleValue();
            }
            return DenseMatrix.Factory.importFromArray(wmat);
        } catch (Exception e) {
            throw e;
        }
    }

    public Matrix SCWeight(Dictionary<String, double[]> variables, String WEIGHTFORMULA) {
        try {
            //Create weight mat
            double[][] wmat = new double[(int) SCM()][1];
            for (int i = 0; i < (int) SCM(); i++) {
                String WEIGHTFORMULA_EVAL = WEIGHTFORMULA;
                for (String key : variables.keySet()) {
                    // Same substitution as SCWNOR but formatted by Helper.valueOf and without
                    // rescaling to mean 1.
                    WEIGHTFORMULA_EVAL = WEIGHTFORMULA_EVAL.replace(key, Helper.valueOf(Double.valueOf(variables.get(key)[i])));
                }
                Expression evalfunc = new Expression(WEIGHTFORMULA_EVAL);
                wmat[i][0] = evalfunc.eval().doubleValue();
            }
            return DenseMatrix.Factory.importFromArray(wmat);
        } catch (Exception e) {
            throw e;
        }
    }

    public Matrix SCWTRANSFORM(Matrix W) {
        // Stacks mY left of mX and scales each row by the first column of W.
        return SCMULVEC(SCSTACK(mY, mX), W);
    }

    public Matrix SCPINVERT(Matrix var) {
        // Moore-Penrose pseudo-inverse, defined for singular or non-square input.
        return var.pinv();
    }

    public Matrix SCINVERT(Matrix var) {
        // Ordinary inverse; needs a square, non-singular matrix.
        return var.inv();
    }

    public Matrix SCXW(Matrix x, Matrix w) {
        // SCW divides each column of w by its mean, and SCMULVEC then uses only the first of those
        // columns.
        return SCMULVEC(x,SCW(w));
    }

    public double SCOLS_RSS(Matrix currx, Matrix currY) {
        // currx is the dependent column and currY the regressors, so this is the OLS RSS of currx
        // on currY.
        Matrix Bxi = ISCR(currx, currY);
        double[][] resid2 = getData(Bxi.transpose().mtimes(Bxi));
        return resid2[0][0];
    }

    public Matrix DWDummy(String[] source) {
        int rows = source.length;
        int cols = 1;
        double[][] dummymat = new double[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                {
                    // 1 when a row carries the same label as the row before, else 0, and the first
                    // row is always 0: [a, a, b, b] gives [0, 1, 0, 1].
                    if (i == 0) {
                        dummymat[i][j] = 0.0;
                    } else if (source[i].equals(source[i - 1]))
                        dummymat[i][j] = 1.0;
                    else
                        dummymat[i][j] = 0.0;
                }
            }
        }
        return DenseMatrix.Factory.importFromArray(dummymat);
    }

    public double SCWLS_RSS(Matrix X, Matrix Y, Matrix W) {
        // W is divided by its overall mean, both X and Y rows are multiplied by the first column
        // of the result, and X is the dependent argument of ISCRS here.
        Matrix NormalizedWeight = W.times(1.0 / average(W));
        return ISCRS(SCMULVEC(X, NormalizedWeight), SCMULVEC(Y, NormalizedWeight));
    }

    public Matrix SCWLS_B(Matrix X, Matrix Y, Matrix W) {
        Matrix NormalizedWeight = W.times(1.0 / average(W));
        // Coefficients of the scaled first argument on the scaled second, through ISCB with the
        // ordinary inverse.
        return ISCB(SCMULVEC(X, NormalizedWeight), SCMULVEC(Y, NormalizedWeight));
    }

    public Matrix SCWLS_Resid(Matrix X, Matrix Y, Matrix W) {
        Matrix NormalizedWeight = W.times(1.0 / average(W));
        // Residuals in the scaled units, not in the original data.
        return ISCR(SCMULVEC(X, NormalizedWeight), SCMULVEC(Y, NormalizedWeight));
    }

    public Matrix SCWLS_P_unweight(Matrix X, Matrix Y, Matrix W)
    {
        // Y times the weighted coefficients, giving fitted values on the unscaled regressors.
        return Y.mtimes(SCWLS_B(X, Y, W));
    }

    /**
     * Calculate residual from Normalized weight LS regression but X and Y are not normalized<br>
     * RESIDUAL_unweight(X,Y,W) = X - Y*B(X,Y,W)<br>
     **/
    public Matrix SCWLS_RESID_unweight(Matrix x, Matrix y, Matrix w)
    {
        return SCSUB(x,SCWLS_P_unweight(x,y,w));
    }

    /**
     * Return normalized weight matrix, each column divided by its mean</br>
     **/
    public Matrix SCW(Matrix X) {
        int rows = (int) X.getRowCount();
        int cols = (int) X.getColumnCount();
        double[][] x = getData(X);
        double[][] newxdata = new double[rows][cols];
        for (int i = 0; i < cols; i++) {
            double[] gc = new double[rows];
            for (int j = 0; j < rows; j++) {
                gc[j] = x[j][i];
            }
            // A column with mean 0 divides by zero and fills with Infinity or NaN.
            double average = average(gc);
            for (int k = 0; k < rows; k++) {
                newxdata[k][i] = x[k][i] / average;
            }
        }
        return DenseMatrix.Factory.importFromArray(newxdata);
    }

    public Matrix SCMULT2(Matrix x, Matrix y) {
        return x.mtimes(y);
    }


    public Matrix SCMUL(Matrix A, Matrix B)
    {
        // times is element-wise in ujmp, unlike mtimes; OLSOutput uses this to divide coefficients
        // by standard errors entry by entry.
        return A.times(B);
    }
    public Matrix SCTRAN(Matrix A)
    {
        return A.transpose();
    }
    public Matrix SCMULT3(Matrix A, Matrix B, Matrix C)
    {
        // A(BC), evaluated right to left.
        return A.mtimes(SCMULT2(B,C));
    }
    public Matrix SCMULT4(Matrix A, Matrix B, Matrix C, Matrix D)
    {
        return A.mtimes(SCMULT3(B,C,D));
    }
    public Matrix SCVEC(Matrix A)
    {
        int row = (int)A.getRowCount();
        int col = (int) A.getColumnCount();
        double [][] B = getData(A);
        // Column-major stacking: [[1, 2], [3, 4]] becomes [1, 3, 2, 4].
        double temp2[][] = new double [row*col][1];
        int k=0;
        for(int i =0;i<col;i++)
        {
            for(int j=0; j<row;j++)
            {
                temp2[k][0] = B[j][i];
                k++;
            }
        }
        return DenseMatrix.Factory.importFromArray(temp2);
    }
    public Matrix SCVEC2(Matrix A)
    {
        int row = (int)A.getRowCount();
        int col = (int) A.getColumnCount();
        double [][] B = getData(A);
        // Row-major stacking: [[1, 2], [3, 4]] becomes [1, 2, 3, 4].
        double temp2[][] = new double [row*col][1];
        int k=0;
        for(int i =0;i<row;i++)
        {
            for(int j=0; j<col;j++)
            {
                temp2[k][0] = B[i][j];
                k++;
            }
        }
        return DenseMatrix.Factory.importFromArray(temp2);
    }
    public double SCTRACE(Matrix A)
    {
        int row = (int)A.getRowCount();
        int col = (int)A.getColumnCount();
        double value [][] = getData(A);
        double sum=0;
        // The bound sqrt(rows x cols) equals n for an n x n matrix.
        for(int i=0;i<Math.sqrt(row*col);i++)
        {
            sum += value[i][i];
        }
        return sum;
    }
    // Kronecker product of A and B
    public Matrix SCKRON(Matrix A, Matrix B)
    {
        double[][] C = getData(A);
        int rowA = C.length;
        int colA = C[0].length;
        Matrix Temp1 = null;
        Matrix result = null;
        // Each row of A gives one block row of a_ij B blocks joined side by side, and block rows
        // are stacked, giving (rA rB) x (cA cB); A = [1, 2] and B = [1; 1] give [[1, 2], [1, 2]].
        for(int i =0;i<rowA;i++)
        {
            for(int j = 0; j < colA;j++)
            {
                if ((j ==0 ))
                    Temp1 = SCMULSCAL(C[i][j],B);
                else
                    Temp1 = SCSTACK(Temp1,SCMULSCAL(C[i][j],B));
            }
            if(i==0)
            {
                result = Temp1;
            }
            else
            {
                result = SCSTACKROW(result, Temp1);
            }
        }
        return result;
    }
    // index of the first column whose values are all 1, or -1 if none
    public int FindConstantIndex(Matrix A)
    {
        int row = (int)A.getRowCount();
        int col = (int)A.getColumnCount();
        double[][] B = getData(A);
        int counter =-1;
        int currentvalue;
        out:
        for (currentvalue = 0; currentvalue < col; currentvalue++)
        {
            if(counter > -1)
            {
                break out;
            }
            for(int j = 0; j < row; j++)
            {
                int temp1;
                try{
                     // The int cast truncates, so a column of 1.7 values also counts as all ones;
                     // a matrix with no rows returns -1.
                     temp1 = (int)B[j][currentvalue];
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any exception ends the search and returns what was found so far.
                    break out;
                }

                if(temp1 ==1)
                {
                    if(j == row-1)
                    {
                        counter = currentvalue;
                    }
                }
                else
                    continue out;
            }
        }
        return counter;
    }
    public Matrix SCGETCOLS(Matrix A, int Bindex, int Cnum)
    {
        int rowA = (int)A.getRowCount();
        int colA = (int)A.getColumnCount();
        double[][]  B = getData(A);
        // Bindex is 1-based; Cnum is capped at the total column count, not at the columns left
        // after Bindex.
        if(Cnum > colA)
            Cnum = colA;
        double[][] C = new double[rowA][Cnum];
        for(int i=0;i<rowA;i++)
        {
            for (int j = 0; j < Cnum;j++ )
            {
                C[i][j] = B[i][Bindex+j-1];
            }
        }
        return DenseMatrix.Factory.importFromArray(C);
    }
    public double[] SCGETCOLSLength(double[][] A, int Bindex)
    {
        int rowA = A.length;
        int colA = A[0].length;
        // Returns one 1-based column, capped at the last column.
        if(Bindex>colA)
            Bindex = colA;
        double[] B = new double[rowA];
        for(int j = 0; j <rowA;j++)
        {
            B[j] = A[j][Bindex-1];
        }
        return B;
    }
    public Matrix SCGETCOLSLength(Matrix A, int Bindex, int Length)
    {
        int rowCount = (int)A.getRowCount();
        // Length is cut to the columns from Bindex to the end: 5 columns, Bindex 3 and Length 4
        // give columns 3 to 5.
        if(Length > A.getColumnCount() - Bindex)
        {
            Length = (int)A.getColumnCount() -Bindex +1;
        }
        double[][] B1 = getData(A);

        double[][] B = new double[rowCount][Length];
        for(int i=0;i<rowCount;i++)
        {
            for (int j =0;j<Length;j++)
            {
                B[i][j] = B1[i][Bindex+j-1];
            }
        }
        return DenseMatrix.Factory.importFromArray(B);
    }
    public double[][] SCGETCOLSLength(double[][] A,int Bindex,int Length)
    {
        int rowCount = A.length;
        // Same 1-based start and capping as the Matrix overload.
        if(Length>A[0].length - Bindex)
        {
            Length = A[0].length-Bindex+1;
        }

        double[][] B = new double[rowCount][Length];
        for(int i=0;i<rowCount;i++)
        {
            for (int j =0;j<Length;j++)
            {
                B[i][j] = A[i][Bindex+j-1];
            }
        }
        return B;
    }
    public Matrix DelCol(Matrix A, List<Integer> Location)
    {
        Matrix B = null;
        for(int i=0;i<A.getColumnCount();i++)
        {
            // Location holds 0-based column indexes; dropping every column leaves null.
            if(!Location.contains(i))
            {
                B = this.SCSTACK(B,SCGETCOLS(A,i+1,1));
            }
        }
        return B;
    }
    public List<Integer> getDuplicateIndex(Matrix A)
    {
        double[][] B = getData(A);
        List<Integer> output = new ArrayList<Integer>();
        for (int i=B.length-1; i >=0 ; i--)
        {
            for(int j = B.length - 2; j >= 0;j--)
            {
                if(i !=j)
                {
                    // Compares column 0 within 0.001 and lists the later duplicates, keeping the
                    // first occurrence: [1, 2, 1.0005] returns [2]. The inner loop starts at the
                    // second-to-last row.
                    if(Math.abs(B[i][0] -B[j][0])<0.001)
                    {
                        if(!output.contains(j)&&!output.contains(i))
                        {
                            output.add(i);
                        }
                    }
                }
            }
        }
        return output;
    }
    public Matrix SCEIGEN(Matrix A)
    {
        // Result columns: eigenvalues from the diagonal of eig()[1], then the eigenvectors from
        // eig()[0], unsorted unlike eigen(); eig() runs twice.
        return this.SCSTACK(this.SCDIAG(A.eig()[1]),A.eig()[0]);
    }
    public Matrix SCGETROW(Matrix A, int Bindex, int Cnum)
    {
        if(A==null)
        {
            return null;
        }
        else
        {
            double B[][] = getData(A);
            // Bindex is 1-based and Cnum counts rows, capped to the end: 10 rows, Bindex 4 and
            // Cnum 8 give rows 4 to 10.
            if(Cnum>B.length-Bindex)
            {
                Cnum = B.length-Bindex+1;
            }
            double C[][] = new double[Cnum][B[0].length];
            for(int j=0;j<Cnum;j++)
            {
                for(int i=0;i<B[0].length;i++)
                {
                    C[j][i] = B[Bindex+j-1][i];
                }
            }
            return DenseMatrix.Factory.importFromArray(C);
        }
    }
    public double [][] SCGETROW(double[][] A, int Bindex,int Cnum)
    {
        // Same 1-based start and capping as the Matrix overload.
        if(Cnum > A.length -Bindex)
        {
            Cnum = A.length -Bindex+1;
        }
        double[][] B = new double[Cnum][A[0].length];
        for(int i=0;i<Cnum;i++)
        {
            for(int j=0;j<A[0].length;j++)
            {
                B[i][j] = A[Bindex+i-1][j];
            }
        }
        return B;
    }
    public double[] SCGETROW(double[] A, int Bindex,int Cnum)
    {
        if(Cnum > A.length -Bindex)
        {
            Cnum = A.length -Bindex+1;
        }
        double[] B = new double[Cnum];
        for(int j=0;j<Cnum;j++)
        {
            B[j] = A[Bindex+j-1];
        }
        return B;
    }
    public Matrix SCGETROWS(Matrix A, int Bindex)
    {
        // Rows from Bindex to the end.
        return SCGETROWS(A,Bindex,(int)A.getRowCount());
    }
    public Matrix SCGETROWS(Matrix A, int Bindex,int Cnum)
    {
        double B[][] = getData(A);
        // Cnum here is the last 1-based row, inclusive, not a count: Bindex 2 and Cnum 5 give rows
        // 2 to 5.
        if ( Cnum > B.length)
            Cnum = B.length;
        double[][]  C = new double[Cnum-Bindex+1][B[0].length];
        for(int i=0;i<C.length;i++)
        {
            for(int j=0;j<B[0].length;j++)
            {
                C[i][j] = B[Bindex+i-1][j];
            }
        }
        return DenseMatrix.Factory.importFromArray(C);
    }
    public double[] SCGETROWS(double[] A,int Bindex,int Cnum)
    {
        // As above, Cnum is the last 1-based index, inclusive.
        if (Cnum > A.length)
            Cnum = A.length;
        double[] B = new double[Cnum-Bindex+1];
        for(int i=0;i<B.length;i++)
        {
            B[i] = A[Bindex+i-1];
        }
        return B;
    }
    public Matrix SCUTL(Matrix A, int From)
    {
        // The first rows - From rows.
        return SCGETROW(A,1, (int)A.getRowCount()-From);
    }
    public Matrix GetIncludeList(Matrix A, Matrix Avec)
    {
        double B[][] = this.getData(A);
        double C[][] = this.getData(Avec);
        Matrix D = null;
        for(int i=0; i<B[0].length;i++)
        {
            Boolean noteq = true;
            for(int j = 0; j<C[0].length;j++)
            {
                for(int k =0;k<B.length;k++)
                {
                    // Exact double comparison; a column of A is kept only when it differs
                    // somewhere from every column of Avec, and Avec needs at least A's row count.
                    if(B[k][i]!=C[k][j])
                    {
                        break;
                    }
                    else
                    {
                        if(k==B.length-1)
                        {
                            noteq = false;
                        }
                    }
                }
            }
            if(noteq)
            {
                D = SCSTACK(D,SCGETCOLS(A,i+1,1));
            }
        }
        return D;
    }
    public Matrix GetByColumIndex(Matrix A, int Bindex)
    {
        double B[][] = getData(A);
        int rowCount = B.length;
        int colCount = B[0].length;
        double C[][] = new double[rowCount][1];
        for (int i=0;i<rowCount;i++)
        {
            // Bindex is 0-based here, unlike SCGETCOLS.
            C[i][0] = B[i][Bindex];
        }
        return DenseMatrix.Factory.importFromArray(C);
    }
    public Matrix SCABS(Matrix A)
    {
        return A.abs(Calculation.Ret.NEW);
    }
    public Matrix SCLOG(Matrix A)
    {
        double[][] B = getData(A);
        double[][] C = new double[B.length][B[0].length];
        for(int i=0; i<B.length;i++)
        {
            for(int j=0;j<B[0].length;j++)
            {
                // Natural log of every entry: zero gives -Infinity, negatives NaN.
                C[i][j] = Math.log(B[i][j]);
            }
        }
        return DenseMatrix.Factory.importFromArray(C);
    }
    public Matrix SCOLS_Restrict_B(Matrix Y,Matrix X,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Bols = ISCB(Y,X);
        Matrix RM = parseRestrictB(Name,restrictions);
        Matrix r = parseRestrictR(restrictions);
        Matrix temp3 = ISCX(X);
        // Restricted least squares b* = b + (X'X)^-1 R' (R (X'X)^-1 R')^+ (r - R b), with R from
        // parseRestrictB and r from parseRestrictR; Name lists the coefficient names in column
        // order.
        Matrix restrictBhat = SCADD(Bols,
                SCMULT4(temp3, RM.transpose(), SCPINVERT(SCMULT3(RM,temp3,RM.transpose())), SCSUB(r, SCMULT2(RM, Bols))));
        return restrictBhat;
    }
    public Matrix SCWLS_Restrict_B(Matrix Y,Matrix X, Matrix W,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Bwls = SCWLS_B(Y,X,W);
        Matrix RM = parseRestrictB(Name,restrictions);
        Matrix r = parseRestrictR(restrictions);
        Matrix temp3 = ISCX(X);
        // Starts from the weighted estimate, with Y dependent, and applies the correction built
        // from the unweighted (X'X)^-1.
        Matrix restrictBhat = SCADD(Bwls,
                SCMULT4(temp3, RM.transpose(), SCPINVERT(SCMULT3(RM,temp3,RM.transpose())), SCSUB(r, SCMULT2(RM, Bwls))));
        return restrictBhat;
    }
    public Matrix SCIV_Restrict_B(Matrix Y,Matrix X, Matrix Z,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Biv = SCIV_B(Y,X,Z);
        Matrix RM = parseRestrictB(Name,restrictions);
        Matrix r = parseRestrictR(restrictions);
        Matrix temp3 = ISCX(X);
        // Starts from the IV estimate with Z as instruments and applies the same correction term
        // as the OLS version.
        Matrix restrictBhat = SCADD(Biv,
                SCMULT4(temp3, RM.transpose(), SCPINVERT(SCMULT3(RM,temp3,RM.transpose())), SCSUB(r, SCMULT2(RM, Biv))));
        return restrictBhat;
    }
    public Matrix SCOLS_Restrict_P(Matrix Y,Matrix X,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Bhat = SCOLS_Restrict_B(Y,X,Name,restrictions);
        Matrix Phat = X.mtimes(Bhat);
        return Phat;
    }
    public Matrix SCWLS_Restrict_P(Matrix Y,Matrix X, Matrix W, String[] Name, ArrayList<String> restrictions)
    {
        Matrix Bhat = SCWLS_Restrict_B(Y,X,W,Name,restrictions);
        Matrix Phat = X.mtimes(Bhat);
        return Phat;
    }
    public Matrix SCIV_Restrict_P(Matrix Y,Matrix X, Matrix Z,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Bhat = SCIV_Restrict_B(Y,X,Z,Name,restrictions);
        Matrix Phat = X.mtimes(Bhat);
        return Phat;
    }
    public Matrix SCOLS_Restrict_Resid(Matrix Y,Matrix X,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Phat = SCOLS_Restrict_P(Y,X,Name,restrictions);
        Matrix Resid = SCSUB(Y,Phat);
        return Resid;
    }
    public Matrix SCWLS_Restrict_Resid(Matrix Y,Matrix X, Matrix W ,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Phat = SCWLS_Restrict_P(Y,X,W,Name,restrictions);
        Matrix Resid = SCSUB(Y,Phat);
        return Resid;
    }
    public Matrix SCIV_Restrict_Resid(Matrix Y,Matrix X, Matrix Z, String[] Name, ArrayList<String> restrictions)
    {
        Matrix Phat = SCIV_Restrict_P(Y,X,Z,Name,restrictions);
        Matrix Resid = SCSUB(Y,Phat);
        return Resid;
    }
    public double SCOLS_Restrict_RSS(Matrix Y,Matrix X,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Resid = SCOLS_Restrict_Resid(Y,X,Name,restrictions);
        // e'e of the restricted residuals, read from the 1 x 1 product.
        double[][] rss = getData(Resid.transpose().mtimes(Resid));
        return rss[0][0];
    }
    public double SCWLS_Restrict_RSS(Matrix Y,Matrix X , Matrix W, String[] Name, ArrayList<String> restrictions)
    {
        Matrix Resid = SCWLS_Restrict_Resid(Y,X,W,Name,restrictions);
        double[][] rss = getData(Resid.transpose().mtimes(Resid));
        return rss[0][0];
    }
    public double SCIV_Restrict_RSS(Matrix Y,Matrix X, Matrix Z, String[] Name, ArrayList<String> restrictions)
    {
        Matrix Resid = SCIV_Restrict_Resid(Y,X,Z,Name,restrictions);
        double[][] rss = getData(Resid.transpose().mtimes(Resid));
        return rss[0][0];
    }
    public Matrix SCVARR(Matrix X,Matrix P0, Matrix P1)
    {
        // Residuals of every column of X on the joined regressors [P0 P1], one equation per
        // column.
        Matrix E0 = SCSUB(X,ISCP(X,SCSTACK(P0,P1)));
        return E0;
    }
    public Matrix SCVARRS(Matrix X, Matrix P0, Matrix P1)
    {
        Matrix E0 = SCVARR(X,P0,P1);
        // Residual cross-product E'E, n x n for n series.
        Matrix E02 = SCMULT2(E0.transpose(),E0);
        return E02;
    }
    public Matrix SCVARTS(Matrix X)
    {
        // Diagonal of D'D for demeaned X, that is each column's total sum of squares.
        Matrix D = SCDEV(X);
        Matrix D2 = SCMULT2(D.transpose(),D);
        return SCDIAG(D2);
    }
    public Matrix SCVARR2(Matrix X,Matrix P0,Matrix P1)
    {
        Matrix E02 = SCVARRS(X,P0,P1);
        Matrix Ds = SCVARTS(X);
        // Per-equation R^2 = 1 - RSS_j/TSS_j, computed as -(RSS/TSS) plus a column of ones.
        return SCADD(SCDIAG(E02).divide(Ds).times(-1),SCONE((int)X.getColumnCount()));
    }
    public Matrix SCVARR2BAR(Matrix X,Matrix P0,Matrix P1)
    {
        Matrix P = SCSTACK(P0,P1);
        Matrix E02 = this.SCVARRS(X,P0,P1);
        Matrix Ds = SCVARTS(X);
        Matrix temp9 = SCDIAG(E02).divide(Ds);
        // Adjusted R^2 per equation, 1 - (RSS_j/TSS_j)(T - 1)/(T - k), with T and k from [P0 P1].
        double temp10 = SCM(P) - SCN(P);
        return SCADD(temp9.times((SCM(P) - 1)/temp10).times(-1),SCONE((int)SCN(X)));
    }
    public Matrix SCVARTRATIO(Matrix X,Matrix P0,Matrix P1) throws Exception
    {
        Matrix P = SCSTACK(P0,P1);
        Matrix E0B = SCSUB(X,ISCP(X, P));
        Matrix E0Bs = SCMULT2(SCTRAN(E0B),E0B);
        // Diagonal of kron(Sigma, (P'P)^-1) with Sigma = E'E/(T - k): entry (j-1)k + i is Sigma_jj
        // times the i-th diagonal of (P'P)^-1, so a column-wise reshape into k rows gives the
        // variance of coefficient i in equation j.
        Matrix temp11 = SCDIAG(SCKRON(SCMULSCAL(1/(SCM(P) - SCN(P)),E0Bs),ISCX(P)));
        Matrix temp12 = SCVECTOM(temp11,(int)P.getColumnCount());
        Matrix temp13 = ISCB(X,SCSTACK(P0,P1));
        Matrix temp15 = SCPOWEL(temp12,0.5);
        Matrix temp14 = SCVEC(temp13);
        Matrix temp16 = SCVEC(temp15);
        // Coefficients vectorised column by column, divided by the matching standard errors, and
        // reshaped back to k x n.
        Matrix temp17 = SCDIVEL(temp14,temp16);
        return SCVECTOM(temp17,(int)P.getColumnCount());
    }
    public Matrix SCVARF(Matrix X,Matrix P0,Matrix P1)
    {
        Matrix P = SCSTACK(P0, P1);
        Matrix Q = SCVARR2(X,P0,P1);
        double constantnumber = (SCM(P) - SCN(P))/(SCN(P)-1);
        // F per equation = (T - k)/(k - 1) x R^2/(1 - R^2): R^2 0.5 with T = 100 and k = 5 gives
        // 95/4 = 23.75.
        return SCMULSCAL(constantnumber, SCDIVEL(Q,SCADD(SCMULSCAL(-1,Q),SCONE((int)SCN(X)))));
    }
    public Matrix SCVARSIGASY(Matrix X, Matrix P0, Matrix P1)
    {
        Matrix P = SCSTACK(P0, P1);
        Matrix SKsig = SCVARRS(X,P0,P1);
        // Maximum-likelihood residual covariance E'E/T, with T from P's rows.
        return SCMULSCAL(1/SCM(P),SKsig);
    }
    public Matrix SCVARLLLX(Matrix X,Matrix P0,Matrix P1)
    {
        Matrix temp18 = SCDIAG(SCVARSIGASY(X,P0,P1));
        Matrix ElnS = ISCLN(temp18);
        // Per-equation log-likelihood -T/2 (1 + ln 2pi + ln sigma_jj), the constant
        // 2.83787706640935 standing for 1 + ln 2pi and T taken from X's rows.
        return SCMULSCAL(-0.5*SCM(X), SCADD(SCMULSCAL(2.83787706640935,SCONE((int)SCN(X))),ElnS));
    }
    public double SCVARLLL(Matrix X,Matrix P0,Matrix P1)
    {
        Matrix P = SCSTACK(P0,P1);
        // System log-likelihood -T/2 (n (1 + ln 2pi) + ln det Sigma), with Sigma from SCVARSIGASY,
        // T from P and n from X's columns.
        double detTerm = Math.log(SCVARDET(X,P0,P1));
        return -0.5*SCM(P)*(SCN(X) * 2.83787706640935 + detTerm);
    }
    public Matrix SCVARSBCX(Matrix X, Matrix P0, Matrix P1)
    {
        Matrix P = SCSTACK(P0,P1);
        Matrix LxBC = SCVARLLLX(X,P0,P1);
        // Per-equation Schwarz value (k ln T - 2 L_j)/T, with k the columns of [P0 P1].
        Matrix temp1 = SCSUB(SCMULSCAL(SCN(P)*0.5*Math.log(SCM(X)),SCONE((int)SCN(X))),LxBC);
        Matrix temp2 = SCMULSCAL(2,temp1);
        return SCDIVX(temp2,SCM(X));
    }

    public double SCVARSBC(Matrix y, Matrix X, Matrix constant){
        Matrix vX = SCSTACK(X, constant);
        double sum1 = SCVARLLL(y, X, constant);
        // System Schwarz criterion -2(L - 0.5 n k ln T)/T, with n the columns of y and k those of
        // [X constant].
        double l = 0.5 * SCN(y) * SCN(vX) * Math.log(SCM(y));
        return (-2 * (sum1 - l)/SCM(y));
    }
    public Matrix SCVARHQCX(Matrix y, Matrix X, Matrix constant){
        Matrix vX = SCSTACK(X, constant);
        Matrix sum1 = SCVARLLLX(y, X, constant);
        double iscLnLn = Math.log(Math.log(SCM(y)));
        // Per-equation Hannan-Quinn value 2(k ln ln T - L_j)/T.
        Matrix sc2 = SCSUB(SCMULSCAL((iscLnLn * SCN(vX)), SCONE((int)SCN(y))), sum1);
        Matrix sc3 = SCMULSCAL(2, sc2);
        Matrix result = SCDIVX(sc3, SCM(y));
        return result;
    }
    public double SCVARHQC(Matrix y, Matrix X, Matrix constant){
        Matrix vX = SCSTACK(X, constant);
        double sum1 = SCVARLLL(y, X, constant);
        // System Hannan-Quinn criterion -2(L - n k ln ln T)/T.
        double l = SCN(y) * SCN(vX) * Math.log(Math.log(SCM(y)));
        return (-2 * (sum1 - l)/SCM(y));
    }
    public Matrix SCVARAICX(Matrix y, Matrix X, Matrix X1){
        Matrix vX = SCSTACK(X, X1);
        Matrix sum1 = SCVARLLLX(y, X, X1);
        // Per-equation AIC 2(k - L_j)/T.
        Matrix sc2 = SCSUB(SCMULSCAL((SCN(vX)), SCONE((int)SCN(y))), sum1);
        Matrix sc3 = SCMULSCAL(2, sc2);
        Matrix result = SCDIVX(sc3, SCM(y));
        return result;
    }
    public double SCVARAIC(Matrix y, Matrix X, Matrix X1){
        Matrix vX = SCSTACK(X, X1);
        double sum1 = SCVARLLL(y, X, X1);
        // System AIC -2(L - n k)/T.
        double l = SCN(y) * SCN(vX);
        return (-2 * (sum1 - l)/SCM(y));
    }

    public Matrix SCADF_DV(double y[], int lag){
        Matrix X = null;
        double newY[][] = new double[y.length][lag + 1];
        double dy[] = new double[y.length];
        //-------------Calculate the DY
        for(int i = 1; i < y.length; i++){
            // dy[i-1] = y_i - y_{i-1}; the last slot stays 0.
            dy[i - 1] = y[i] - y[i-1];
        }
        //---------------Calculate Y-----------------//
        for(int i = 1; i <= lag + 1; i++){
            for(int z = 0; z < i; z++){
                // Column c holds the difference at lag c: row t gets y_{t-c} - y_{t-c-1} and rows
                // 0 to c stay 0. For y = [1, 3, 6, 10] and lag 1 the columns are [0, 2, 3, 4] and
                // [0, 0, 2, 3]; lag must stay below y's length.
                newY[z][i - 1] = 0;
            }
            int x = 0;
            for(int z = i; z < y.length; z++){
                newY[z][i - 1] = dy[x];
                x++;
            }
        }
        X = DenseMatrix.Factory.importFromArray(newY);
        return X;
    }
    /* Max-eigenvalue critical values for model 1 */
    private double[] GetL1()
    {
        // Every table has twelve entries, and SCJOHANSEN_MODEL_TEST reads the last dimension of
        // them, so systems of up to twelve series are covered.
        return (new double[] { 73.1, 67.06, 61.04 ,54.97, 48.87, 42.76, 36.61, 30.42, 24.16, 17.8, 11.23, 4.13 });
    }
    /* Trace critical values for model 1 */
    private double[] GetT1()
    {
        return (new double[] { 311.09, 263.25, 219.38, 179.48, 143.64, 111.79, 83.94, 60.06, 40.17, 24.28, 12.32, 4.13 });
    }
    /* For model 2 */
    private double[] GetL2()
    {
        return (new double[] { 77.35, 71.33, 65.3, 59.26, 53.15, 47.06, 40.95, 34.8, 28.58, 22.3, 15.88, 9.17 });
    }
    /* Trace critical values for model 2 */
    private double[] GetT2()
    {
        return (new double[] { 348.98, 298.16, 251.31, 208.41, 169.54, 134.7, 103.84, 76.96, 54.09, 35.19, 20.25, 9.17 });
    }
    /* For model 3 */
    private double[] GetL3()
    {
        return (new double[] { 76.61, 70.59, 64.56, 58.51, 52.41, 46.31, 40.19, 34.03, 27.8, 21.49, 15.02, 8.19 });
    }
    /* Trace critical values for model 3 */
    private double[] GetT3()
    {
        return (new double[] { 336.22, 286.39, 240.58, 198.72, 160.87, 127.05, 97.26, 71.44, 49.64, 31.88, 18.11, 8.19 });
    }
    /* For model 4 */
    private double[] GetL4()
    {
        return (new double[] { 80.84, 74.83, 68.81, 62.75, 56.68, 50.58, 44.47, 38.32, 32.12, 25.83, 19.38, 12.52 });
    }
    /* Trace critical values for model 4 */
    private double[] GetT4()
    {
        return (new double[] { 374.84, 322.03, 273.2, 228.32, 187.44, 150.55, 117.69, 88.79, 63.87, 42.92, 25.86, 12.52 });
    }
    /* For model 5 */
    private double[] GetL5()
    {
        return (new double[] { 80.11, 74.1,68.07, 62.01,55.92, 49.83, 43.71,  37.55,  31.34,  25.03, 18.55,  11.64 });
    }
    /* Trace critical values for model 5 */
    private double[] GetT5()
    {
        return (new double[] { 362.35, 310.55, 262.76, 218.91, 179.08, 143.29, 111.45, 83.63, 59.79, 39.92, 23.94, 11.64 });
    }
    /* SCJOHANSEN_MODEL_TEST returns the Johansen test: eigenvalues, max-eigenvalue statistics and
     * critical values, trace statistics and critical values, one column each */
    public double[][] SCJOHANSEN_MODEL_TEST(Matrix Y, Matrix X, int Lag, int Model)
    {
        try
        {
            // Z1 is the levels block: Y, joined with Helper's constant column for MODEL_JOHANSEN_2
            // or its trend column for MODEL_JOHANSEN_4, from 1-based row Lag + 1 for n - Lag - 1
            // rows.
            int n = (int)Y.getRowCount();
            Matrix Z1 = SCGETROW(((Model == Constant.MODEL_JOHANSEN_2)
                    ? SCSTACK(Y, Helper.generateMatrixCons(n))
                    : ((Model == Constant.MODEL_JOHANSEN_4)
                    ? SCSTACK(Y, Helper.generateMatrixTrend(n))
                    : Y)), (Lag + 1), (int)(Y.getRowCount() - Lag - 1));
            Matrix DY = SCDIF1(Y, 1);
            // Z0 holds the differences from 1-based row Lag + 2 to the end, so each level row in
            // Z1 sits one period before its difference row; n = 100 and Lag 2 give 97 rows in both
            // blocks.
            Matrix Z0 = SCGETROW(DY, (Lag+2), (int)(DY.getRowCount() - Lag));
            Matrix dl = DY;
            if (Lag > 0)
            {
                // Short-run regressors: lags 1 to Lag of the differences, lag 1 leftmost.
                dl = SCLAGS(DY, Lag);
            }


            if ((Model == Constant.MODEL_JOHANSEN_3) || (Model == Constant.MODEL_JOHANSEN_4))
            {
                // Models 3 and 4 add the constant column, model 5 the trend and constant columns,
                // and exogenous X joins after them.
                dl = SCSTACK(dl, Helper.generateMatrixCons(n));
            }
            else if (Model == Constant.MODEL_JOHANSEN_5)
            {
                dl = SCSTACK(dl, SCSTACK(Helper.generateMatrixTrend(n), Helper.generateMatrixCons(n)));
            }
            if (X != null)
            {
                dl = SCSTACK(dl, X);
            }
            // Trimmed to the same rows as Z0.
            dl = SCGETROW(dl, (Lag+2), (int)(DY.getRowCount() - Lag));

            // Both blocks are replaced by their residuals on dl, each column projected separately
            // through ISCP.
            Matrix m = ISCP(Z1, dl);
            Z1 = SCSUB(Z1,m);
            m = ISCP(Z0, dl);
            Z0 = SCSUB(Z0,m);

            Matrix r0 = SCSTACK(Z1, Z0);

            int TDM = (int)SCM(Z0);
            int NROW0 = (int)SCN(Z1);
            int NROW1 = (int)SCN(Z0);

            // Moment matrix S = R'R/T of the joined residuals [Z1 Z0], with T the effective row
            // count.
            Matrix S = SCDIVX(SCMULT2(SCTRAN(r0), r0), TDM);
            Matrix S11 = SCGETROW(S, 1, NROW0);
            Matrix S22 = SCGETROW(S, NROW0 + 1, NROW1);
            // S01 is the levels-levels block, S02 levels-differences, S10 differences-levels and
            // S12 differences-differences, all 1-based column selections of the row blocks S11 and
            // S22.
            Matrix S01 = SCGETCOLSLength(S11, 1, (int)(NROW0));
            Matrix S02 = SCGETCOLSLength(S11, (int)(NROW0 + 1), (int)(NROW1));
            Matrix S10 = SCGETCOLSLength(S22, 1, (int)(NROW0));
            Matrix S12 = SCGETCOLSLength(S22, (int)(NROW0 + 1), (int)(NROW1));

            Matrix S12_inv = SCINVERT(S12);

            Matrix S10_S02_S12inv = SCMULT2(S02, SCMULT2(S12_inv, S10));
            Matrix S01_inv = SCINVERT(S01);
            // product = S01^-1 S02 S12^-1 S10 in these names; its eigenvalues are the squared
            // canonical correlations the test is built on.
            Matrix product = SCMULT2(S01_inv, S10_S02_S12inv);

            int dimension = (int)SCN(Z0);
            Matrix Eigen_values = SCEIGEN(product);
            Matrix eigen_vector_1 = SCGETCOLSLength(Eigen_values, 1, 1);
            // Keeps the first dimension eigenvalues, dimension being the number of differenced
            // series; SCEIGEN does not sort them.
            Matrix eigen_values_red = SCGETROW(eigen_vector_1, 1, dimension);

            double[] a = new double[(int)eigen_values_red.getRowCount()];
            {
                //get trace
                for (int i = 0; i < a.length; i++)
                {
                    // Max-eigenvalue statistic -T ln(1 - lambda_i).
                    a[i] = -TDM * Math.log(1.0 - getData(eigen_values_red)[i][0]);
                }
            }
            double[] CV_Max_Eigen_large, CV_Trace_large;
            if (Model == Constant.MODEL_JOHANSEN_1)
            {
                // Start 13 - dimension with count dimension selects the last dimension table
                // entries: dimension 3 reads entries 10 to 12.
                CV_Max_Eigen_large = SCGETROW(GetL1(), (13 - dimension), dimension);
                CV_Trace_large = SCGETROW(GetT1(), (13 - dimension), dimension);
            }
            else if (Model == Constant.MODEL_JOHANSEN_2)
            {
                CV_Max_Eigen_large = SCGETROW(GetL2(), (13 - dimension), dimension);
                CV_Trace_large = SCGETROW(GetT2(), (13 - dimension), dimension);
            }
            else if (Model == Constant.MODEL_JOHANSEN_3)
            {
                CV_Max_Eigen_large = SCGETROW(GetL3(), (13 - dimension), dimension);
                CV_Trace_large = SCGETROW(GetT3(), (13 - dimension), dimension);
            }
            else if (Model == Constant.MODEL_JOHANSEN_4)
            {
                CV_Max_Eigen_large = SCGETROW(GetL4(), (13 - dimension), dimension);
                CV_Trace_large = SCGETROW(GetT4(), (13 - dimension), dimension);
            }
            else
            {
                CV_Max_Eigen_large = SCGETROW(GetL5(), (13 - dimension), dimension);
                CV_Trace_large = SCGETROW(GetT5(), (13 - dimension), dimension);
            }
            double[] Trace_Values_sum = new double[a.length];
            // The trace statistic in row i sums the max-eigenvalue statistics from i down to the
            // last: [20, 8, 2] gives [30, 10, 2].
            for (int i = a.length-1; i >= 0; i--)
            {
                if (i == (a.length-1))
                {
                    Trace_Values_sum[i] = a[i];
                }
                else
                {
                    Trace_Values_sum[i] = Trace_Values_sum[i + 1] + a[i];
                }
            }
            double[][] _Eigen_values = SCSTACK(getData(eigen_values_red), SCSTACK(a, SCSTACK(CV_Max_Eigen_large, SCSTACK(Trace_Values_sum, CV_Trace_large))));
            return _Eigen_values;
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    /* SCSUBMATRIXROW get a submatrix from Row {RowStart,1} with Row count = RowLength*/
    public Matrix SCSUBMATRIXROW(Matrix m, int RowStart, int RowLength)
    {
        // RowStart is a 0-based index here, unlike the 1-based SCGETROW; rows RowStart to RowStart
        // + RowLength - 1 are copied.
        double matdb[][] = getData(m);
        double[][] submat = new double[RowLength][(int) m.getColumnCount()];
        for(int i = 0; i < RowLength; i++)
        {
            for(int j = 0; j < m.getColumnCount(); j++)
            {
                submat[i][j] = matdb[RowStart + i][j];
            }
        }
        return DenseMatrix.Factory.importFromArray(submat);
    }
    /*return a sub Matrix from double array to RowLength*/
    public Matrix SCSUBMATRIXROW(double[] m, int RowStart, int RowLength)
    {
        // Array form: the slice becomes a single column.
        double[][] submat = new double[RowLength][1];
        for (int i = 0; i < RowLength; i++)
        {
            submat[i][0] = m[RowStart + i];
        }

        return DenseMatrix.Factory.importFromArray(submat);
    }
    /*Get Length colums starting at colum Start, over all rows*/
    private Matrix GetColums(Matrix m, int Start, int Length)
    {
        // Start is 0-based; Length 0 yields a matrix with no columns.
        double matdb[][] = getData(m);
        double[][] val = new double[(int)m.getRowCount()][Length];
        for (int i = 0; i < m.getRowCount(); i++)
        {
            for (int j = 0; j < Length; j++)
            {
                val[i][j] = matdb[i][Start + j];
            }
        }
        return DenseMatrix.Factory.importFromArray(val);
    }
    /* No constant critical values */
    private double[] GetCritNone(int size)
    {
            // Three critical values, each c0 + c1/size + c2/size^2 + c3/size^3; size 100 gives
            // -2.56574 - 0.022358 - 0.0003627, about -2.5885, for the first.
            return new double[] {
            -2.56574 - (2.2358/size) - (3.627/Math.pow(size,2)) + (0/Math.pow(size,3)),
            -1.941 - (0.2686/size) - (3.365/ Math.pow(size, 2)) + (31.223 / Math.pow(size, 3)),
            -1.61682 + (0.2656 / size) - (2.714 / Math.pow(size, 2)) + (25.364 / Math.pow(size,3))};
    }
    /* Constant critical values */
    private double[] GetCritCons(int size)
    {
        // Same cubic form in 1/size with the coefficients for a regression with a constant.
        return new double[]{
            -3.43035 - (6.5393/size) - (16.786 / Math.pow(size ,2)) - (79.433 / Math.pow(size, 3)),
            -2.86154 - (2.8903 / size) - (4.234 / Math.pow(size, 2)) - (40.04 / Math.pow(size, 3)),
            -2.56677 - (1.5384 / size) - (2.809 / Math.pow(size, 2)) + (0 / Math.pow(size, 3))};
    }
    /* Trend critical values */
    private double[] GetCritTrend(int size)
    {
        // Same form for a constant plus linear trend.
        return new double[]{
            -3.95877 - (9.0531 / size) - (28.428 / Math.pow(size, 2)) - (134.155 / Math.pow(size, 3)),
            -3.41049 - (4.3904 / size) - (9.036 / Math.pow(size, 2)) - (45.374 / Math.pow(size, 3)),
            -3.12705 - (2.5856 / size) - (3.925 / Math.pow(size, 2)) - (22.380 / Math.pow(size, 3))};
    }
    /* Quadratic trend critical values */
    private double[] GetCritQuad(int size)
    {
        // Same form for a constant, trend and squared trend.
        return new double[]{
            -4.37113 - (11.5882 / size) - (35.819 / Math.pow(size, 2)) - (334.047 / Math.pow(size, 3)),
            -3.83239 - (5.9057 / size) - (12.490 / Math.pow(size, 2)) - (118.284 / Math.pow(size, 3)),
            -3.55326 - (3.6596 / size) - (5.293 / Math.pow(size, 2)) - (63.559 / Math.pow(size, 3))};
    }
    /* getADFValue a function to return the ADF test statistic */
    private double getADFValue(double[] Series, double[][] Exo, int LAGADF)
    {
        Matrix InVar = DenseMatrix.Factory.importFromArray(Exo);
        //---------------Calculate Y-----------------//
        Matrix Y = SCADF_DV(Series, LAGADF);
        // Column 0 of the SCADF_DV output is the difference at time t, and column c its lag c.
        Matrix _Y = GetByColumIndex(Y, 0);
        // Dependent rows start at 0-based LAGADF + 1 and the Exo rows at LAGADF, so each
        // difference pairs with the previous row of Exo; 100 observations and LAGADF 4 give rows 5
        // to 99 against rows 4 to 98, 95 rows each.
        _Y = SCSUBMATRIXROW(_Y, (LAGADF + 1), Series.length - LAGADF - 1);
        //---------------Calculate X-----------------//
        Matrix _InVar = SCSUBMATRIXROW(InVar, LAGADF, Series.length - LAGADF - 1);
        // Lagged differences 1 to LAGADF on those same rows.
        Matrix lag = SCSUBMATRIXROW(GetColums(Y, 1, LAGADF), (LAGADF + 1), Series.length - LAGADF - 1);

        // Exo comes first, so its column 0, the lagged series in SCADF, is the first regressor;
        // the statistic is formed from B and SE through Helper.getValueAsDouble.
        Matrix B = ISCB(_Y, SCSTACK(_InVar, lag));
        Matrix SE = ISCSE(_Y, SCSTACK(_InVar, lag));
        return Helper.getValueAsDouble(B) / Helper.getValueAsDouble(SE);
    }
    private double[] SCADF_SBC_NONE(double[] y, int p){
        // Criteria for lags 0 to p on one common sample of y.length - p - 1 rows, fixed by p
        // rather than by the lag, so the values are comparable.
        double[] sbs = new double[p+1];
        Matrix X = SCADF_DV(y, p);

        Matrix Y = SCSUBMATRIXROW(GetByColumIndex(X,0), (p+1), y.length - p-1);
        Matrix X0 = SCSUBMATRIXROW(y, p, y.length - p - 1);

        sbs[0] = ISCSC(Y, X0);
        for (int I = 1; I <= p; I++){
            Matrix p1 = SCSUBMATRIXROW(GetColums(X, 1, I), (p+1), y.length - p-1);
            Matrix p2 = SCSTACK(SCSUBMATRIXROW(y, p, y.length - p-1), p1);
            sbs[I] = ISCSC(Y, p2);
        }
        return sbs;
    }
    private double[] SCADF_AIC_NONE(double[] y, int p){
        // Same layout as SCADF_SBC_NONE, scored by ISCAIC.
        double[] sbs = new double[p+1];
        Matrix X = SCADF_DV(y, p);

        Matrix Y = SCSUBMATRIXROW(GetByColumIndex(X,0), (p+1), y.length - p-1);
        Matrix X0 = SCSUBMATRIXROW(y, p, y.length - p - 1);

        sbs[0] = ISCAIC(Y, X0);
        for (int I = 1; I <= p; I++){
            Matrix p1 = SCSUBMATRIXROW(GetColums(X, 1, I), (p+1), y.length - p-1);
            Matrix p2 = SCSTACK(SCSUBMATRIXROW(y, p, y.length - p-1), p1);
            sbs[I] = ISCAIC(Y, p2);
        }
        return sbs;
    }
    private double[] SCADF_HQC_NONE(double[] y, int p){
        // Same layout as SCADF_SBC_NONE, scored by ISCHQ.
        double[] sbs = new double[p+1];
        Matrix X = SCADF_DV(y, p);

        Matrix Y = SCSUBMATRIXROW(GetByColumIndex(X,0), (p+1), y.length - p-1);
        Matrix X0 = SCSUBMATRIXROW(y, p, y.length - p - 1);

        sbs[0] = ISCHQ(Y, X0);
        for (int I = 1; I <= p; I++){
            Matrix p1 = SCSUBMATRIXROW(GetColums(X, 1, I), (p+1), y.length - p-1);
            Matrix p2 = SCSTACK(SCSUBMATRIXROW(y, p, y.length - p-1), p1);
            sbs[I] = ISCHQ(Y, p2);
        }
        return sbs;
    }
    /* Returns the lag with the lowest criterion value (last one on ties) */
    public int SCADF_SBC_MAX(double[] y, int p){
        // Two passes find the minimum and then its last position: [3.2, 3.1, 3.1, 3.4] returns 2.
        double[] sbs = SCADF_SBC_NONE(y, p);
        double maxval = sbs[0]; int maxidx = p;
        for(int i = 1; i < sbs.length; i++){
            if (sbs[i] < maxval){
                maxval = sbs[i];
            }
        }
        for(int i = 0; i < sbs.length; i++){
            if (sbs[i] == maxval){
                maxidx = i;
            }
        }
        return maxidx;
    }
    public int SCADF_AIC_MAX(double[] y, int p){
        double[] sbs = SCADF_AIC_NONE(y, p);
        double maxval = sbs[0]; int maxidx = p;
        for(int i = 1; i < sbs.length; i++){
            if (sbs[i] < maxval){
                maxval = sbs[i];
            }
        }
        for(int i = 0; i < sbs.length; i++){
            if (sbs[i] == maxval){
                maxidx = i;
            }
        }
        return maxidx;
    }
    public int SCADF_HQC_MAX(double[] y, int p){
        double[] sbs = SCADF_HQC_NONE(y, p);
        double maxval = sbs[0]; int maxidx = p;
        for(int i = 1; i < sbs.length; i++){
            if (sbs[i] < maxval){
                maxval = sbs[i];
            }
        }
        for(int i = 0; i < sbs.length; i++){
            if (sbs[i] == maxval){
                maxidx = i;
            }
        }
        return maxidx;
    }



    public double[][] SCADF(double[] series, int max_k) {

        // Rows: no constant, constant, constant and trend, constant with linear and squared trend;
        // columns: ADF statistic, then three critical values. max_k is used as given, not chosen.
        double[][] out = new double[4][4];
        double[][] mat = new double[series.length][1];

        int col = 1;
        int col2 = 2;
        int col3 = 3;

        for (int i = 0; i < series.length; i++) mat[i][0] = series[i];
        // Critical values use the effective sample n - max_k - 1.
        double[] val = GetCritNone(series.length - max_k - 1);
        // 1.1. No Constant
        out[0][0] = getADFValue(series, mat, max_k);
        out[0][col] = val[0];
        out[0][col2] = val[1];
        out[0][col3] = val[2];

        // 1.2. Constant
        mat = new double[series.length][2];
        for (int i = 0; i < series.length; i++) {
            mat[i][0] = series[i];
            mat[i][1] = 1;
        }

        val = GetCritCons(series.length - max_k - 1);
        out[1][0] = getADFValue(series, mat, max_k);
        out[1][col] = val[0];
        out[1][col2] = val[1];
        out[1][col3] = val[2];

        // 1.3. Constant With Trend
        mat = new double[series.length][3];
        for (int i = 0; i < series.length; i++) {
            mat[i][0] = series[i];
            mat[i][1] = 1;
            // The trend runs 1 to n.
            mat[i][2] = i + 1;
        }
        val = GetCritTrend(series.length - max_k - 1);
        out[2][0] = getADFValue(series, mat, max_k);
        out[2][col] = val[0];
        out[2][col2] = val[1];
        out[2][col3] = val[2];

        // 1.4. Quadratic Trend

        mat = new double[series.length][4];
        for (int i = 0; i < series.length; i++) {
            mat[i][0] = series[i];
            mat[i][1] = 1;
            mat[i][2] = i + 1;
            mat[i][3] = Math.pow(i + 1, 2);
        }

        val = GetCritQuad(series.length - max_k - 1);
        out[3][0] = getADFValue(series, mat, max_k);
        out[3][col] = val[0];
        out[3][col2] = val[1];
        out[3][col3] = val[2];

        return out;
    }

    public double[] SCADF_NONE(Matrix mat, int max_k) {
        double[] tdata = Helper.get1DArray(mat);
        double[] series = tdata;
        // Replaces the field y with the tested series as a side effect.
        y = tdata;
        return SCADF_NONE(series, max_k);
    }

    /**
     * ADF test with no constant
     *
     * @param series Series ke N (Panjang N)
     * @param max_k  Lag ke k (dari 0 ke k)
     * @return t-statistic followed by three critical values
     */
    public double[] SCADF_NONE(double[] series, int max_k) {

        int obs = series.length;
        double[] out = new double[4];

        // Same construction as getADFValue with only the lagged level and lagged differences as
        // regressors.
        Matrix dv = SCADF_DV(series, max_k);

        Matrix y = GetByColumIndex(dv, 0);

        Matrix dmat = SCSUBMATRIXROW(y, max_k + 1, obs - max_k - 1);

        Matrix dx = SCSUBMATRIXROW(series, max_k, obs - max_k - 1);
        // With max_k 0, GetColums returns no columns and only the lagged level remains.
        Matrix dlag = SCSUBMATRIXROW(GetColums(dv, 1, max_k), max_k + 1, obs - max_k - 1);
        Matrix dmat2 = SCSTACK(dx, dlag);

        Matrix b = ISCB(dmat, dmat2);
        Matrix se = ISCSE(dmat, dmat2);

        double tratio = Helper.getValueAsDouble(b) / Helper.getValueAsDouble(se);

        double[] val = GetCritNone(obs - max_k - 1);
        out[0] = tratio;
        out[1] = val[0];
        out[2] = val[1];
        out[3] = val[2];

        return out;
    }

    /**
     * Lag selection for the ADF test with constant
     *
     * @param series        Series
     * @param max_k         Maksimum lag
     * @param OPTIMAL_LAG_x Kriteria pemilihan lag
     * @return Criterion value for each lag from 0 to max_k
     */
    public double[] SCADF_CONS(double[] series, int max_k, int OPTIMAL_LAG_x) {
        int obs = series.length;
        double[] out = new double[max_k + 1];

        Matrix dv = SCADF_DV(series, max_k);
        Matrix y = GetByColumIndex(dv, 0);

        Matrix dmat = SCSUBMATRIXROW(y, max_k + 1, obs - max_k - 1);

        // The series column is joined with the column from Helper.generateMatrixCons, and the
        // lagged rows of both become the base regressors.
        Matrix dcons = Helper.generateMatrixCons(obs);
        Matrix dConsMatrix = SCSTACK(DenseMatrix.Factory.importFromArray(new double[][]{series}).transpose(), dcons);

        Matrix dx = SCSUBMATRIXROW(dConsMatrix, max_k, obs - max_k - 1);

        // AUTOMATIC_SBC picks Schwarz, AUTOMATIC_AIC picks AIC, and any other value falls to
        // Hannan-Quinn.
        out[0] = OPTIMAL_LAG_x == Constant.AUTOMATIC_SBC
                ? ISCSC(dmat, dx)
                : OPTIMAL_LAG_x == Constant.AUTOMATIC_AIC
                ? ISCAIC(dmat, dx)
                : ISCHQ(dmat, dx);
        for (int i = max_k + 1 - max_k; i <= max_k; i++) {

            Matrix dlag = GetColums(dv, 1, i);
            Matrix dmat2 = SCSUBMATRIXROW(dlag, max_k + 1, obs - max_k - 1);

            dmat = SCSUBMATRIXROW(GetByColumIndex(dv, 0), max_k + 1, obs - max_k - 1);

            dx = SCSUBMATRIXROW(dConsMatrix, max_k, obs - max_k - 1);
            Matrix DMatStack = SCSTACK(dx, dmat2);
            out[i] = OPTIMAL_LAG_x == Constant.AUTOMATIC_SBC
                    ? ISCSC(dmat, DMatStack)
                    : OPTIMAL_LAG_x == Constant.AUTOMATIC_AIC
                    ? ISCAIC(dmat, DMatStack)
                    : ISCHQ(dmat, DMatStack);
        }

        return out;
    }

    /**
     * Lag selection of Engle-Granger-ADF
     *
     * @param x  Series X
     * @param d  Trend dummy
     * @param ub Upper bound of lags
     * @return Lag of the best model using the SBC criterion
     */
    public int SCEGADF_SBC_MAX(Matrix x, Matrix d, int ub) {
        int out = ub;
        double[] rsbcv = SCADF_CONS(Helper.get1DArray(ISCR(x, SCSTACK(d, Helper.generateMatrixCons((int) x.getRowCount())))), ub, Constant.AUTOMATIC_SBC);
        double rsbcvTemp = rsbcv[0];

        for (int i = 1; i < rsbcv.length; i++) {
            if (rsbcv[i] < rsbcvTemp) {
                rsbcvTemp = rsbcv[i];
                out = i;
            }
        }

        return out;
    }

    public int SCEGADF_AIC_MAX(Matrix x, Matrix d, int ub) {
        int out = ub;
        double[] raicv = SCADF_CONS(Helper.get1DArray(ISCR(x, SCSTACK(d, Helper.generateMatrixCons((int) x.getRowCount())))), ub, Constant.AUTOMATIC_AIC);
        double raicvTemp = raicv[0];

        for (int i = 1; i < raicv.length; i++) {
            if (raicv[i] < raicvTemp) {
                raicvTemp = raicv[i];
                out = i;
            }
        }

        return out;
    }

    public int SCEGADF_HQC_MAX(Matrix x, Matrix d, int ub) {
        int out = ub;
        double[] rhqcv = SCADF_CONS(Helper.get1DArray(ISCR(x, SCSTACK(d, Helper.generateMatrixCons((int) x.getRowCount())))), ub, Constant.AUTOMATIC_HQC);
        double rhqcvTemp = rhqcv[0];

        for (int i = 1; i < rhqcv.length; i++) {
            if (rhqcv[i] < rhqcvTemp) {
                rhqcvTemp = rhqcv[i];
                out = i;
            }
        }

        return out;
    }

    public double[] SCPP_NONE(Matrix mat, int max_k) {

        double[] teps = Helper.get1DArray(mat);
        double[] series = teps;
        y = teps;

        return SCPP_NONE(series, max_k);
    }

    /**
     * Phillips-Perron unit root test without intercept or trend
     *
     * @param series Time series
     * @param max_k  Lag N ke k
     * @return test statistic followed by three critical values
     */
    public double[] SCPP_NONE(double[] series, int max_k) {

        int obs = series.length;
        double[] out = new double[4];

        Matrix dmat = DenseMatrix.Factory.importFromArray(new double[][]{series}).transpose();

        Matrix diff = SCDIF1(dmat, 1);
        Matrix y;
        y = SCSUBMATRIXROW(series, 0, obs - 1);

        Matrix dx = SCSUBMATRIXROW(diff, 1, obs - 1);

        double bb = SCBARTLETT(dx, y, max_k);

        Helper.getValueAsDouble(ISCB(dx, y));
        Matrix se = ISCSE(dx, y);
        Matrix t_ratio = SCTRATIO(dx, y);
        double sigma = Math.pow(ISCSIG(dx, y), 0.5);

        double sigmay = ISCSIGASY(dx, y);
        double bb_t_ratio = Helper.getValueAsDouble(t_ratio);
        double p_t_ratio = bb_t_ratio * Math.pow((sigmay / bb), 0.5) - (obs - 1) * (bb - sigmay) * Helper.getValueAsDouble(se) / ((sigma * 2) * Math.pow(bb, 0.5));

        double[] jenis = GetCritNone(obs - 1);
        out[0] = p_t_ratio;
        out[1] = jenis[0];
        out[2] = jenis[1];
        out[3] = jenis[2];

        return out;
    }

    public Matrix SCDIF1(Matrix dmat, int opt) {

        int row = (int) dmat.getRowCount();

        int col = (int) dmat.getColumnCount();

        double[][] mat = getData(dmat);

        double[][] tdmat = new double[row][col];

        for (int i = row - 1; i >= opt; i--) {

            for (int j = 0; j < col; j++) {
                tdmat[i][j] = mat[i][j] - mat[i - opt][j];
            }
        }

        for (int k = 0; k < opt; k++) {

            for (int j = 0; j < col; j++) {
                tdmat[k][j] = 0;
            }
        }

        return DenseMatrix.Factory.importFromArray(tdmat);
    }

    /**
     * First difference of each column
     *
     * @param mat matriks input
     * @return Matrix with one row fewer holding the differences
     */
    public Matrix firstDif(Matrix mat) {
        int row, col;

        row = (int) mat.getRowCount();
        col = (int) mat.getColumnCount();

        double[][] mat_input = getData(mat);

        double tmp;

        double[][] tmp_result = new double[row - 1][col];

        for (int i = 0; i < row - 1; i++) {
            for (int j = 0; j < col; j++) {

                tmp = mat_input[i + 1][j] - mat_input[i][j];

                tmp_result[i][j] = tmp;
            }
        }

        return DenseMatrix.Factory.importFromArray(tmp_result);
    }

    public Matrix getrid(Matrix mat) {

        int row, col;

        row = (int) mat.getRowCount();
        col = (int) mat.getColumnCount();

        double[][] mat_input = getData(mat);
        double[][] tmp_result = new double[row][col];

        double myselisih, myclibrate;
        myselisih = 10;

        myclibrate = Math.pow(myselisih, -9);

        for (int i = 0; i < row; i++) {

            for (int j = 0; j < col; j++) {

                if (Math.abs(mat_input[i][j]) < myclibrate) {
                    tmp_result[i][j] = 0;
                } else {
                    tmp_result[i][j] = mat_input[i][j];
                }
            }
        }

        return DenseMatrix.Factory.importFromArray(tmp_result);
    }

    public Matrix meancol(Matrix mat) {
        int row, col;

        row = (int) mat.getRowCount();
        col = (int) mat.getColumnCount();

        double tmp = 0;

        double[][] mat_input = getData(mat);
        double[][] tmp_result = new double[1][col];

        for (int j = 0; j < col; j++) {
            tmp = 0;
            for (int i = 0; i < row; i++) {

                tmp = tmp + mat_input[i][j];
            }
            tmp_result[0][j] = tmp / row;
        }

        return DenseMatrix.Factory.importFromArray(tmp_result);
    }

    public Matrix resid(Matrix y, Matrix X) {

        Matrix ui = X.transpose().mtimes(X);
        ui = ui.inv();

        ui = ui.mtimes(X.transpose());
        ui = ui.mtimes(y);

        ui = X.mtimes(ui);

        ui = y.minus(ui);

        return ui;
    }

    public Matrix sortrows(Matrix x, final int ind, boolean xType) {

        Double[][] mat_input = Helper.getDataDouble(x);

        Arrays.sort(mat_input, new Comparator<Double[]>() {
            @Override
            public int compare(Double[] a, Double[] b) {
                return a[ind].compareTo(b[ind]);
            }
        });

        // Reverse the row order for a descending sort.
        if (xType) {

            Double[][] temp = new Double[mat_input.length][mat_input[0].length];
            for (int i = 0; i < mat_input.length; i++) {
                for (int j = 0; j < mat_input[0].length; j++) {
                    temp[i][j] = mat_input[mat_input.length - 1 - i][j];
                }
            }

            mat_input = temp;
        }

        return DenseMatrix.Factory.importFromArray(mat_input);
    }

    public Matrix[] eigen(Matrix X) {

        return eigen(X, null);
    }

    public Matrix vectom(Matrix mat, int num) {

        if (null == mat) {
            return null;
        }

        int row, col;

        row = (int) mat.getRowCount();
        col = (int) mat.getColumnCount();

        int row_tmp, col_tmp;

        row_tmp = row / num;
        col_tmp = num;

        double k = 0;

        double[] data = Helper.get1DArray(mat);

        double[][] result = new double[row_tmp][col_tmp];

        for (int j = 0; j < col_tmp; j++) {

            for (int i = 0; i < row_tmp; i++) {
                result[i][j] = data[(int) k];
                k = k + 1;
            }
        }

        return DenseMatrix.Factory.importFromArray(result);
    }

    public Matrix[] eigen(Matrix X, Matrix M) {

        int row = (int) X.getRowCount();
        int col = (int) X.getColumnCount();

        Matrix[] result = new Matrix[2];

        Matrix[] C = X.eig();

        Matrix E = C[0];

        E = SCSTACK(SCDIAG(C[1]), E.transpose());
        E = sortrows(E, 0, true);
        Matrix sorted = E;

        E = SCGETROWS(E, 1, row);
        E = SCGETCOLSLength(E, 1, 1);

        C[0] = E;

        C[1] = SCGETCOLSLength(sorted, 2, col);
        C[1] = SCGETROWS(C[1], 1, row).transpose();

        if (M != null) {
            Matrix tmp = C[1].transpose();
            tmp = tmp.mtimes(M);
            tmp = tmp.mtimes(C[1]);
            tmp = tmp.chol();

            C[1] = C[1].mtimes(tmp);
        }
        result[0] = C[1];
        result[1] = C[0];

        return result;
    }

    /**
     * Difference of the series at the given lag; the first values are zero
     *
     * @param series double[]
     * @param opt    data lags
     * @return differenced series of the same length
     */
    public double[] SCDIF1(double[] series, int opt) {
        double[] diff;
        int obs = series.length;
        diff = new double[obs];

        for (int i = obs - 1; i >= opt; i--) {
            diff[i] = series[i] - series[i - opt];
        }
        for (int i = 0; i < opt; i++) {
            diff[i] = 0;
        }
        return diff;
    }

    public double[] SCDIF2(double[] series, int opt) {

        double[] val = SCNOL(opt);
        double[] out;

        double[] val2 = SCDIF1(series, opt);
        val2 = SCGETROWS(val2, opt + 1, val2.length - opt);

        val2 = SCDIF1(val2, opt);

        out = SCSTACKROW(val, val2);

        return out;
    }

    public double SCBARTLETT(Matrix dx, Matrix y, int q) {
        double b = 0, w;
        double[] dk;

        for (int i = 1; i <= q; i++) {
            dk = new double[1];
            w = 1 - (double) i / (q + 1);
            Matrix dm1 = ISCR(dx, y);
            Matrix dm2 = ISCR(dx, y);
            dk[0] = Helper.getValueAsDouble(SCMULT2(SCTRAN(dm1), SCLAG((dm2), i)));
            b = b + w * (dk[0]);
        }

        double epsd = ISCRS(dx, y);

        b = (epsd + 2 * b) / dx.getRowCount();

        return b;
    }

    public Matrix SCTRATIO(Matrix x, Matrix y) {
        return SCDIVEL(ISCB(x, y), ISCSE(x, y));
    }

    public double ISCSIGASY(Matrix x, Matrix y) {
        double ssr = ISCRS(x, y);
        int sample = SCNOBS(x);

        return ssr / sample;
    }

    private double getPPValue(OLSOutput output,
                              int KERNEL_OPTS,
                              int CHOICE_BANDWIDTH,
                              double bandswitch) {
        Matrix e2;
        e2 = output.getE();
        int obs = (int) e2.getRowCount();

        // Kernel weights always use the original bandwidth plus one
        double KB1 = bandswitch + 1;
        double KB = bandswitch;
        if ((KERNEL_OPTS == Constant.KERNEL_QUADRATIC_SPECTRAL) || (CHOICE_BANDWIDTH == Constant.CHOICE_BANDWIDTH_ANDREWS)) {
            KB = bandswitch;
        } else {
            KB = bandswitch + 1;
        }

        double sumk, k;
        sumk = 0;

        Matrix e_temp = SCPOWEL(e2, 2);
        double gamma0 = average(e_temp);

        if (KERNEL_OPTS == Constant.KERNEL_BARLETT) {
            k = 1;
            while (k < KB) {
                double wv = (1.0 - k / KB1);
                sumk = sumk + wv * Helper.getValueAsDouble((SCMULT2(SCTRAN(SCGETROWS(e2, (int) k + 1, obs)),
                        (SCGETROWS(e2, 1, obs - (int) k)))));
                k = k + 1;
            }
        }
        if (KERNEL_OPTS == Constant.KERNEL_PARZEN) {
            k = 1;
            while (k < KB) {
                double wv;

                if (k <= (KB1 + 1) / 2) {
                    wv = 1 - 6 * (Math.pow(k / KB1, 2)) + 6 * (Math.pow(k / KB1, 3));
                } else {
                    wv = 2 * (Math.pow(1 - (k / KB1), 3));
                }
                sumk = sumk + wv * Helper.getValueAsDouble((SCMULT2(SCTRAN(SCGETROWS(e2, (int) k + 1, obs)), (SCGETROWS(e2, 1, obs - (int) k)))));
                k = k + 1;
            }
        }
        if (KERNEL_OPTS == Constant.KERNEL_QUADRATIC_SPECTRAL) {
            k = 1;
            while (k <= KB) {
                double Zm, wv, x;

                Zm = k / KB;
                wv = 25.0 / (12 * Math.pow((Math.PI * Zm), 2));
                x = 6 * Math.PI * Zm / 5;
                wv = wv * (Math.sin(x) / x - Math.cos(x));
                sumk = sumk + wv * Helper.getValueAsDouble((SCMULT2(SCTRAN(SCGETROWS(e2, (int) k + 1, obs)), (SCGETROWS(e2, 1, obs - (int) k)))));
                k = k + 1;
            }
        }

        double gammak = (2 * Math.pow(obs, -1)) * sumk;
        double lr_var = gamma0 + gammak;

        Matrix sig2 = output.getSe();

        double se = output.getSigma();

        double t_ratio = Helper.getValueAsDouble(output.getTstat());

        double p_t_ratio = t_ratio * Math.pow((output.getSigassy() / lr_var), 0.5) - (int) e2.getRowCount() * (lr_var - output.getSigassy()) * Helper.getValueAsDouble(sig2) / ((2 * Math.pow((se * lr_var), 0.5)));

        return p_t_ratio;
    }


    // Phillips-Perron adjusted t statistic
    public double getPPValue(Ols reg,int KERNEL_CHOICE,int BANDWITH_CHOICE,double m)
    {
        Matrix resid = reg.getResid();
        int T = (int) resid.getRowCount();
        double mPlusOne = m + 1;
        double lagBound = KERNEL_CHOICE == Constant.KERNEL_QUADRATIC_SPECTRAL || BANDWITH_CHOICE == Constant.CHOICE_BANDWIDTH_ANDREWS ? m : mPlusOne;

        double siguptdot = average(SCPOWEL(resid,2));//mean(e^2)
        double sigtdot = 0;


        if(KERNEL_CHOICE == Constant.KERNEL_BARLETT)
            for(int i = 1; i< lagBound; i++)
            {
                Matrix t1 = SCGETROWS(resid,i+1,T);
                Matrix t2 = SCGETROWS(resid,1,T - i);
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

        double slopeLR = siguptdot + ( 2 * Math.pow(T,-1) *  sigtdot);
        double t = Helper.getValueAsDouble(reg.getTstat());
        double se = Helper.getValueAsDouble(reg.getSe());
        double sigasy = reg.getSigasy();
        double sig = reg.getSigma();

        return t*(Math.pow((sigasy / slopeLR),0.5)) - ((int) resid.getRowCount())*(slopeLR - sigasy)*(se/(2*Math.pow((sig*slopeLR),0.5)));
    }

    public int SCBARTLETT_LAG(long T)
    {
        double r;

        r = 4*Math.pow((T/(100.0)),(1/4.5));

        return (int) Math.floor(r);
    }

    public double SCAUTOMATIC_LAG(double[] data,int DET_TERM,int BANDWITH_CHOICE,int KERNEL_CHOICE)
    {

        int T = data.length;
        double [] y = SCGETROWS(data,1, T-1);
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


    public double[][] SCPP(double[] var, int scparam1, int scparam2, int scparam3){
        double[][] o1=new double[4][5];

        Matrix matrix1= DenseMatrix.Factory.importFromArray(new double[][]{var}).transpose();
        Matrix y=SCSUBMATRIXROW(var,0,var.length-1);
        Matrix x=SCSUBMATRIXROW(SCDIF1(matrix1,1),1,var.length-1);
        Matrix c=Helper.generateMatrixCons(var.length-1);
        Matrix t=Helper.generateMatrixTrend(var.length-1);
        Matrix q=Helper.generateMatrixQuad(var.length-1);
        Matrix g1=SCSTACK(y,c);
        Matrix g2=SCSTACK(SCSTACK(y,c),t);
        Matrix g3=SCSTACK(SCSTACK(SCSTACK(y,c),t),q);
        int T=var.length-1;

        OLSOutput o11=new OLSOutput(x,y);
        double d1=getPPValue(o11,scparam2,scparam1,scparam3);
        double [] dd1=GetCritNone(T);
        o1[0][0]=d1;
        o1[0][1]=dd1[0];
        o1[0][2]=dd1[1];
        o1[0][3]=dd1[2];
        o1[0][4]=scparam3;

        OLSOutput o12=new OLSOutput(x,g1);
        double d2=getPPValue(o12,scparam2,scparam1,scparam3);
        double [] dd2=GetCritCons(T);
        o1[1][0]=d2;
        o1[1][1]=dd2[0];
        o1[1][2]=dd2[1];
        o1[1][3]=dd2[2];
        o1[1][4]=scparam3;

        OLSOutput o13=new OLSOutput(x,g2);
        double d3=getPPValue(o13,scparam2,scparam1,scparam3);
        double [] dd3=GetCritTrend(T);
        o1[2][0]=d3;
        o1[2][1]=dd3[0];
        o1[2][2]=dd3[1];
        o1[2][3]=dd3[2];
        o1[2][4]=scparam3;

        OLSOutput o14=new OLSOutput(x,g3);
        double d4=getPPValue(o14,scparam2,scparam1,scparam3);
        double [] dd4=GetCritQuad(T);
        o1[3][0]=d4;
        o1[3][1]=dd4[0];
        o1[3][2]=dd4[1];
        o1[3][3]=dd4[2];
        o1[3][4]=scparam3;

        return o1;
    }

    public double[][] SCPP_AUTOMATIC(double[] var, int scparam1, int scparam2){
        double[][] o1=new double[4][5];

        Matrix matrix1= DenseMatrix.Factory.importFromArray(new double[][]{var}).transpose();
        Matrix y=SCSUBMATRIXROW(var,0,var.length-1);
        Matrix x=SCSUBMATRIXROW(SCDIF1(matrix1,1),1,var.length-1);
        Matrix c=Helper.generateMatrixCons(var.length-1);
        Matrix t=Helper.generateMatrixTrend(var.length-1);
        Matrix q=Helper.generateMatrixQuad(var.length-1);
        Matrix g1=SCSTACK(y,c);
        Matrix g2=SCSTACK(SCSTACK(y,c),t);
        Matrix g3=SCSTACK(SCSTACK(SCSTACK(y,c),t),q);
        int T=var.length-1;
        double l1=SCAUTOMATIC_LAG(var,Constant.DATA_MODEL_NONE,scparam1,scparam2);
        double l2=SCAUTOMATIC_LAG(var,Constant.DATA_MODEL_CONSTANT,scparam1,scparam2);
        double l3=SCAUTOMATIC_LAG(var,Constant.DATA_MODEL_TREND,scparam1,scparam2);
        double l4=SCAUTOMATIC_LAG(var,Constant.DATA_MODEL_QUAD,scparam1,scparam2);


        OLSOutput o11=new OLSOutput(x,y);
        double d1=getPPValue(o11,scparam2,scparam1,l1);
        double [] dd1=GetCritNone(T);
        o1[0][0]=d1;
        o1[0][1]=dd1[0];
        o1[0][2]=dd1[1];
        o1[0][3]=dd1[2];
        o1[0][4]=l1;

        OLSOutput o12=new OLSOutput(x,g1);
        double d2=getPPValue(o12,scparam2,scparam1,l2);
        double [] dd2=GetCritCons(T);
        o1[1][0]=d2;
        o1[1][1]=dd2[0];
        o1[1][2]=dd2[1];
        o1[1][3]=dd2[2];
        o1[1][4]=l2;

        OLSOutput o13=new OLSOutput(x,g2);
        double d3=getPPValue(o13,scparam2,scparam1,l3);
        double [] dd3=GetCritTrend(T);
        o1[2][0]=d3;
        o1[2][1]=dd3[0];
        o1[2][2]=dd3[1];
        o1[2][3]=dd3[2];
        o1[2][4]=l3;

        OLSOutput o14=new OLSOutput(x,g3);
        double d4=getPPValue(o14,scparam2,scparam1,l4);
        double [] dd4=GetCritQuad(T);
        o1[3][0]=d4;
        o1[3][1]=dd4[0];
        o1[3][2]=dd4[1];
        o1[3][3]=dd4[2];
        o1[3][4]=l4;

        return o1;
    }

    public double SCJOHANSENAIC(Matrix var1, Matrix var2, int scparam1, int scparam2){
        double[][] v1=getData(var1);
        double[][] v2=getData(var2);
        double[][] v1utf_s=SCUTF(v1,scparam2);
        double[][] v2utf_s=SCUTF(v2,scparam2);
        int r1=v1utf_s.length-scparam1;
        double[][] y = SCGETROW(v1utf_s,1+scparam1,r1);
        double[][] x=SCLAG(v1utf_s,1);
        for(int j=2;j<=scparam1;j++){
            double[][] x_=SCLAG(v1utf_s,j);
            x=SCSTACK(x,x_);
        }
        x=SCSTACK(SCGETROW(x,1+scparam1,r1),SCGETROW(v2utf_s,1+scparam1,r1));
        Matrix m1=SCSUB(y,ISCP(y,x));
        Matrix sig=SCMULT2(m1.transpose(),m1);
        double l=Math.log(SCMULSCAL(1/SCM(x),sig).det());
        // 2.83787706640935 is 1 + ln(2*pi)
        return -2*(-0.5*SCM(x)*(SCN(y)*2.83787706640935+l)-SCN(y)*SCN(x))/(SCM(y));
    }

    public Matrix SCVARSIG(Matrix var1, Matrix var2, Matrix var3){
        Matrix res2=SCSTACK(var2,var3);
        Matrix rs=SCVARRS(var1,var2,var3);
        Matrix matrix1=SCMULSCAL(1/(SCM(res2)-SCN(res2)),rs);
        return matrix1;
    }


    public double SCVARDETA(Matrix var1, Matrix var2, Matrix var3){
        Matrix m1=SCVARSIG(var1,var2,var3);
        return m1.det();
    }

    public double SCVARDET(Matrix var1, Matrix var2, Matrix var3){
        Matrix m1=SCVARSIGASY(var1,var2,var3);
        return m1.det();
    }

    public Matrix SCMULSCAL(double var1,Matrix var2){
        Matrix matrix1=var2.times(var1);
        return matrix1;
    }

    public double[][] SCMULSCAL(double[][] data, int var1){
        int r=data.length;
        int c=data[0].length;
        double[][] matrix=new double[r][c];
        for(int i=0;i<r;i++){
            for(int j=0;j<c;j++){
                matrix[i][j]=data[i][j]*var1;
            }
        }
        return matrix;
    }

    public double[] SCMULSCAL(double[] data, int var1){
        double[] matrix=new double[data.length];
        for(int i=0;i<data.length;i++){
            matrix[i]=data[i]*var1;
        }
        return matrix;
    }

    public Matrix SCDIVX(Matrix var1,double var2){
        return var1.divide(var2);
    }

    public Matrix SCDIVEL(Matrix matrix1, Matrix matrix2){
        int r=(int) matrix1.getColumnCount();
        int c=(int) matrix1.getRowCount();
        double[][] data1=getData(matrix1);
        double[][] data2=getData(matrix2);
        double[][] data3=new double[c][r];
        for(int i=0;i<c;i++){
            for(int j=0;j<r;j++){
                data3[i][j]=data1[i][j]/data2[i][j];
            }
        }
        return DenseMatrix.Factory.importFromArray(data3);
    }

    public Matrix SCDEV(Matrix var1){
        int c=(int) var1.getColumnCount();
        int r=(int) var1.getRowCount();
        double[][] data1=getData(var1);
        double[][] data2=new double[r][c];
        for(int i=0;i<c;i++){
            double[] tempdata=new double[r];
            for(int j=0;j<r;j++){
                tempdata[j]=data1[j][i];
            }
            double mean=SCSUM(tempdata)/r;
            for(int j=0;j<r;j++){
                data2[j][i]=data1[j][i]-mean;
            }
        }
        return DenseMatrix.Factory.importFromArray(data2);
    }

    public double[] SCDEV(double[] data){
        double[] data1=new double[data.length];
        double[] data2=new double[data.length];
        for(int i=0;i<data.length;i++){
            data1[i]=data[i];
        }
        double mean= SCSUM(data1)/data1.length;
        for(int i=0;i<data1.length;i++){
            data2[i]=data1[i]-mean;
        }
        return data2;
    }

    public Matrix SCGROUPDEV(String[] keys, Matrix v){
        Map<String, double[]> t_map= new HashMap<>();
        Map<String, Integer> n_map=new HashMap<>();
        int r=keys.length;
        int c=(int)v.getColumnCount();

        double[][] data=Helper.getData(v);
        for(int i=0;i<keys.length;i++){
            String key=keys[i];
            if(!t_map.containsKey(key)){
                double[] meta=new double[c];
                t_map.put(key,meta);
                n_map.put(key,0);
            }
            for(int j=0;j<c;j++){
                double d=data[i][j];
                t_map.get(key)[j]=t_map.get(key)[j]+d;
            }
            n_map.put(key,n_map.get(key)+1);
        }

        double[][] t1=new double[r][c];
        for(int i=0;i<r;i++){
            for(int j=0;j<c;j++){
                String key=keys[i];
                t1[i][j]=data[i][j]-t_map.get(key)[j]/(double)(n_map.get(key));
            }
        }
        return DenseMatrix.Factory.importFromArray(t1);
    }


    public Matrix FE_CS(String[] groupname, Matrix matrix1){
        return SCGROUPDEV(groupname,matrix1);
    }

    public Matrix FE_TS(String[] groupname, Matrix matrix1){
        return SCGROUPDEV(groupname,matrix1);
    }

    public Matrix FE_CSTS(String[] groupname1, String[] groupname2, Matrix matrix1){
        Matrix d1=SCGROUPDEV(groupname1,matrix1);
        Matrix d2=SCGROUPDEV(groupname2,matrix1);
        Matrix d3=SCDEV(matrix1);
        double[][] data1=getData(d1);
        double[][] data2=getData(d2);
        double[][] data3=getData(d3);
        int r=(int)matrix1.getRowCount();
        int c=(int)matrix1.getColumnCount();
        double[][] res=new double[r][c];
        for(int i=0;i<r;i++)
            for(int j=0;j<c;j++){
                res[i][j]=data1[i][j]+data2[i][j]-data3[i][j];
            }
        return DenseMatrix.Factory.importFromArray(res);
    }

    public static Matrix SCAVERAGE(Matrix matrix1){
        int r=(int)matrix1.getRowCount();
        int c=(int)matrix1.getColumnCount();
        double[][] data=Helper.getData(matrix1);
        double[] res=new double[c];
        for(int i=0;i<c;i++){
            double temp=0;
            for(int j=0;j<r;j++){
                temp+=data[j][i];
            }
            res[i]=temp/r;
        }
        return DenseMatrix.Factory.importFromArray(new double[][]{res});
    }

    public static Matrix SCGROUPAVERAGE(String[] keys, Matrix v) {
        Dictionary t_map = new Dictionary<>();
        Dictionary n_map = new Dictionary<>();
        int r = keys.length;
        int c = (int)v.getColumnCount();

        double[][] data = Helper.getData(v);
        for (int i = 0; i < r; i++) {
            String key = keys[i];
            if (!t_map.containsKey(key)) {
                double[] meta = new double[c];
                t_map.put(key, meta);
                n_map.put(key, 0);
            }
            for (int j = 0; j < c; j++) {
                double d = data[i][j];
                ((double[]) t_map.get(key))[j] = ((double[]) t_map.get(key))[j] + d;
            }
            n_map.set(key, ((Integer) n_map.get(key)) + 1);
        }
        double[][] t1 = new double[t_map.size()][c];
        int i=0;
        for (String key : (List<String>) t_map.keySet()) {
            double[] sums = (double[]) t_map.get(key);
            for (int j = 0; j < c; j++) {
                t1[i][j] = sums[j] / (double)((Integer) n_map.get(key));
            }
            i++;
        }
        return DenseMatrix.Factory.importFromArray(t1);
    }
    public Matrix FEAVG(String[] keys, Matrix v){
        return SCGROUPAVERAGE(keys,v);
    }

    public Matrix FEDEVAVG(String[] keys, Matrix v){
        double[][] d1=getData(SCAVERAGE(v));
        Matrix G=FEAVG(keys,v);
        int r=(int)G.getRowCount();
        int c=(int)G.getColumnCount();
        double[][] d3=Helper.getData(G);
        double[][] res=new double[r][c];
        for(int i=0;i<r;i++){
            for(int j=0;j<c;j++){
                res[i][j]=d3[i][j]-d1[0][j];
            }
        }
        return DenseMatrix.Factory.importFromArray(res);
    }

    public EffectModelOutput SCFEM_B(Matrix y, Matrix C, Matrix X, Matrix Z, int EFFECTS_TYPE,String[] GROUPNAME1, String[] GROUPNAME2){

        EffectModelOutput efo=new EffectModelOutput();
        if(C==null)
            C=null;
        Matrix X1=null;
        if(X!=null){
            X1=FESLOPE(GROUPNAME1,X);
        }
        Matrix Z1=null;
        if(Z!=null){
            Z1=FESLOPE(GROUPNAME2,Z);
        }

        Matrix CXZ=SCSTACK(C,SCSTACK(X1,Z1));
        Matrix m1=SCAVERAGE(CXZ);
        double m2=y.getMeanValue();
        Matrix resid;
        Matrix coefficient;
        if(EFFECTS_TYPE == Constant.EFFECT_CS){
            Matrix CXZ_DEV = FE_CS(GROUPNAME1,CXZ);
            Matrix y_DEV = FE_CS(GROUPNAME1, y);
            Matrix v2=SCSTACKROW(m2,FEDEVAVG(GROUPNAME1,y));
            Matrix CXZ_B = FE_CS(GROUPNAME1,SCSTACK(C,SCSTACK(X1,Z1)));
            Matrix B_=ISCB(y_DEV,CXZ_B);
            Matrix m3=SCSTACKROW(m1,FEDEVAVG(GROUPNAME1,CXZ));
            Matrix m4=SCMULT2(m3,B_);
            Matrix m5=SCSUB(v2,m4);
            resid = ISCR(y_DEV, CXZ_DEV);
            coefficient = SCSTACKROW(B_,m5);
        }
        else if(EFFECTS_TYPE == Constant.EFFECT_TS){
            Matrix CXZ_DEV = FE_TS(GROUPNAME2, CXZ);
            Matrix y_DEV = FE_TS(GROUPNAME2, y);
            Matrix v2=SCSTACKROW(m2,FEDEVAVG(GROUPNAME2,y));
            Matrix CXZ_B = FE_TS(GROUPNAME2,SCSTACK(C,SCSTACK(X1,Z1)));
            Matrix B_=ISCB(y_DEV,CXZ_B);
            Matrix m3=SCSTACKROW(SCAVERAGE(CXZ),FEDEVAVG(GROUPNAME2,CXZ));
            Matrix m4=SCMULT2(m3,B_);
            Matrix m5=SCSUB(v2,m4);
            resid=ISCR(y_DEV,CXZ_DEV);
            coefficient=SCSTACKROW(B_,m5);
        }
        else if(EFFECTS_TYPE == Constant.EFFECT_CSTS){
            // =====重要区别在于CXZ_DEV的生成方式！=========
            Matrix CXZ_DEV = FE_CSTS(GROUPNAME1, GROUPNAME2, CXZ);
            Matrix y_DEV = FE_CSTS(GROUPNAME1, GROUPNAME2, y);
            Matrix v2=SCSTACKROW(m2,SCSTACKROW(FEDEVAVG(GROUPNAME1,y),FEDEVAVG(GROUPNAME2,y)));
            Matrix CXZ_B = FE_CSTS(GROUPNAME1,GROUPNAME2,SCSTACK(C,SCSTACK(X1,Z1)));
            Matrix B_=ISCB(y_DEV,CXZ_B);
            Matrix m3=SCSTACKROW(SCAVERAGE(CXZ),SCSTACKROW(FEDEVAVG(GROUPNAME1,CXZ),FEDEVAVG(GROUPNAME2,CXZ)));
            Matrix m4=SCMULT2(m3,B_);
            Matrix m5=SCSUB(v2,m4);
            resid = ISCR(y_DEV, CXZ_DEV);
            coefficient = SCSTACKROW(B_,m5);
        }
        else{
            Matrix one=SCONE((int)y.getRowCount());
            resid=ISCR(y, (SCSTACK(C, SCSTACK(X1, SCSTACK(Z1,one)))));
            coefficient=ISCB(y, (SCSTACK(C, SCSTACK(X1, SCSTACK(Z1,one)))));
        }

        efo.setResid(resid);
        efo.setB(coefficient);

        return  efo;
    }

    public Matrix SCFEM_RESID(Matrix y, Matrix C, Matrix X, Matrix Z, int EFFECTS_TYPE,String[] G1, String[] G2){
        Matrix resid;
        if(C==null)
            C=null;
        Matrix X1=null;
        if(X!=null){
            X1=FESLOPE(G1,X);
        }
        Matrix Z1=null;
        if(Z!=null){
            Z1=FESLOPE(G2,Z);
        }

        Matrix CXZ=SCSTACK(C,SCSTACK(X1,Z1));
        double m2=y.getMeanValue();
        if(EFFECTS_TYPE == Constant.EFFECT_CS){
            Matrix CXZ_DEV = FE_CS(G1,CXZ);
            Matrix y_DEV = FE_CS(G1, y);
            Matrix v2=SCSTACKROW(m2,FEDEVAVG(G1,y));
            resid = ISCR(y_DEV, CXZ_DEV);
        }
        else if(EFFECTS_TYPE == Constant.EFFECT_TS){
            Matrix CXZ_DEV = FE_TS(G2, CXZ);
            Matrix y_DEV = FE_TS(G2, y);
            Matrix v2=SCSTACKROW(m2,FEDEVAVG(G2,y));
            resid=ISCR(y_DEV,CXZ_DEV);
        }
        else if(EFFECTS_TYPE == Constant.EFFECT_CSTS){
            Matrix CXZ_DEV = FE_CSTS(G1, G2, CXZ);
            Matrix y_DEV = FE_CSTS(G1, G2, y);
            Matrix v2=SCSTACKROW(m2,SCSTACKROW(FEDEVAVG(G1,y),FEDEVAVG(G2,y)));
            resid = ISCR(y_DEV, CXZ_DEV);
        }
        else{
            Matrix one=SCONE((int)y.getRowCount());
            resid=ISCR(y, (SCSTACK(C, SCSTACK(X1, SCSTACK(Z1,one)))));

        }

        return resid;
    }

    public Matrix SCFEM_RSS(Matrix y,Matrix inivar,Matrix endovar,Matrix exogen,int method,String[] crossSectionId ,String[] timeSeriesId){
        Matrix resid = SCFEM_RESID(y,inivar,endovar,exogen,method,crossSectionId,timeSeriesId);
        return SCMULT2(SCTRAN(resid),resid);
    }

    public double SCFEM_SIGMA(Matrix y,Matrix inivar,Matrix endovar,Matrix exogen,int method,String[] crossSectionId ,String[] timeSeriesId){

        Matrix rss = SCFEM_RSS(y,inivar,endovar,exogen,method,crossSectionId,timeSeriesId);

        //number of estimated parameters K
        String[] distinctCS = SCDISTINCT(crossSectionId);
        int CS = distinctCS.length;
        String[] distinctTS = SCDISTINCT(timeSeriesId);
        int TS = distinctTS.length;
        int K = 0;
        if(method == Constant.EFFECT_CS) {
            K= (int) (SCN(inivar)+SCN(endovar)*CS+SCN(exogen)*TS+1*CS);
        }
        else if(method == Constant.EFFECT_TS){
            K= (int) (SCN(inivar)+SCN(endovar)*CS+SCN(exogen)*TS+1*TS);
        }
        else if(method == Constant.EFFECT_CSTS){
            K= (int) (SCN(inivar)+SCN(endovar)*CS+SCN(exogen)*TS+1*(CS+TS-1));
        }
        else{
            K = (int) (SCN(inivar)+SCN(endovar)*CS+SCN(exogen)*TS);
        }
        double sigma = Helper.getValueAsDouble(rss)/(y.getRowCount()-K);
        return sigma;
    }

    public Matrix SCCS_AVG(String[] cs,Matrix B){
        return SCSUB(B,SCGROUPDEV(cs,B));
    }

    public Matrix SCTS_AVG(String[] ts,Matrix B){
        return SCSUB(B,SCGROUPDEV(ts,B));
    }

    public Matrix SCCSTS_AVG(Matrix B){
        Matrix Baverage = SCAVERAGE(B);
        return SCKRON(SCONE((int)SCM(B)),Baverage);

    }

    public Matrix SCCS_DEV(String[] cs , Matrix B){
        return SCSUB(SCCS_AVG(cs,B),SCCSTS_AVG(B));
    }

    public Matrix ZStar_alpha(String[] cs ,Matrix source,double alpha){
        return SCSUB(source,SCMULSCAL(alpha,SCCS_AVG(cs,source)));
    }

    public Matrix ZStar_alphas(String[] cs , String[] ts , Matrix source,double alpha1,double alpha2,double alpha3){
        return SCADD(SCSUB(SCSUB(source,SCMULSCAL(alpha1,SCCS_AVG(cs,source))),SCMULSCAL(alpha2,SCTS_AVG(ts,source))),SCMULSCAL(alpha3 ,SCCSTS_AVG(source)));
    }

    public EffectModelOutput SCREM_B(Matrix y,Matrix inivar,Matrix endovar,Matrix exogen,int method,String [] alpha ,String [] delta) throws Exception {
        EffectModelOutput output = new EffectModelOutput();

        int N = (int) (SCM(y));
        int CS = SCDISTINCT(alpha).length;
        int TS = SCDISTINCT(delta).length;
        int M= (int) (SCN(inivar));
        int P= (int) (SCN(endovar));
        int Q= (int) (SCN(exogen));

        Matrix b;
        Matrix resid ;


        if(method == Constant.EFFECT_CS) {
            int K = M + P * CS + Q * TS + 1;
            if(CS<K){
                throw new Exception("Random effect estimation requires N>K or T>K");
            }
            Matrix Zstar = inivar;
            Matrix exZStar;
            Matrix endoZStar;

            double sigmasqsq;
            sigmasqsq = SCFEM_SIGMA(y,inivar,endovar,exogen,method,alpha,delta);
            if (endovar != null) {
                endoZStar = FESLOPE(alpha,endovar);
                Zstar = SCSTACK(inivar,endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta,exogen);
                Zstar = SCSTACK(Zstar,exZStar);
            }

            Matrix ybar = SCCS_DEV(alpha,y);
            Matrix XBbar = SCCS_DEV(alpha,Zstar);
            double S_problem = SCOLS_RSS(ybar,XBbar)/(CS-K);

            double sigma , S, psi1, psi;
            sigma = sigmasqsq;
            S = S_problem;

            psi1 = (S-sigma)/(N/CS);
            psi = psi1>0?1:0;

            psi1 = psi1*psi;
            psi=psi*(1-Math.pow(sigma/S,0.5));

            Matrix z;
            Matrix z1Star;
            z = SCSTACK(inivar, SCONE(N));

            if (endovar != null) {
                endoZStar = FESLOPE(alpha, endovar);
                z = SCSTACK(z,endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta, exogen);
                z = SCSTACK(z,exZStar);
            }

            z1Star = ISCB(ZStar_alpha(alpha,y,psi),ZStar_alpha(alpha,z,psi));


            Matrix y1Star =  SCMULSCAL(psi1/S,SCMULT2(SCTRAN(SCGROUP_Dummy(alpha)),SCSUB(y,SCMULT2(z,z1Star))));
            b  =ISCR(ZStar_alpha(alpha,y,psi),ZStar_alpha(alpha,z,psi));
            resid = SCSTACKROW(z1Star,y1Star);
        }
        else if (method == Constant.EFFECT_TS){
            int K = M+P*CS + Q*TS + 1;
            if(TS<K){
                throw new Exception("Random effect estimation requires N>K or T>K");
            }

            Matrix Zstar = inivar;
            Matrix exZStar;
            Matrix endoZStar;

            double sigma ;
            sigma = SCFEM_SIGMA(y,inivar,endovar,exogen,method,alpha,delta);

            if (endovar != null) {
                endoZStar = FESLOPE(alpha,endovar);
                Zstar = SCSTACK(inivar,endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta,exogen);
                Zstar = SCSTACK(Zstar,exZStar);
            }


            double S;
            Matrix ybar = SCCS_DEV(delta,y);

            Matrix xbar = SCCS_DEV(delta,Zstar);
            double S_problem = SCOLS_RSS(ybar,xbar)/(TS-K);
            S = S_problem;

            double thita , thita1;
            thita1 = (S-sigma)/(N/TS);
            thita = thita1>0?1:0;
            thita1=thita1*thita;
            thita=thita*(1-Math.pow(sigma/S,0.5));

            Matrix z;
            Matrix z1Star;

            z = SCSTACK(inivar,SCONE(N));
            if (endovar != null) {
                endoZStar = FESLOPE(alpha, endovar);
                z = SCSTACK(z, endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta, exogen);
                z = SCSTACK(z, exZStar);
            }

            z1Star = ISCB(ZStar_alpha(delta,y,thita),ZStar_alpha(delta,z,thita));

            Matrix y1Star =  SCMULSCAL(thita1/S,SCMULT2(SCTRAN(SCGROUP_Dummy(delta)),SCSUB(y,SCMULT2(z,z1Star))));
            b  =ISCR(ZStar_alpha(delta,y,thita),ZStar_alpha(delta,z,thita));
            resid = SCSTACKROW(z1Star,y1Star);
        }
        else if(method == Constant.EFFECT_CSTS){
            int K = M+P*CS + Q*TS + 1;
            if(CS<K || TS<K){
                throw new Exception("Random effect estimation requires N>K or T>K");
            }

            Matrix Zstar = inivar;
            Matrix exZStar;
            Matrix endoZStar;

            double sigmasqsq;
            sigmasqsq = SCFEM_SIGMA(y,inivar,endovar,exogen,method,alpha,delta);
            if (endovar != null) {
                endoZStar = FESLOPE(alpha,endovar);
                Zstar = SCSTACK(inivar,endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta,exogen);
                Zstar = SCSTACK(Zstar,exZStar);
            }
            //cross-section variance component
            Matrix ybar = SCCS_DEV(alpha,y);
            Matrix XBbar = SCCS_DEV(alpha,Zstar);
            double S_problem = SCOLS_RSS(ybar,XBbar)/(CS-K);

            double sigma , S, psi1, psi;
            sigma = sigmasqsq;
            S = S_problem;

            psi1 = (S-sigma)/(N/CS);
            psi = psi1>0?1:0;
            psi1 = psi1*psi;
            psi=psi*(1-Math.pow(sigma/S,0.5));

            //time-series variance component
            ybar = SCCS_DEV(delta,y);
            XBbar = SCCS_DEV(delta,Zstar);
            S_problem = SCOLS_RSS(ybar,XBbar)/(TS-K);
            double ST = S_problem;

            double thita , thita1,delta1;
            delta1 = (ST-sigma)/(N/TS);
            thita = delta1>0?1:0;
            thita1 = delta1*thita;
            thita=thita*(1-Math.pow(sigma/ST,0.5));

            //amda estimation
            double amda1 = psi+thita-1+Math.pow(sigma/(sigma+psi1+thita1),0.5);

            Matrix z;
            Matrix z1Star;
            z = SCSTACK(inivar,SCONE(N));

            if (endovar != null) {
                endoZStar = FESLOPE(alpha, endovar);
                z = SCSTACK(z,endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta, exogen);
                z = SCSTACK(z,exZStar);
            }

            z1Star = ISCB(ZStar_alphas(alpha,delta,y,psi,thita,amda1),ZStar_alphas(alpha,delta,z,psi,thita,amda1));


            Matrix y1Star =  SCMULSCAL(psi1/S,SCMULT2(SCTRAN(SCGROUP_Dummy(alpha)),SCSUB(y,SCMULT2(z,z1Star))));
            Matrix yTstar = SCMULSCAL(thita1/ST,SCMULT2(SCTRAN(SCGROUP_Dummy(delta)),SCSUB(y,SCMULT2(z,z1Star))));
            b  =ISCR(ZStar_alphas(alpha,delta,y,psi,thita,amda1),ZStar_alphas(alpha,delta,z,psi,thita,amda1));
            resid = SCSTACKROW(z1Star,SCSTACKROW(y1Star,yTstar));
        }
        else{
            return SCFEM_B(y,inivar,endovar,exogen,Constant.EFFECT_NONE,alpha,delta);
        }
        output.setB(resid);
        output.setResid(b);
        return output;
    }

    //compute cholesky decomposition
    public Matrix SCCHOLESKY(Matrix A) throws Exception {
        int i,j,k,n;
        int m;
        double x;
        m = (int)A.getColumnCount();
        n = (int)A.getRowCount();
        double [][] a = getData(A);
        if(m!=n){
            throw new Exception("NA");
        }

        double [][] b = new double[n][n];
        for(j=0; j<n; j++) {
            x=0.0;
            for (k = 0; k < j; k++)
                x = x + Math.pow(b[j][k],2.0);
            b[j][j]=Math.sqrt(a[j][j]-x);
            for (i = j+1; i < n; i++) {
                x=0.0;
                for (k = 0; k < j; k++)
                    x = x + b[j][k]*b[i][k];
                b[i][j]=(a[i][j]-x)/b[j][j];  } }

        return DenseMatrix.Factory.importFromArray(b);
    }

    //parsing string to matrix
    public Matrix parseRestrictB(String[] u_index,ArrayList<String> b1){
        double [][] data = new double[b1.size()][u_index.length];

        for(int j = 0 ; j<u_index.length ; j++) {
            for (int i = 0; i < b1.size() ; i++) {
                data[i][j] = 0;
                if (b1.get(i).toString().contains(u_index[j]) ){
                    String[] split = b1.get(i).toString().split("[-+=]");

                    int indexOfmin = b1.get(i).toString().indexOf("=");
                    int multiply=1,divide =1;
                    double result =0;
                    for(int k =0 ;  k < split.length ;k++){
                        if (split[k].contains(u_index[j])){
                            int index = b1.get(i).toString().indexOf(split[k]);
                            if (index > indexOfmin){
                                divide = -1;
                            }
                            if(index > 0){
                                if("-".equals(b1.get(i).toString().substring(index - 1 , index))){
                                    multiply  = -1;
                                }
                            }
                            String s = split[k].replace(u_index[j], "1");
                            Expression e = new Expression(s);
                            result = multiply*divide*e.eval().doubleValue();
                        }
                    }
                    data[i][j] = result;
                }
            }
        }//----------end restrict

        return DenseMatrix.Factory.importFromArray(data);
    }

    public Matrix parseRestrictR(ArrayList<String> b1){
        double [][] data = new double[b1.size()][1];
        for (int i = 0; i < b1.size() ; i++) {
            data[i][0] = 0;
            String[] split = b1.get(i).toString().split("[-+=]");

            int indexOfmin = b1.get(i).toString().indexOf("=");
            int multiply=1,divide =-1;
            double result =0;
            for(int k =0 ;  k < split.length ;k++){
                if(Helper.isFloat(split[k])){
                    int index = b1.get(i).toString().indexOf(split[k]);
                    if (index > indexOfmin){
                        divide = 1;
                    }
                    if(index > 0){
                        if("-".equals(b1.get(i).toString().substring(index - 1 , index))){
                            multiply  = -1;
                        }
                    }
                    result =result+ multiply*divide*Double.parseDouble(split[k]);
                }
            }
            data[i][0] = result;
        }
        return DenseMatrix.Factory.importFromArray(data);
    }

    public Matrix sumCol(Matrix m){

        int rowCount = (int)m.getColumnCount();
        int colCount = (int)m.getRowCount();
        double [][] data = getData(m);
        double [][] result = new double[colCount][1];
        //Row sum
        for(int i = 0 ; i<colCount ; i++)
        {
            double res =0;
            for(int j = 0 ; j<rowCount ; j++) {
                res+=data[i][j];
            }
            result[i][0] = res;
        }

        return Matrix.Factory.importFromArray(result);
    }

    public String[] SCDISTINCT(String[] a){
        Dictionary dict = new Dictionary<>();
        for(String s : a){
            if(!dict.containsKey(s)){
                dict.put(s,s);
            }
        }
        return (String[]) dict.valueSet().toArray(new String[dict.size()]);
    }

    //get sub matrix by column
    public Matrix GetByColumIndex(Matrix m ,int index , int numberColumn){
        double [][] data = getData(m);
        int rowCount = data.length;
        int columnCount = numberColumn;
        int columnStartCount = data[0].length;
        double [][] result = new double[rowCount][columnCount];
        int i=0;
        for(int j = index ; j < index+numberColumn ; j++){
            for(int k = 0 ; k<rowCount;k++){
                result[k][i] = data[k][j];
            }
            i++;
        }
        return DenseMatrix.Factory.importFromArray(result);
    }

    //error function approximation for the absolute value of x
    private double erf(double x) {
        // constants
        double a1 =  0.254829592;
        double a2 = -0.284496736;
        double a3 =  1.421413741;
        double a4 = -1.453152027;
        double a5 =  1.061405429;
        double p  =  0.3275911;

        x = Math.abs(x);

        double t = 1.0/(1.0 + p*x);
        double y = 1.0 - (((((a5*t + a4)*t) + a3)*t + a2)*t + a1)*t*Math.exp(-x*x);

        return y;
    }

    public double NormSDist(double z) {
        return (0.5 * (1 + (z < 0? -1 : 1) * erf(Math.abs(z) / Math.sqrt(2))));
    }

    public double NormDist(double z,double mean,double std) {
        return Math.exp(-0.5*((z-mean)/std)*((z-mean)/std)) / (Math.sqrt(2*Math.PI)*std);
    }

    //get 2d array from matrix
    private double[][] getData(Matrix m){
        double[][] da = m.toDoubleArray();
        return da;
    }

    //get first column as 1d array from matrix
    private double[] getData1D(Matrix m){
        double[][] data = m.toDoubleArray();
        double [] data1 = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            data1[i] = data[i][0];
        }
        return data1;
    }

    //generic transpose
    private <T> T[][] transpose(T[][] array) {
        final int w = array.length;
        final int h = array[0].length;

        final T[][] t = (T[][]) Array.newInstance(array.getClass().getComponentType().getComponentType(), h, w);

        for(int x = 0; x < w; x++) {
            for (int y = 0; y < h && array[x] != null && y < array[x].length; y++) {
                t[y][x] = array[x][y];
            }
        }

        return t;

    }

    public Matrix SCJOHANSEN_TEST(Matrix y , Matrix m , int lag){
        return null;
    }

    private class OLSOutput{
        private Matrix betha , se , tstat,e,yy,xx,m;
        private Double sigma,sigassy,rss;
        public OLSOutput(Matrix y , Matrix x){
            xx = x;
            yy = y;
            m = SCINVERT(SCMULT2(SCTRAN(x),x));
        }

        public double getRss() {
            if(rss != null){
                return rss;
            }
            rss = Helper.getValueAsDouble(SCMULT2(SCTRAN(getE()),getE()));
            return rss;
        }

        public void setRss(double rss) {
            this.rss = rss;
        }

        public Matrix getBetha() {

            if(betha != null){
                return betha;
            }
            betha = SCMULT2(m,SCMULT2(SCTRAN(xx),yy));
            return betha;
        }

        public void setBetha(Matrix betha) {
            this.betha = betha;
        }

        public Matrix getSe() {

            if(se != null){
                return se;
            }

            se = SCPOWEL(SCMULSCAL(getSigma(), SCDIAG(m)),0.5);
            return se;
        }

        public void setSe(Matrix se) {
            this.se = se;
        }

        public Matrix getTstat() {

            if(tstat != null){
                return tstat;
            }

            Matrix setemp = SCPOWEL(getSe(),-1.0);
            tstat = SCMUL(getBetha(),setemp);
            return tstat;
        }

        public void setTstat(Matrix tstat) {
            this.tstat = tstat;
        }

        public double getSigma() {

            if(sigma != null){
                return sigma;
            }

            sigma = getRss()/((int)yy.getRowCount()-(int)xx.getColumnCount());
            return sigma;
        }

        public void setSigma(double sigma) {
            this.sigma = sigma;
        }

        public double getSigassy() {
            if(sigassy != null){
                return sigassy;
            }
            sigassy = getRss()/((int)yy.getRowCount());
            return sigassy;
        }

        public void setSigassy(double sigassy) {
            this.sigassy = sigassy;
        }

        public Matrix getE() {
            if(e != null){
                return e;
            }

            e =SCSUB(yy,SCMULT2(xx,getBetha()));
            return e;
        }

        public void setE(Matrix e) {
            this.e = e;
        }
    }
}

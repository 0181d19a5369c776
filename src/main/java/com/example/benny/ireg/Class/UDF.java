package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.lang.reflect.Array;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class UDF implements Serializable{

	public Matrix scxxin;
	public Matrix _iscse;
	private Matrix _iscnewest;
	private Matrix _isckonw;
	private Matrix _iscconw;
	private Matrix _iscwhite;
	private Matrix _isckowe;
	private Matrix _isccow;
	private Matrix _iscux;
	private Matrix _iscex;
	public Matrix _auxData;
	public Matrix _iscr;


	public Matrix _iscp;
	public Matrix _iscrs;
	public Matrix _isccov;
	public Matrix _iscsig;
	public Matrix _sctssols;
	public Matrix _scpols;
	public Matrix _scduwt;
	public Double _scrssols;
	public Matrix _scrols;

	/**
    * Dependent variable (mY, M x 1) and regressor matrix (mX) of the model.
    */
	public Matrix mX;
	public Matrix mY;

	public Matrix _iscln;

	public Matrix _transx;
	public Matrix _transMultX;

	public double[][] x;
	public double[] y;

	public Double _isclll;
	public Double _iscaic;
	public Double _iscsc;
	public Double _ischq;

	public UDF(){
	};

	public UDF(double[] _y, double[][] _x){
		// The 1 x M row built from _y is transposed so mY is an M x 1 column; each row of _x is
		// one observation.
		this.mY = DenseMatrix.Factory.importFromArray(  new double[][] { _y }).transpose();
		this.mX = DenseMatrix.Factory.importFromArray(_x);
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
		Matrix xxinv = this.ISCX();
		// ISCX() already ran transMultX, which set _transx; transX() recomputes it from mX.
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

		xxinv = this.ISCX(xx);
		transx = this.transX(xx);
		mit = transx.mtimes(yy);
		b = xxinv.mtimes(mit);
		return b;
	}

	public Matrix SCOLS_P(Matrix yy, Matrix xx){
		// n * 1
		Matrix xxin;
		Matrix hat;
		Matrix xtemp1;

		xtemp1 = xx.transpose();
		xxin = this.ISCX(xx);
		// Coefficients are computed first; xx times them then gives one fitted value per row of
		// xx.
		hat = xxin.mtimes(xtemp1.mtimes(yy));
		hat = xx.mtimes(hat);

		return hat;
	}

	/**
    * Method to calculate the inverse of the transpose x times x matrix
    */
	public Matrix ISCX(){

		// Only this overload stores its result in scxxin; the Matrix and array overloads leave
		// every field untouched.
		try{
			Matrix returnValue = null;
			Matrix transMultX = this.transMultX();
			this.scxxin = this.SCPINVERT(transMultX);
			returnValue = this.scxxin;
			return returnValue;
		} catch(Exception e){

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

			iscxTemp2 = x.transpose().mtimes(x);
			returnValue = this.SCINVERT(iscxTemp2);

			return returnValue;
		} catch(Exception e){
			throw e;
		}
	};

	public double[][] ISCX(double[][] arG_irg){
		try{
			double[][] returnValue;

			Matrix Oarg_irg = DenseMatrix.Factory.importFromArray(arG_irg);
			returnValue = this.getData(this.SCPINVERT(Oarg_irg.transpose().mtimes(Oarg_irg)));

			return returnValue;
		} catch(Exception e){
			throw e;
		}
	};

	/**
    * Method to calculate the Standard Error
    */
	public Matrix ISCSE(){

		// Takes the square root of each variance; a negative diagonal entry gives NaN from
		// Math.pow.
		this._iscse = this.SCPOWEL(this.SCDIAG(this.ISCCOV()), 0.5);

		return this._iscse;
	};

	/**
    * Method to calculate the Newey-West standard errors
    */
	public Matrix ISCNEWEST(){

		this._iscnewest = this.SCPOWEL(this.SCDIAG(this.ISCCONW()), 0.5);

		return this._iscnewest;
	};

	/**
    * Method to calculate the Newey-West covariance matrix
    */
	public Matrix ISCCONW(){

		Matrix kf = this.ISCKONW();
		Matrix returnValue;

		// This is the sandwich form (X'X)^-1 S (X'X)^-1. Each ISCX() call recomputes X'X and its
		// inverse and overwrites scxxin.
		this._iscconw = this.ISCX().mtimes(kf.mtimes(this.ISCX()));
		returnValue = this._iscconw;

		return returnValue;
	};

	/**
    * Method to calculate the middle term of the Newey-West covariance estimator
    */
	public Matrix ISCKONW(){

		double xn = this.SCN();
		double xi;
		double truw = this.ISCTRUNW();
		double xw = 0;
		Matrix tux = this.SCLAG(this.ISCUX(), 1);
		Matrix txu = this.ISCUX();
		Matrix tux1 = txu.transpose().mtimes(tux);
		double xtrij = truw + 1;

		// Lag 1 is weighted here, outside the loop that starts at lag 2. With truw 4 its weight is
		// 1 - 1/5 = 0.8, doubled to 1.6.
		xi = 1 - 1 / xtrij;
		xw = 2 * xi;
		Matrix tw = tux1.times(xw);
		Matrix vevn;
		Matrix returnValue;
		// Do the middle summation
		Matrix t;
		// Each lag i uses the weight 2 * (1 - i / (truw + 1)). With truw 4, lag 2 gives 1.2 and
		// lag 3 gives 0.8. ISCUX is recomputed on every pass, so the model is refitted each time.
		for(int i_irg = 2; i_irg <= (int) xn; i_irg++){
			tux = this.SCLAG(this.ISCUX(), i_irg);
			txu = this.ISCUX();
			tux1 = txu.transpose().mtimes(tux);
			xi = 1 - i_irg / xtrij;
			xw = 2 * xi;
			t = tux1.times(xw);
			tw = this.SCADD(tw, t);
		}

		// kowe
		vevn = this.ISCKOWE();
		t = this.SCADD(tw, vevn);

		// This is the same small-sample factor as ISCCOW: nobs / df. For example, 100 observations
		// and 4 regressors give 100 / 96, about 1.042. A df of zero makes it infinite.
		double nobs = this.SCNOBS(this.y);
		double df = this.SCDF();
		double scale = nobs / df;
		t = t.times(scale);
		this._isckonw = t;
		returnValue = this._isckonw;

		return returnValue;
	};

	public Matrix SCADD(Matrix mx1, Matrix mx2){
		// A null operand returns the other operand itself, not a copy, so two nulls give null.
		if(mx1 == null){
			return mx2;
		}

		if(mx2 == null){
			return mx1;
		}

		Matrix returnValue;
		double[][] data1 = this.getData(mx1);
		double[][] data2 = this.getData(mx2);

		// The result takes its shape from mx1. mx2 must have at least as many rows and columns;
		// any extra ones are ignored.
		double[][] result = new double[data1.length][data1[0].length];
		for(int i_irg = 0; i_irg < data1.length; i_irg++)
			for(int j = 0; j < data1[0].length; j++)
				result[i_irg][j] = data1[i_irg][j] + data2[i_irg][j];
		returnValue = DenseMatrix.Factory.importFromArray(result);
		return returnValue;
	};

	/**
    * @returns the truncation parameter used in the Newey-West weights
    **/
	public double ISCTRUNW(){
		// The division by 100.0 keeps this in floating point, because SCNOBS returns an int. 100
		// observations give 4, 512 give floor(5.75) = 5, and fewer than 100 give less than 4.
		double returnValue = Math.floor(4 * Math.pow(this.SCNOBS(this.y) / 100.0, (2.0 / 9.0)));

		return returnValue;
	}

	/**
    * White's heteroskedasticity-consistent standard errors.
    **/
	public Matrix ISCWHITE(){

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

		// Scales by n / (n - k); 100 observations and 4 regressors give about 1.042.
		this._isccow = this._isccow.times(this.SCNOBS(this.y) / this.SCDF());
		returnValue = this._isccow;

		return returnValue;
	}

	/** Cross-product of the residual-weighted regressors (middle term of White's estimator) */
	public Matrix ISCKOWE(){
		Matrix returnValue;
		Matrix ux;

		ux = this.ISCUX();

		this._isckowe = ux.transpose().mtimes(ux);
		returnValue = this._isckowe;

		return returnValue;
	};

	/** u_hat times x i-th component (row of ux) */
	public Matrix ISCUX(){
		Matrix returnValue;

		Matrix ir = this.ISCR();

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
		double[][] uvec = this.getData(u);

		// Only column 0 of u is read, and u needs at least as many rows as X.
		int rows = (int) X.getRowCount();
		int cols = (int) X.getColumnCount();

		double[][] res = new double[rows][cols];
		for(int i = 0; i < rows; i++)
			for(int j = 0; j < cols; j++){
				Double xVal = new Double(Xvec[i][j]);
				Double uVal = new Double(uvec[i][0]);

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
		// p = R'X, z = R'X (X'X)^-1 X'R and zyz = R'X (X'X)^-1 X'y, so the result is the two-stage
		// least squares estimate. p has rank at most the number of instrument columns, so fewer
		// instruments than regressors leave z singular.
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
		// Takes the fitted values of regressing xx on r, the regressors projected onto the
		// instruments. The RSS below comes from regressing yy on that projection.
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

		returnValue = this.SCSUB(yy, (xx.mtimes(this.SCIV_B(yy, xx, r))));

		return returnValue;
	};

	public Matrix SCPOWEL(Matrix mx1, double d2){
		Matrix returnValue;
		int rows = (int) mx1.getRowCount();
		int cols = (int) mx1.getColumnCount();

		double[][] res = new double[rows][cols];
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

		int nobs = (int) x.getRowCount();
		int numest = (int) x.getColumnCount();
		// r must lie between 0 and the row count. r equal to the row count yields no rows, and a
		// larger r gives a negative array size. With 5 rows and r 2, source rows 2 to 4 become
		// rows 0 to 2.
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

		int nobs = x.length;
		// x needs at least one row, since the column count is read from x[0].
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
		// x needs at least one row, since the column count is read from x[0].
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
		// The length comes from the row count, so matarg needs at least as many columns as rows.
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
		for(int j_irg = 0; j_irg < len; j_irg++)
			res[j_irg] = matarg[j_irg][j_irg];
		returnValue = res;
		return returnValue;
	};

	/**
    * Method to calculate the Covariance matrix
    */
	public Matrix ISCCOV(){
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

		returnValue = rs / df;

		return returnValue;
	};

	/**
    * Method to calculate the Instrumental Variable Econometrics Estimated Variance of Residuals
    */
	public double ISCSIG(Matrix r, Matrix x){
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

		// This is zero when observations equal regressors, which makes ISCSIG divide by zero.
		return this.SCM() - this.SCN();
	};

	/**
    * Method to calculate the Instrumental Variable Econometrics DF
    */
	public double SCDF(Matrix r, Matrix x){

		// A null r or x counts as 0 rows or 0 columns here.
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
		if(strarg == null)
			return 0;
		return strarg.getColumnCount();
	};

	public double SCN(double[][] strarg){
		return strarg[0].length;
	};

	/**
    * Method to calculate the Sum of squared residuals
    */
	public double ISCRS(){
		double returnValue;
		Matrix x = this.ISCR();
		Matrix xt = this.ISCR();
		// ISCR() runs twice here and refits each time; the second result is the one left in _iscr.
		this._iscrs = x.transpose().mtimes(xt);
		returnValue = Helper.getValueAsDouble(this._iscrs);
		return returnValue;
	};

	/**
    * Method to calculate the Instrumental Variable Econometrics Sum of squared residuals
    */
	public double ISCRS(Matrix mat1, Matrix mat2){
		double returnValue;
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
		// The row count comes from mY but the values come from the y array, so both must hold the
		// same data, as each constructor sets them from one input.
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
		double[][] y = getData(vector1);
		// Only column 0 of vector1 is read.
		for(int i_irg = 0; i_irg < numRows; i_irg = i_irg + 1)
			Res[i_irg][0] = y[i_irg][0] - b[i_irg][0];
		this._iscr = DenseMatrix.Factory.importFromArray(Res);
		returnValue = this._iscr;
		return returnValue;
	};

	private double ISCR2(Matrix mat1, Matrix mat2){
		double ex = this.ISCEX(mat1, mat2);
		double tss = this.SCTSSOLS(mat1);
		return ex / tss;
	};

	private double ISCR2BAR(Matrix y, Matrix x){
		double r2 = this.ISCR2(y, x);
		int nObs = this.SCNOBS(y);
		int k = this.SCNCOEF(x);
		// For example, r2 0.9, 21 observations and 3 coefficients give 1 - 0.1 * 20 / 18 = 0.889.
		// nObs equal to k divides by zero.
		return 1 - (1 - r2) * (nObs - 1) / (nObs - k);
	};

	public double ISCF(Matrix y, Matrix x){
		double ss = this.ISCEX(y, x);
		double rss = this.ISCRS(y, x);
		int k = this.SCNCOEF(x);
		double df = this.SCDF(y, x);
		// A k of 1 makes the first divisor zero.
		return ss / (k - 1) / (rss / df);
	};

	/** Get predicted values for ISC model */
	public Matrix ISCP(){
		// only for Classic Model
		Matrix xxin = this.ISCX();
		Matrix bTemp;

		// Every call refits from mX and mY with nothing cached reused, so changes to either take
		// effect on the next call.
		bTemp = xxin.mtimes(this.transX().mtimes(this.mY));
		this._iscp = this.mX.mtimes(bTemp);
		return this._iscp;
	};

	/** Get predicted values for Instrumental Variable Econometrics model */
	public Matrix ISCP(Matrix y, Matrix x){
		Matrix xxin;
		Matrix bTemp;
		Matrix xTemp;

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
		this._sctssols = o.transpose().mtimes(o);
		double[][] x = this.getData(this._sctssols);

		// For example, y = {1, 2, 3} has mean 2, deviations -1, 0, 1 and a sum of squares of 2.
		return x[0][0];
	};

	/**
    * Method to calculate the total sum of squares
    */
	public double SCTSSOLS(Matrix y){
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
		for(int j_irg = 0; j_irg < tempSize[0]; j_irg++)
			ytemp2[j_irg][0] = values[j_irg][0] - ysum;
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

		Matrix deltact = this.ISCB(y, weight);
		double[] value2 = this.getData1D(deltact);

		// Only the first coefficient of the weighted fit is subtracted from every element of rvec.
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
		// Uses RSS / N, not RSS / df, as the variance estimate. A perfect fit (RSS 0) makes
		// Math.log return negative infinity, so LLL becomes positive infinity.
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
		// This is the per-observation form: LLL -50, N 100 and K 2 give 1 + 0.04 = 1.04.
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
		// The penalty is K ln N / N: LLL -50, N 100 and K 2 give 1 + 0.092 = 1.092.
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
		// The penalty is 2K ln(ln N) / N: LLL -50, N 100 and K 2 give 1 + 0.061 = 1.061. N must
		// exceed 1 for ln(ln N) to be finite, and N below e makes the penalty negative.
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

		// X = {1, 2, 3, 4} with num 1 gives {0, 1, 2, 3}, and num equal to the length gives all
		// zeros. num must lie between 0 and X.length, because the zero-fill loop indexes res up to
		// num - 1.
		for(i = X.length - 1; i >= num; i--)
			res[i] = X[i - num];
		for(i = 0; i < num; i++)
			res[i] = 0;

		return res;

	};

}

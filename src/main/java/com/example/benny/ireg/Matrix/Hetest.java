/*
 * Transforms the residuals according to method: squared for HETERO_BPG, log of squared for
 * HETERO_HARVEY, absolute for HETERO_GLEJSER. It then regresses them on x with a constant column
 * added and copies the F, LM and Wald statistics and degrees of freedom from Testat.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;

import org.ujmp.core.Matrix;

public class Hetest {

	private int nobs, df1, df2;
    private double lmstat, fstat, wald;
    
	public Hetest(Matrix resid, Matrix x, int method) {
	
		 nobs = (int) x.getRowCount();
	     int nvar = (int) x.getColumnCount();
	
	     // If method matches none of the three constants, y stays null and is passed to Testat as
	     // is.
	     Matrix y = null;
	        
        if (method == Constant.HETERO_BPG) {
	            y = Calc.pow(resid, 2);
	        } else if (method == Constant.HETERO_HARVEY) {
	            y = Calc.log(Calc.pow(resid, 2));
	        } else if (method == Constant.HETERO_GLEJSER) {
	            y = Calc.abs(resid);
        }
	        
	     // The constant is added here as an extra column, reassigning the parameter x, so callers
	     // pass x without it.
	     x = Calc.stack(x, Helper.generateMatrixCons(nobs));
	        
	     Testat tst = new Testat(y, x);
	        
	     fstat = tst.getFstat();
	     lmstat = tst.getLm();
	     wald = tst.getWald();
	     df1 = tst.getDf1();
	     df2 = tst.getDf2();
		}
	
	public double getFstat() {
		return fstat;
	}

	public double getLmstat() {
		return lmstat;
	}

	public double getWald() {
		return wald;
	}

	public int getDf1() {
		return df1;
	}

	public int getDf2() {
		return df2;
	}
	
	public int getNobs() {
		return nobs;
	}

}

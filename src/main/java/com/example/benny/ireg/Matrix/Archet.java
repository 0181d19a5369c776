/*
 * Squares the series, regresses the squares on nlag of their own lags plus a constant, and copies
 * the F, LM and Wald statistics and their degrees of freedom from Testat.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;

import org.ujmp.core.Matrix;

public class Archet {

	private int nobs;
    private double fstat, lmstat, wald;
    private int df1, df2;
    
	public Archet(Matrix x, int nlag) {
		
		Matrix xsq = Calc.pow(x, 2);
        nobs = (int) x.getRowCount();
        
        Matrix xs = Calc.lags(xsq, nlag);
        // Drops the first nlag squared values so the regressand lines up with its lag columns.
        Matrix y = Calc.getrows(xsq, nlag, nobs -1);
  
        // nobs is reset to the regression's row count, so getNobs reports the sample actually
        // used.
        nobs = (int) y.getRowCount();
        xs = Calc.stack(xs, Helper.generateMatrixCons(nobs));
        
        Testat tst = new Testat(y, xs);
        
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

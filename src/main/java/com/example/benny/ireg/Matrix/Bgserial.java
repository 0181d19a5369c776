/*
 * Tests residuals for serial correlation by comparing three residual sums of squares: the raw
 * residuals (rss0), the residuals regressed on x (rss1), and the residuals regressed on x plus
 * nlag of their own lags (rss2). The LM statistic uses rss0 and rss2, and the F and Wald
 * statistics use rss1 and rss2.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;

import org.ujmp.core.Matrix;

public class Bgserial {

	private int nobs, df1, df2;
    private double lmstat, fstat, wald;
    
	public Bgserial(Matrix resid, Matrix x, int nlag) {
		
		nobs = (int) x.getRowCount();
		
        int nind1 = (int) x.getColumnCount();
        int nind2 = 0;
        
        double rss0 = Helper.getValueAsDouble(Calc.sumsq(resid));
        double rss1 = Helper.getValueAsDouble(Calc.sumsq(Calc.resid(resid, x)));
        double rss2 = 0;
        
        // The lag columns from olags are placed beside x, so nind2 counts the original columns
        // plus the added lags.
        Matrix xt = Calc.stack(x, Calc.olags(resid, nlag));
        nind2 = (int) xt.getColumnCount();
        rss2 = Helper.getValueAsDouble(Calc.sumsq(Calc.resid(resid, xt)));
        
        // Example: nobs 100, rss0 50 and rss2 40 give 100 * 10 / 50 = 20.
        lmstat = nobs * ((rss0 - rss2) / rss0);
        
        df2 = nobs - nind2;
        // df1 is the number of added lag columns and df2 the residual degrees of freedom of the
        // larger regression.
        df1 = nind2 - nind1;
        fstat = ((rss1 - rss2) * df2)/(rss2 * df1);
        wald = fstat * df1;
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

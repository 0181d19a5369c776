/*
 * Compares two instrumental-variable regressions of the same y on x1 and on x2, using one
 * instrument set. Both are fitted with Ivrss, the one with more columns is treated as the larger
 * model, and the F statistic uses its first-stage RSS together with both second-stage RSS values.
 * The Wald statistic is F times df1.
 */
package com.example.benny.ireg.Matrix;

import org.ujmp.core.Matrix;

public class Ivnestest {
	
	private int df1, df2;
    private double wald, fstat;
    
	public Ivnestest(Matrix y, Matrix x1, Matrix x2, Matrix instruments) throws Exception {
		
		try {
		       //Obtain number of observations, number of independent variables 1 (x1) and number of independent variables 2 (x2)
		       int nobs = (int) x1.getRowCount();
		       int nvar1 = (int) x1.getColumnCount();
		       int nvar2 = (int) x2.getColumnCount();
		       int maxvar = (nvar1 > nvar2) ? nvar1 : nvar2;
		        
		       int m = (int) instruments.getColumnCount();
		       
		       // Throws unless there are at least as many instrument columns as the wider of x1
		       // and x2.
		       if (maxvar > m) {
		    	   throw new Exception("Insufficient instruments.");
		       }
		       
		       Ivrss f1 = new Ivrss(y, x1, instruments);
		       Ivrss f2 = new Ivrss(y, x2, instruments);

		       double rss11 = f1.getRss();
		       
		       double rss12 = f1.getRss2();
		       double rss21 = f2.getRss();
		       double rss22 = f2.getRss2();
		       
		       // rss1 belongs to the larger model; rssr and rssu are the second-stage rss of the smaller and larger model
		       double rss1 = rss21;
		       double rssr = rss12;
		       double rssu = rss22;
		       
		       // These defaults treat x2 as the larger model; the branch below swaps roles when x1
		       // has more columns. With equal column counts the defaults stay, and df1 becomes 0.
		       int nvar3 = nvar2;
		       int nvar4 = nvar1;
		       
		       if (nvar1 > nvar2) {
		           nvar3 = nvar1;
		           nvar4 = nvar2;
		           
		           rss1 = rss11;
		           
		           rssr = rss22;
		           rssu = rss12;
		       }
		       
		       // Example: nvar1 4, nvar2 2 and nobs 50 give df1 2 and df2 46.
		       df1 = nvar3 - nvar4;
		       df2 = nobs - nvar3;
		       
		       // F-statistic
		       double ratio = (rssr - rssu) * df2 / (rss1 * df1);
		       
		       fstat = ratio;
		       
		       wald = fstat * df1;
		       
		} catch (Exception e) {
			// Rethrows the same exception unchanged, so callers see the insufficient-instruments
			// message or any error from Ivrss.
			throw e;
		}
		
	}
	
	public double getFstat() {
		return fstat;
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

}

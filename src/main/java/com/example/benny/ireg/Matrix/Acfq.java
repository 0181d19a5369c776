/*
 * Computes, for one series and for lags 1 to nlags, the sample autocorrelation, the partial
 * autocorrelation and the cumulative Ljung-Box Q statistic, and returns them as an nlags by 3
 * table from getActest. The constructor demeans the series and gets each autocorrelation as a
 * lagged cross product over the total sum of squares, adding its squares into Q as it goes. A
 * second pass turns the autocorrelations into partial ones with the Durbin-Levinson recursion,
 * keeping the running AR coefficients in phi.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;

import org.ujmp.core.Matrix;

public class Acfq {
	
	private double[][] actest;

	public Acfq(Matrix x, int nlags) {
		
		int nobs = (int) x.getRowCount();
        int nvar = (int) x.getColumnCount();
        
		Matrix xdev = Calc.xdev(x);
		double xssq = Helper.getValueAsDouble(Calc.sumsq(xdev));
		double xssqvar = xssq / nobs;
		
        double[] acf = new double[nlags];
		double[] qst = new double[nlags];
		double[] arch = new double[nlags];
		
		double cumsq = 0;
		
		for (int i = 0; i < nlags; i++) {
			// Pairs each demeaned value with the one i + 1 rows earlier, so loop index i stands
			// for lag i + 1.
			Matrix y = Calc.getrows(xdev, i + 1, nobs - 1);
			Matrix x1 = Calc.getrows(xdev, 0, nobs - i - 2);
			
			double yty = Helper.getValueAsDouble(y.transpose().mtimes(x1));
			double yty0 = yty / nobs;
			double acfi = yty0 / xssqvar;
			
			double rk2nm = Math.pow(acfi, 2) / (nobs - i - 1);
			
	         if (i == 0) {
                 cumsq = rk2nm;
	         } else {
	             cumsq = cumsq + rk2nm;
	         }

			// Q is nobs(nobs + 2) times the sum of r_k squared over (nobs - k), where lag k is i +
			// 1, so each entry covers all lags up to this one.
			double qsti = (nobs + 2) * nobs * cumsq;
			
			acf[i] = acfi;
			qst[i] = qsti;
		}
		
		double[] pacf = new double[nlags];
        double[] phi = new double[nlags];
        
        // nlags must be at least 1; at lag 1 the partial autocorrelation equals the
        // autocorrelation.
        pacf[0] = acf[0];
        phi[0] = acf[0];
        
        for (int i = 1; i < nlags; i++) {
        	
            double a1 = 0;
            double a2 = 0;
           
            for (int j = 0; j < i; j++) {
                 a1 += phi[j] * acf[i - j - 1];
                 a2 += phi[j] * acf[j];
            }

            double pacfi = (acf[i] - a1) / (1 - a2);
            pacf[i] = pacfi;
            phi[i] = pacfi;
            
            // aphi holds the coefficients from before this step, so each phi[j] below is updated
            // from old values and not from ones already changed in this loop.
            double[] aphi = new double[phi.length];
            
            for (int j = 0; j < phi.length; j++) {
                 aphi[j] = phi[j];
            }
            
            for (int j = 0; j < i; j++) {
                 phi[j] = phi[j] - (pacfi * aphi[i - j - 1]);
            }
        }

        actest = new double[nlags][3];

        for (int i = 0; i < nlags; i++) {
        	actest[i][0] = acf[i];
            actest[i][1] = pacf[i];
            actest[i][2] = qst[i];
        }
	}
	
	public double[][] getActest() {
		return actest;
	}

}

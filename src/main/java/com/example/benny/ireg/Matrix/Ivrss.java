/*
 * Projects x onto the instruments, estimates coefficients from the projected regressors, and keeps
 * two residual sums of squares for Ivnestest.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Helper;

import org.ujmp.core.Matrix;

public class Ivrss {


	private double rss, rss2;
	
	public Ivrss(Matrix y, Matrix x, Matrix instruments) {
		
		Matrix xiv = Calc.projem(x, instruments);	        
	    Matrix bhat = Calc.bhat(y, xiv);
	        
	    // rss uses the original x with the IV coefficients.
	    rss = Helper.getValueAsDouble(Calc.sumsq(Calc.minus(y, x.mtimes(bhat))));
	    // rss2 uses the projected regressors, giving the second-stage residual sum of squares.
	    rss2 = Helper.getValueAsDouble(Calc.sumsq(Calc.minus(y, xiv.mtimes(bhat))));
	}

	public double getRss() {
		return rss;
	}

	public double getRss2() {
		return rss2;
	}
	
}

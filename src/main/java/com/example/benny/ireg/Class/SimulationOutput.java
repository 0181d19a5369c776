/*
 * Serializable result holder for a simulation: a log-likelihood value and three UJMP matrices.
 * Each matrix reference is stored and returned as given, with no checks.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class SimulationOutput implements Serializable 
{
	private double logLLL;
	private Matrix bt;
	private Matrix yStar;
	private Matrix h;

	public double getLogLLL() {
		return logLLL;
	}

	public void setLogLLL(double logLLL) {
		this.logLLL = logLLL;
	}

	public Matrix getBt() {
		return bt;
	}

	public void setBt(Matrix bt) {
		this.bt = bt;
	}

	public Matrix getyStar() {
		return yStar;
	}

	public void setyStar(Matrix yStar) {
		this.yStar = yStar;
	}

	public Matrix getH() {
		return h;
	}

	public void setH(Matrix h) {
		this.h = h;
	}
}

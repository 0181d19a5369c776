/*
 * Prepares endogenous and exogenous matrices for a Granger causality test and builds a fresh
 * Vargranger from them on each getValues call.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Vargranger;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class ModelVariableSelectionTest extends BaseModel implements Serializable
{
	private Matrix endogenus,exogenus;
	private UDF linalg;
	private TimeSeriesParams params;
	private int nlag;

	public ModelVariableSelectionTest(TimeSeriesParams params) throws Exception
	{
		this.params = params;
		linalg = new UDF();
		exogenus = Helper.buildMatrix(params.getExogenus());
		endogenus = Helper.buildMatrix(params.getEndogenus());
		nlag = params.getLag();
		int nobs = (int)endogenus.getRowCount();
		// Deterministic columns are appended only when the model type is not a plain VAR. They go
		// after the exogenous columns with trend before constant, unlike the constant-first order
		// used in the two-step model.
		if (params.getVarType() != Constant.VARTYPE_VAR) {
			int devar = params.getDevar();
			if (devar == Constant.DEVAR_TYPE_CONSTANT) {
				exogenus = linalg.SCSTACK(exogenus, Helper.generateMatrixCons(nobs));
			}else if (devar == Constant.DEVAR_TYPE_CONSTANT_TREND) {
				exogenus = linalg.SCSTACK(exogenus,linalg.SCSTACK(Helper.generateMatrixTrend(nobs,nlag),Helper.generateMatrixCons(nobs)));
			}
		}
	}
	public Vargranger getValues()
	{
		return new Vargranger(endogenus,exogenus,nlag);
	}

	public TimeSeriesParams getParams() {
		return params;
	}
}

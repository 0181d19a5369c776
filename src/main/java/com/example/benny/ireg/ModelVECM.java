/*
 * Holds the data and settings for vector error-correction analysis and supplies them to the
 * lag-length test, the Granger causality test and the Johansen procedure. The constructor maps the
 * deterministic-term choices to a Johansen model number. Separately, it appends constant or
 * constant-and-trend columns to the exogenous matrix for the other two tests. Johansen instead
 * receives the raw exogenous matrix together with the model number.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.Postest;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Matrix.Johansen;
import com.example.benny.ireg.Matrix.Vargranger;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class ModelVECM implements Serializable
{
	private int nlag, nvec, nobs , neq;
	private Matrix exogenus,endogenus,dvar,xv,yv;

	private UDF linalg;
	private Johansen johansen;
	private int model;
	private int decv,devar;
	private TimeSeriesParams params;

	public ModelVECM(TimeSeriesParams params) throws Exception {

		this.params = params;
		linalg = new UDF();

		exogenus = Helper.buildMatrix(params.getExogenus());
		endogenus = Helper.buildMatrix(params.getEndogenus());
		devar = params.getDevar();
		decv = params.getDecv();

		nvec = params.getNvec();
		nlag = params.getLag();
		// devar and decv together select the model: none with none gives 1, none with constant
		// gives 2, constant with constant gives 3, constant with constant-and-trend gives 4, and
		// constant-and-trend with any decv gives 5. Any other pair leaves model at its int default
		// of 0.
		if (devar == Constant.DEVAR_TYPE_NONE) {
			if (decv == Constant.DEVAR_TYPE_NONE)
				model = Constant.MODEL_JOHANSEN_1;
			else if(decv == Constant.DEVAR_TYPE_CONSTANT)
				model = Constant.MODEL_JOHANSEN_2;
		}else if( devar == Constant.DEVAR_TYPE_CONSTANT) {
			if (decv == Constant.DEVAR_TYPE_CONSTANT)
				model = Constant.MODEL_JOHANSEN_3;
			else if(decv == Constant.DEVAR_TYPE_CONSTANT_TREND)
				model = Constant.MODEL_JOHANSEN_4;
		}else if( devar == Constant.DEVAR_TYPE_CONSTANT_TREND) {
			model = Constant.MODEL_JOHANSEN_5;
		}
		nobs =(int) endogenus.getRowCount();
		neq  =(int) endogenus.getColumnCount();
		if (params.getDevar() == Constant.DEVAR_TYPE_NONE) {
			dvar = null;
		}else if (params.getDevar() == Constant.DEVAR_TYPE_CONSTANT) {
			dvar = Helper.generateMatrixCons(nobs);
		}else if (params.getDevar() == Constant.DEVAR_TYPE_CONSTANT_TREND) {
			dvar = Helper.generateConsTrend(nobs);
		}

		yv = endogenus;
		xv = linalg.SCSTACK(exogenus,dvar);
	}
	public  Double[][] lagLengthTest(){
		return Postest.lagLengthTest(yv,xv,nlag);
	}
	public Vargranger varGranger()
	{
		return new Vargranger(yv,xv,nlag);
	}
	public Johansen johansen()
	{
		// The first call's result is cached and returned by every later call.
		if (johansen != null)return johansen;
		johansen = new Johansen(endogenus,exogenus,nlag,model,nvec);
		return johansen;
	}

	public TimeSeriesParams getParams() {
		return params;
	}

	public Matrix getEndogenus() {
		return endogenus;
	}

	public Matrix getExogenus() {
		return exogenus;
	}

	public int getModel() {
		return model;
	}
	public int getlag()
	{
		return nlag;
	}

}

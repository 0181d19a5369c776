/*
 * Runs a serial-correlation test on an already fitted ModelOLS. The residuals are regressed on the
 * original regressors stacked with lag lagged-residual columns. The drop in residual sum of
 * squares gives an F statistic, and an observation-scaled value is checked against a chi-square
 * distribution with lag degrees of freedom. getOutput repeats the calculation on every call, and
 * getHeaderInfo describes the auxiliary regression.
 */
package com.example.benny.ireg.OLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.List;

import org.ujmp.core.Matrix;

public class OLSSerialCorrelation extends ModelSingleEquation implements Serializable{
	private ModelOLS model;
	private int lag;
	private UDF udf;
	private String headerInfo;
	private Resources resources;
	
	public OLSSerialCorrelation(ModelOLS model, int lag, Resources resources){
		super(model.getParams(),resources);
		this.resources = resources;
		udf = new UDF();
		this.model = model;
		this.lag = lag;
	}
	
	public Dictionary<String,Dictionary<String,String>> getOutput() {
		int nobs = model.getNobs();
		int ncoef = model.getNcoef();
		Dictionary<String,Dictionary<String,String>> output = new Dictionary<String,Dictionary<String,String>>();
		Dictionary<String,String> value = new Dictionary<String,String>(); 
		Matrix my = model.getmY();
		Matrix mx = model.getmX();
		double rss = model.getRss();
		// auxiliary regression of the residuals on the regressors and their own lags
		double rssAux = udf.SCOLS_RSS(udf.ISCR(my,mx), udf.SCSTACK(mx, udf.SCLAGS(udf.ISCR(my,mx), lag)));
		// Residual variance of the auxiliary fit, which has lag extra columns. Example: nobs 50,
		// ncoef 3, lag 2 and rssAux 8 give s2 = 8 / 45; with rss 10, fStat = 2 / (2 * 8 / 45) =
		// 5.625.
		double s2 = rssAux / (nobs - lag - ncoef);
		double fStat = (rss - rssAux) / (lag*s2);
		double fStatDist = udf.FDIST(fStat, lag, nobs - ncoef - lag);
		// This value is nobs times (1 - rssAux / rss), e.g. 50 * (1 - 8 / 10) = 10, and it is what
		// CHIDIST receives.
		Double rSquared = (double) (nobs) * (1 - (rssAux / rss));
		Double probChi;
		// Zero, negative, infinite or NaN values leave the chi-square probability null, which is
		// shown as the numError text.
		if(rSquared.isInfinite() == true || rSquared <= 0 || rSquared.isNaN() == true)
			probChi = null;
		else
			probChi = udf.CHIDIST(rSquared, lag);
		
		value.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStat));
		value.put(resources.getString(R.string.fStatDist), Helper.valueOf(fStatDist));
		value.put(resources.getString(R.string.rSquared), Helper.valueOf(rSquared));
		value.put(resources.getString(R.string.probChiSquare), probChi!=null ? Helper.valueOf(probChi) : resources.getString(R.string.numError));
		output.put(resources.getString(R.string.value), value);
		return output;
	}
	
	@Override
	public String getHeaderInfo(){
		List<String> explanatories = Helper.getSelectedVariables(getParams().getRegressors());
		// Lagged residual columns are named resid_1 to resid_lag, using the resid resource text,
		// and follow the regressor names.
		for (int i=1;i<=lag;i++) {
			explanatories.add(resources.getString(R.string.resid)+"_"+String.valueOf(i));			
		}
		headerInfo = resources.getString(R.string.bg_serial_correlation);
		headerInfo += "\n" + resources.getString(R.string.dependent_variable)+ " : "+ resources.getString(R.string.resid);
		headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(explanatories);
		headerInfo += "\n" + resources.getString(R.string.sample_from) +" : "+ Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
		headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
		return headerInfo;
	}
	
	@Override
	public void setHeaderInfo(String headerInfo) {
		this.headerInfo = headerInfo;
	}
}

/*
 * Tests whether regression slopes change at given break points among the time-series IDs of a
 * fitted ModelOLS. getOutput assigns each observation to a group, counts the group sizes and
 * refuses to run when any group is too small. It then compares the residual sum of squares of the
 * model's own regression with that of a regression on the varXList data plus the slope matrix
 * FESLOPE builds from the group labels. The difference yields an F statistic, a Wald statistic and
 * a log-likelihood ratio, each with a probability or the numError text.
 */
package com.example.benny.ireg.OLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class OLSTestChowBreak extends ModelSingleEquation implements Serializable{
	private ModelOLS model;
	private ArrayList<Variable> varXList;
	private ArrayList<String> breakPoints;
	private Matrix mY;
	private Matrix mX;
	private UDF udf;
	private String headerInfo;
	private Resources resources;
	
	public OLSTestChowBreak(ModelOLS model, ArrayList<Variable> varXList, ArrayList<String> breakPoints, Resources resources) throws Exception{
		super(model.getParams(),resources);
		this.resources = resources;
		mY = model.getmY();
		mX = model.getmX();
		udf = new UDF(mY,mX);
		this.model = model;
		this.varXList = varXList;
		this.breakPoints = breakPoints;
	}
	
	public Dictionary<String,Dictionary<String,String>> getOutput() throws Exception {
		Dictionary<String,Dictionary<String,String>> output = new Dictionary<String,Dictionary<String,String>>();
		Dictionary<String,String> value = new Dictionary<String,String>(); 
		Dictionary<String,Integer> groupSet = new Dictionary<String,Integer>();
		Dictionary<String,String> groupName = new Dictionary<String,String>();
		
		// When Helper returns null, data stays null and ncoefX1 counts as 0.
		Double[][] dataArray = Helper.buildDataReverse(model.getDataSource(),varXList);
		Matrix data = null;
		if(dataArray!=null) data = DenseMatrix.Factory.importFromArray(dataArray);
		Matrix dataX = Helper.buildMatrix(varXList);
		
		String[] tsID = model.getParams().getTimeSeriesID();
		List<String> tsIDList = new ArrayList<String>();
		Collections.addAll(tsIDList, tsID);
		int nobs = (int) mY.getRowCount();
		int ncoef = (int) mX.getColumnCount();
		int ncoefData = (int) dataX.getColumnCount();
		int ncoefX1 = data!=null ? (int) data.getColumnCount() : 0;
		
		String defaultGroup = resources.getString(R.string.default_group);
		groupSet.put(defaultGroup, 0);
		groupName.put(defaultGroup, defaultGroup);
		String[][] group = new String[nobs][breakPoints.size()];
		for(int i=0; i<breakPoints.size(); i++){
			groupSet.put(breakPoints.get(i), 0);
			groupName.put(breakPoints.get(i), breakPoints.get(i));
		}
		// each observation belongs to the latest breakpoint at or before it, else to the default group
		String[] groupArray = new String[nobs];
		for(int i=0; i<tsIDList.size(); i++){
			try {
				boolean groupFound = false;
				// Scanning from the end of the list, the first break point whose index in tsIDList
				// is at or before i claims the observation. Example: with IDs 2000 to 2005 and
				// break point 2003, observations 0 to 2 go to the default group and 3 to 5 go to
				// 2003, three each. A break point missing from the IDs has index -1, so it claims
				// every observation that reaches it.
				for(int j=breakPoints.size()-1; j>=0; j--){
					String breakPointVal = breakPoints.get(j);
					if (i < tsIDList.indexOf(breakPointVal)){
						continue;
					} else {
						groupFound = true;
						groupSet.set(breakPointVal, groupSet.get(breakPointVal)+ 1);
						groupArray[i] = groupName.get(breakPointVal);
						break;
					}
				}
				if(!groupFound){
					groupSet.set(defaultGroup, groupSet.get(defaultGroup)+ 1);
					groupArray[i] = groupName.get(defaultGroup);
				}
			} catch (Exception ex){
				throw ex;
			}
		}
		
		// Dividing by the group count again makes k1 equal ncoefX1 and k2 equal ncoef. Example:
		// two groups with ncoef 2, ncoefData 1 and ncoefX1 1 give k 4, kx 2, k1 1 and k2 2.
		int k = ncoef*groupSet.size();
		int kx = ncoefData*groupSet.size();
		int k1p = ncoefX1*groupSet.size();
		double k1 = k1p * 1.0 / groupSet.size();
		double k2 = k * 1.0 / groupSet.size();
		// every group needs more observations than slope coefficients
		boolean feasible = true;
		// ncoefData counts the slope columns of one group, so with the numbers above every group needs at
		// least 4 observations. The default group is always in groupSet, so an empty default
		// group makes the test infeasible.
		for(Integer t_i :groupSet.valueSet()){
			// Once false, feasible stays false for the remaining groups, and the exception below
			// stops getOutput before any regression runs.
			feasible = t_i > ncoefData ? feasible : false;
		}
		if(feasible==false){
			throw new Exception("Not feasible");
		}
		double rssUnres = udf.SCOLS_RSS(mY, mX);
		// The fixed constant cancels in the likelihood ratio below, which reduces to nobs *
		// ln(rssUnres / rssRes).
		double lLLunres = (-0.5 * nobs) * (3.83787706640935 + Math.log(rssUnres / nobs));
		Matrix mXall = data;
		// Without a slope matrix the second regression uses data alone; otherwise the FESLOPE
		// columns are appended to data.
		if(dataX!=null){
			Matrix mXslope = udf.FESLOPE(groupArray, dataX);
			mXall = udf.SCSTACK(data, mXslope);
		}
		double rssRes = udf.SCOLS_RSS(mY, mXall);
		double lLLres = (-0.5 * nobs) * (3.83787706640935 + Math.log(rssRes / nobs));
		// With the example counts, num = 2 + 1 - 2 = 1 numerator degree of freedom and den = nobs
		// - 3 denominator degrees of freedom.
		double num = (kx + k1 - k2);
		double den = (nobs - kx - k1);
		// Because (kx + k1) / num - 1 equals k2 / num, this reduces to ((rssUnres - rssRes) / num)
		// / (rssRes / den).
		Double fStat = ( ((rssUnres - rssRes) * den)/ (rssRes * k2)) * ((kx+k1) / num - 1);
		Double fStatDist;
		if(fStat.isInfinite()!=true && fStat.isNaN()!=true){
			fStatDist = udf.FDIST(fStat, num, den);
		} else fStatDist = null;
		// The Wald statistic is the F statistic times num and is tested against chi-square with
		// num degrees of freedom; non-positive or non-finite values leave its probability null.
		Double WaldStat = fStat * num;
		Double probChi;
		if(WaldStat.isInfinite()!=true && WaldStat > 0 && WaldStat.isNaN()!=true){
			probChi = udf.CHIDIST(WaldStat, num);
		} else probChi = null;
		Double like = 2 * (lLLres - lLLunres);
		Double likeDist;
		// Equal residual sums give a ratio of 0, which, like any non-finite value, leaves the
		// probability null.
		if(like.isInfinite()!=true && like > 0 && like.isNaN()!=true){
			likeDist = udf.CHIDIST(like, num);
		} else likeDist = null;
		
		// fStat, WaldStat and like are written even when non-finite; only the probabilities fall
		// back to the numError text.
		value.put(resources.getString(R.string.fStatistic), Helper.valueOf(fStat));
		value.put(resources.getString(R.string.fStatDist), fStatDist!=null ? Helper.valueOf(fStatDist) : resources.getString(R.string.numError));
		value.put(resources.getString(R.string.waldStatistic), Helper.valueOf(WaldStat));
		value.put(resources.getString(R.string.waldChi), probChi!=null ? Helper.valueOf(probChi) : resources.getString(R.string.numError));
		value.put(resources.getString(R.string.loglikelihoodRatio), Helper.valueOf(like));
		value.put(resources.getString(R.string.loglikelihoodChi), likeDist!=null ? Helper.valueOf(likeDist) : resources.getString(R.string.numError));
		
		output.put(resources.getString(R.string.value), value);
		return output;
	}
	
	@Override
	public String getHeaderInfo(){
		headerInfo = resources.getString(R.string.test_chow_break);
		headerInfo += "\n" + resources.getString(R.string.breakpoint_dates) + " : " +	Helper.arrayToString(breakPoints);
		headerInfo += "\n" + resources.getString(R.string.sample_from) +" : "+ Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
		// The observation count shown is the length of the regressand's values.
		headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;
		return headerInfo;
	}
	
	@Override
	public void setHeaderInfo(String headerInfo) {
		this.headerInfo = headerInfo;
	}

}

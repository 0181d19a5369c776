/*
 * Fits an ordinary least-squares regression described by a CrossSectionParams. The constructor
 * turns the regressand and regressor variables into a y vector and an x matrix and hands both to
 * one UDF. Every statistic is then read from that UDF or derived from other statistics of this
 * class. Nothing is cached here, so each getter recomputes its inputs; TRatio, for example, calls
 * Coefficient and StandardErrors again. getOutput gathers the per-coefficient results into string
 * tables labelled through Resources.
 */
package com.example.benny.ireg.OLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;

public class OLS extends ModelSingleEquation implements Serializable {
    /**
     * Null until setMethod is called; the constructor never sets it.
     */
    private String Method;
	private UDF udf;
    private Resources resources;
    private double[] y;
    private double[][] x;
    private CrossSectionParams params;
    private Dictionary<String, double[]> dataSource;
    private Dictionary<String,String> summary;
    private String[] timeSeriesID;
    private ArrayList<Variable> regressors;
    /**
     * Copied from params at construction; the setters below change only this object's values, not
     * params.
     */
    private int sampleFrom;
    private int sampleTo;

    public OLS(CrossSectionParams params, Resources resources) {
		super(params,resources);
		this.resources = resources;
        this.params = params;
        this.dataSource = params.getDataSource();
        this.timeSeriesID = params.getTimeSeriesID();
        this.regressors = params.getRegressors();
        // The regressand matrix is flattened so y holds one value per observation, while x keeps
        // one column per regressor; UDF receives both before any statistic is requested.
        this.y = Helper.get1DArray(Helper.getData(Helper.buildMatrix(params.getRegressand())));
        this.x = Helper.getData(Helper.buildMatrix(regressors));
        this.udf = new UDF(y, x);
        this.sampleFrom = params.getSampleFrom();
        this.sampleTo = params.getSampleTo();
    }

	public double[] getY() { return y;}
	public double[][] getX() { return x; }

	public double[] Coefficient() {
		return Helper.get1DArray(Helper.getData(udf.ISCB()));
	}
	
	public double[] StandardErrors() {
		return Helper.get1DArray(Helper.getData(udf.ISCSE()));
	}
	
	public double[] TRatio() {
		double[] coef = Coefficient();
		double[] std = StandardErrors();
		// Element-wise coefficient over standard error, e.g. 2.0 / 0.5 gives 4.0; a zero standard
		// error yields infinity or NaN rather than an exception.
		double[] TRatio = new double[coef.length];
		for (int i = 0; i < TRatio.length; i++) {
			TRatio[i] = coef[i] / std[i];
		}
		return TRatio;
	}
	
	public int NOBS() {
		return udf.SCNOBS(y);
	}
	
	public int NCOEF() {
		return udf.SCNCOEF(x);
	}
	
	public int DF() {
		return NOBS() - NCOEF();
	}
	
	public Double[] ProbValues() {
		double[] tratio = TRatio();
		Double[] out = new Double[tratio.length];
		for (int i = 0; i< out.length; i++) {
            // With no positive degrees of freedom (NOBS() not above NCOEF()) the p-value stays
            // null, which getOutput shows as the numError text.
            if (DF() < 1)
                out[i] = null;
            else
                out[i] = udf.TDIST(tratio[i], DF() , 2.0);
		}
		return out;
	}
	
	public double RSS() {
		return udf.ISCRS();
	}
	
	public double Variance() {
		return udf.ISCSIG();
	}
	
	public double TSS() {
		return udf.SCTSSOLS();
	}
	
	public double ESS() {
		// The explained sum is the remainder of TSS() after RSS(), so RSquared() equals 1 -
		// RSS/TSS.
		return TSS() - RSS();
	}
	
	public double LogLikelyhood() {
		return udf.ISCLLL();
	}
	
	public double RSquared() {
		return ESS() / TSS();
	}
	
	public double AkaikeInfoCrite() {
		return udf.ISCAIC();
	}
	
	public double AdjRSquared(){
		// Double arithmetic, so NOBS() equal to NCOEF() gives infinity, not an exception. Example:
		// R-squared 0.8, 21 observations, 3 coefficients gives 1 - 0.2 * 20 / 18 ≈ 0.778.
		return 1 - (1 - RSquared()) * (NOBS() - 1) / (NOBS()  - NCOEF());
	}
	
	public double SchwarzCriterion() {
		return udf.ISCSC();
	}
	
	public double FStat() {
		// Example: TSS 100, RSS 20, 3 coefficients and 23 observations give (80 / 2) / (20 / 20) =
		// 40. With a single coefficient the numerator divides by zero.
		return ((TSS() - RSS() ) / ( NCOEF() - 1)) / (RSS() /  DF()) ;
	}
	
	public double HannanQuinnCriter() {
		return udf.ISCHQ();
	}
	
	
	public double DurbinWatson() {
		// Sums the squared differences between each residual and its one-step lag after
		// SCSLACEUP(…, 1) is applied, then divides by SCRSSOLS().
		double[] resid = Helper.get1DArray(Helper.getData(udf.ISCR()));
		double[] residLag = udf.SCLAG(resid, 1);
		double[] sub = udf.SCSUB(resid, residLag);
		double[] pow = udf.SCPOWEL(sub, 2.0);
		double[] slaceUp = udf.SCSLACEUP(pow, 1);
		double DW = udf.SCSUM(slaceUp) / udf.SCRSSOLS();
		return DW;
	}
	
	public Dictionary<String,Dictionary<String,String>> getOutput() {
		Dictionary<String,Dictionary<String,String>> output = new Dictionary<String,Dictionary<String,String>>();
		Dictionary<String,String> coefficients = new Dictionary<String,String>();
		Dictionary<String,String> standardErrors = new Dictionary<String,String>();
		Dictionary<String,String> TRatio = new Dictionary<String,String>();
		Dictionary<String,String> Prob = new Dictionary<String,String>();

        double[] coeff = Coefficient();
        double[] std = StandardErrors();
        double[] t = TRatio();
        Double[] pr = ProbValues();

        // Names are read by the same index as the coefficient arrays, so the selected-variable
        // list must hold at least coeff.length entries.
        ArrayList<String> names = Helper.getSelectedVariables(regressors);
        int i;
        for (i = 0 ; i < coeff.length ; i++) {
            coefficients.put(names.get(i), Helper.valueOf(coeff[i]));
            standardErrors.put(names.get(i), Helper.valueOf(std[i]));
            TRatio.put(names.get(i), Helper.valueOf(t[i]));
            Prob.put(names.get(i), pr[i] != null ? Helper.valueOf(pr[i]) : resources.getString(R.string.numError));
        }


		output.put(resources.getString(R.string.coefficients), coefficients);
		output.put(resources.getString(R.string.standard_errors), standardErrors);
		output.put(resources.getString(R.string.tratio), TRatio);
		output.put(resources.getString(R.string.prob), Prob);

		return output;
	}

	public String[] getTimeSeriesID() {
		return timeSeriesID;
	}

	public void setTimeSeriesID(String[] timeSeriesID) {
		this.timeSeriesID = timeSeriesID;
	}

	@Override
	public Dictionary<String, double[]> getDataSource() {
		return dataSource;
	}

	public ArrayList<Variable> getRegressors(){
		return regressors;
	}

    @Override
    public CrossSectionParams getParams() {
        return params;
    }

    public Double Prob(){
        // Returns null instead of a p-value when FStat() is zero, negative, infinite or NaN (NaN
        // fails the > 0 test), as happens when NCOEF() is 1.
        Double t = new Double(FStat());

        if (t.doubleValue() > 0 && !t.isInfinite())
            return udf.FDIST(t.doubleValue(), NCOEF()-1, DF());
        else
            return null;
    }

    public int getSampleFrom(){
        return sampleFrom;
    }

    public void setSampleFrom(int x){
        this.sampleFrom = x;
    }

    public int getSampleTo(){
        return sampleTo;
    }

    public void setSampleTo(int x){
        this.sampleTo = x;
    }

    public String getMethod() {
        return Method;
    }

    public void setMethod(String method) {
        Method = method;
    }
}

package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;

import org.ujmp.core.Matrix;

/*
      y= dependent variable matrix
      x = independent variable matrix
      instruments = Instrumental variable matrix
      
      bhat = coefficients estimates
      xiv = projection of x on the instruments
      resid = residual
      rss2 = residual sum of square
      se = standard error
      tstat = T-Statistics
      sumstat = summary statistics
*/
public class Ivestima {

    private Matrix bhat, xiv, resid, se, tstat;
    private SummaryStatistics sumstat;
    private double rss2;
   
    /**
     * bhat comes from regressing y on xiv. resid, rss, sigma, the standard errors and
     * Durbin-Watson use the structural residuals y - x * bhat instead. Unless weighting is
     * UNWEIGHTED, only rss, sigma, dw and rss2 go into sumstat.
     */
    public Ivestima(Matrix y, Matrix x, Matrix instruments, int weighting) {
       
    	double rss = 0, sigma = 0, sigma2 = 0, dwstat = 0;
    	double tss = 0, ess = 0, fstat = 0;
    	double rsq = 0, adjrsq = 0, loglike = 0;
    	double aic = 0, sc = 0, hq = 0;
    	
    	int df = 0;
    	
        //Determine number of rows and columns of x matrix
        int nobs = (int) x.getRowCount();
        int nvar = (int) x.getColumnCount();
    	
        try {
	        xiv = Calc.projem(x, instruments);
	        
	        Olse olse = new Olse(y, xiv);
	        
	        bhat = olse.getBhat();
	        resid = olse.getResid();
	        
	        //Residual sum of square
	        rss2 = Helper.getValueAsDouble(resid.transpose().mtimes(resid));
	        
	        //Compute x * bhat
	        Matrix bx = x.mtimes(bhat);
	        
	        //Compute error
	        resid = y.minus(bx);
	        
	       //Compute ee (t * e)
	        Matrix rt = resid.transpose();
	        Matrix ee = rt.mtimes(resid);
	        rss = Helper.getValueAsDouble(ee);  
	        
	       //Degree of freedom
	        df = nobs - nvar;
	        
	        //Error variance of the regression
	        sigma = rss / df;
	        
	        //Sigma 2
	        sigma2 = rss / nobs;
	        
	        Matrix vcov = xiv.transpose().mtimes(xiv);
	        // Inverse of xiv'xiv scaled by sigma = rss / df. nobs equal to nvar divides by zero.
	        vcov = Calc.diag(Calc.inv(vcov));
	        vcov = Calc.sqrt(vcov.times(sigma));
	        
	        //Standard error
	        se = vcov;
	        
	        //T-Statistics
	        tstat = bhat.times(Calc.pow(se, -1));
	        
	        //Durbin-Watson statistic
	        dwstat = Calc.dwstat(resid);
	        
	        sumstat = new SummaryStatistics();
	        
	        if (weighting == Constant.UNWEIGHTED) {
	            
	        	// tss is centered on the mean of y. ess = tss - rss can be negative, because
	        	// structural rss may exceed tss.
	        	Matrix yvar = y.minus(y.getMeanValue());
	            tss = Helper.getValueAsDouble(Calc.sumsq(yvar));
	            
	            //Explained sum of square
	            ess = tss - rss;
	            
	            //R squared
	            rsq = ess / tss;
	            
	            //Adjusted R square
	            adjrsq = 1 - (1 - rsq) * (nobs - 1.0)/(df);

	            //Log-likelihood function based on maximum likelihood estimation
	            loglike = - (nobs / 2.0) * (1 + Math.log(2 * Math.PI) + Math.log(sigma2));
	            
	            //Akaike information criterion        
	            double aict = -(2 * loglike / nobs);
	            // Each criterion adds a penalty to -2 loglike / nobs. With nobs 100 and nvar 3 the
	            // penalty is 0.06 for AIC and about 0.138 for SC.
	            double term = 2.0 * nvar / nobs;
	            aic = aict + term;
	            
	            // Schwarz Criterion
	            term = nvar * Math.log(nobs) / nobs;
	            sc = aict + term;
	            
	            //Hannan-Quinn information criterion
	            term = 2 * nvar * Math.log(Math.log(nobs)) / nobs;
	            hq = aict + term;
	            
	            // F-statistic
	            double ratio = (tss - rss2) * df / (rss * (nvar - 1.0));
	            // The ratio mixes second-stage tss - rss2 with structural rss. nvar - 1 counts
	            // every coefficient but one.
	            fstat = ratio;
	            
	            sumstat.setTss(tss);
	            sumstat.setEss(ess);
	            sumstat.setRsquar(rsq);
	            sumstat.setAdjrsquar(adjrsq);
	            sumstat.setFstat(fstat);
	            sumstat.setNobs(nobs);
	            sumstat.setDf(df);
	            
	            sumstat.setLolikhood(loglike);
	            sumstat.setAic(aic);
	            sumstat.setSc(sc);
	            sumstat.setHq(hq);
	       
	        } 
	        
	        sumstat.setRss(rss);
	        sumstat.setSigma(sigma);
	        sumstat.setDw(dwstat);
	        sumstat.setRss2(rss2);
	        
        } catch (Exception e) {
            // Rethrows unchanged.
            throw e;
        }
    }
    
    public Matrix getBhat() {
        return bhat;
    }

    public Matrix getSe() {
        return se;
    }

    public Matrix getTstat() {
        return tstat;
    }

    public Matrix getXiv() {
        return xiv;
    }

    public void setXiv(Matrix xiv) {
        this.xiv = xiv;
    }

    public Matrix getResid() {
        return resid;
    }

    public void setResid(Matrix resid) {
        this.resid = resid;
    }

    public SummaryStatistics getSumstat() {
        return sumstat;
    }

    public void setSumstat(SummaryStatistics sumstat) {
        this.sumstat = sumstat;
    }

    public double getRss2() {
        return rss2;
    }

    public void setRss2(double rss2) {
        this.rss2 = rss2;
    }
}

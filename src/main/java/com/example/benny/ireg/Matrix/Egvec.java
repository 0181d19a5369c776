/*
 * Builds the data matrix from the variables, then fits one OLS regression per long-run equation.
 * Each equation takes its regressand on its selected stochastic regressors followed by its
 * selected constant, trend and quadratic series. From each fit it keeps the Ols object in olsList,
 * the residual column in resid, and a coefficient row and t-statistic row in cointvec and
 * cointrat. Rows follow the equation order throughout.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.LongrunEquation;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;

import java.io.Serializable;
import java.util.ArrayList;

import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class Egvec implements Serializable {

	private Matrix y;
	private UDF regressionOps = new UDF();
	private ArrayList<LongrunEquation> longrunEquations;
	/**
	 * Holds one Ols per equation, in the same order as the rows of cointvec.
	 */
	private ArrayList<Ols> olsList = new ArrayList<>();

	private int nvec, devar;
	private double[][] cointvec, cointrat, resid;

	/**
	 * Runs one regression per long-run equation. In row i of cointvec the regressand's column is 1
	 * and each selected regressor's column is minus its coefficient. cointrat holds the matching t
	 * statistics, signed as cointvec. Columns follow the selected-variable order, then the
	 * equation's own deterministic terms, and the rest stay 0.
	 */
	public Egvec(ArrayList<Variable> variables, ArrayList<LongrunEquation> longrunEquations, int trendStart) {
		
		y = Helper.buildMatrix(variables);
		this.longrunEquations = longrunEquations;
		nvec = longrunEquations.size();
        
        int nvar = (int) y.getColumnCount();
        int nobs = (int) y.getRowCount();
                
        // Deterministic series with nobs rows: the constant, then the trend and quadratic built
        // from trendStart.
        double[] h0 = Helper.generateCons(nobs);
        double[] h1 = Helper.generateTrend(nobs, trendStart);
        double[] h2 = Helper.generateQuad(nobs, trendStart);
        
        ArrayList<String> selectedVariables = Helper.getSelectedVariables(variables);

        // The widest deterministic set sets the extra width, so every row fits. Example: equations
        // selecting {constant} and {constant, trend} give ndet 2 and rows of nvar + 2.
        int ndet = 0;
        for (LongrunEquation eq : longrunEquations) {
        	ndet = Math.max(ndet, deterministicTerms(eq).size());
        }
        cointvec = new double[nvec][nvar + ndet];
        cointrat = new double[nvec][nvar + ndet];
        
        for (int i = 0; i < nvec; i++) {
        	
        	Variable yv = longrunEquations.get(i).getRegressand();
        	Matrix yvar = Helper.buildMatrix(yv);
        	
        	ArrayList<Variable> rghsv = Helper.selectedVariables(longrunEquations.get(i).getRegressors());
            
        	// The regressand must be among the selected variables; indexOf returns -1 otherwise,
        	// and the assignment below then throws.
        	int pos = selectedVariables.indexOf(yv.getName());
        	
        	cointvec[i][pos] = 1;
        	
        	// xvar starts null and gains columns from each SCSTACK call; it is still null at the
        	// import below if nothing was stacked.
        	double[][] xvar = null;
        	
        	// Only the first nvar - 1 regressors whose names are among the selected variables are
        	// stacked, in regressor order.
        	for (int k = 0; k < nvar - 1; k++) {
        		if (k < rghsv.size() && selectedVariables.indexOf(rghsv.get(k).getName()) >= 0) {
        			xvar = regressionOps.SCSTACK(xvar, rghsv.get(k).getValues());
				}
        	}
        	
        	// Deterministic columns go after the stochastic ones, in regressor order, and only
        	// when that regressor is selected.
        	for (int k = 0; k < rghsv.size(); k++) {
        		
        		Variable vari = rghsv.get(k);
        		String vrname = vari.getName();
        		
        		if (vrname.equals(Constant.CONST_LABEL) && vari.isSelected()) {
        			xvar = regressionOps.SCSTACK(xvar, h0);
				} else if (vrname.equals(Constant.TREND_LABEL) && vari.isSelected()) {
					xvar = regressionOps.SCSTACK(xvar, h1);
				} else if (vrname.equals(Constant.QUAD_LABEL) && vari.isSelected()) {
					xvar = regressionOps.SCSTACK(xvar, h2);
				}
        	}
        	
        	Ols ols = new Ols(yvar, DenseMatrix.Factory.importFromArray(xvar));
        	
        	double[] b = Helper.get1DArray(ols.getBhat());
        	double[] t = Helper.get1DArray(ols.getTstat());
        	double[] r = Helper.get1DArray(ols.getResid());
        	
        	// Each equation adds its residual series to resid through SCSTACK.
        	resid = regressionOps.SCSTACK(resid, r);
        	
        	int v = 0;
        	
        	// Walks the same first nvar - 1 regressors as the stacking loop, so v advances with
        	// the stacked columns. The deterministic coefficients follow in stacking order.
        	for (int j = 0; j < nvar - 1 && j < rghsv.size(); j++) {
        		pos = selectedVariables.indexOf(rghsv.get(j).getName());
        		
        		if (pos >= 0) {
        			cointvec[i][pos] = -b[v];
            		cointrat[i][pos] = -t[v];
            		v++;
				}
			}
        	// Deterministic coefficients fill the columns after the nvar variable columns.
        	// Example: with nvar 3, two stochastic coefficients and b of length 4, they land in
        	// columns 3 and 4.
        	for (int j = nvar; v < b.length; j++, v++) {
        		cointvec[i][j] = -b[v];
        		cointrat[i][j] = -t[v];
        	}
        	
        	this.olsList.add(ols);
        }
    }
	
	/** The constant, trend and quadratic terms the equation selects, in regressor order. */
	public static ArrayList<String> deterministicTerms(LongrunEquation equation) {
		// Filters the equation's selected regressor names and keeps those matching the constant,
		// trend or quadratic labels.
		ArrayList<String> terms = new ArrayList<>();
		for (String name : Helper.getSelectedVariables(equation.getRegressors())) {
			if (name.equals(Constant.CONST_LABEL) || name.equals(Constant.TREND_LABEL) || name.equals(Constant.QUAD_LABEL))
				terms.add(name);
		}
		return terms;
	}

	public double[][] getResid() {
		return resid;
	}

	public double[][] getCointvec() {
		return cointvec;
	}

	public double[][] getCointrat() {
		return cointrat;
	}
	
	public ArrayList<Ols> getOlsList() {
		return olsList;
	}
}

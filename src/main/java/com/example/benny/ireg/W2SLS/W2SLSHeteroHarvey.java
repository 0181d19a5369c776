/*
 * Runs a Harvey test on a fitted weighted 2SLS model. It regresses the log of the squared
 * residuals on the caller's auxiliary variables, each passed with the model weight through SCXW,
 * plus one appended constant. Any constant column in the auxiliary list is dropped first, and ne
 * is adjusted so that ne - 1 always equals the number of auxiliary regressors. getOutput builds a
 * new dictionary per call holding the F and LM statistics with their probabilities or numError.
 * getHeaderInfo lists names from the model's regressors.
 */
package com.example.benny.ireg.W2SLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;
import org.ujmp.core.calculation.Calculation;

// -------------------------------------------------- //
// HARVEY TEST                                        //
// -------------------------------------------------- //

public class W2SLSHeteroHarvey extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private UDF udf;
    private String headerInfo;

    private ModelWeighted2SLS model;
    private ArrayList<Variable> auxlist;

    public W2SLSHeteroHarvey(ModelWeighted2SLS model, ArrayList<Variable> auxlist, Resources resources) {
        super(model.getParams(), resources);

        this.resources = resources;
        udf = new UDF();
        this.model = model;
        this.auxlist = auxlist;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        int nobs = model.getNobs();
	model.getNcoef();

        Matrix resid = model.getResid();
        Matrix weight = model.getWeight();

        Matrix aux = Helper.buildMatrix(auxlist);
        int ne = (int) aux.getColumnCount();
        Matrix constant = udf.SCONE(nobs);
        Matrix residSquare = udf.SCPOWEL(resid, 2);

	Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        Dictionary<String, String> tmp = new Dictionary<>();

	int idx = udf.FindConstantIndex(aux);

        // drop the constant column from the auxiliary regressors
        if (idx != -1) {
            // The third arguments of the two SCGETCOLS calls, idx and ne-1-idx, sum to ne-1. When
            // idx is 0, a single call starting at column 2 is used.
            if (idx == 0)
                aux = udf.SCGETCOLS(aux, 2, ne-1);
            else
                aux = udf.SCSTACK(udf.SCGETCOLS(aux, 1, idx), udf.SCGETCOLS(aux, idx+2 , ne-1-idx));
        } else {
            // no constant was found, so count the appended one and ne - 1 stays the regressor count
            ne++;
        }

        Matrix aux_w = udf.SCXW(aux, weight);
        Matrix x = udf.SCSTACK(aux_w, constant);

        // Calculation.Ret.NEW makes UJMP return a new matrix, so residSquare keeps its values for
        // the ISCLN call in the LM step. A zero residual gives log10 of 0, negative infinity, and
        // a non-finite f leaves prob null.
        Double f = udf.SCOLS_F(residSquare.log10(Calculation.Ret.NEW), x);

        Double prob = null;
        if ((!Double.isInfinite(f)) && (f > 0) && (!Double.isNaN(f)))
            prob = udf.FDIST(f, ne - 1, nobs - ne);

	// The LM regression takes ISCLN of residSquare as its dependent variable, while the F
	// regression above uses log10; both share x. Example: nobs = 50 and R² = 0.1 give lm = 5 on ne
	// - 1 degrees of freedom.
	Double lm = nobs * udf.SCOLS_RSQUARE(udf.ISCLN(residSquare), x) ;

	Double lm_sig = null;
        if ((!Double.isInfinite(lm)) && (lm > 0) && (!Double.isNaN(lm)))
            lm_sig = udf.CHIDIST(lm, ne - 1);

        tmp.put(resources.getString(R.string.fStatistic), Helper.valueOf(f));
        tmp.put(resources.getString(R.string.fStatDist), (prob != null) ? Helper.valueOf(prob) : resources.getString(R.string.numError));
	tmp.put(resources.getString(R.string.lm_stat), Helper.valueOf(lm));
        tmp.put(resources.getString(R.string.probChiSquare), (lm_sig != null) ? Helper.valueOf(lm_sig) : resources.getString(R.string.numError));
        output.put(resources.getString(R.string.value), tmp);

        return output;
    }

    @Override
    public String getHeaderInfo() {
        List<String> regressor = Helper.getSelectedVariables(getParams().getRegressors());
        List<String> varlist = new ArrayList<>();
        for (String x : regressor) {
            if (!x.equals(Constant.CONST_LABEL))
                varlist.add(x + "*W");
        }
        varlist.add(Constant.CONST_LABEL);

        headerInfo = resources.getString(R.string.test_harvey);
        // The header labels the dependent variable log(W<resid>^2), and the observation count is
        // the full regressand length from the parameters rather than nobs.
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + "log(W" + resources.getString(R.string.resid) + "^2)";
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(varlist);

        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;

        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String string) { headerInfo = string; }
}

/*
 * Runs a Glejser test on a fitted weighted 2SLS model. It regresses the absolute residuals on the
 * caller's auxiliary variables, each passed with the model weight through SCXW, plus one appended
 * constant. A constant column found in the auxiliary list is dropped first, and k records how many
 * regressors remain. getOutput builds a new dictionary per call with an F statistic and an LM
 * statistic nobs times R², each with its probability or numError. getHeaderInfo lists names taken
 * from the model's regressors.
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

// -------------------------------------------------- //
// GLEJSER TEST                                       //
// -------------------------------------------------- //

public class W2SLSHeteroGlejser extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private UDF udf;
    private String headerInfo;

    private ModelWeighted2SLS model;
    private ArrayList<Variable> auxlist;

    public W2SLSHeteroGlejser(ModelWeighted2SLS model, ArrayList<Variable> auxlist, Resources resources) {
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

	Dictionary<String, Dictionary<String, String>> output = new Dictionary<>();
        Dictionary<String, String> tmp = new Dictionary<>();

	int idx = udf.FindConstantIndex(aux);
        // k is fixed before the drop below: ne - 1 when a constant column is found, otherwise ne.
        // Example: five auxiliary columns with one constant give k = 4, and five without a
        // constant give k = 5.
        int k = (idx != -1) ? ne - 1 : ne;

        // drop the constant column from the auxiliary regressors
        if (idx != -1) {
            // The third arguments of the two SCGETCOLS calls, idx and ne-1-idx, sum to ne-1,
            // matching k. When idx is 0, a single call starting at column 2 is used.
            if (idx == 0)
                aux = udf.SCGETCOLS(aux, 2, ne-1);
            else
                aux = udf.SCSTACK(udf.SCGETCOLS(aux, 1, idx), udf.SCGETCOLS(aux, idx+2 , ne-1-idx));
        }

        Matrix aux_w = udf.SCXW(aux, weight);
        Matrix x = udf.SCSTACK(aux_w, constant);

        // SCABS(resid) is computed again for the LM regression below rather than stored in a
        // local.
        Double f = udf.SCOLS_F(udf.SCABS(resid), x);

        Double prob = null;
        // nobs = 40 and k = 2 give F(2, 37). A non-finite or non-positive f shows numError.
        if ((!Double.isInfinite(f)) && (f > 0) && (!Double.isNaN(f)))
            prob = udf.FDIST(f, k, nobs - k - 1);

	// The F and LM regressions share the same dependent variable and regressors. Example: nobs =
	// 40 and R² = 0.2 give lm = 8 on k degrees of freedom.
	Double lm = nobs * udf.SCOLS_RSQUARE(udf.SCABS(resid), x) ;

	Double lm_sig = null;
        // lm_sig stays null unless lm is finite and positive, and numError is then shown in its
        // place.
        if ((!Double.isInfinite(lm)) && (lm > 0) && (!Double.isNaN(lm)))
            lm_sig = udf.CHIDIST(lm, k);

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

        // The dependent variable is labelled abs(W<resid>) to match the SCABS(resid) regressand in
        // getOutput, while the observation count is the full regressand length from the
        // parameters.
        headerInfo = resources.getString(R.string.test_glejser);
        headerInfo += "\n" + resources.getString(R.string.dependent_variable) + " : " + "abs(W" + resources.getString(R.string.resid) + ")";
        headerInfo += "\n" + resources.getString(R.string.explanatory_variables) + " : " + Helper.arrayToString(varlist);

        headerInfo += "\n" + resources.getString(R.string.sample_from) + " : " + Helper.valueOf(getParams().getSampleFrom()) + " to " + Helper.valueOf(getParams().getSampleTo());
        headerInfo += "\n" + resources.getString(R.string.included_observations) + " : " + getParams().getRegressand().getValues().length;

        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String string) { headerInfo = string; }
}

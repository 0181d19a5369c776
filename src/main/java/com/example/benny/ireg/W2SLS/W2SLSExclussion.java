/*
 * Runs an exclusion F test on a fitted weighted 2SLS model. getOutput compares two SCIV_RSS2
 * results from the model's weighted data: one uses all regressors and the other leaves the listed
 * variables out. The constructor only stores its inputs. getOutput caches its dictionary in
 * output, so later calls return the same object without recomputing. getHeaderInfo builds its text
 * from the wrapped model's header on each call.
 */
package com.example.benny.ireg.W2SLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.ujmp.core.Matrix;

public class W2SLSExclussion extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private UDF udf;
    private Dictionary<String, Dictionary<String, String>> output;
    private String headerInfo;

    private ModelWeighted2SLS model;
    private ArrayList<Variable> vExcluded;

    public W2SLSExclussion(ModelWeighted2SLS model, ArrayList<Variable> vExcluded, Resources resources) {
        super(model.getParams(), resources);
        // A null vExcluded throws into the catch below, which only prints the trace. The object is
        // then built with resources, udf, model and vExcluded all left unset.
        try {
            if (model == null)
                throw new Exception("W2SLS model is null.");

           if (vExcluded == null)
                throw new Exception("Variable(s) to be Excluded is null.");

            this.resources = resources;
            udf = new UDF();
            this.model = model;
            this.vExcluded = vExcluded;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        // already calculated
        if (this.output != null)
            return this.output;

        try {
            int nobs = model.getNobs();
            int ncoef = model.getNcoef();
	    model.getNinstru();

            Matrix A = model.getWeight();
            Matrix yA = model.getWy();
            Matrix xxA = model.getWx();
            Matrix wxxA = model.getWz();
            Matrix x = model.getmX();

            // The local matrix shadows the vExcluded field. GetIncludeList pairs it with the
            // model's mX to give ivx, which is passed with A through SCXW before the second
            // SCIV_RSS2 call.
            Matrix vExcluded = Helper.buildMatrix(this.vExcluded);
            Matrix ivx = udf.GetIncludeList(x, vExcluded);

            // ne, the number of excluded columns, is the numerator degrees of freedom for both f
            // and FDIST.
            int ne = (int)vExcluded.getColumnCount();

            Matrix ivxA = null;

            // output is set before the arithmetic. If a later step throws, it is cleared so the
            // next call recomputes.
            output = new Dictionary<>();
            Dictionary<String, String> tmp = new Dictionary<>();

            ivxA = udf.SCXW(ivx, A);

            // Both calls share yA and wxxA and differ only in the middle matrix: the model's xxA
            // or the ivxA built here. So serss is how much se rises when the excluded variables
            // are left out.
            double se1 = udf.SCIV_RSS2(yA, xxA, wxxA);
            double se2 = udf.SCIV_RSS2(yA, ivxA, wxxA);
            double serss = se2 - se1;

            int df1 = nobs - ncoef;

            // Example: se1 = 80, se2 = 100, nobs = 50, ncoef = 5 and ne = 2 give df1 = 45 and f =
            // 20 * 45 / 160 = 5.625.
            Double f = (serss * df1) / (se1 * ne);

            Double prob = null;
            // prob stays null for a NaN, infinite, zero or negative f, and the output then shows
            // numError in place of a probability.
            if ((!Double.isInfinite(f)) && (f > 0) && (!Double.isNaN(f)))
                prob = udf.FDIST(f, ne, df1);

            tmp.put(resources.getString(R.string.fStatistic), Helper.valueOf(f));
            tmp.put(resources.getString(R.string.fStatDist), (prob != null) ? Helper.valueOf(prob) : resources.getString(R.string.numError));
            output.put(resources.getString(R.string.value), tmp);

        } catch (Exception e) {
            e.printStackTrace();
            output = null;
            throw e;
        }

        return this.output;
    }

    @Override
    public String getHeaderInfo() {
        // The header is rebuilt on every call, so a value stored by setHeaderInfo is replaced the
        // next time this runs.
        headerInfo = model.getHeaderInfo() + "\n" + resources.getString(R.string.exclusion_test);
        headerInfo += "\n" + resources.getString(R.string.excluded_variable) + " : " + Helper.getStringSelectedVariables(vExcluded) ;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) { this.headerInfo = headerInfo; }

}

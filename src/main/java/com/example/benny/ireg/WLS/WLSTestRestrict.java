/*
 * Runs an F-test of coefficient restrictions on a weighted least squares model. The constructor
 * copies the model's Y, X and weight matrices. getOutput calls UDF twice, once with the
 * restriction list and once with an empty list, and builds the F statistic from the two results.
 * It returns that statistic and its F-distribution value in a nested dictionary keyed by resource
 * strings.
 */
package com.example.benny.ireg.WLS;

import android.content.res.Resources;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;
import com.example.benny.ireg.ModelSingleEquation;
import com.example.benny.ireg.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class WLSTestRestrict extends ModelSingleEquation implements Serializable {
    private Matrix mY;
    private Matrix mX;
    private Matrix weight;
    private Resources resources;
    private ArrayList<String> restrictList;
    private UDF udf;
    private String headerInfo ;
    private ModelWLS model;

    public WLSTestRestrict(ModelWLS model, ArrayList<String> restrictList, Resources res) throws Exception {
        super(model.getParams(), res);
        resources = res;
        mY = model.getmY();
        mX = model.getmX();
        weight =model.getWeight();
        udf = new UDF(mY, mX);
        this.model = model;
        this.restrictList = restrictList;
    }

    public Dictionary<String,Dictionary<String,String>> getOutput(){
        Dictionary<String,Dictionary<String,String>> main = new Dictionary<>();
        Dictionary<String,String> container = new Dictionary<>();
        /* get selected variables */
        List tempvar = Helper.getSelectedVariables(getParams().getRegressors());
        // Both UDF calls get the same selected regressor names, so the two results differ only by
        // the restriction list.
        String[] selectedvar = (String[]) tempvar.toArray(new String[tempvar.size()]);
        double rssRestricted = udf.SCWLS_Restrict_RSS(mY, mX, weight, selectedvar, restrictList);
        // An empty list imposes no restrictions, which gives the unrestricted baseline.
        double rssUnrestricted = udf.SCWLS_Restrict_RSS(mY, mX, weight, selectedvar, new ArrayList<String>());
        int n =(int) mY.getRowCount();
        int k =(int) mX.getColumnCount();
        int r = restrictList.size();
        double dfb = n - k ;
        double dfa = r;
        // F = ((RSSr - RSSu)/r) / (RSSu/(n-k)). For example, n=50, k=4, r=2, RSSr=120 and RSSu=100
        // give (20*46)/(100*2) = 4.6. A zero RSSu or r yields Infinity or NaN, not an exception.
        double fstat = ((rssRestricted- rssUnrestricted) * dfb) / (rssUnrestricted * dfa);
        double fstatDist = udf.FDIST(fstat, dfa, dfb);
        container.put(resources.getString(R.string.fStatistic), Helper.valueOf(fstat));
        container.put(resources.getString(R.string.fStatDist), Helper.valueOf(fstatDist));
        main.put(resources.getString(R.string.value), container);
        return main;
    }

    @Override
    public String getHeaderInfo() {
        // The header is rebuilt on every call, which replaces any value stored through
        // setHeaderInfo.
        headerInfo = resources.getString(R.string.test_restrict);
        headerInfo +=  "\n"+ resources.getString(R.string.coefficient_restrictions) +" : "+Helper.arrayToString(restrictList);
        headerInfo += "\n"+ resources.getString(R.string.sample_from) +" : "+  Helper.valueOf(getParams().getSampleFrom()) + " to "+Helper.valueOf(getParams().getSampleTo());
        // The observation count comes from the regressand's values, not from mY's row count.
        headerInfo += "\n"+ resources.getString(R.string.included_observations)+" : "+ getParams().getRegressand().getValues().length;
        return headerInfo;
    }

    @Override
    public void setHeaderInfo(String headerInfo) {
        this.headerInfo = headerInfo;
    }


}

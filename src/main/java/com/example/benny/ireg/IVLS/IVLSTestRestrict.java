/*
 * Tests linear restrictions, given as strings, against a ModelIVLS instrumental-variable model.
 * getOutput gets a restricted sum from udf.SCIV_Restrict_RSS, using the selected regressor names
 * and restrictList, and an unrestricted sum from udf.SCIV_RSS. It then forms an F statistic with
 * one numerator degree of freedom per restriction. The constructor only stores references taken
 * from the model.
 */
package com.example.benny.ireg.IVLS;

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

public class IVLSTestRestrict extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private String headerInfo;
    private Matrix mY;
    private Matrix mInstruments;
    private UDF udf;
    private Matrix mX;
    private ModelIVLS model;
    private ArrayList<String> restrictList;

    public IVLSTestRestrict(ModelIVLS model, ArrayList<String> restrictList, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;
        this.mY = model.getmY();
        this.mX = model.getmX();
        this.mInstruments = model.getmInstruments();
        this.udf = new UDF(mY, mX);
        this.model = model;
        this.restrictList = restrictList;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
        Dictionary<String, Dictionary<String, String>> result = new Dictionary<>();

        Dictionary<String, String> stat_values = new Dictionary<>();

        // The regressor names come from the params passed to super, which are the model's own
        // params.
        List<String> regressors = Helper.getSelectedVariables(this.getParams().getRegressors());


//        calculate restricted rss
        double resrss = udf.SCIV_Restrict_RSS(mY, mX, mInstruments, regressors.toArray(new String[regressors.size()]), restrictList);

        // The unrestricted sum uses the full mX and the same instruments as the restricted one.
        double unresrss = udf.SCIV_RSS(mY, mX, mInstruments);

//        get point to n (number of observations) and k (number of regressors)
        int n = (int) mY.getRowCount();
        int k = (int) mX.getColumnCount();

        //        get point to qq (number of restricted variables)
        int qq = restrictList.size();

        //       calculate fstat from resrss and unresrss
        double fstat = ((resrss-unresrss)*(n-k))/(unresrss*qq);

        // qq is restrictList's size, so each entry, duplicates included, counts as one
        // restriction; e.g. n = 30, k = 3, qq = 1, resrss = 55 and unresrss = 50 give fstat = 5 ×
        // 27 / 50 = 2.7 with 1 and 27 degrees of freedom.
        double pvalue = udf.FDIST(fstat ,qq, n-k);

        //       save them in dictionary
        stat_values.put(resources.getString(R.string.fStatistic), Helper.valueOf(fstat));
        stat_values.put(resources.getString(R.string.fStatDist), Helper.valueOf(pvalue));

        result.put(resources.getString(R.string.value), stat_values);
        return result;

    }

    @Override
    public String getHeaderInfo() {
        // Rebuilt on each call, overwriting anything set through setHeaderInfo.
        this.headerInfo = model.getHeaderInfo()+"\n"+ resources.getString(R.string.test_restrict);
        return this.headerInfo;
    }
    @Override
    public void setHeaderInfo(String header){
        this.headerInfo = header;
    }


}

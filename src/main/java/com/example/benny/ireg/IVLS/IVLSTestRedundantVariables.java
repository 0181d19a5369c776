/*
 * Tests whether a chosen set of regressors can be dropped from a ModelIVLS instrumental-variable
 * model. getOutput evaluates udf.SCIV_RSS2 twice with the same instruments: once with the full mX
 * and once with the reduced matrix from udf.GetIncludeList. It turns the two sums into an F
 * statistic and its probability. The constructor only stores the model's matrices and the exclude
 * list, and nothing is cached between calls.
 */
package com.example.benny.ireg.IVLS;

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

public class IVLSTestRedundantVariables extends ModelSingleEquation implements Serializable {
    private Resources resources;
    private String headerInfo;
    private Matrix mY;
    private Matrix mInstruments;
    private UDF udf;
    private Matrix mX;
    private ModelIVLS model;
    private ArrayList<Variable> excludeList;

    public IVLSTestRedundantVariables(ModelIVLS model, ArrayList<Variable> excludeList, Resources resources) throws Exception {
        super(model.getParams(), resources);
        this.resources = resources;
        this.mY = model.getmY();
        this.mX = model.getmX();
        this.mInstruments = model.getmInstruments();
        this.udf = new UDF(mY, mX);
        this.model = model;
        this.excludeList = excludeList;
    }

    public Dictionary<String, Dictionary<String, String>> getOutput() {
//        get point to vector exclude
        Matrix vexclude = Helper.buildMatrix(excludeList);

//        get point to n (number of observations) and k (number of regressors)
        int n = (int) mY.getRowCount();
        int k = (int) mX.getColumnCount();

//        get point to qq (number of excluded variables)
        int qq = (int) vexclude.getColumnCount();

//        get point to mx2
        Matrix mx2 = udf.GetIncludeList(mX, vexclude);

        Dictionary<String, Dictionary<String, String>> result = new Dictionary<>();

        Dictionary<String, String> stat_values = new Dictionary<>();

//        Calculate resrss and unresrss then get fstat
        double unresrss = udf.SCIV_RSS2(mY, mX, mInstruments);

        // Only the regressor matrix changes between the two sums; mInstruments is the same in
        // both.
        double resrss = udf.SCIV_RSS2(mY, mx2, mInstruments);

        // qq, the column count of vexclude, is the numerator degrees of freedom; e.g. n = 40, k =
        // 5, qq = 2, resrss = 90 and unresrss = 80 give 10 × 35 / (80 × 2) = 2.1875.
        double fstat = (resrss-unresrss)*(n-k)/(unresrss*qq);

//        Calculate the random statistic p value
        double pvalue = udf.FDIST(fstat, qq, n-k);

//        save them in dictionary
        stat_values.put(resources.getString(R.string.fStatistic), Helper.valueOf(fstat));
        stat_values.put(resources.getString(R.string.fStatDist), Helper.valueOf(pvalue));

        result.put(resources.getString(R.string.value), stat_values);
        return result;

    }

    @Override
    public String getHeaderInfo() {
        // Rebuilt on each call from the model's header plus the excluded variables, replacing
        // anything set through setHeaderInfo.
        this.headerInfo = model.getHeaderInfo()+"\n"+ resources.getString(R.string.test_exclussion);
        this.headerInfo += "\n"+ resources.getString(R.string.excluded_variable) + " : " + Helper.getStringSelectedVariables(excludeList);
        return this.headerInfo;
    }
    @Override
    public void setHeaderInfo(String header){
        this.headerInfo = header;
    }

}

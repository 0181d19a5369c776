/*
 * Prepares inputs for a VAR lag-length test, and getValues passes the resulting matrices to
 * Postest.lagLengthTest. When the params' var type is anything other than Constant.VARTYPE_VAR,
 * both constructors append deterministic columns to the exogenous matrix according to devar. The
 * two constructors differ only in where the lag count comes from.
 */
package com.example.benny.ireg;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.Postest;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.UDF;

import java.io.Serializable;

import org.ujmp.core.Matrix;

public class ModelLagLengthTest extends BaseModel implements Serializable {
    private TimeSeriesParams params;
    private Matrix exogenus, endogenus;
    private UDF udf;
    private int nlag;
    public ModelLagLengthTest(TimeSeriesParams params){
        this.params = params;
        udf = new UDF();
        exogenus = Helper.buildMatrix(params.getExogenus());
        endogenus = Helper.buildMatrix(params.getEndogenus());
        nlag = params.getLag();
        int nrows = (int) endogenus.getRowCount();
        // A constant adds one column of nrows rows. Constant plus trend stacks a trend column,
        // built with nlag, ahead of the constant. Other devar values leave the exogenous matrix as
        // built.
        if(params.getVarType()!=Constant.VARTYPE_VAR) {
            int devar = params.getDevar();
            if(devar==Constant.DEVAR_TYPE_CONSTANT){
                exogenus = udf.SCSTACK(exogenus,Helper.generateMatrixCons(nrows));
            }else if(devar==Constant.DEVAR_TYPE_CONSTANT_TREND) {
                exogenus = udf.SCSTACK(exogenus,udf.SCSTACK(Helper.generateMatrixTrend(nrows, nlag),Helper.generateMatrixCons(nrows)));
            }
        }

    }

    /**
     * Uses nlagPar instead of the lag in params, and that value also sizes the trend column.
     */
    public ModelLagLengthTest(TimeSeriesParams params, int nlagPar) throws Exception {
        this.params = params;
        udf = new UDF();
        exogenus = Helper.buildMatrix(params.getExogenus());
        endogenus = Helper.buildMatrix(params.getEndogenus());
        nlag = nlagPar;
        int nrows = (int) endogenus.getRowCount();
        if(params.getVarType()!=Constant.VARTYPE_VAR) {
            int devar = params.getDevar();
            if(devar==Constant.DEVAR_TYPE_CONSTANT){
                exogenus = udf.SCSTACK(exogenus,Helper.generateMatrixCons(nrows));
            }else if(devar==Constant.DEVAR_TYPE_CONSTANT_TREND) {
                exogenus = udf.SCSTACK(exogenus,udf.SCSTACK(Helper.generateMatrixTrend(nrows, nlag),Helper.generateMatrixCons(nrows)));
            }
        }
    }

    public Double[][] getValues(){
        return Postest.lagLengthTest(endogenus, exogenus, nlag);
    }

    public TimeSeriesParams getParams() {
        return params;
    }
}

package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

/**
 * Unit-root tests, regressions, fixed-effect demeaning and group averages over ujmp matrices and
 * plain arrays.
 */
public class UDF implements Serializable {

    /**
     * Returns 4 rows for the none, constant, trend and quad models. The columns are the test
     * value, three critical values and the lag used. Here the lag is always scparam3.
     */
    public double[][] SCPP(double[] var, int scparam1, int scparam2, int scparam3){
        double[][] o1=new double[4][5];

        Matrix matrix1= DenseMatrix.Factory.importFromArray(new double[][]{var}).transpose();
        Matrix y=SCSUBMATRIXROW(var,0,var.length-1);
        // x holds the first differences of var, so T=var.length-1 rows remain. The critical values
        // are looked up for that T.
        Matrix x=SCSUBMATRIXROW(SCDIF1(matrix1,1),1,var.length-1);
        Matrix c=Helper.generateMatrixCons(var.length-1);
        Matrix t=Helper.generateMatrixTrend(var.length-1);
        Matrix q=Helper.generateMatrixQuad(var.length-1);
        Matrix g1=SCSTACK(y,c);
        Matrix g2=SCSTACK(SCSTACK(y,c),t);
        Matrix g3=SCSTACK(SCSTACK(SCSTACK(y,c),t),q);
        int T=var.length-1;

        OLSOutput o11=new OLSOutput(x,y);
        // getPPValue takes scparam2 before scparam1, the reverse of this method's parameter order.
        // Both methods keep that order.
        double d1=getPPValue(o11,scparam2,scparam1,scparam3);
        double [] dd1=GetCritNone(T);
        o1[0][0]=d1;
        o1[0][1]=dd1[0];
        o1[0][2]=dd1[1];
        o1[0][3]=dd1[2];
        o1[0][4]=scparam3;

        OLSOutput o12=new OLSOutput(x,g1);
        double d2=getPPValue(o12,scparam2,scparam1,scparam3);
        double [] dd2=GetCritCons(T);
        o1[1][0]=d2;
        o1[1][1]=dd2[0];
        o1[1][2]=dd2[1];
        o1[1][3]=dd2[2];
        o1[1][4]=scparam3;

        OLSOutput o13=new OLSOutput(x,g2);
        double d3=getPPValue(o13,scparam2,scparam1,scparam3);
        double [] dd3=GetCritTrend(T);
        o1[2][0]=d3;
        o1[2][1]=dd3[0];
        o1[2][2]=dd3[1];
        o1[2][3]=dd3[2];
        o1[2][4]=scparam3;

        OLSOutput o14=new OLSOutput(x,g3);
        double d4=getPPValue(o14,scparam2,scparam1,scparam3);
        double [] dd4=GetCritQuad(T);
        o1[3][0]=d4;
        o1[3][1]=dd4[0];
        o1[3][2]=dd4[1];
        o1[3][3]=dd4[2];
        o1[3][4]=scparam3;

        return o1;
    }

    /**
     * Same layout as SCPP, but each model picks its own lag. That lag goes into column 4 and into
     * getPPValue.
     */
    public double[][] SCPP_AUTOMATIC(double[] var, int scparam1, int scparam2){
        double[][] o1=new double[4][5];

        Matrix matrix1= DenseMatrix.Factory.importFromArray(new double[][]{var}).transpose();
        Matrix y=SCSUBMATRIXROW(var,0,var.length-1);
        Matrix x=SCSUBMATRIXROW(SCDIF1(matrix1,1),1,var.length-1);
        Matrix c=Helper.generateMatrixCons(var.length-1);
        Matrix t=Helper.generateMatrixTrend(var.length-1);
        Matrix q=Helper.generateMatrixQuad(var.length-1);
        Matrix g1=SCSTACK(y,c);
        Matrix g2=SCSTACK(SCSTACK(y,c),t);
        Matrix g3=SCSTACK(SCSTACK(SCSTACK(y,c),t),q);
        int T=var.length-1;
        double l1=SCAUTOMATIC_LAG(var,Constant.DATA_MODEL_NONE,scparam1,scparam2);
        double l2=SCAUTOMATIC_LAG(var,Constant.DATA_MODEL_CONSTANT,scparam1,scparam2);
        double l3=SCAUTOMATIC_LAG(var,Constant.DATA_MODEL_TREND,scparam1,scparam2);
        double l4=SCAUTOMATIC_LAG(var,Constant.DATA_MODEL_QUAD,scparam1,scparam2);


        OLSOutput o11=new OLSOutput(x,y);
        double d1=getPPValue(o11,scparam2,scparam1,l1);
        double [] dd1=GetCritNone(T);
        o1[0][0]=d1;
        o1[0][1]=dd1[0];
        o1[0][2]=dd1[1];
        o1[0][3]=dd1[2];
        o1[0][4]=l1;

        OLSOutput o12=new OLSOutput(x,g1);
        double d2=getPPValue(o12,scparam2,scparam1,l2);
        double [] dd2=GetCritCons(T);
        o1[1][0]=d2;
        o1[1][1]=dd2[0];
        o1[1][2]=dd2[1];
        o1[1][3]=dd2[2];
        o1[1][4]=l2;

        OLSOutput o13=new OLSOutput(x,g2);
        double d3=getPPValue(o13,scparam2,scparam1,l3);
        double [] dd3=GetCritTrend(T);
        o1[2][0]=d3;
        o1[2][1]=dd3[0];
        o1[2][2]=dd3[1];
        o1[2][3]=dd3[2];
        o1[2][4]=l3;

        OLSOutput o14=new OLSOutput(x,g3);
        double d4=getPPValue(o14,scparam2,scparam1,l4);
        double [] dd4=GetCritQuad(T);
        o1[3][0]=d4;
        o1[3][1]=dd4[0];
        o1[3][2]=dd4[1];
        o1[3][3]=dd4[2];
        o1[3][4]=l4;

        return o1;
    }

    /**
     * scparam1 is the number of lags and must be at least 1, because lag 1 is always included.
     * Lags 1..scparam1 of v1 are placed side by side, then v2 is appended as extra regressors.
     */
    public double SCJOHANSENAIC(Matrix var1, Matrix var2, int scparam1, int scparam2){
        double[][] v1=getData(var1);
        double[][] v2=getData(var2);
        double[][] v1utf_s=SCUTF(v1,scparam2);
        double[][] v2utf_s=SCUTF(v2,scparam2);
        int r1=v1utf_s.length-scparam1;
        double[][] y = SCGETROW(v1utf_s,1+scparam1,r1);
        double[][] x=SCLAG(v1utf_s,1);
        for(int j=2;j<=scparam1;j++){
            double[][] x_=SCLAG(v1utf_s,j);
            x=SCSTACK(x,x_);
        }
        // Rows before 1+scparam1 are dropped so that every lag column is defined in the rows that
        // remain.
        x=SCSTACK(SCGETROW(x,1+scparam1,r1),SCGETROW(v2utf_s,1+scparam1,r1));
        Matrix m1=SCSUB(y,ISCP(y,x));
        Matrix sig=SCMULT2(m1.transpose(),m1);
        // The cross-product is scaled by 1/SCM(x) before the determinant is taken. A zero
        // determinant gives -Infinity and a negative one gives NaN.
        double l=Math.log(SCMULSCAL(1/SCM(x),sig).det());
        // 2.83787706640935 is 1 + ln(2*pi)
        return -2*(-0.5*SCM(x)*(SCN(y)*2.83787706640935+l)-SCN(y)*SCN(x))/(SCM(y));
    }

    public Matrix SCVARSIG(Matrix var1, Matrix var2, Matrix var3){
        Matrix res2=SCSTACK(var2,var3);
        Matrix rs=SCVARRS(var1,var2,var3);
        // Residual cross-products are divided by SCM(res2)-SCN(res2). When those two are equal,
        // the divisor is zero.
        Matrix matrix1=SCMULSCAL(1/(SCM(res2)-SCN(res2)),rs);
        return matrix1;
    }


    public double SCVARDETA(Matrix var1, Matrix var2, Matrix var3){
        Matrix m1=SCVARSIG(var1,var2,var3);
        return m1.det();
    }

    public double SCVARDET(Matrix var1, Matrix var2, Matrix var3){
        Matrix m1=SCVARSIGASY(var1,var2,var3);
        return m1.det();
    }

    public Matrix SCMULSCAL(double var1,Matrix var2){
        Matrix matrix1=var2.times(var1);
        return matrix1;
    }

    /**
     * data must have at least one row, because the column count is read from data[0]. The input is
     * never modified.
     */
    public double[][] SCMULSCAL(double[][] data, int var1){
        int r=data.length;
        int c=data[0].length;
        double[][] matrix=new double[r][c];
        for(int i=0;i<r;i++){
            for(int j=0;j<c;j++){
                matrix[i][j]=data[i][j]*var1;
            }
        }
        return matrix;
    }

    public double[] SCMULSCAL(double[] data, int var1){
        double[] matrix=new double[data.length];
        for(int i=0;i<data.length;i++){
            matrix[i]=data[i]*var1;
        }
        return matrix;
    }

    public Matrix SCDIVX(Matrix var1,double var2){
        return var1.divide(var2);
    }

    /**
     * Here r holds the column count and c the row count. The loops use them consistently, so the
     * result has matrix1's shape. matrix2 must be at least that large. Zero entries in matrix2
     * give Infinity or NaN.
     */
    public Matrix SCDIVEL(Matrix matrix1, Matrix matrix2){
        int r=(int) matrix1.getColumnCount();
        int c=(int) matrix1.getRowCount();
        double[][] data1=getData(matrix1);
        double[][] data2=getData(matrix2);
        double[][] data3=new double[c][r];
        for(int i=0;i<c;i++){
            for(int j=0;j<r;j++){
                data3[i][j]=data1[i][j]/data2[i][j];
            }
        }
        return DenseMatrix.Factory.importFromArray(data3);
    }

    /**
     * Centres each column on its own mean. Example: the column [1,2,3] becomes [-1,0,1].
     */
    public Matrix SCDEV(Matrix var1){
        int c=(int) var1.getColumnCount();
        int r=(int) var1.getRowCount();
        double[][] data1=getData(var1);
        double[][] data2=new double[r][c];
        for(int i=0;i<c;i++){
            double[] tempdata=new double[r];
            for(int j=0;j<r;j++){
                tempdata[j]=data1[j][i];
            }
            double mean=SCSUM(tempdata)/r;
            for(int j=0;j<r;j++){
                data2[j][i]=data1[j][i]-mean;
            }
        }
        return DenseMatrix.Factory.importFromArray(data2);
    }

    /**
     * Works on a copy, so the caller's array is left unchanged. An empty array gives an empty
     * result.
     */
    public double[] SCDEV(double[] data){
        double[] data1=new double[data.length];
        double[] data2=new double[data.length];
        for(int i=0;i<data.length;i++){
            data1[i]=data[i];
        }
        double mean= SCSUM(data1)/data1.length;
        for(int i=0;i<data1.length;i++){
            data2[i]=data1[i]-mean;
        }
        return data2;
    }

    /**
     * keys[i] labels row i of v, so keys needs one entry per row. Each value has its group's
     * column mean taken off. Example: keys [a,a,b] and column [1,3,5] give [-1,1,0]. A group of
     * one row always gives 0.
     */
    public Matrix SCGROUPDEV(String[] keys, Matrix v){
        Map<String, double[]> t_map= new HashMap<>();
        Map<String, Integer> n_map=new HashMap<>();
        int r=keys.length;
        int c=(int)v.getColumnCount();

        double[][] data=Helper.getData(v);
        for(int i=0;i<keys.length;i++){
            String key=keys[i];
            if(!t_map.containsKey(key)){
                double[] meta=new double[c];
                t_map.put(key,meta);
                n_map.put(key,0);
            }
            for(int j=0;j<c;j++){
                double d=data[i][j];
                t_map.get(key)[j]=t_map.get(key)[j]+d;
            }
            n_map.put(key,n_map.get(key)+1);
        }

        double[][] t1=new double[r][c];
        for(int i=0;i<r;i++){
            for(int j=0;j<c;j++){
                String key=keys[i];
                t1[i][j]=data[i][j]-t_map.get(key)[j]/(double)(n_map.get(key));
            }
        }
        return DenseMatrix.Factory.importFromArray(t1);
    }


    /**
     * FE_CS and FE_TS do the same thing. Cross-section and time effects differ only in which
     * labels the caller passes.
     */
    public Matrix FE_CS(String[] groupname, Matrix matrix1){
        return SCGROUPDEV(groupname,matrix1);
    }

    public Matrix FE_TS(String[] groupname, Matrix matrix1){
        return SCGROUPDEV(groupname,matrix1);
    }

    /**
     * Two-way demeaning: d1+d2-d3 equals x minus group-1 mean minus group-2 mean plus overall
     * mean. Example: x=5, group means 4 and 3, overall mean 2 gives 1+2-3=0.
     */
    public Matrix FE_CSTS(String[] groupname1, String[] groupname2, Matrix matrix1){
        Matrix d1=SCGROUPDEV(groupname1,matrix1);
        Matrix d2=SCGROUPDEV(groupname2,matrix1);
        Matrix d3=SCDEV(matrix1);
        double[][] data1=getData(d1);
        double[][] data2=getData(d2);
        double[][] data3=getData(d3);
        int r=(int)matrix1.getRowCount();
        int c=(int)matrix1.getColumnCount();
        double[][] res=new double[r][c];
        for(int i=0;i<r;i++)
            for(int j=0;j<c;j++){
                res[i][j]=data1[i][j]+data2[i][j]-data3[i][j];
            }
        return DenseMatrix.Factory.importFromArray(res);
    }

    /**
     * Returns a single 1×c row of column means. Zero rows give NaN.
     */
    public static Matrix SCAVERAGE(Matrix matrix1){
        int r=(int)matrix1.getRowCount();
        int c=(int)matrix1.getColumnCount();
        double[][] data=Helper.getData(matrix1);
        double[] res=new double[c];
        for(int i=0;i<c;i++){
            double temp=0;
            for(int j=0;j<r;j++){
                temp+=data[j][i];
            }
            res[i]=temp/r;
        }
        return DenseMatrix.Factory.importFromArray(new double[][]{res});
    }

    public static Matrix SCGROUPAVERAGE(String[] keys, Matrix v) {
        Dictionary t_map = new Dictionary<>();
        Dictionary n_map = new Dictionary<>();
        int r = keys.length;
        int c = (int)v.getColumnCount();

        double[][] data = Helper.getData(v);
        for (int i = 0; i < r; i++) {
            String key = keys[i];
            if (!t_map.containsKey(key)) {
                double[] meta = new double[c];
                t_map.put(key, meta);
                n_map.put(key, 0);
            }
            for (int j = 0; j < c; j++) {
                double d = data[i][j];
                ((double[]) t_map.get(key))[j] = ((double[]) t_map.get(key))[j] + d;
            }
            n_map.set(key, ((Integer) n_map.get(key)) + 1);
        }
        double[][] t1 = new double[t_map.size()][c];
        int i=0;
        // Output rows follow the order of keySet, not the order of rows in v. Callers that pair
        // these rows with other group rows depend on that order staying the same.
        for (String key : (List<String>) t_map.keySet()) {
            double[] sums = (double[]) t_map.get(key);
            for (int j = 0; j < c; j++) {
                t1[i][j] = sums[j] / (double)((Integer) n_map.get(key));
            }
            i++;
        }
        return DenseMatrix.Factory.importFromArray(t1);
    }
    public Matrix FEAVG(String[] keys, Matrix v){
        return SCGROUPAVERAGE(keys,v);
    }

    /**
     * One row per group: the group mean minus the overall column mean. Rows follow the order of
     * SCGROUPAVERAGE.
     */
    public Matrix FEDEVAVG(String[] keys, Matrix v){
        double[][] d1=getData(SCAVERAGE(v));
        Matrix G=FEAVG(keys,v);
        int r=(int)G.getRowCount();
        int c=(int)G.getColumnCount();
        double[][] d3=Helper.getData(G);
        double[][] res=new double[r][c];
        for(int i=0;i<r;i++){
            for(int j=0;j<c;j++){
                res[i][j]=d3[i][j]-d1[0][j];
            }
        }
        return DenseMatrix.Factory.importFromArray(res);
    }

    /**
     * X and Z get group slopes through FESLOPE. X1 and Z1 stay null when X or Z is absent and are
     * passed to SCSTACK as they are.
     */
    public EffectModelOutput SCFEM_B(Matrix y, Matrix C, Matrix X, Matrix Z, int EFFECTS_TYPE,String[] GROUPNAME1, String[] GROUPNAME2){

        EffectModelOutput efo=new EffectModelOutput();
        if(C==null)
            C=null;
        Matrix X1=null;
        if(X!=null){
            X1=FESLOPE(GROUPNAME1,X);
        }
        Matrix Z1=null;
        if(Z!=null){
            Z1=FESLOPE(GROUPNAME2,Z);
        }

        Matrix CXZ=SCSTACK(C,SCSTACK(X1,Z1));
        Matrix m1=SCAVERAGE(CXZ);
        double m2=y.getMeanValue();
        Matrix resid;
        Matrix coefficient;
        if(EFFECTS_TYPE == Constant.EFFECT_CS){
            Matrix CXZ_DEV = FE_CS(GROUPNAME1,CXZ);
            Matrix y_DEV = FE_CS(GROUPNAME1, y);
            Matrix v2=SCSTACKROW(m2,FEDEVAVG(GROUPNAME1,y));
            Matrix CXZ_B = FE_CS(GROUPNAME1,SCSTACK(C,SCSTACK(X1,Z1)));
            Matrix B_=ISCB(y_DEV,CXZ_B);
            Matrix m3=SCSTACKROW(m1,FEDEVAVG(GROUPNAME1,CXZ));
            Matrix m4=SCMULT2(m3,B_);
            Matrix m5=SCSUB(v2,m4);
            resid = ISCR(y_DEV, CXZ_DEV);
            // Slopes from the demeaned regression come first, then m5, whose first row is the
            // overall intercept and whose later rows are the group effects.
            coefficient = SCSTACKROW(B_,m5);
        }
        else if(EFFECTS_TYPE == Constant.EFFECT_TS){
            Matrix CXZ_DEV = FE_TS(GROUPNAME2, CXZ);
            Matrix y_DEV = FE_TS(GROUPNAME2, y);
            Matrix v2=SCSTACKROW(m2,FEDEVAVG(GROUPNAME2,y));
            Matrix CXZ_B = FE_TS(GROUPNAME2,SCSTACK(C,SCSTACK(X1,Z1)));
            Matrix B_=ISCB(y_DEV,CXZ_B);
            Matrix m3=SCSTACKROW(SCAVERAGE(CXZ),FEDEVAVG(GROUPNAME2,CXZ));
            Matrix m4=SCMULT2(m3,B_);
            Matrix m5=SCSUB(v2,m4);
            resid=ISCR(y_DEV,CXZ_DEV);
            coefficient=SCSTACKROW(B_,m5);
        }
        else if(EFFECTS_TYPE == Constant.EFFECT_CSTS){
            // =====重要区别在于CXZ_DEV的生成方式！=========
            Matrix CXZ_DEV = FE_CSTS(GROUPNAME1, GROUPNAME2, CXZ);
            Matrix y_DEV = FE_CSTS(GROUPNAME1, GROUPNAME2, y);
            // Rows of v2 must line up with rows of m3: overall mean first, then one row per
            // GROUPNAME1 group, then one per GROUPNAME2 group.
            Matrix v2=SCSTACKROW(m2,SCSTACKROW(FEDEVAVG(GROUPNAME1,y),FEDEVAVG(GROUPNAME2,y)));
            Matrix CXZ_B = FE_CSTS(GROUPNAME1,GROUPNAME2,SCSTACK(C,SCSTACK(X1,Z1)));
            Matrix B_=ISCB(y_DEV,CXZ_B);
            Matrix m3=SCSTACKROW(SCAVERAGE(CXZ),SCSTACKROW(FEDEVAVG(GROUPNAME1,CXZ),FEDEVAVG(GROUPNAME2,CXZ)));
            Matrix m4=SCMULT2(m3,B_);
            Matrix m5=SCSUB(v2,m4);
            resid = ISCR(y_DEV, CXZ_DEV);
            coefficient = SCSTACKROW(B_,m5);
        }
        else{
            // Without effects this is pooled OLS with a column of ones added last, so the
            // intercept is the last coefficient.
            Matrix one=SCONE((int)y.getRowCount());
            resid=ISCR(y, (SCSTACK(C, SCSTACK(X1, SCSTACK(Z1,one)))));
            coefficient=ISCB(y, (SCSTACK(C, SCSTACK(X1, SCSTACK(Z1,one)))));
        }

        efo.setResid(resid);
        efo.setB(coefficient);

        return  efo;
    }

    /**
     * Gives the same residuals as SCFEM_B for the same arguments. The two sets of branches must
     * change together.
     */
    public Matrix SCFEM_RESID(Matrix y, Matrix C, Matrix X, Matrix Z, int EFFECTS_TYPE,String[] G1, String[] G2){
        Matrix resid;
        if(C==null)
            C=null;
        Matrix X1=null;
        if(X!=null){
            X1=FESLOPE(G1,X);
        }
        Matrix Z1=null;
        if(Z!=null){
            Z1=FESLOPE(G2,Z);
        }

        Matrix CXZ=SCSTACK(C,SCSTACK(X1,Z1));
        double m2=y.getMeanValue();
        if(EFFECTS_TYPE == Constant.EFFECT_CS){
            Matrix CXZ_DEV = FE_CS(G1,CXZ);
            Matrix y_DEV = FE_CS(G1, y);
            Matrix v2=SCSTACKROW(m2,FEDEVAVG(G1,y));
            resid = ISCR(y_DEV, CXZ_DEV);
        }
        else if(EFFECTS_TYPE == Constant.EFFECT_TS){
            Matrix CXZ_DEV = FE_TS(G2, CXZ);
            Matrix y_DEV = FE_TS(G2, y);
            Matrix v2=SCSTACKROW(m2,FEDEVAVG(G2,y));
            resid=ISCR(y_DEV,CXZ_DEV);
        }
        else if(EFFECTS_TYPE == Constant.EFFECT_CSTS){
            Matrix CXZ_DEV = FE_CSTS(G1, G2, CXZ);
            Matrix y_DEV = FE_CSTS(G1, G2, y);
            Matrix v2=SCSTACKROW(m2,SCSTACKROW(FEDEVAVG(G1,y),FEDEVAVG(G2,y)));
            resid = ISCR(y_DEV, CXZ_DEV);
        }
        else{
            Matrix one=SCONE((int)y.getRowCount());
            resid=ISCR(y, (SCSTACK(C, SCSTACK(X1, SCSTACK(Z1,one)))));

        }

        return resid;
    }
}

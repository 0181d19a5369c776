package com.example.benny.ireg.Class;
import com.udojava.evalex.Expression;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

public class UDF implements Serializable {
    /**
     * Sum of squared residuals as a 1x1 matrix: the transposed residual vector times itself.
     */
    public Matrix SCFEM_RSS(Matrix y,Matrix inivar,Matrix endovar,Matrix exogen,int method,String[] crossSectionId ,String[] timeSeriesId){
        Matrix resid = SCFEM_RESID(y,inivar,endovar,exogen,method,crossSectionId,timeSeriesId);
        return SCMULT2(SCTRAN(resid),resid);
    }

    public double SCFEM_SIGMA(Matrix y,Matrix inivar,Matrix endovar,Matrix exogen,int method,String[] crossSectionId ,String[] timeSeriesId){

        Matrix rss = SCFEM_RSS(y,inivar,endovar,exogen,method,crossSectionId,timeSeriesId);

        //number of estimated parameters K
        String[] distinctCS = SCDISTINCT(crossSectionId);
        int CS = distinctCS.length;
        String[] distinctTS = SCDISTINCT(timeSeriesId);
        int TS = distinctTS.length;
        int K = 0;
        // K adds to the slope count one intercept per cross-section, one per period, or both less
        // one shared level. For example, CS=5 and TS=4 under EFFECT_CSTS adds 5+4-1=8.
        if(method == Constant.EFFECT_CS) {
            K= (int) (SCN(inivar)+SCN(endovar)*CS+SCN(exogen)*TS+1*CS);
        }
        else if(method == Constant.EFFECT_TS){
            K= (int) (SCN(inivar)+SCN(endovar)*CS+SCN(exogen)*TS+1*TS);
        }
        else if(method == Constant.EFFECT_CSTS){
            K= (int) (SCN(inivar)+SCN(endovar)*CS+SCN(exogen)*TS+1*(CS+TS-1));
        }
        else{
            K = (int) (SCN(inivar)+SCN(endovar)*CS+SCN(exogen)*TS);
        }
        // Residual variance is RSS/(n-K). When K is at least the row count, the divisor is zero or
        // negative.
        double sigma = Helper.getValueAsDouble(rss)/(y.getRowCount()-K);
        return sigma;
    }

    public Matrix SCCS_AVG(String[] cs,Matrix B){
        return SCSUB(B,SCGROUPDEV(cs,B));
    }

    public Matrix SCTS_AVG(String[] ts,Matrix B){
        return SCSUB(B,SCGROUPDEV(ts,B));
    }

    public Matrix SCCSTS_AVG(Matrix B){
        Matrix Baverage = SCAVERAGE(B);
        // Repeats the single average row once for each row of B.
        return SCKRON(SCONE((int)SCM(B)),Baverage);

    }

    public Matrix SCCS_DEV(String[] cs , Matrix B){
        return SCSUB(SCCS_AVG(cs,B),SCCSTS_AVG(B));
    }

    public Matrix ZStar_alpha(String[] cs ,Matrix source,double alpha){
        return SCSUB(source,SCMULSCAL(alpha,SCCS_AVG(cs,source)));
    }

    public Matrix ZStar_alphas(String[] cs , String[] ts , Matrix source,double alpha1,double alpha2,double alpha3){
        // Subtracts the cross-section and time averages weighted by alpha1 and alpha2, then adds
        // back the overall average weighted by alpha3.
        return SCADD(SCSUB(SCSUB(source,SCMULSCAL(alpha1,SCCS_AVG(cs,source))),SCMULSCAL(alpha2,SCTS_AVG(ts,source))),SCMULSCAL(alpha3 ,SCCSTS_AVG(source)));
    }

    public EffectModelOutput SCREM_B(Matrix y,Matrix inivar,Matrix endovar,Matrix exogen,int method,String [] alpha ,String [] delta) throws Exception {
        EffectModelOutput output = new EffectModelOutput();

        int N = (int) (SCM(y));
        int CS = SCDISTINCT(alpha).length;
        int TS = SCDISTINCT(delta).length;
        int M= (int) (SCN(inivar));
        int P= (int) (SCN(endovar));
        int Q= (int) (SCN(exogen));

        Matrix b;
        Matrix resid ;


        if(method == Constant.EFFECT_CS) {
            int K = M + P * CS + Q * TS + 1;
            // The variance of the group means is divided by CS-K below, so there must be at least
            // K cross-sections.
            if(CS<K){
                throw new Exception("Random effect estimation requires N>K or T>K");
            }
            Matrix Zstar = inivar;
            Matrix exZStar;
            Matrix endoZStar;

            double sigmasqsq;
            sigmasqsq = SCFEM_SIGMA(y,inivar,endovar,exogen,method,alpha,delta);
            if (endovar != null) {
                endoZStar = FESLOPE(alpha,endovar);
                Zstar = SCSTACK(inivar,endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta,exogen);
                Zstar = SCSTACK(Zstar,exZStar);
            }

            Matrix ybar = SCCS_DEV(alpha,y);
            Matrix XBbar = SCCS_DEV(alpha,Zstar);
            double S_problem = SCOLS_RSS(ybar,XBbar)/(CS-K);

            double sigma , S, psi1, psi;
            sigma = sigmasqsq;
            S = S_problem;

            // N/CS is integer division: N=10 and CS=4 give 2, not 2.5.
            psi1 = (S-sigma)/(N/CS);
            // psi is 1 only when the between-group component is positive. The next two lines then
            // zero psi1 otherwise and make psi equal to 1-sqrt(sigma/S). For example, sigma=1 and
            // S=4 give psi=0.5.
            psi = psi1>0?1:0;

            psi1 = psi1*psi;
            psi=psi*(1-Math.pow(sigma/S,0.5));

            Matrix z;
            Matrix z1Star;
            z = SCSTACK(inivar, SCONE(N));

            if (endovar != null) {
                endoZStar = FESLOPE(alpha, endovar);
                z = SCSTACK(z,endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta, exogen);
                z = SCSTACK(z,exZStar);
            }

            // The intercept column is stacked into z before the partial averages are taken, so it
            // is transformed like every other regressor.
            z1Star = ISCB(ZStar_alpha(alpha,y,psi),ZStar_alpha(alpha,z,psi));


            Matrix y1Star =  SCMULSCAL(psi1/S,SCMULT2(SCTRAN(SCGROUP_Dummy(alpha)),SCSUB(y,SCMULT2(z,z1Star))));
            b  =ISCR(ZStar_alpha(alpha,y,psi),ZStar_alpha(alpha,z,psi));
            resid = SCSTACKROW(z1Star,y1Star);
        }
        else if (method == Constant.EFFECT_TS){
            int K = M+P*CS + Q*TS + 1;
            // The time-series branch divides by TS-K, so it needs at least K periods.
            if(TS<K){
                throw new Exception("Random effect estimation requires N>K or T>K");
            }

            Matrix Zstar = inivar;
            Matrix exZStar;
            Matrix endoZStar;

            double sigma ;
            sigma = SCFEM_SIGMA(y,inivar,endovar,exogen,method,alpha,delta);

            if (endovar != null) {
                endoZStar = FESLOPE(alpha,endovar);
                Zstar = SCSTACK(inivar,endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta,exogen);
                Zstar = SCSTACK(Zstar,exZStar);
            }


            double S;
            Matrix ybar = SCCS_DEV(delta,y);

            Matrix xbar = SCCS_DEV(delta,Zstar);
            double S_problem = SCOLS_RSS(ybar,xbar)/(TS-K);
            S = S_problem;

            double thita , thita1;
            thita1 = (S-sigma)/(N/TS);
            thita = thita1>0?1:0;
            thita1=thita1*thita;
            thita=thita*(1-Math.pow(sigma/S,0.5));

            Matrix z;
            Matrix z1Star;

            z = SCSTACK(inivar,SCONE(N));
            if (endovar != null) {
                endoZStar = FESLOPE(alpha, endovar);
                z = SCSTACK(z, endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta, exogen);
                z = SCSTACK(z, exZStar);
            }

            z1Star = ISCB(ZStar_alpha(delta,y,thita),ZStar_alpha(delta,z,thita));

            Matrix y1Star =  SCMULSCAL(thita1/S,SCMULT2(SCTRAN(SCGROUP_Dummy(delta)),SCSUB(y,SCMULT2(z,z1Star))));
            b  =ISCR(ZStar_alpha(delta,y,thita),ZStar_alpha(delta,z,thita));
            resid = SCSTACKROW(z1Star,y1Star);
        }
        else if(method == Constant.EFFECT_CSTS){
            int K = M+P*CS + Q*TS + 1;
            // Both variance components are estimated, so both the cross-section count and the
            // period count must reach K.
            if(CS<K || TS<K){
                throw new Exception("Random effect estimation requires N>K or T>K");
            }

            Matrix Zstar = inivar;
            Matrix exZStar;
            Matrix endoZStar;

            double sigmasqsq;
            sigmasqsq = SCFEM_SIGMA(y,inivar,endovar,exogen,method,alpha,delta);
            if (endovar != null) {
                endoZStar = FESLOPE(alpha,endovar);
                Zstar = SCSTACK(inivar,endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta,exogen);
                Zstar = SCSTACK(Zstar,exZStar);
            }
            //cross-section variance component
            Matrix ybar = SCCS_DEV(alpha,y);
            Matrix XBbar = SCCS_DEV(alpha,Zstar);
            double S_problem = SCOLS_RSS(ybar,XBbar)/(CS-K);

            double sigma , S, psi1, psi;
            sigma = sigmasqsq;
            S = S_problem;

            psi1 = (S-sigma)/(N/CS);
            psi = psi1>0?1:0;
            psi1 = psi1*psi;
            psi=psi*(1-Math.pow(sigma/S,0.5));

            //time-series variance component
            ybar = SCCS_DEV(delta,y);
            XBbar = SCCS_DEV(delta,Zstar);
            S_problem = SCOLS_RSS(ybar,XBbar)/(TS-K);
            double ST = S_problem;

            double thita , thita1,delta1;
            delta1 = (ST-sigma)/(N/TS);
            thita = delta1>0?1:0;
            thita1 = delta1*thita;
            thita=thita*(1-Math.pow(sigma/ST,0.5));

            //amda estimation
            double amda1 = psi+thita-1+Math.pow(sigma/(sigma+psi1+thita1),0.5);

            Matrix z;
            Matrix z1Star;
            z = SCSTACK(inivar,SCONE(N));

            if (endovar != null) {
                endoZStar = FESLOPE(alpha, endovar);
                z = SCSTACK(z,endoZStar);
            }
            if (exogen != null) {
                exZStar = FESLOPE(delta, exogen);
                z = SCSTACK(z,exZStar);
            }

            z1Star = ISCB(ZStar_alphas(alpha,delta,y,psi,thita,amda1),ZStar_alphas(alpha,delta,z,psi,thita,amda1));


            Matrix y1Star =  SCMULSCAL(psi1/S,SCMULT2(SCTRAN(SCGROUP_Dummy(alpha)),SCSUB(y,SCMULT2(z,z1Star))));
            Matrix yTstar = SCMULSCAL(thita1/ST,SCMULT2(SCTRAN(SCGROUP_Dummy(delta)),SCSUB(y,SCMULT2(z,z1Star))));
            b  =ISCR(ZStar_alphas(alpha,delta,y,psi,thita,amda1),ZStar_alphas(alpha,delta,z,psi,thita,amda1));
            resid = SCSTACKROW(z1Star,SCSTACKROW(y1Star,yTstar));
        }
        else{
            // Any other method value is estimated as a fixed-effect model with no effects.
            return SCFEM_B(y,inivar,endovar,exogen,Constant.EFFECT_NONE,alpha,delta);
        }
        output.setB(resid);
        output.setResid(b);
        return output;
    }

    //compute cholesky decomposition
    public Matrix SCCHOLESKY(Matrix A) throws Exception {
        int i,j,k,n;
        int m;
        double x;
        m = (int)A.getColumnCount();
        n = (int)A.getRowCount();
        double [][] a = getData(A);
        // Only square input is accepted. The lower triangle of A is read, and b is lower
        // triangular with b times its transpose equal to A.
        if(m!=n){
            throw new Exception("NA");
        }

        double [][] b = new double[n][n];
        for(j=0; j<n; j++) {
            x=0.0;
            for (k = 0; k < j; k++)
                x = x + Math.pow(b[j][k],2.0);
            // A negative value under the root gives NaN, and a zero diagonal makes the next
            // division infinite. Input must be positive definite. For example, [[4,2],[2,3]] gives
            // b00=2, b10=1, b11=sqrt(2).
            b[j][j]=Math.sqrt(a[j][j]-x);
            for (i = j+1; i < n; i++) {
                x=0.0;
                for (k = 0; k < j; k++)
                    x = x + b[j][k]*b[i][k];
                b[i][j]=(a[i][j]-x)/b[j][j];  } }

        return DenseMatrix.Factory.importFromArray(b);
    }

    //parsing string to matrix
    public Matrix parseRestrictB(String[] u_index,ArrayList<String> b1){
        double [][] data = new double[b1.size()][u_index.length];

        for(int j = 0 ; j<u_index.length ; j++) {
            for (int i = 0; i < b1.size() ; i++) {
                data[i][j] = 0;
                // contains is a substring test, so any restriction text holding u_index[j] gets a
                // coefficient here.
                if (b1.get(i).toString().contains(u_index[j]) ){
                    // Terms are split on +, - and =. The sign of a term is recovered from the
                    // character just before its first occurrence in the full string.
                    String[] split = b1.get(i).toString().split("[-+=]");

                    int indexOfmin = b1.get(i).toString().indexOf("=");
                    int multiply=1,divide =1;
                    double result =0;
                    for(int k =0 ;  k < split.length ;k++){
                        if (split[k].contains(u_index[j])){
                            int index = b1.get(i).toString().indexOf(split[k]);
                            // A term right of '=' is moved to the left side, so its sign flips.
                            if (index > indexOfmin){
                                divide = -1;
                            }
                            if(index > 0){
                                if("-".equals(b1.get(i).toString().substring(index - 1 , index))){
                                    multiply  = -1;
                                }
                            }
                            // The variable name is replaced by 1 so that only the coefficient is
                            // evaluated. For example, "2*b1+b2=3" with b1 gives "2*1", so the cell
                            // is 2.
                            String s = split[k].replace(u_index[j], "1");
                            Expression e = new Expression(s);
                            result = multiply*divide*e.eval().doubleValue();
                        }
                    }
                    // Only the last matching term's value is kept for the cell.
                    data[i][j] = result;
                }
            }
        }//----------end restrict

        return DenseMatrix.Factory.importFromArray(data);
    }

    public Matrix parseRestrictR(ArrayList<String> b1){
        double [][] data = new double[b1.size()][1];
        for (int i = 0; i < b1.size() ; i++) {
            data[i][0] = 0;
            String[] split = b1.get(i).toString().split("[-+=]");

            int indexOfmin = b1.get(i).toString().indexOf("=");
            // divide starts at -1 because constants left of '=' move to the right side. For
            // example, "b1+1=3" gives -1+3=2.
            int multiply=1,divide =-1;
            double result =0;
            for(int k =0 ;  k < split.length ;k++){
                // Only terms that Helper.isFloat accepts count as constants. Terms holding a
                // variable are skipped.
                if(Helper.isFloat(split[k])){
                    int index = b1.get(i).toString().indexOf(split[k]);
                    if (index > indexOfmin){
                        divide = 1;
                    }
                    if(index > 0){
                        if("-".equals(b1.get(i).toString().substring(index - 1 , index))){
                            multiply  = -1;
                        }
                    }
                    result =result+ multiply*divide*Double.parseDouble(split[k]);
                }
            }
            data[i][0] = result;
        }
        return DenseMatrix.Factory.importFromArray(data);
    }

    public Matrix sumCol(Matrix m){

        // The names are swapped: rowCount holds the column count, so each row's entries are summed
        // into an n-by-1 result.
        int rowCount = (int)m.getColumnCount();
        int colCount = (int)m.getRowCount();
        double [][] data = getData(m);
        double [][] result = new double[colCount][1];
        //Row sum
        for(int i = 0 ; i<colCount ; i++)
        {
            double res =0;
            for(int j = 0 ; j<rowCount ; j++) {
                res+=data[i][j];
            }
            result[i][0] = res;
        }

        return Matrix.Factory.importFromArray(result);
    }

    public String[] SCDISTINCT(String[] a){
        Dictionary dict = new Dictionary<>();
        for(String s : a){
            // Only the first occurrence of each value is stored, so duplicates collapse to one
            // entry.
            if(!dict.containsKey(s)){
                dict.put(s,s);
            }
        }
        return (String[]) dict.valueSet().toArray(new String[dict.size()]);
    }

    //get sub matrix by column
    public Matrix GetByColumIndex(Matrix m ,int index , int numberColumn){
        double [][] data = getData(m);
        int rowCount = data.length;
        int columnCount = numberColumn;
        // data[0] is read, so a matrix with no rows throws here.
        int columnStartCount = data[0].length;
        double [][] result = new double[rowCount][columnCount];
        int i=0;
        // Copies columns index to index+numberColumn-1. For example, index 2 and numberColumn 3
        // give columns 2, 3 and 4. The range must lie inside the matrix.
        for(int j = index ; j < index+numberColumn ; j++){
            for(int k = 0 ; k<rowCount;k++){
                result[k][i] = data[k][j];
            }
            i++;
        }
        return DenseMatrix.Factory.importFromArray(result);
    }

    //error function approximation for the absolute value of x
    private double erf(double x) {
        // constants
        double a1 =  0.254829592;
        double a2 = -0.284496736;
        double a3 =  1.421413741;
        double a4 = -1.453152027;
        double a5 =  1.061405429;
        double p  =  0.3275911;

        // The approximation is evaluated for non-negative x only. NormSDist restores the sign.
        x = Math.abs(x);

        double t = 1.0/(1.0 + p*x);
        double y = 1.0 - (((((a5*t + a4)*t) + a3)*t + a2)*t + a1)*t*Math.exp(-x*x);

        return y;
    }

    public double NormSDist(double z) {
        // z=0 gives 0.5. Negative z mirrors the positive result as 0.5*(1-erf).
        return (0.5 * (1 + (z < 0? -1 : 1) * erf(Math.abs(z) / Math.sqrt(2))));
    }

    public double NormDist(double z,double mean,double std) {
        return Math.exp(-0.5*((z-mean)/std)*((z-mean)/std)) / (Math.sqrt(2*Math.PI)*std);
    }

    //get 2d array from matrix
    private double[][] getData(Matrix m){
        double[][] da = m.toDoubleArray();
        return da;
    }

    //get first column as 1d array from matrix
    private double[] getData1D(Matrix m){
        double[][] data = m.toDoubleArray();
        double [] data1 = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            data1[i] = data[i][0];
        }
        return data1;
    }

    //generic transpose
    private <T> T[][] transpose(T[][] array) {
        final int w = array.length;
        // The output width is taken from the first row. Shorter or null rows leave null cells in
        // the result.
        final int h = array[0].length;

        final T[][] t = (T[][]) Array.newInstance(array.getClass().getComponentType().getComponentType(), h, w);

        for(int x = 0; x < w; x++) {
            for (int y = 0; y < h && array[x] != null && y < array[x].length; y++) {
                t[y][x] = array[x][y];
            }
        }

        return t;

    }

    public Matrix SCJOHANSEN_TEST(Matrix y , Matrix m , int lag){
        return null;
    }

    /**
     * Every statistic is computed on first request and cached. Calling a setter replaces the
     * cached value used by the getters that depend on it.
     */
    private class OLSOutput{
        private Matrix betha , se , tstat,e,yy,xx,m;
        private Double sigma,sigassy,rss;
        public OLSOutput(Matrix y , Matrix x){
            xx = x;
            yy = y;
            // The inverse of X'X is formed once and shared by the coefficient and standard-error
            // getters.
            m = SCINVERT(SCMULT2(SCTRAN(x),x));
        }

        public double getRss() {
            if(rss != null){
                return rss;
            }
            rss = Helper.getValueAsDouble(SCMULT2(SCTRAN(getE()),getE()));
            return rss;
        }

        public void setRss(double rss) {
            this.rss = rss;
        }

        public Matrix getBetha() {

            if(betha != null){
                return betha;
            }
            betha = SCMULT2(m,SCMULT2(SCTRAN(xx),yy));
            return betha;
        }

        public void setBetha(Matrix betha) {
            this.betha = betha;
        }

        public Matrix getSe() {

            if(se != null){
                return se;
            }

            se = SCPOWEL(SCMULSCAL(getSigma(), SCDIAG(m)),0.5);
            return se;
        }

        public void setSe(Matrix se) {
            this.se = se;
        }

        public Matrix getTstat() {

            if(tstat != null){
                return tstat;
            }

            Matrix setemp = SCPOWEL(getSe(),-1.0);
            // Element-wise division of each coefficient by its standard error. getSe triggers
            // getSigma, then getRss, getE and getBetha.
            tstat = SCMUL(getBetha(),setemp);
            return tstat;
        }

        public void setTstat(Matrix tstat) {
            this.tstat = tstat;
        }

        public double getSigma() {

            if(sigma != null){
                return sigma;
            }

            // Divides by n-k, where k is the number of columns of x.
            sigma = getRss()/((int)yy.getRowCount()-(int)xx.getColumnCount());
            return sigma;
        }

        public void setSigma(double sigma) {
            this.sigma = sigma;
        }

        public double getSigassy() {
            if(sigassy != null){
                return sigassy;
            }
            // Divides by n alone, unlike getSigma.
            sigassy = getRss()/((int)yy.getRowCount());
            return sigassy;
        }

        public void setSigassy(double sigassy) {
            this.sigassy = sigassy;
        }

        public Matrix getE() {
            if(e != null){
                return e;
            }

            e =SCSUB(yy,SCMULT2(xx,getBetha()));
            return e;
        }

        public void setE(Matrix e) {
            this.e = e;
        }
    }
}

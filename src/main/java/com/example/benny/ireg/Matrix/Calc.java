/*
 * Static numeric helpers for time-series regression on UJMP matrices and plain double arrays. The
 * class has no fields, so calls share no state. The helpers build regressor matrices (lags,
 * differences, column or row reorderings, split blocks), fit least squares through Olse, and turn
 * residuals into information criteria, Durbin-Watson ratios and robust standard errors. Lag
 * selection fits a growing set of regressors on one fixed sample. Critical values come from string
 * tables passed in, evaluated as cubic polynomials in one over the sample size. Calls into UDF get
 * 1-based positions, while getcols, getrows and dsplit take 0-based ones.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.UDF;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.calculation.Calculation;

public class Calc {

    /**
     * Returns {log-likelihood, AIC, SBC, HQC} from the OLS residuals of y on z, each criterion
     * divided by t. The parameter count is z's columns times y's columns, so a null z counts zero
     * parameters. Example with t=100 and k=4: the AIC penalty is 8/100=0.08, SBC adds
     * 4·ln100/100≈0.184 and HQC adds 8·ln(ln100)/100≈0.122.
     */
    public static double[] icStat(Matrix y, Matrix z){
        UDF op = new UDF();
        int t = (int)y.getRowCount();
        int nc = (int)y.getColumnCount();

        int kr = 0;
        if(z != null){
            kr = (int)z.getColumnCount();
        }

        int k = kr * nc;
        double ll = 0;
        double aic = 0 ;
        double sbc = 0;
        double hqc = 0;

        Olse ols = new Olse(y, z);
        Matrix resid = ols.getResid();
        Matrix om = resid.transpose().mtimes(resid);
        double trOm = op.SCDIAG(om).getValueSum();
        // The determinant is taken of the residual cross-product divided by t, the
        // maximum-likelihood error covariance, not of the raw sum of squares.
        double detOm = op.SCMDeterm(om.times(Math.pow((double)t, -1.0)));

        // Gaussian log-likelihood at the ML estimate: -t/2·(nc·(1+ln2π) + ln|Ω|).
        ll = -(t/2.0) * ( nc * (1 + Math.log(2 * Math.PI))  + Math.log(detOm));
        aic = (-2*ll)/t + (2.0*k)/t;
        sbc = (-2*ll)/t + (k*Math.log(t))/t;
        hqc = (-2*ll)/t + (2*k*Math.log(Math.log(t)))/t;

        double[] results = {ll, aic, sbc, hqc};
        return results;
    }

    /**
     * Picks y's columns in the listed order (0-based, hence the +1 for UDF) and joins them side by
     * side. A column may repeat, and an empty order returns null.
     */
    public static Matrix colord(Matrix y, int[] order){
        Matrix b = null;
        UDF op = new UDF();
        int nold = order.length;
        for(int iold = 0; iold < nold; iold++){
            Matrix idold = op.SCGETCOLSLength(y, order[iold]+1, 1);
            if(iold==0){
                b = idold;
            }else{
                b = b.appendHorizontally(Calculation.Ret.NEW, idold);
            }
        }
        return b;
    }

    /**
     * Extends a pattern of nn entries to iold entries by repeating it, each repetition shifted up
     * by nn; iold below nn overflows the array. Example: order {1,0} with iold 6 gives
     * {1,0,3,2,5,4}.
     */
    public static int[] rowsyncol(int[] order, int iold){
        int nn = order.length;
        int[] old = new int[iold];
        for(int inn = 0; inn < nn; inn++){
            old[inn] = order[inn];
        }
        for(int irep = nn; irep < iold; irep++){
            old[irep] = old[irep-nn] + nn;
        }
        return old;
    }

    /**
     * Row counterpart of colord: rows are stacked vertically in the listed order, and an empty
     * order returns null.
     */
    public static Matrix roword(Matrix y, int[] order){
        Matrix b = null;
        UDF op = new UDF();
        int nold = order.length;
        for(int iold = 0; iold < nold; iold++){
            Matrix idold = op.SCGETROW(y, order[iold]+1, 1);
            if(iold==0){
                b = idold;
            }else{
                b = b.appendVertically(Calculation.Ret.NEW, idold);
            }
        }
        return b;
    }

    /**
     * Builds a k×k companion matrix for mxlag lags of g variables. The top g rows hold zz
     * transposed, so zz needs at least k rows. Below them an identity of size (mxlag−1)·g fills
     * the leading columns, and the rest stays zero. Example g=2, mxlag=3: k=6, and rows 2..5 get a
     * 1 at columns 0..3.
     */
    public static Matrix varbma(Matrix zz, int mxlag){
        int g = (int)zz.getColumnCount();
        int k = mxlag * g;
        int[] xx = new int[2];
        xx[0] = k;
        xx[1] = k;
        double[][] temp = Helper.getData(zz);
        double x[][] = (double[][]) Array.newInstance(double.class, xx);

        for(int i = 0; i < g; i++) {
            for(int j = 0; j < k; j++) {
                x[i][j] = temp[j][i];
            }
        }

        // The inner loop only acts when iold equals k2, so this sets just the shifted diagonal.
        for(int k2 = 0; k2 < ((mxlag-1)*g); k2++){
            for(int iold = 0; iold < ((mxlag-1)*g); iold++){
                if(iold==k2){
                    x[g+k2][iold] = 1;
                }
            }
        }

        return DenseMatrix.Factory.importFromArray(x);
    }

    /**
     * Normal-equation estimate (y'y)⁻¹y'x; here y holds the regressors and x the dependent
     * variables.
     */
    public static Matrix bhat(Matrix x, Matrix y){
        Matrix b = inv(sumsq(y)).mtimes(y.transpose()).mtimes(x);
        return b;
    }

    /**
     * Residuals of x after regressing on y, with coefficients from y.solve(x) instead of an
     * explicit inverse.
     */
    public static Matrix resid(Matrix x, Matrix y){
        Matrix resid = minus(x, y.mtimes(y.solve(x)));
        return resid;
    }

    /**
     * Returns nrec−nl rows with nv·nl columns; output row r matches input row r+nl. Because ilag
     * counts down, the blocks run from lag 1 to lag nl: the block for ilag reads row r+ilag, which
     * is lag nl−ilag. Example nrec=5, nl=2: 3 rows, the first block from input rows 1..3 and the
     * second from rows 0..2.
     */
    public static Matrix lags(Matrix z, int nl){
        int nrec = (int)z.getRowCount();
        int nv = (int)z.getColumnCount();
        double[][] zz = Helper.getData(z);
        int[] xx = new int[2];
        xx[0] = nrec - nl;
        xx[1] = nv * nl;
        double x[][] = (double[][]) Array.newInstance(double.class, xx);

        int k = 0;
        for(int ilag = nl - 1; ilag >= 0; ilag--){
            for(int iv = 0; iv < nv; iv++){
                for(int irec = 0; irec < xx[0]; irec++) {
                    x[irec][k] = zz[irec + ilag][iv];
                }
                k++;
            }
        }

        return DenseMatrix.Factory.importFromArray(x);
    }

    /**
     * Keeps only lag nl on the same trimmed sample as lags. Output row r is input row r, which is
     * lag nl of input row r+nl.
     */
    public static Matrix lag(Matrix z, int nl){
        int nrec = (int)z.getRowCount();
        int nv = (int)z.getColumnCount();
        double[][] zz = Helper.getData(z);
        int[] xx = new int[2];
        xx[0] = nrec - nl;
        xx[1] = nv;
        double x[][] = (double[][]) Array.newInstance(double.class, xx);

        for(int iv = 0; iv < nv; iv++){
            for(int irec = 0; irec < xx[0]; irec++) {
                x[irec][iv] = zz[irec][iv];
            }
        }

        return DenseMatrix.Factory.importFromArray(x);
    }

    /**
     * Like lags but keeps all nrec rows: block ilag holds lag ilag+1, and its first ilag+1 rows
     * stay zero. Example nrec=4, nl=1: rows 1..3 get input rows 0..2 and row 0 stays 0.
     */
    public static Matrix olags(Matrix z, int nl){
        int nrec = (int)z.getRowCount();
        int nv = (int)z.getColumnCount();
        double[][] zz = Helper.getData(z);
        int[] xx = new int[2];
        xx[0] = nrec;
        xx[1] = nv * nl;
        double x[][] = (double[][]) Array.newInstance(double.class, xx);

        int k = 0;
        for(int ilag = 0; ilag < nl; ilag++){
            for(int iv = 0; iv < nv; iv++){
                int k1 = 0;
                for(int irec = ilag+1; irec < xx[0]; irec++) {
                    x[irec][k] = zz[k1][iv];
                    k1++;
                }
                k++;
            }
        }

        return DenseMatrix.Factory.importFromArray(x);
    }

    /**
     * Running sum down each column, e.g. {1,2,3} becomes {1,3,6}. arr needs at least one row,
     * since the width is read from arr[0].
     */
    public static double[][] cummul(double[][] arr){
        int[] size = new int[2];
        size[0] = arr.length;
        size[1] = arr[0].length;

        int n = size[0];
        int nvar = size[1];

        double[][] arr_result = (double[][]) Array.newInstance(double.class, size);

        for (int ivar = 0; ivar < nvar ; ivar++) {
            for( int i = 0; i < n; i++) {
                if( i == 0 ){
                    arr_result[i][ivar] = arr[i][ivar];
                }else{
                    arr_result[i][ivar] = arr_result[i-1][ivar] + arr[i][ivar];
                }
            }
        }

        return arr_result;
    }

    /**
     * Two-stage reordering for iv = n² columns. First, column ivold moves to position
     * index[ivold], so index must cover 0..iv−1 with no repeats. Then the columns are cut into n
     * blocks of n, and block ild goes to slot index[ild]. The first n entries of index must
     * therefore be a permutation of 0..n−1, or a slot stays null.
     */
    public static double[][] revcolord(double[][] temp, int[] index){
        UDF op = new UDF();
        int[] xx = new int[2];
        xx[0] = temp.length;
        xx[1] = temp[0].length;
        double x2[][] = (double[][]) Array.newInstance(double.class, xx);

        int iv = xx[1];
        int il = xx[0];

        for(int ivold = 0; ivold < iv; ivold++){
            for(int ilold = 0; ilold < il; ilold++){
                x2[ilold][index[ivold]] = temp[ilold][ivold];
            }
        }

        int[] zz = new int[2];
        zz[0] = il;
        zz[1] = iv;
        double z[][] = (double[][]) Array.newInstance(double.class, zz);
        // n is the floored square root of iv; when iv is not a perfect square only n² columns are
        // filled and the rest of z stays zero.
        int nldv = (int)Math.pow(iv, 0.5);
        List<double[][]> list = new ArrayList<>();
        for (int i = 0; i < nldv; i ++){
            list.add(null);
        }
        int l1 = 1;
        for(int ild = 0; ild < nldv; ild++){
            double[][] b = op.SCGETCOLSLength(x2, l1, nldv);
            list.set(index[ild], b);
            l1 = l1 + nldv;
        }

        int m = 0;
        for(double[][] i : list){
            for(int ild = 0; ild < nldv; ild++){
                for(int ilold = 0; ilold < il; ilold++){
                    z[ilold][m] = i[ilold][ild];
                }
                m++;
            }
        }
        return z;
    }

    /**
     * Upper-tail probability of |c| under Student t with d degrees of freedom, times scale. A
     * scale of 2 gives the two-sided value, e.g. about 0.05 for c=1.96 with large d.
     */
    public static double TDIST(double c, double d, double scale){
        TDistribution t = new TDistribution(d);
        double ans = t.cumulativeProbability(Math.abs(c));
        return (1-ans) * scale;
    }

    /**
     * Upper-tail probability of c under F(d1, d2).
     */
    public static double FDIST(double c, double d1, double d2){
        FDistribution f = new FDistribution(d1, d2);
        double ans = f.cumulativeProbability(c);
        return 1 - ans;
    }

    /**
     * Upper-tail probability of c under chi-squared with d degrees of freedom.
     */
    public static double chidist(double c, double d){
        ChiSquaredDistribution chi = new ChiSquaredDistribution(d);
        double ans = chi.cumulativeProbability(c);
        return 1 - ans;
    }

    /**
     * Chooses how many lagged y terms, from 0 to kmax, to add to lags, by the criterion code aic.
     * Every candidate uses rows kmax+1..nt, so all fits share one sample, and nt−kmax−1 serves as
     * its size. Ties go to the larger k because of <=, and an unknown code makes every stat 0, so
     * it returns kmax. Example kmax=2 with stats −1.00, −1.05, −1.02 selects 1.
     */
    public static int adflagsel(Matrix y, Matrix lags, int aic, int kmax){
        UDF op = new UDF();
        int nt = (int)lags.getRowCount();

        Matrix yy = op.SCGETROWS(y, kmax+1, nt);
        Matrix xx = op.SCGETROWS(lags, kmax+1, nt);

        double stat = 0;
        double crit = 0;
        Olse b = null;
        Matrix resid;
        double ssr = 0;
        int ksel = 0;

        for(int k = 0; k <= kmax; k++){
            if(k==0){
                b = new Olse(yy, xx);
            }else{
                // each further lag is added to the regressors of the previous step
                Matrix xlag = op.SCGETROWS(y, (kmax+1)-k, nt-k);
                // xlag takes rows (kmax+1−k)..(nt−k) of y, which is y shifted back k rows against
                // yy.
                xx = op.SCSTACK(xx, xlag);
                b = new Olse(yy, xx);
            }
            resid = b.getResid();
            ssr = Helper.getValueAsDouble(resid.transpose().mtimes(resid));
            if(aic == Constant.SELECTION_AIC){
                // The penalty counts k+1 terms, so it grows only with the added lags, not with the
                // columns already in lags.
                stat = Math.log(ssr/(nt-kmax-1)) + (2.0 * (k+1))/(nt-kmax-1);
            }else if(aic == Constant.SELECTION_SBC){
                stat = Math.log(ssr/(nt-kmax-1)) + ((k+1)*Math.log(nt-kmax-1)/(nt-kmax-1));
            }else if(aic == Constant.SELECTION_HQC){
                stat = Math.log(ssr/(nt-kmax-1)) + ((k+1) *2*Math.log(Math.log(nt-kmax-1))/ (nt-kmax-1));
            }else{
                stat = 0;
            }

            if(k==0){
                crit = stat;
                ksel = 0;
            }else{
                if(stat <= crit){
                    crit = stat;
                    ksel = k;
                }
            }
        }
        return ksel;
    }

    /**
     * Evaluates three critical values as c0 + c1/il + c2/il² + c3/il³ with il=t−1. They come from
     * rows im, im+11 and im+22 (im=aic−1) of the table picked by type. Type 1 reads list[0], type
     * 2 reads list[1] and type 3 reads list[2]; any other type returns zeros. Example t=101:
     * il=100, so a value is c0 + c1/100 + c2/10⁴ + c3/10⁶.
     */
    public static double[] getCritValues(int type, int t, int aic, List<List<String[]>> list){
        int im = aic - 1;
        int il = t - 1;
        double[] result = new double[3];
        int[] size = new int[2];
        List<String[]> a1 = list.get(0);
        List<String[]> a2 = list.get(1);
        List<String[]> a3 = list.get(2);
        size[0] = a1.size();
        size[1] = a1.get(0).length;
        double[][] a = (double[][]) Array.newInstance(double.class, size);
        int[] size2 = new int[2];
        size2[0] = a2.size();
        size2[1] = a2.get(0).length;
        double[][] b = (double[][]) Array.newInstance(double.class, size2);
        int[] size3 = new int[2];
        size3[0] = a3.size();
        size3[1] = a3.get(0).length;
        double[][] c = (double[][]) Array.newInstance(double.class, size3);

        // Loop bounds come from the first table, so the other two must be at least as large; b is
        // filled from list[2] and c from list[1].
        for(int i = 0; i < a1.size(); i++){
            for(int j = 0; j < a1.get(0).length; j++){
                a[i][j] = Double.parseDouble(a1.get(i)[j]);
                b[i][j] = Double.parseDouble(a3.get(i)[j]);
                c[i][j] = Double.parseDouble(a2.get(i)[j]);
            }
        }

        if(type ==1){
            result[0] = a[im][0] + (a[im][1] / il) + (a[im][2] / Math.pow(il,2)) + (a[im][3] / Math.pow(il,3));
            result[1] = a[im+11][0] + (a[im+11][1] / il) + (a[im+11][2] / Math.pow(il,2)) + (a[im+11][3] / Math.pow(il,3));
            result[2] = a[im+22][0] + (a[im+22][1] / il) + (a[im+22][2] / Math.pow(il,2)) + (a[im+22][3] / Math.pow(il,3));

        }else if (type ==2){
            result[0] = c[im][0] + (c[im][1] / il) + (c[im][2] / Math.pow(il,2)) + (c[im][3] / Math.pow(il,3));
            result[1] = c[im+11][0] + (c[im+11][1] / il) + (c[im+11][2] / Math.pow(il,2)) + (c[im+11][3] / Math.pow(il,3));
            result[2] = c[im+22][0] + (c[im+22][1] / il) + (c[im+22][2] / Math.pow(il,2)) + (c[im+22][3] / Math.pow(il,3));

        }else if(type == 3){
            result[0] = b[im][0] + (b[im][1] / il) + (b[im][2] / Math.pow(il,2)) + (b[im][3] / Math.pow(il,3));
            result[1] = b[im+11][0] + (b[im+11][1] / il) + (b[im+11][2] / Math.pow(il,2)) + (b[im+11][3] / Math.pow(il,3));
            result[2] = b[im+22][0] + (b[im+22][1] / il) + (b[im+22][2] / Math.pow(il,2)) + (b[im+22][3] / Math.pow(il,3));
        }

        return result;
    }

    /**
     * Same polynomial form with il = nt−kmax−statname, reading three consecutive rows from
     * (aic−1)·3 on; e.g. aic=2 uses rows 3, 4 and 5.
     */
    public static double[] getAdfCrit(int aic, int nt, int kmax, int statname, List<String[]> list){
        int il = nt - kmax- statname;
        int im = (aic - 1) * 3;
        double[] result = new double[3];
        int[] size = new int[2];
        size[0] = list.size();
        size[1] = list.get(0).length;
        double[][] a = (double[][]) Array.newInstance(double.class, size);

        for(int i = 0; i < list.size(); i++){
            for(int j = 0; j < list.get(0).length; j++){
                a[i][j] = Double.parseDouble(list.get(i)[j]);
            }
        }

        result[0] = a[im][0] + (a[im][1] / il) + (a[im][2] / Math.pow(il,2)) + (a[im][3] / Math.pow(il,3));
        result[1] = a[im+1][0] + (a[im+1][1] / il) + (a[im+1][2] / Math.pow(il,2)) + (a[im+1][3] / Math.pow(il,3));
        result[2] = a[im+2][0] + (a[im+2][1] / il) + (a[im+2][2] / Math.pow(il,2)) + (a[im+2][3] / Math.pow(il,3));

        return result;
    }

    /**
     * Sets 1 where temp[i] ≥ dxx and 0 elsewhere, over the first datalength entries; temp must
     * have at least that many.
     */
    public static double[] dummyif(int datalength, double[] temp, double dxx){
        double[] xx = new double[datalength];
        for(int i = 0; i < datalength; i++){
            if(temp[i] >= dxx){
                xx[i] = 1;
            }else{
                xx[i] = 0;
            }
        }

        return xx;
    }

    /**
     * Multiplies each row i of a by b[i]; b needs at least as many entries as a has rows.
     */
    public static double[][] mulvec(double[][] a, double[] b){
        int[] size = new int[2];
        size[0] = a.length;
        size[1] = a[0].length;
        double[][] result = (double[][]) Array.newInstance(double.class, size);

        for(int i = 0; i < a.length; i++){
            for(int j = 0; j < a[0].length; j++){
                result[i][j] = a[i][j] * b[i];
            }
        }

        return result;
    }

    public static Matrix transpose(Matrix a){
        return a.transpose();
    }

    public static Matrix inv(Matrix a){
        return a.inv();
    }

    /**
     * Projection of c onto the column space of a, a(a'a)⁻¹a'c; a'a must be invertible.
     */
    public static Matrix projem(Matrix c, Matrix a){
        return a.mtimes(a.transpose().mtimes(a).inv().mtimes(a.transpose()).mtimes(c));
    }

    public static Matrix pow(Matrix a, double b){
        return a.power(Calculation.Ret.NEW, b);
    }

    public static Matrix log(Matrix a){
        return a.log(Calculation.Ret.NEW);
    }

    public static Matrix abs(Matrix a){
        return a.abs(Calculation.Ret.NEW);
    }

    public static Matrix sqrt(Matrix a){
        return a.sqrt(Calculation.Ret.NEW);
    }

    /**
     * Matrix form of mulvec: a is flattened, and its entry i scales row i of ans.
     */
    public static Matrix mulvec(Matrix ans, Matrix a){
        int[] size = new int[2];
        double[][] a1 = Helper.getData(ans);
        double[] b = Helper.get1DArray(a);
        size[0] = a1.length;
        size[1] = a1[0].length;
        double[][] result = (double[][]) Array.newInstance(double.class, size);

        for(int i = 0; i < a1.length; i++){
            for(int j = 0; j < a1[0].length; j++){
                result[i][j] = a1[i][j] * b[i];
            }
        }

        return DenseMatrix.Factory.importFromArray(result);
    }

    public static Matrix minus(Matrix a, Matrix b){
        return a.minus(b);
    }

    public static double[][] mminus(double[][] a, double[][] b){
        int[] size = new int[2];
        size[0] = a.length;
        size[1] = a[0].length;
        double[][] result = (double[][]) Array.newInstance(double.class, size);

        for(int i = 0; i <a.length; i++){
            for(int j = 0; j < a[0].length; j++){
                result[i][j] = a[i][j] - b[i][j];
            }
        }

        return result;
    }

    /**
     * Differences consecutive rows: returns nrec−1 rows, where row i is input row i+1 minus input
     * row i.
     */
    public static Matrix firstDif(Matrix a){
        int[] size = new int[2];
        int nrec = (int)a.getRowCount();
        int nv = (int)a.getColumnCount();
        double[][] result = Helper.getData(a);
        size[0] = nrec-1;
        size[1] = nv;
        double[][] ans = (double[][]) Array.newInstance(double.class, size);

        for(int irec = 0; irec < (nrec-1); irec++){
            for(int iv = 0; iv < nv; iv++){
                ans[irec][iv] = result[irec+1][iv] - result[irec][iv];
            }
        }

        return DenseMatrix.Factory.importFromArray(ans);
    }

    /**
     * Applying firstDif twice drops two rows in all.
     */
    public static Matrix secondDif(Matrix a){
        return firstDif(firstDif(a));
    }

    public static Matrix sumsq(Matrix a){
        return a.transpose().mtimes(a);
    }

    /**
     * Durbin-Watson ratio of squared first differences to squared residuals. resid must be one
     * column so each product is 1×1. Example {1,−1,1}: 8/3 ≈ 2.67.
     */
    public static double dwstat(Matrix resid){
        int t = (int)resid.getRowCount();
        double sumsq = Helper.getValueAsDouble(resid.transpose().mtimes(resid));
        Matrix dy = firstDif(resid);
        double ans = Helper.getValueAsDouble(dy.transpose().mtimes(dy)) / sumsq;
        return ans;
    }

    /**
     * Returns the square roots of the diagonal of adj·(X'X)⁻¹V(X'X)⁻¹ with adj = n/(n−k). V is
     * sresid'sresid, plus lag terms when robust_type is ROBUST_NEWEY.
     */
    public static Matrix lsrobust(Matrix resid, Matrix x, int robust_type){
        UDF op = new UDF();
        int n = (int)x.getRowCount();
        int k = (int)x.getColumnCount();
        Matrix sresid = op.SCMULVEC(x, resid);
        Matrix vhat = sresid.transpose().mtimes(sresid);
        double adj = n * 1.0 / (n-k);
        Matrix xtxinv = (x.transpose().mtimes(x)).inv();
        if(robust_type == Constant.ROBUST_NEWEY){
            // Bandwidth floor(4·(n/100)^(2/9)): n=100 gives 4 and n=50 gives 3.
            double p = Math.floor(4 * Math.pow((n/100.0),(2.0/9)));
            Matrix vcv = null;
            for(int i = 1; i <= p; i++){
                Matrix temp = op.SCGETROWS(x, i+1, n);
                Matrix temp2 = op.SCGETROWS(resid, i+1, n);
                Matrix uu = op.SCMULVEC(temp, temp2);
                // Lag i pairs rows i+1..n with rows 1..n−i of x and of resid.
                Matrix temp3 = op.SCGETROWS(x, 1, n-i);
                Matrix temp4 = op.SCGETROWS(resid, 1, n-i);
                Matrix vv = op.SCMULVEC(temp3,temp4);
                Matrix vv2 = vv.transpose();
                Matrix q = vv2.mtimes(uu);
                // Bartlett weight, falling linearly with the lag; with p=4 the lags get 0.8, 0.6,
                // 0.4 and 0.2, and each term is doubled.
                double w = 1 - (double)i/(p+1);
                vcv = op.SCADD(vcv, q.times(2*w));
            }
            vhat = op.SCADD(vhat, vcv);
        }
        Matrix ghat = xtxinv.mtimes(vhat).mtimes(xtxinv).times(adj);
        Matrix getdiag = op.SCDIAG(ghat);
        Matrix tstat = op.SCPOWEL(getdiag,0.5);
        return tstat;
    }

    /**
     * Returns the main diagonal as a column of length min(rows, columns).
     */
    public static Matrix diag(Matrix x){
        int nv = (int)x.getColumnCount();
        int il = (int)x.getRowCount();
        double[][] temp = Helper.getData(x);
        if(il > nv){
            il = nv;
        }
        int i = il;
        double[] b = new double[i];
        for(int temp_nv = 0; temp_nv < i; temp_nv++){
            for(int temp_il = 0; temp_il < i; temp_il++){
                if(temp_nv == temp_il){
                    b[temp_nv] = temp[temp_nv][temp_il];
                }
            }
        }
        double[][] a = new double[1][i];
        a[0] = b;
        Matrix ans = DenseMatrix.Factory.importFromArray(a).transpose();

        return ans;
    }

    /**
     * Rescales weight to mean 1 before scaling the rows of x, so only relative weights matter;
     * e.g. {1,3} becomes {0.5,1.5}. A zero mean gives infinite factors.
     */
    public static Matrix weightx(Matrix x, Matrix weight){
        double x_mean = weight.getMeanValue();
        double x_mean_modify = Math.pow(x_mean, -1);
        Matrix weight_modify = weight.times(x_mean_modify);

        return mulvec(x, weight_modify);
    }

    /**
     * Gives one column block per entry of startRows. Rows before that entry stay zero and rows from
     * it onward copy z. Entries are 0-based row indices, and an entry of 0 copies z whole.
     */
    public static Matrix dsplit(Matrix z, ArrayList<Integer> startRows){
        int[] size = new int[2];
        int nrec = (int)z.getRowCount();
        int nv = (int)z.getColumnCount();
        int ns = startRows.size();
        double[][] temp = Helper.getData(z);
        size[0] = nrec;
        size[1] = nv * ns;
        double[][] ans = (double[][]) Array.newInstance(double.class, size);

        // Column blocks follow the order of startRows. An entry at or past nrec leaves its block
        // all zero, and repeated entries give identical blocks.
        int k = 0;
        for(int is = 0; is < ns; is++){
            for(int iv = 0; iv < nv; iv++){
                for(int irec = startRows.get(is); irec < nrec; irec++){
                    ans[irec][k] = temp[irec][iv];
                }
                k++;
            }
        }

        return DenseMatrix.Factory.importFromArray(ans);
    }

    /**
     * Joins y to the right of x. A null side returns the other unchanged, so two nulls give null.
     */
    public static Matrix stack(Matrix x, Matrix y){
        if(x == null){
            return y;
        }else if(y == null){
            return x;
        }else{
            return x.appendHorizontally(Calculation.Ret.NEW, y);
        }
    }

    /**
     * Folds left to right, skipping nulls; no arguments, or only nulls, gives null.
     */
    public static Matrix stack(Matrix ...x){
        Matrix temp = null;
        for( Matrix y : x){
            temp = stack(temp, y);
        }
        return temp;
    }

    public static Matrix getcols(Matrix x, int col){
        return getcols(x, col, col);
    }

    /**
     * Copies 0-based columns col1..col2 inclusive; col2 past the last column is clipped to it, and
     * col1 is not checked.
     */
    public static Matrix getcols(Matrix x, int col1, int col2){
        int nrec = (int)x.getRowCount();
        int nv = (int)x.getColumnCount();
        double[][] temp = Helper.getData(x);
        int[] size = new int[2];
        int TEMP = nv - 1;
        if(col2 > TEMP){
            col2 = TEMP;
        }
        size[0] = nrec;
        size[1] = col2 - col1 + 1;
        double[][] ans = (double[][]) Array.newInstance(double.class, size);

        for(int iv = 0; iv <= (col2-col1); iv++){
            for(int irec = 0; irec < nrec; irec++){
                ans[irec][iv] = temp[irec][col1 + iv];
            }
        }

        return DenseMatrix.Factory.importFromArray(ans);
    }

    public static Matrix getrows(Matrix x, int row){
        return getrows(x, row, row);
    }

    /**
     * Row version of getcols, with the same inclusive 0-based range and clipping of row2.
     */
    public static Matrix getrows(Matrix x, int row1, int row2){
        int nrec = (int)x.getRowCount();
        int nv = (int)x.getColumnCount();
        double[][] temp = Helper.getData(x);
        int[] size = new int[2];
        int TEMP = nrec - 1;
        if(row2 > TEMP){
            row2 = TEMP;
        }
        size[0] = row2 - row1 + 1;
        size[1] = nv;
        double[][] ans = (double[][]) Array.newInstance(double.class, size);

        for(int iv = 0; iv < nv; iv++){
            for(int irec = 0; irec <= (row2-row1); irec++){
                ans[irec][iv] = temp[row1 + irec][iv];
            }
        }

        return DenseMatrix.Factory.importFromArray(ans);
    }

    /**
     * Drops each column whose entries all equal exactly 1 and keeps the rest in order; returns
     * null if none remain.
     */
    public static Matrix removeConstant(Matrix x){
        int nv = (int)x.getColumnCount();
        int nrec = (int)x.getRowCount();
        Matrix ans = null;

        for(int iv = 0; iv < nv; iv++){
            Matrix column = getcols(x, iv);
            double[] ipos = Helper.get1DArray(column);
            boolean igot = false;
            for(int irec = 0; irec < nrec; irec++){
                if(ipos[irec] != 1){
                    igot = true;
                    break;
                }
            }

            if(igot==true){
                ans = stack(ans, column);
            }
        }
        return ans;
    }

    /**
     * Subtracts each column's own mean from that column.
     */
    public static Matrix xdev(Matrix x){
        int nv = (int)x.getColumnCount();
        Matrix ans = null;

        for(int iv = 0; iv < nv; iv++){
            Matrix column = (getcols(x, iv));
            column = column.minus(column.getMeanValue());
            if(iv == 0){
                ans = column;
            }else{
                ans = stack(ans, column);
            }
        }
        return ans;
    }

    /**
     * Correlation matrix: xpx is the covariance with divisor nrec and dxpx the column of 1/sd, and
     * their outer product scales xpx element-wise. A column with zero variance gives infinite
     * entries.
     */
    public static Matrix crosscorr(Matrix y){
        int nrec = (int)y.getRowCount();
        Matrix x = xdev(y);
        Matrix xpx = x.transpose().mtimes(x).times(Math.pow(nrec,-1));
        Matrix dxpx = diag(xpx).power(Calculation.Ret.NEW, -0.5);
        Matrix dxpxd = dxpx.mtimes(dxpx.transpose());
        Matrix corr = xpx.times(dxpxd);
        return corr;
    }
}

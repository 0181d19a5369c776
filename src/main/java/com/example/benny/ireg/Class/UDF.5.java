package com.example.benny.ireg.Class;

import java.io.Serializable;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;

/**
 * This class implements some functions for Matrix in Regression
 * The input and output is Matrix data type
 */
public class UDF implements Serializable {
    public double SCVARSBC(Matrix y, Matrix X, Matrix constant){
        Matrix vX = SCSTACK(X, constant);
        double sum1 = SCVARLLL(y, X, constant);
        // The penalty is 0.5*SCN(y)*SCN(vX)*ln(SCM(y)). With SCN values 2 and 3 and SCM 100, it is
        // 0.5*2*3*4.605, about 13.8. vX is used only for its SCN.
        double l = 0.5 * SCN(y) * SCN(vX) * Math.log(SCM(y));
        return (-2 * (sum1 - l)/SCM(y));
    }
    public Matrix SCVARHQCX(Matrix y, Matrix X, Matrix constant){
        Matrix vX = SCSTACK(X, constant);
        Matrix sum1 = SCVARLLLX(y, X, constant);
        // ln(ln(SCM(y))) is negative for SCM(y) below e (about 2.718), minus infinity at 1 and NaN
        // below 1.
        double iscLnLn = Math.log(Math.log(SCM(y)));
        // The penalty is repeated over SCONE(SCN(y)), so SCVARLLLX must return a matrix of that
        // same shape.
        Matrix sc2 = SCSUB(SCMULSCAL((iscLnLn * SCN(vX)), SCONE((int)SCN(y))), sum1);
        Matrix sc3 = SCMULSCAL(2, sc2);
        Matrix result = SCDIVX(sc3, SCM(y));
        return result;
    }
    public double SCVARHQC(Matrix y, Matrix X, Matrix constant){
        Matrix vX = SCSTACK(X, constant);
        double sum1 = SCVARLLL(y, X, constant);
        double l = SCN(y) * SCN(vX) * Math.log(Math.log(SCM(y)));
        return (-2 * (sum1 - l)/SCM(y));
    }
    public Matrix SCVARAICX(Matrix y, Matrix X, Matrix X1){
        Matrix vX = SCSTACK(X, X1);
        Matrix sum1 = SCVARLLLX(y, X, X1);
        Matrix sc2 = SCSUB(SCMULSCAL((SCN(vX)), SCONE((int)SCN(y))), sum1);
        Matrix sc3 = SCMULSCAL(2, sc2);
        Matrix result = SCDIVX(sc3, SCM(y));
        return result;
    }
    public double SCVARAIC(Matrix y, Matrix X, Matrix X1){
        Matrix vX = SCSTACK(X, X1);
        double sum1 = SCVARLLL(y, X, X1);
        // The penalty here is SCN(y)*SCN(vX), with no factor depending on SCM(y).
        double l = SCN(y) * SCN(vX);
        return (-2 * (sum1 - l)/SCM(y));
    }

    /**
     * Builds a y.length by lag+1 matrix of first differences. Column 0 at row t holds y[t]-y[t-1],
     * and column k holds that same difference k rows later, with its first k+1 rows set to zero.
     * For y = {1,4,9,16} and lag 1, dy is {3,5,7,0}, column 0 is {0,3,5,7} and column 1 is
     * {0,0,3,5}.
     */
    public Matrix SCADF_DV(double y[], int lag){
        Matrix X = null;
        double newY[][] = new double[y.length][lag + 1];
        double dy[] = new double[y.length];
        //-------------Calculate the DY
        for(int i = 1; i < y.length; i++){
            // The last dy entry stays 0 and is never read, because column 0 stops at
            // dy[y.length-2].
            dy[i - 1] = y[i] - y[i-1];
        }
        //---------------Calculate Y-----------------//
        for(int i = 1; i <= lag + 1; i++){
            for(int z = 0; z < i; z++){
                newY[z][i - 1] = 0;
            }
            int x = 0;
            for(int z = i; z < y.length; z++){
                newY[z][i - 1] = dy[x];
                x++;
            }
        }
        X = DenseMatrix.Factory.importFromArray(newY);
        return X;
    }
    /* Max-eigenvalue critical values for model 1 */
    private double[] GetL1()
    {
        return (new double[] { 73.1, 67.06, 61.04 ,54.97, 48.87, 42.76, 36.61, 30.42, 24.16, 17.8, 11.23, 4.13 });
    }
    /* Trace critical values for model 1 */
    private double[] GetT1()
    {
        return (new double[] { 311.09, 263.25, 219.38, 179.48, 143.64, 111.79, 83.94, 60.06, 40.17, 24.28, 12.32, 4.13 });
    }
    /* For model 2 */
    private double[] GetL2()
    {
        return (new double[] { 77.35, 71.33, 65.3, 59.26, 53.15, 47.06, 40.95, 34.8, 28.58, 22.3, 15.88, 9.17 });
    }
    /* Trace critical values for model 2 */
    private double[] GetT2()
    {
        return (new double[] { 348.98, 298.16, 251.31, 208.41, 169.54, 134.7, 103.84, 76.96, 54.09, 35.19, 20.25, 9.17 });
    }
    /* For model 3 */
    private double[] GetL3()
    {
        return (new double[] { 76.61, 70.59, 64.56, 58.51, 52.41, 46.31, 40.19, 34.03, 27.8, 21.49, 15.02, 8.19 });
    }
    /* Trace critical values for model 3 */
    private double[] GetT3()
    {
        return (new double[] { 336.22, 286.39, 240.58, 198.72, 160.87, 127.05, 97.26, 71.44, 49.64, 31.88, 18.11, 8.19 });
    }
    /* For model 4 */
    private double[] GetL4()
    {
        return (new double[] { 80.84, 74.83, 68.81, 62.75, 56.68, 50.58, 44.47, 38.32, 32.12, 25.83, 19.38, 12.52 });
    }
    /* Trace critical values for model 4 */
    private double[] GetT4()
    {
        return (new double[] { 374.84, 322.03, 273.2, 228.32, 187.44, 150.55, 117.69, 88.79, 63.87, 42.92, 25.86, 12.52 });
    }
    /* For model 5 */
    private double[] GetL5()
    {
        return (new double[] { 80.11, 74.1,68.07, 62.01,55.92, 49.83, 43.71,  37.55,  31.34,  25.03, 18.55,  11.64 });
    }
    /* Trace critical values for model 5 */
    private double[] GetT5()
    {
        return (new double[] { 362.35, 310.55, 262.76, 218.91, 179.08, 143.29, 111.45, 83.63, 59.79, 39.92, 23.94, 11.64 });
    }
    /* SCJOHANSEN_MODEL_TEST returns the Johansen test: eigenvalues, max-eigenvalue statistics and
     * critical values, trace statistics and critical values, one column each */
    public double[][] SCJOHANSEN_MODEL_TEST(Matrix Y, Matrix X, int Lag, int Model)
    {
        try
        {
            int n = (int)Y.getRowCount();
            // Model 2 appends a constant column and model 4 a trend column to Y in Z1, so NROW0
            // and the split of S depend on the model.
            Matrix Z1 = SCGETROW(((Model == Constant.MODEL_JOHANSEN_2)
                    ? SCSTACK(Y, Helper.generateMatrixCons(n))
                    : ((Model == Constant.MODEL_JOHANSEN_4)
                    ? SCSTACK(Y, Helper.generateMatrixTrend(n))
                    : Y)), (Lag + 1), (int)(Y.getRowCount() - Lag - 1));
            Matrix DY = SCDIF1(Y, 1);
            Matrix Z0 = SCGETROW(DY, (Lag+2), (int)(DY.getRowCount() - Lag));
            Matrix dl = DY;
            if (Lag > 0)
            {
                dl = SCLAGS(DY, Lag);
            }


            // Models 3 and 4 stack a constant onto dl, and model 5 a trend followed by a constant.
            // X, when not null, is appended after these.
            if ((Model == Constant.MODEL_JOHANSEN_3) || (Model == Constant.MODEL_JOHANSEN_4))
            {
                dl = SCSTACK(dl, Helper.generateMatrixCons(n));
            }
            else if (Model == Constant.MODEL_JOHANSEN_5)
            {
                dl = SCSTACK(dl, SCSTACK(Helper.generateMatrixTrend(n), Helper.generateMatrixCons(n)));
            }
            if (X != null)
            {
                dl = SCSTACK(dl, X);
            }
            // dl is cut to the same rows as Z0 so both Z1 and Z0 can be passed to ISCP with it.
            dl = SCGETROW(dl, (Lag+2), (int)(DY.getRowCount() - Lag));

            Matrix m = ISCP(Z1, dl);
            Z1 = SCSUB(Z1,m);
            m = ISCP(Z0, dl);
            Z0 = SCSUB(Z0,m);

            // Z1 goes first in r0, so the leading NROW0 rows and columns of S come from Z1.
            Matrix r0 = SCSTACK(Z1, Z0);

            int TDM = (int)SCM(Z0);
            int NROW0 = (int)SCN(Z1);
            int NROW1 = (int)SCN(Z0);

            Matrix S = SCDIVX(SCMULT2(SCTRAN(r0), r0), TDM);
            Matrix S11 = SCGETROW(S, 1, NROW0);
            Matrix S22 = SCGETROW(S, NROW0 + 1, NROW1);
            Matrix S01 = SCGETCOLSLength(S11, 1, (int)(NROW0));
            Matrix S02 = SCGETCOLSLength(S11, (int)(NROW0 + 1), (int)(NROW1));
            Matrix S10 = SCGETCOLSLength(S22, 1, (int)(NROW0));
            Matrix S12 = SCGETCOLSLength(S22, (int)(NROW0 + 1), (int)(NROW1));

            Matrix S12_inv = SCINVERT(S12);

            Matrix S10_S02_S12inv = SCMULT2(S02, SCMULT2(S12_inv, S10));
            Matrix S01_inv = SCINVERT(S01);
            Matrix product = SCMULT2(S01_inv, S10_S02_S12inv);

            int dimension = (int)SCN(Z0);
            Matrix Eigen_values = SCEIGEN(product);
            Matrix eigen_vector_1 = SCGETCOLSLength(Eigen_values, 1, 1);
            Matrix eigen_values_red = SCGETROW(eigen_vector_1, 1, dimension);

            double[] a = new double[(int)eigen_values_red.getRowCount()];
            {
                //get trace
                for (int i = 0; i < a.length; i++)
                {
                    // Each eigenvalue must be below 1: exactly 1 gives infinity and above 1 gives
                    // NaN. With TDM 100 and eigenvalue 0.2, the value is -100*ln(0.8), about
                    // 22.31.
                    a[i] = -TDM * Math.log(1.0 - getData(eigen_values_red)[i][0]);
                }
            }
            double[] CV_Max_Eigen_large, CV_Trace_large;
            if (Model == Constant.MODEL_JOHANSEN_1)
            {
                // Each table holds 12 values, so dimension must not exceed 12. A start of 13 -
                // dimension with length dimension ends at the twelfth value when positions count
                // from 1.
                CV_Max_Eigen_large = SCGETROW(GetL1(), (13 - dimension), dimension);
                CV_Trace_large = SCGETROW(GetT1(), (13 - dimension), dimension);
            }
            else if (Model == Constant.MODEL_JOHANSEN_2)
            {
                CV_Max_Eigen_large = SCGETROW(GetL2(), (13 - dimension), dimension);
                CV_Trace_large = SCGETROW(GetT2(), (13 - dimension), dimension);
            }
            else if (Model == Constant.MODEL_JOHANSEN_3)
            {
                CV_Max_Eigen_large = SCGETROW(GetL3(), (13 - dimension), dimension);
                CV_Trace_large = SCGETROW(GetT3(), (13 - dimension), dimension);
            }
            else if (Model == Constant.MODEL_JOHANSEN_4)
            {
                CV_Max_Eigen_large = SCGETROW(GetL4(), (13 - dimension), dimension);
                CV_Trace_large = SCGETROW(GetT4(), (13 - dimension), dimension);
            }
            else
            {
                CV_Max_Eigen_large = SCGETROW(GetL5(), (13 - dimension), dimension);
                CV_Trace_large = SCGETROW(GetT5(), (13 - dimension), dimension);
            }
            double[] Trace_Values_sum = new double[a.length];
            // Runs from the end so each entry is the sum of a[i..end]; a = {10,5,2} gives
            // {17,7,2}. The last entry equals the last value of a, which matches the equal last
            // values in each L and T table pair.
            for (int i = a.length-1; i >= 0; i--)
            {
                if (i == (a.length-1))
                {
                    Trace_Values_sum[i] = a[i];
                }
                else
                {
                    Trace_Values_sum[i] = Trace_Values_sum[i + 1] + a[i];
                }
            }
            double[][] _Eigen_values = SCSTACK(getData(eigen_values_red), SCSTACK(a, SCSTACK(CV_Max_Eigen_large, SCSTACK(Trace_Values_sum, CV_Trace_large))));
            return _Eigen_values;
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    /* SCSUBMATRIXROW get a submatrix from Row {RowStart,1} with Row count = RowLength*/
    public Matrix SCSUBMATRIXROW(Matrix m, int RowStart, int RowLength)
    {
        // RowStart counts from 0. Rows RowStart..RowStart+RowLength-1 must exist or an
        // ArrayIndexOutOfBoundsException is thrown, and a negative RowLength throws
        // NegativeArraySizeException.
        double matdb[][] = getData(m);
        double[][] submat = new double[RowLength][(int) m.getColumnCount()];
        for(int i = 0; i < RowLength; i++)
        {
            for(int j = 0; j < m.getColumnCount(); j++)
            {
                submat[i][j] = matdb[RowStart + i][j];
            }
        }
        return DenseMatrix.Factory.importFromArray(submat);
    }
    /*return a sub Matrix from double array to RowLength*/
    public Matrix SCSUBMATRIXROW(double[] m, int RowStart, int RowLength)
    {
        // Returns a single-column matrix with one row per copied element; the same bounds rules
        // apply to m.
        double[][] submat = new double[RowLength][1];
        for (int i = 0; i < RowLength; i++)
        {
            submat[i][0] = m[RowStart + i];
        }

        return DenseMatrix.Factory.importFromArray(submat);
    }
    /*Get Length colums starting at colum Start, over all rows*/
    private Matrix GetColums(Matrix m, int Start, int Length)
    {
        // Start counts from 0, and Start+Length must not exceed the column count.
        double matdb[][] = getData(m);
        double[][] val = new double[(int)m.getRowCount()][Length];
        for (int i = 0; i < m.getRowCount(); i++)
        {
            for (int j = 0; j < Length; j++)
            {
                val[i][j] = matdb[i][Start + j];
            }
        }
        return DenseMatrix.Factory.importFromArray(val);
    }
    /* No constant critical values */
    private double[] GetCritNone(int size)
    {
            // Each value is a + b/size + c/size^2 + d/size^3. For size 100 the first is -2.56574 -
            // 0.022358 - 0.0003627, about -2.5885. A size of 0 yields infinities.
            return new double[] {
            -2.56574 - (2.2358/size) - (3.627/Math.pow(size,2)) + (0/Math.pow(size,3)),
            -1.941 - (0.2686/size) - (3.365/ Math.pow(size, 2)) + (31.223 / Math.pow(size, 3)),
            -1.61682 + (0.2656 / size) - (2.714 / Math.pow(size, 2)) + (25.364 / Math.pow(size,3))};
    }
    /* Constant critical values */
    private double[] GetCritCons(int size)
    {
        return new double[]{
            -3.43035 - (6.5393/size) - (16.786 / Math.pow(size ,2)) - (79.433 / Math.pow(size, 3)),
            -2.86154 - (2.8903 / size) - (4.234 / Math.pow(size, 2)) - (40.04 / Math.pow(size, 3)),
            -2.56677 - (1.5384 / size) - (2.809 / Math.pow(size, 2)) + (0 / Math.pow(size, 3))};
    }
    /* Trend critical values */
    private double[] GetCritTrend(int size)
    {
        return new double[]{
            -3.95877 - (9.0531 / size) - (28.428 / Math.pow(size, 2)) - (134.155 / Math.pow(size, 3)),
            -3.41049 - (4.3904 / size) - (9.036 / Math.pow(size, 2)) - (45.374 / Math.pow(size, 3)),
            -3.12705 - (2.5856 / size) - (3.925 / Math.pow(size, 2)) - (22.380 / Math.pow(size, 3))};
    }
    /* Quadratic trend critical values */
    private double[] GetCritQuad(int size)
    {
        return new double[]{
            -4.37113 - (11.5882 / size) - (35.819 / Math.pow(size, 2)) - (334.047 / Math.pow(size, 3)),
            -3.83239 - (5.9057 / size) - (12.490 / Math.pow(size, 2)) - (118.284 / Math.pow(size, 3)),
            -3.55326 - (3.6596 / size) - (5.293 / Math.pow(size, 2)) - (63.559 / Math.pow(size, 3))};
    }
    /* getADFValue a function to return the ADF test statistic */
    private double getADFValue(double[] Series, double[][] Exo, int LAGADF)
    {
        Matrix InVar = DenseMatrix.Factory.importFromArray(Exo);
        //---------------Calculate Y-----------------//
        Matrix Y = SCADF_DV(Series, LAGADF);
        Matrix _Y = GetByColumIndex(Y, 0);
        // Starting at row LAGADF+1 skips every zero-padded row of the lag columns. The rows then
        // run up to Series.length-1.
        _Y = SCSUBMATRIXROW(_Y, (LAGADF + 1), Series.length - LAGADF - 1);
        //---------------Calculate X-----------------//
        Matrix _InVar = SCSUBMATRIXROW(InVar, LAGADF, Series.length - LAGADF - 1);
        // Column 0 is the current difference, so only columns 1..LAGADF serve as regressors.
        Matrix lag = SCSUBMATRIXROW(GetColums(Y, 1, LAGADF), (LAGADF + 1), Series.length - LAGADF - 1);

        Matrix B = ISCB(_Y, SCSTACK(_InVar, lag));
        Matrix SE = ISCSE(_Y, SCSTACK(_InVar, lag));
        // Divides the value Helper.getValueAsDouble reads from B by the one it reads from SE.
        return Helper.getValueAsDouble(B) / Helper.getValueAsDouble(SE);
    }
    private double[] SCADF_SBC_NONE(double[] y, int p){
        double[] sbs = new double[p+1];
        Matrix X = SCADF_DV(y, p);

        Matrix Y = SCSUBMATRIXROW(GetByColumIndex(X,0), (p+1), y.length - p-1);
        // The levels y[p..y.length-2] sit one step behind the differences in Y.
        Matrix X0 = SCSUBMATRIXROW(y, p, y.length - p - 1);

        sbs[0] = ISCSC(Y, X0);
        for (int I = 1; I <= p; I++){
            Matrix p1 = SCSUBMATRIXROW(GetColums(X, 1, I), (p+1), y.length - p-1);
            Matrix p2 = SCSTACK(SCSUBMATRIXROW(y, p, y.length - p-1), p1);
            sbs[I] = ISCSC(Y, p2);
        }
        return sbs;
    }
    private double[] SCADF_AIC_NONE(double[] y, int p){
        double[] sbs = new double[p+1];
        Matrix X = SCADF_DV(y, p);

        Matrix Y = SCSUBMATRIXROW(GetByColumIndex(X,0), (p+1), y.length - p-1);
        Matrix X0 = SCSUBMATRIXROW(y, p, y.length - p - 1);

        sbs[0] = ISCAIC(Y, X0);
        for (int I = 1; I <= p; I++){
            Matrix p1 = SCSUBMATRIXROW(GetColums(X, 1, I), (p+1), y.length - p-1);
            Matrix p2 = SCSTACK(SCSUBMATRIXROW(y, p, y.length - p-1), p1);
            sbs[I] = ISCAIC(Y, p2);
        }
        return sbs;
    }
    private double[] SCADF_HQC_NONE(double[] y, int p){
        double[] sbs = new double[p+1];
        Matrix X = SCADF_DV(y, p);

        Matrix Y = SCSUBMATRIXROW(GetByColumIndex(X,0), (p+1), y.length - p-1);
        Matrix X0 = SCSUBMATRIXROW(y, p, y.length - p - 1);

        sbs[0] = ISCHQ(Y, X0);
        for (int I = 1; I <= p; I++){
            Matrix p1 = SCSUBMATRIXROW(GetColums(X, 1, I), (p+1), y.length - p-1);
            Matrix p2 = SCSTACK(SCSUBMATRIXROW(y, p, y.length - p-1), p1);
            sbs[I] = ISCHQ(Y, p2);
        }
        return sbs;
    }
    /* Returns the lag with the lowest criterion value (last one on ties) */
    public int SCADF_SBC_MAX(double[] y, int p){
        double[] sbs = SCADF_SBC_NONE(y, p);
        // If sbs[0] is NaN, no equality test matches and p is returned. NaN entries after sbs[0]
        // are never picked.
        double maxval = sbs[0]; int maxidx = p;
        for(int i = 1; i < sbs.length; i++){
            if (sbs[i] < maxval){
                maxval = sbs[i];
            }
        }
        for(int i = 0; i < sbs.length; i++){
            if (sbs[i] == maxval){
                maxidx = i;
            }
        }
        return maxidx;
    }
    public int SCADF_AIC_MAX(double[] y, int p){
        double[] sbs = SCADF_AIC_NONE(y, p);
        double maxval = sbs[0]; int maxidx = p;
        for(int i = 1; i < sbs.length; i++){
            if (sbs[i] < maxval){
                maxval = sbs[i];
            }
        }
        for(int i = 0; i < sbs.length; i++){
            if (sbs[i] == maxval){
                maxidx = i;
            }
        }
        return maxidx;
    }
    public int SCADF_HQC_MAX(double[] y, int p){
        double[] sbs = SCADF_HQC_NONE(y, p);
        double maxval = sbs[0]; int maxidx = p;
        for(int i = 1; i < sbs.length; i++){
            if (sbs[i] < maxval){
                maxval = sbs[i];
            }
        }
        for(int i = 0; i < sbs.length; i++){
            if (sbs[i] == maxval){
                maxidx = i;
            }
        }
        return maxidx;
    }


}

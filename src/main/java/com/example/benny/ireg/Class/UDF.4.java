package com.example.benny.ireg.Class;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import org.ujmp.core.DenseMatrix;
import org.ujmp.core.Matrix;
import org.ujmp.core.calculation.Calculation;

public class UDF implements Serializable{

    public Matrix SCMUL(Matrix A, Matrix B)
    {
        // times multiplies element by element, so A and B must have the same shape. mtimes, used
        // below, is the matrix product.
        return A.times(B);
    }
    public Matrix SCTRAN(Matrix A)
    {
        return A.transpose();
    }
    public Matrix SCMULT3(Matrix A, Matrix B, Matrix C)
    {
        // The product is grouped from the right: A times (B times C).
        return A.mtimes(SCMULT2(B,C));
    }
    public Matrix SCMULT4(Matrix A, Matrix B, Matrix C, Matrix D)
    {
        return A.mtimes(SCMULT3(B,C,D));
    }
    public Matrix SCVEC(Matrix A)
    {
        int row = (int)A.getRowCount();
        int col = (int) A.getColumnCount();
        double [][] B = getData(A);
        double temp2[][] = new double [row*col][1];
        int k=0;
        // Column-major flattening: [[a, b], [c, d]] becomes [a, c, b, d].
        for(int i =0;i<col;i++)
        {
            for(int j=0; j<row;j++)
            {
                temp2[k][0] = B[j][i];
                k++;
            }
        }
        return DenseMatrix.Factory.importFromArray(temp2);
    }
    public Matrix SCVEC2(Matrix A)
    {
        int row = (int)A.getRowCount();
        int col = (int) A.getColumnCount();
        double [][] B = getData(A);
        double temp2[][] = new double [row*col][1];
        int k=0;
        // Row-major flattening: [[a, b], [c, d]] becomes [a, b, c, d].
        for(int i =0;i<row;i++)
        {
            for(int j=0; j<col;j++)
            {
                temp2[k][0] = B[i][j];
                k++;
            }
        }
        return DenseMatrix.Factory.importFromArray(temp2);
    }
    public double SCTRACE(Matrix A)
    {
        int row = (int)A.getRowCount();
        int col = (int)A.getColumnCount();
        double value [][] = getData(A);
        double sum=0;
        // Precondition: A is square. For an n by n matrix, sqrt(n*n) is n, so the loop covers the
        // main diagonal.
        for(int i=0;i<Math.sqrt(row*col);i++)
        {
            sum += value[i][i];
        }
        return sum;
    }
    // Kronecker product of A and B
    public Matrix SCKRON(Matrix A, Matrix B)
    {
        double[][] C = getData(A);
        int rowA = C.length;
        int colA = C[0].length;
        Matrix Temp1 = null;
        Matrix result = null;
        for(int i =0;i<rowA;i++)
        {
            // Each row of A yields one block row, with a_ij times B placed side by side. Setting j
            // to 0 restarts the block row, so earlier rows are not carried over. A 2 by 2 A and a
            // 3 by 3 B give a 6 by 6 result.
            for(int j = 0; j < colA;j++)
            {
                if ((j ==0 ))
                    Temp1 = SCMULSCAL(C[i][j],B);
                else
                    Temp1 = SCSTACK(Temp1,SCMULSCAL(C[i][j],B));
            }
            if(i==0)
            {
                result = Temp1;
            }
            else
            {
                result = SCSTACKROW(result, Temp1);
            }
        }
        return result;
    }
    // index of the first column whose values are all 1, or -1 if none
    public int FindConstantIndex(Matrix A)
    {
        int row = (int)A.getRowCount();
        int col = (int)A.getColumnCount();
        double[][] B = getData(A);
        int counter =-1;
        int currentvalue;
        out:
        for (currentvalue = 0; currentvalue < col; currentvalue++)
        {
            // Stopping here once a column is found makes the result the first matching column, not
            // the last.
            if(counter > -1)
            {
                break out;
            }
            for(int j = 0; j < row; j++)
            {
                int temp1;
                try{
                     // The cast truncates toward zero, so any value from 1 up to but not including
                     // 2 counts as 1.
                     temp1 = (int)B[j][currentvalue];
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    break out;
                }

                // The first value that is not 1 skips the rest of the column. A column counts only
                // when its last row is reached with every value equal to 1.
                if(temp1 ==1)
                {
                    if(j == row-1)
                    {
                        counter = currentvalue;
                    }
                }
                else
                    continue out;
            }
        }
        return counter;
    }
    /**
     * Bindex is 1-based. Cnum is capped at the column count only, so Bindex plus Cnum minus 1 must
     * not exceed that count.
     */
    public Matrix SCGETCOLS(Matrix A, int Bindex, int Cnum)
    {
        int rowA = (int)A.getRowCount();
        int colA = (int)A.getColumnCount();
        double[][]  B = getData(A);
        if(Cnum > colA)
            Cnum = colA;
        double[][] C = new double[rowA][Cnum];
        for(int i=0;i<rowA;i++)
        {
            for (int j = 0; j < Cnum;j++ )
            {
                C[i][j] = B[i][Bindex+j-1];
            }
        }
        return DenseMatrix.Factory.importFromArray(C);
    }
    public double[] SCGETCOLSLength(double[][] A, int Bindex)
    {
        int rowA = A.length;
        int colA = A[0].length;
        // Bindex is 1-based and is lowered to the last column when too large. The result is that
        // single column as a flat array.
        if(Bindex>colA)
            Bindex = colA;
        double[] B = new double[rowA];
        for(int j = 0; j <rowA;j++)
        {
            B[j] = A[j][Bindex-1];
        }
        return B;
    }
    public Matrix SCGETCOLSLength(Matrix A, int Bindex, int Length)
    {
        int rowCount = (int)A.getRowCount();
        // Length is cut to the columns from Bindex to the end. Example: 5 columns, Bindex 3 and
        // Length 4 give Length 3, which is columns 3 to 5.
        if(Length > A.getColumnCount() - Bindex)
        {
            Length = (int)A.getColumnCount() -Bindex +1;
        }
        double[][] B1 = getData(A);

        double[][] B = new double[rowCount][Length];
        for(int i=0;i<rowCount;i++)
        {
            for (int j =0;j<Length;j++)
            {
                B[i][j] = B1[i][Bindex+j-1];
            }
        }
        return DenseMatrix.Factory.importFromArray(B);
    }
    public double[][] SCGETCOLSLength(double[][] A,int Bindex,int Length)
    {
        int rowCount = A.length;
        if(Length>A[0].length - Bindex)
        {
            Length = A[0].length-Bindex+1;
        }

        double[][] B = new double[rowCount][Length];
        for(int i=0;i<rowCount;i++)
        {
            for (int j =0;j<Length;j++)
            {
                B[i][j] = A[i][Bindex+j-1];
            }
        }
        return B;
    }
    public Matrix DelCol(Matrix A, List<Integer> Location)
    {
        Matrix B = null;
        // Location holds 0-based indices while SCGETCOLS is 1-based, hence i+1. If every column is
        // listed, B stays null and null is returned.
        for(int i=0;i<A.getColumnCount();i++)
        {
            if(!Location.contains(i))
            {
                B = this.SCSTACK(B,SCGETCOLS(A,i+1,1));
            }
        }
        return B;
    }
    public List<Integer> getDuplicateIndex(Matrix A)
    {
        double[][] B = getData(A);
        List<Integer> output = new ArrayList<Integer>();
        for (int i=B.length-1; i >=0 ; i--)
        {
            for(int j = B.length - 2; j >= 0;j--)
            {
                if(i !=j)
                {
                    // Only the first column is compared, with a tolerance of 0.001. Row i is
                    // recorded unless it or its partner already is, so the earliest row of each
                    // close group survives. Example: a first column of [5, 5, 5] gives [2, 1].
                    if(Math.abs(B[i][0] -B[j][0])<0.001)
                    {
                        if(!output.contains(j)&&!output.contains(i))
                        {
                            output.add(i);
                        }
                    }
                }
            }
        }
        return output;
    }
    public Matrix SCEIGEN(Matrix A)
    {
        // eig() is called twice, so the decomposition runs twice per call.
        return this.SCSTACK(this.SCDIAG(A.eig()[1]),A.eig()[0]);
    }
    public Matrix SCGETROW(Matrix A, int Bindex, int Cnum)
    {
        if(A==null)
        {
            return null;
        }
        else
        {
            double B[][] = getData(A);
            // Bindex is 1-based and Cnum is a count, cut to the rows from Bindex to the end.
            if(Cnum>B.length-Bindex)
            {
                Cnum = B.length-Bindex+1;
            }
            double C[][] = new double[Cnum][B[0].length];
            for(int j=0;j<Cnum;j++)
            {
                for(int i=0;i<B[0].length;i++)
                {
                    C[j][i] = B[Bindex+j-1][i];
                }
            }
            return DenseMatrix.Factory.importFromArray(C);
        }
    }
    public double [][] SCGETROW(double[][] A, int Bindex,int Cnum)
    {
        if(Cnum > A.length -Bindex)
        {
            Cnum = A.length -Bindex+1;
        }
        double[][] B = new double[Cnum][A[0].length];
        for(int i=0;i<Cnum;i++)
        {
            for(int j=0;j<A[0].length;j++)
            {
                B[i][j] = A[Bindex+i-1][j];
            }
        }
        return B;
    }
    public double[] SCGETROW(double[] A, int Bindex,int Cnum)
    {
        if(Cnum > A.length -Bindex)
        {
            Cnum = A.length -Bindex+1;
        }
        double[] B = new double[Cnum];
        for(int j=0;j<Cnum;j++)
        {
            B[j] = A[Bindex+j-1];
        }
        return B;
    }
    public Matrix SCGETROWS(Matrix A, int Bindex)
    {
        return SCGETROWS(A,Bindex,(int)A.getRowCount());
    }
    /**
     * Unlike SCGETROW, Cnum here is the 1-based last row to keep, not a count. Example: Bindex 2
     * and Cnum 4 return rows 2, 3 and 4. A Cnum above the row count is lowered to it.
     */
    public Matrix SCGETROWS(Matrix A, int Bindex,int Cnum)
    {
        double B[][] = getData(A);
        if ( Cnum > B.length)
            Cnum = B.length;
        double[][]  C = new double[Cnum-Bindex+1][B[0].length];
        for(int i=0;i<C.length;i++)
        {
            for(int j=0;j<B[0].length;j++)
            {
                C[i][j] = B[Bindex+i-1][j];
            }
        }
        return DenseMatrix.Factory.importFromArray(C);
    }
    /**
     * Same range rule as the Matrix overload: elements Bindex to Cnum, both 1-based and inclusive.
     */
    public double[] SCGETROWS(double[] A,int Bindex,int Cnum)
    {
        if (Cnum > A.length)
            Cnum = A.length;
        double[] B = new double[Cnum-Bindex+1];
        for(int i=0;i<B.length;i++)
        {
            B[i] = A[Bindex+i-1];
        }
        return B;
    }
    public Matrix SCUTL(Matrix A, int From)
    {
        // Keeps the first rowCount minus From rows. Example: 10 rows and From 2 keep rows 1 to 8.
        return SCGETROW(A,1, (int)A.getRowCount()-From);
    }
    public Matrix GetIncludeList(Matrix A, Matrix Avec)
    {
        double B[][] = this.getData(A);
        double C[][] = this.getData(Avec);
        Matrix D = null;
        for(int i=0; i<B[0].length;i++)
        {
            Boolean noteq = true;
            for(int j = 0; j<C[0].length;j++)
            {
                for(int k =0;k<B.length;k++)
                {
                    // Columns match only on exact double equality, checked over A's rows, so Avec
                    // needs at least as many rows as A. If every column matches, D stays null and
                    // null is returned.
                    if(B[k][i]!=C[k][j])
                    {
                        break;
                    }
                    else
                    {
                        if(k==B.length-1)
                        {
                            noteq = false;
                        }
                    }
                }
            }
            if(noteq)
            {
                D = SCSTACK(D,SCGETCOLS(A,i+1,1));
            }
        }
        return D;
    }
    /**
     * Bindex is 0-based here, unlike in SCGETCOLS.
     */
    public Matrix GetByColumIndex(Matrix A, int Bindex)
    {
        double B[][] = getData(A);
        int rowCount = B.length;
        int colCount = B[0].length;
        double C[][] = new double[rowCount][1];
        for (int i=0;i<rowCount;i++)
        {
            C[i][0] = B[i][Bindex];
        }
        return DenseMatrix.Factory.importFromArray(C);
    }
    public Matrix SCABS(Matrix A)
    {
        return A.abs(Calculation.Ret.NEW);
    }
    public Matrix SCLOG(Matrix A)
    {
        double[][] B = getData(A);
        double[][] C = new double[B.length][B[0].length];
        for(int i=0; i<B.length;i++)
        {
            for(int j=0;j<B[0].length;j++)
            {
                // Math.log returns negative infinity for 0 and NaN for negative entries, and
                // neither case raises an error.
                C[i][j] = Math.log(B[i][j]);
            }
        }
        return DenseMatrix.Factory.importFromArray(C);
    }
    public Matrix SCOLS_Restrict_B(Matrix Y,Matrix X,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Bols = ISCB(Y,X);
        Matrix RM = parseRestrictB(Name,restrictions);
        Matrix r = parseRestrictR(restrictions);
        Matrix temp3 = ISCX(X);
        // Restricted estimate: Bols + temp3 · R' · SCPINVERT(R · temp3 · R') · (r − R · Bols).
        // When R · Bols already equals r, the correction term is zero.
        Matrix restrictBhat = SCADD(Bols,
                SCMULT4(temp3, RM.transpose(), SCPINVERT(SCMULT3(RM,temp3,RM.transpose())), SCSUB(r, SCMULT2(RM, Bols))));
        return restrictBhat;
    }
    public Matrix SCWLS_Restrict_B(Matrix Y,Matrix X, Matrix W,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Bwls = SCWLS_B(Y,X,W);
        Matrix RM = parseRestrictB(Name,restrictions);
        Matrix r = parseRestrictR(restrictions);
        Matrix temp3 = ISCX(X);
        // The correction uses ISCX(X), as in the OLS case, so W enters only through Bwls.
        Matrix restrictBhat = SCADD(Bwls,
                SCMULT4(temp3, RM.transpose(), SCPINVERT(SCMULT3(RM,temp3,RM.transpose())), SCSUB(r, SCMULT2(RM, Bwls))));
        return restrictBhat;
    }
    public Matrix SCIV_Restrict_B(Matrix Y,Matrix X, Matrix Z,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Biv = SCIV_B(Y,X,Z);
        Matrix RM = parseRestrictB(Name,restrictions);
        Matrix r = parseRestrictR(restrictions);
        Matrix temp3 = ISCX(X);
        // Z enters only through Biv, and the correction still uses ISCX(X).
        Matrix restrictBhat = SCADD(Biv,
                SCMULT4(temp3, RM.transpose(), SCPINVERT(SCMULT3(RM,temp3,RM.transpose())), SCSUB(r, SCMULT2(RM, Biv))));
        return restrictBhat;
    }
    public Matrix SCOLS_Restrict_P(Matrix Y,Matrix X,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Bhat = SCOLS_Restrict_B(Y,X,Name,restrictions);
        Matrix Phat = X.mtimes(Bhat);
        return Phat;
    }
    public Matrix SCWLS_Restrict_P(Matrix Y,Matrix X, Matrix W, String[] Name, ArrayList<String> restrictions)
    {
        Matrix Bhat = SCWLS_Restrict_B(Y,X,W,Name,restrictions);
        Matrix Phat = X.mtimes(Bhat);
        return Phat;
    }
    public Matrix SCIV_Restrict_P(Matrix Y,Matrix X, Matrix Z,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Bhat = SCIV_Restrict_B(Y,X,Z,Name,restrictions);
        Matrix Phat = X.mtimes(Bhat);
        return Phat;
    }
    public Matrix SCOLS_Restrict_Resid(Matrix Y,Matrix X,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Phat = SCOLS_Restrict_P(Y,X,Name,restrictions);
        Matrix Resid = SCSUB(Y,Phat);
        return Resid;
    }
    public Matrix SCWLS_Restrict_Resid(Matrix Y,Matrix X, Matrix W ,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Phat = SCWLS_Restrict_P(Y,X,W,Name,restrictions);
        Matrix Resid = SCSUB(Y,Phat);
        return Resid;
    }
    public Matrix SCIV_Restrict_Resid(Matrix Y,Matrix X, Matrix Z, String[] Name, ArrayList<String> restrictions)
    {
        Matrix Phat = SCIV_Restrict_P(Y,X,Z,Name,restrictions);
        Matrix Resid = SCSUB(Y,Phat);
        return Resid;
    }
    public double SCOLS_Restrict_RSS(Matrix Y,Matrix X,String[] Name, ArrayList<String> restrictions)
    {
        Matrix Resid = SCOLS_Restrict_Resid(Y,X,Name,restrictions);
        // Resid' · Resid is 1 by 1 for a single-column Y. With more columns, [0][0] covers only
        // the first column.
        double[][] rss = getData(Resid.transpose().mtimes(Resid));
        return rss[0][0];
    }
    public double SCWLS_Restrict_RSS(Matrix Y,Matrix X , Matrix W, String[] Name, ArrayList<String> restrictions)
    {
        Matrix Resid = SCWLS_Restrict_Resid(Y,X,W,Name,restrictions);
        double[][] rss = getData(Resid.transpose().mtimes(Resid));
        return rss[0][0];
    }
    public double SCIV_Restrict_RSS(Matrix Y,Matrix X, Matrix Z, String[] Name, ArrayList<String> restrictions)
    {
        Matrix Resid = SCIV_Restrict_Resid(Y,X,Z,Name,restrictions);
        double[][] rss = getData(Resid.transpose().mtimes(Resid));
        return rss[0][0];
    }
    public Matrix SCVARR(Matrix X,Matrix P0, Matrix P1)
    {
        Matrix E0 = SCSUB(X,ISCP(X,SCSTACK(P0,P1)));
        return E0;
    }
    public Matrix SCVARRS(Matrix X, Matrix P0, Matrix P1)
    {
        Matrix E0 = SCVARR(X,P0,P1);
        Matrix E02 = SCMULT2(E0.transpose(),E0);
        return E02;
    }
    public Matrix SCVARTS(Matrix X)
    {
        Matrix D = SCDEV(X);
        Matrix D2 = SCMULT2(D.transpose(),D);
        return SCDIAG(D2);
    }
    public Matrix SCVARR2(Matrix X,Matrix P0,Matrix P1)
    {
        Matrix E02 = SCVARRS(X,P0,P1);
        Matrix Ds = SCVARTS(X);
        // Per column, this is 1 minus the residual sum of squares over SCVARTS. Example: values of
        // 20 and 100 give 0.8.
        return SCADD(SCDIAG(E02).divide(Ds).times(-1),SCONE((int)X.getColumnCount()));
    }
    public Matrix SCVARR2BAR(Matrix X,Matrix P0,Matrix P1)
    {
        Matrix P = SCSTACK(P0,P1);
        Matrix E02 = this.SCVARRS(X,P0,P1);
        Matrix Ds = SCVARTS(X);
        Matrix temp9 = SCDIAG(E02).divide(Ds);
        double temp10 = SCM(P) - SCN(P);
        // The ratio is scaled by (SCM(P) − 1)/(SCM(P) − SCN(P)). Example: a ratio of 0.2 with SCM
        // 50 and SCN 5 gives 1 − 0.2 · 49/45 ≈ 0.782.
        return SCADD(temp9.times((SCM(P) - 1)/temp10).times(-1),SCONE((int)SCN(X)));
    }
    public Matrix SCVARTRATIO(Matrix X,Matrix P0,Matrix P1) throws Exception
    {
        Matrix P = SCSTACK(P0,P1);
        Matrix E0B = SCSUB(X,ISCP(X, P));
        Matrix E0Bs = SCMULT2(SCTRAN(E0B),E0B);
        Matrix temp11 = SCDIAG(SCKRON(SCMULSCAL(1/(SCM(P) - SCN(P)),E0Bs),ISCX(P)));
        Matrix temp12 = SCVECTOM(temp11,(int)P.getColumnCount());
        Matrix temp13 = ISCB(X,SCSTACK(P0,P1));
        Matrix temp15 = SCPOWEL(temp12,0.5);
        Matrix temp14 = SCVEC(temp13);
        Matrix temp16 = SCVEC(temp15);
        // Each coefficient is divided by the square root of the matching diagonal entry. Both
        // vectors are flattened column by column, so their entries line up. The result is reshaped
        // to P's column count.
        Matrix temp17 = SCDIVEL(temp14,temp16);
        return SCVECTOM(temp17,(int)P.getColumnCount());
    }
    public Matrix SCVARF(Matrix X,Matrix P0,Matrix P1)
    {
        Matrix P = SCSTACK(P0, P1);
        Matrix Q = SCVARR2(X,P0,P1);
        // Example: an R² of 0.8 with SCM 50 and SCN 5 gives 45/4 · 0.8/0.2 = 45. A column with an
        // R² of 1 divides by zero.
        double constantnumber = (SCM(P) - SCN(P))/(SCN(P)-1);
        return SCMULSCAL(constantnumber, SCDIVEL(Q,SCADD(SCMULSCAL(-1,Q),SCONE((int)SCN(X)))));
    }
    public Matrix SCVARSIGASY(Matrix X, Matrix P0, Matrix P1)
    {
        Matrix P = SCSTACK(P0, P1);
        Matrix SKsig = SCVARRS(X,P0,P1);
        // This divides by SCM(P), not by SCM(P) minus SCN(P) as in SCVARTRATIO.
        return SCMULSCAL(1/SCM(P),SKsig);
    }
    public Matrix SCVARLLLX(Matrix X,Matrix P0,Matrix P1)
    {
        Matrix temp18 = SCDIAG(SCVARSIGASY(X,P0,P1));
        Matrix ElnS = ISCLN(temp18);
        return SCMULSCAL(-0.5*SCM(X), SCADD(SCMULSCAL(2.83787706640935,SCONE((int)SCN(X))),ElnS));
    }
    public double SCVARLLL(Matrix X,Matrix P0,Matrix P1)
    {
        Matrix P = SCSTACK(P0,P1);
        // A determinant of zero makes the log negative infinity, and a negative determinant makes
        // it NaN.
        double detTerm = Math.log(SCVARDET(X,P0,P1));
        return -0.5*SCM(P)*(SCN(X) * 2.83787706640935 + detTerm);
    }
    public Matrix SCVARSBCX(Matrix X, Matrix P0, Matrix P1)
    {
        Matrix P = SCSTACK(P0,P1);
        Matrix LxBC = SCVARLLLX(X,P0,P1);
        Matrix temp1 = SCSUB(SCMULSCAL(SCN(P)*0.5*Math.log(SCM(X)),SCONE((int)SCN(X))),LxBC);
        Matrix temp2 = SCMULSCAL(2,temp1);
        return SCDIVX(temp2,SCM(X));
    }

}

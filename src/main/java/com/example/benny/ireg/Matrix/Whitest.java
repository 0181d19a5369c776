/*
 * Runs an auxiliary regression of the squared residuals on transformed regressors and keeps the
 * resulting test statistics. The constructor does all the work. It builds the auxiliary matrix
 * according to typereg and drops highly correlated columns. It then appends the cons column and
 * passes both matrices to Testat. The getters only read the stored results.
 */
package com.example.benny.ireg.Matrix;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;

import java.util.ArrayList;
import java.util.List;

import org.ujmp.core.Matrix;

public class Whitest {
    private int nobs;
    private List<Integer> vdel;
    private double fstat;
    private double lmstat;
    private double wald;
    private int df1;
    private int df2;

    public Whitest(Matrix res, Matrix x, int typereg){
        Matrix tempx2 = null;
        nobs = (int)x.getRowCount();
        int k = (int)x.getColumnCount();
        Matrix cons = Helper.generateMatrixCons(nobs);
        Matrix resi = Calc.pow(res, 2);
        Matrix tempx = x.clone();
        // For the two weighted types, column 0 is set apart. Its square goes to tempx2, which
        // later scales the whole auxiliary matrix, and only the remaining columns feed the squares
        // or products below.
        if (typereg == Constant.CROSSTERM_WEIGHTED_NO || typereg == Constant.CROSSTERM_WEIGHTED_YES){
            tempx2 = Calc.getcols(x, 0);
            tempx2 = Calc.pow(tempx2, 2);
            tempx = Calc.getcols(x, 1, k-1);
        }
        if (typereg == Constant.CROSSTERM_WEIGHTED_NO || typereg == Constant.CROSSTERM_NO){
            tempx = Calc.pow(tempx, 2);
        }else{
            int col = (int)tempx.getColumnCount();
            Matrix vk = null;
            // Appending cons before the products means that pairing a column with cons keeps the
            // column itself, so levels sit beside the squares and cross products. col is read
            // before the append, so index col refers to the cons column.
            tempx = Calc.stack(tempx, cons);
            for (int i = 0; i < col; i++) {
                Matrix vj = Calc.getcols(tempx, i);
                Matrix vi = Calc.getcols(tempx, i, col);
                Matrix v = Calc.mulvec(vi, vj);
                if (i == 0){
                    vk = v;
                } else{
                    vk = Calc.stack(vk, v);
                }
            }
            tempx = vk.clone();
        }
        int col = (int)tempx.getColumnCount();
        Matrix cor = Calc.crosscorr(tempx);
        double[][] mcorr = Helper.getData(cor);
        vdel = new ArrayList<>();
        int i,j;
        //Hapus yang korelasinya tinggi
        for (i = 0; i < col; i++) {
            for (j = i+1; j < col; j++) {
                if (mcorr[i][j] > 0.8 && !vdel.contains(j)){
                    vdel.add(j);
                }
            }
        }
        Matrix w = null;
        int dellen = vdel.size();
        if (dellen > 0) {
            for (i = 0; i < col; i++) {
                boolean cek = false;
                for (int q = 0; q < dellen; q++) {
                    if (i == vdel.get(q)) {
                        cek = true;
                    }
                }
                if (!cek) {
                    w = Calc.stack(w, Calc.getcols(tempx, i));
                }
            }
        }else{
            w = tempx;
        }
        // var const
        w = Calc.stack(w, cons);
        // Weighted types scale every kept column by the squared first column, including the
        // appended cons. cons is then appended again so the auxiliary regression still has an
        // unscaled term.
        if (typereg == Constant.CROSSTERM_WEIGHTED_NO || typereg == Constant.CROSSTERM_WEIGHTED_YES) {
            w = Calc.mulvec(w, tempx2);
            w = Calc.stack(w, cons);
        }
        Testat testat = new Testat(resi, w);
        fstat = testat.getFstat();
        lmstat = testat.getLm();
        wald = testat.getWald();
        df1 = testat.getDf1();
        df2 = testat.getDf2();
    }

    public double getFstat() {
        return fstat;
    }

    public double getLmstat() {
        return lmstat;
    }

    public double getWald() {
        return wald;
    }

    public int getDf1() {
        return df1;
    }

    public int getDf2() {
        return df2;
    }

    public int getNobs() {
        return nobs;
    }

    public List<Integer> getVdel() {
        return vdel;
    }
}

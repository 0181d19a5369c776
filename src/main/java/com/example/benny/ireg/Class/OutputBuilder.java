/*
 * Turns the results of fitted econometric models and tests into TemplateOutput objects: a header
 * string assembled from localized resources through the supplied Context, followed by OutputItem
 * tables whose Dictionary values are lists of formatted cell strings. Every build overload is
 * static and independent; the compiler picks one by the argument's static type, and the caller
 * must pass a model whose result arrays are already filled. Each table pairs a label column with
 * value columns, and the code relies on positional agreement between label lists and the rows or
 * columns of result matrices, so the array layouts from the Matrix classes must match the label
 * order built here. The last five methods return a single OutputItem of test statistics with
 * probabilities from Calc.FDIST and Calc.chidist rather than a whole TemplateOutput.
 */
package com.example.benny.ireg.Class;

import android.content.Context;

import com.example.benny.ireg.Matrix.Calc;
import com.example.benny.ireg.Matrix.Egvec;
import com.example.benny.ireg.Matrix.Tvarselec;
import com.example.benny.ireg.Matrix.Varcorre;
import com.example.benny.ireg.Matrix.Varcova;
import com.example.benny.ireg.Matrix.Varfevd;
import com.example.benny.ireg.Matrix.Vargranger;
import com.example.benny.ireg.Matrix.Varirf;
import com.example.benny.ireg.Matrix.Varnortest;
import com.example.benny.ireg.Matrix.Varportman;
import com.example.benny.ireg.Matrix.Varstability;
import com.example.benny.ireg.Matrix.Varstat;
import com.example.benny.ireg.Matrix.Vecfevd;
import com.example.benny.ireg.Matrix.Vecirf;
import com.example.benny.ireg.ModelBinary;
import com.example.benny.ireg.ModelCointTest;
import com.example.benny.ireg.ModelFAVAR;
import com.example.benny.ireg.ModelLagLengthTest;
import com.example.benny.ireg.ModelPanel;
import com.example.benny.ireg.ModelRanktest;
import com.example.benny.ireg.ModelStabilityTest;
import com.example.benny.ireg.ModelVAR;
import com.example.benny.ireg.Params.TVARParams;
import com.example.benny.ireg.Parent.IRVAR;
import com.example.benny.ireg.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no fields, so calls share no state; each overload builds its result from scratch and
 * returns it.
 */
public class OutputBuilder {


    /**
     * Builds the cointegration rank table pair: one table for the trace statistic and one for the
     * maximum-eigenvalue statistic, each with a row per hypothesised number of cointegrating
     * vectors. Both model.getTrace() and model.getLmbdaMax() are read as [hypothesis row][column],
     * with column 0 the eigenvalue, 1 the statistic and 2 the critical value, so each needs at
     * least nvar rows and three columns.
     */
    public static TemplateOutput build(ModelRanktest model, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();

        TimeSeriesParams nm = model.getParams();
        // nvar sets both the number of hypothesis labels and the number of rows read from each
        // statistic matrix.
        int nvar = Helper.selectedVariableCount(nm.getEndogenus());
        int npex = Helper.selectedVariableCount(nm.getExogenus());

        // The exogenous line shows the localized "none" when the selected-variable string is
        // empty, so a model without exogenous regressors still prints a value.
        String header = context.getString(R.string.rank_test)+"\n" +
                context.getString(R.string.endogenous_variable)+ " : "+ Helper.getStringSelectedVariables(nm.getEndogenus())+"\n" +
                context.getString(R.string.exogenous_variable)+ " : "+ (Helper.getStringSelectedVariables(nm.getExogenus()).equals("")?context.getString(R.string.none) : Helper.getStringSelectedVariables(nm.getExogenus()))+"\n" +
                context.getString(R.string.lag_length)+ " : "+ String.valueOf(nm.getLag());

        // The devars resource array is indexed directly by the VAR and cointegrating-vector
        // specification codes, so each code must be a valid index into it or get throws
        // IndexOutOfBoundsException.
        List<String> devars = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.devars)));

        header += "\n"+context.getString(R.string.var_specification)+" : "+devars.get(nm.getDevar());
        header += "\n"+context.getString(R.string.coinvec_specification)+" : "+devars.get(nm.getDecv());


        to.setHeaderInfo(header);

        Dictionary<String,List<String>> item1 = new Dictionary<>();
        Dictionary<String,List<String>> item2 = new Dictionary<>();


        double trace[][] = model.getTrace();
        double lbd[][] = model.getLmbdaMax();

        // Hypothesis labels are "none" first, then "at most 1" up to "at most nvar-1", giving nvar
        // labels for the nvar statistic rows; for nvar = 3 they read none, at most 1, at most 2.
        List<String> ncv = new ArrayList<>();
        ncv.add(context.getString(R.string.none));
        for (int i=0;i<nvar-1;i++)
        {
            ncv.add(context.getString(R.string.at_most)+" "+String.valueOf(i+1));
        }

        // The same ncv list instance becomes the label column of both tables, so any change to it
        // after this point shows in both.
        item1.put(context.getString(R.string.no_of_cv), ncv);
        item2.put(context.getString(R.string.no_of_cv), ncv);

        List<String> head = new ArrayList<>();
        head.add(context.getString(R.string.eigen_value));
        head.add(context.getString(R.string.trace_stat));
        head.add(context.getString(R.string.critval));



        // Each pass fills one column h from column h of the trace matrix, walking the hypothesis
        // rows in order so the cells line up with ncv.
        for(int h =0; h< head.size();h++)
        {
            List<String> temp = new ArrayList<>();

            for (int i =0; i< nvar;i++)
            {
                temp.add(Helper.valueOf(trace[i][h]));
            }
            item1.put(head.get(h), temp);
        }


        to.items.add(new OutputItem(item1,Constant.OUTPUT_ITEM_SIMPLE));

        // A fresh label list is needed because the second table's middle column is the lambda-max
        // statistic instead of the trace statistic; the dictionary keys are the label strings, not
        // the list, so the old list can be dropped.
        head = new ArrayList<>();


        head.add(context.getString(R.string.eigen_value));
        head.add(context.getString(R.string.lambda_max));
        head.add(context.getString(R.string.critval));


        for(int h =0; h< head.size();h++)
        {
            List<String> temp = new ArrayList<>();

            for (int i =0; i< nvar;i++)
            {
                temp.add(Helper.valueOf(lbd[i][h]));
            }
            item2.put(head.get(h), temp);
        }


        to.items.add(new OutputItem(item2,Constant.OUTPUT_ITEM_SIMPLE));

        return to;

    }

    /**
     * Formats a vector error-correction estimate in five tables: cointegrating vectors with
     * t-statistics, error-correction coefficients, short-run coefficients, per-equation fit
     * statistics and system-wide statistics. Johansen and two-step VECMs share the layout; the var
     * type picks the header title, whether the cointegrating-vector specification line appears,
     * and which deterministic labels are added. Each label list is built to have exactly one entry
     * per cell that the matching value loop emits, with an empty label for each bracketed
     * t-statistic.
     */
    public static TemplateOutput build(IRVAR model, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();



            TimeSeriesParams nm = model.getParams();

            int nvar = Helper.selectedVariableCount(nm.getEndogenus());
            int npex = Helper.selectedVariableCount(nm.getExogenus());

            // A var type other than Johansen or two-step leaves the title empty.
            String vtype = "";
            if (nm.getVarType() == Constant.VARTYPE_JOHANSEN)
                vtype = context.getString(R.string.johansen_desc);
            else if (nm.getVarType() == Constant.VARTYPE_TWOSTEP)
                vtype = context.getString(R.string.two_step);

            String header = vtype +"\n"+
                    context.getString(R.string.endogenous_variable)+ " : "+ Helper.getStringSelectedVariables(nm.getEndogenus())+"\n" +
                    context.getString(R.string.exogenous_variable)+ " : "+ (Helper.getStringSelectedVariables(nm.getExogenus()).equals("")?context.getString(R.string.none) : Helper.getStringSelectedVariables(nm.getExogenus()))+"\n" +
                    context.getString(R.string.lag_length)+ " : "+ String.valueOf(nm.getLag());

            List<String> devars = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.devars)));

            header += "\n"+context.getString(R.string.var_specification)+" : "+devars.get(nm.getDevar());
            if (nm.getVarType() == Constant.VARTYPE_JOHANSEN)
                header += "\n"+context.getString(R.string.coinvec_specification)+" : "+devars.get(nm.getDecv());

            to.setHeaderInfo(header);

            Dictionary<String,List<String>> item1 = new Dictionary<>();

            // Both matrices are read as [row][cointegrating vector]; cv holds every coefficient
            // row, while tv holds only the t-statistics of the rows from index nvec on.
            double cv [][] = Helper.getData(model.getCoinvec());
            double tv [][] = Helper.getData(model.getCoinvecTstat());

            // Each endogenous variable gets an "L1_" label; from index nvec on, a blank label
            // follows for the t-statistic the value loop emits for that row, since the first nvec
            // rows get none. With variables a, b, c and nvec = 1 the labels are L1_a, L1_b, "",
            // L1_c, "".
            List<String> head = new ArrayList<>();
            int kk = 0;
            for (String temp: Helper.getSelectedVariables(nm.getEndogenus())
                 ) {
                head.add("L1_"+temp);
                if (kk >= nm.getNvec())
                    head.add("");
                kk++;
            }

            // Deterministic labels depend on the Johansen model code: model 4 gives trend with a
            // t-statistic slot then constant without; model 5 trend and constant, neither with a
            // slot; model 2 constant with a slot; model 3 constant alone. This first test is a
            // separate if, so model 4 adds its labels here and then matches none of the branches
            // below.
            if (nm.getModelVECM() == Constant.MODEL_JOHANSEN_4)
            {
                head.add(Constant.TREND_LABEL);
                head.add("");
                head.add(Constant.CONST_LABEL);
            }

            if (nm.getModelVECM() == Constant.MODEL_JOHANSEN_5)
            {
                head.add(Constant.TREND_LABEL);
                head.add(Constant.CONST_LABEL);
            }
            else if (nm.getModelVECM() == Constant.MODEL_JOHANSEN_2)
            {
                head.add(Constant.CONST_LABEL);
                head.add("");
            }
            else if (nm.getModelVECM() == Constant.MODEL_JOHANSEN_3)
                head.add(Constant.CONST_LABEL);

            // The two-step long-run equations' deterministic terms, each with its t-statistic, in
            // the order Egvec fits them.
            if (nm.getVarType() == Constant.VARTYPE_TWOSTEP)
                for (String term : Egvec.deterministicTerms(nm.getLongrunEquations().get(0))) {
                    head.add(term);
                    head.add("");
                }




            // Under var_dot this list is the row-label column; each cointegrating vector below
            // becomes a value column keyed by its own label.
            item1.put(context.getString(R.string.var_dot), head);

        // For each vector i, every row of cv gives a coefficient, and rows at index nvec or above
        // also give a bracketed t-statistic taken from tv in order through the separate counter k.
        // Once k reaches tv.length the remaining rows print without a t-statistic, which is how
        // rows labelled without a blank line up.
        for (int i=0;i< nm.getNvec();i++)
        {
            List<String> temp = new ArrayList<>();
            int k = 0;
            for (int j=0;j< cv.length;j++)
            {

                temp.add(Helper.valueOf(cv[j][i]));
                if (j >= nm.getNvec())
                {
                    if (k < tv.length)
                    {
                        temp.add("["+Helper.valueOf(tv[k][i])+"]");
                        k++;
                    }


                }
            }
            item1.put(context.getString(R.string.coinvec)+String.valueOf(i+1), temp);
        }

        to.items.add(new OutputItem(item1, Constant.OUTPUT_ITEM_SIMPLE));

        Dictionary<String,List<String>> item2 = new Dictionary<>();


        // Row labels of the error-correction table: each cointegrating vector name followed by a
        // blank for the t-statistic row beneath it, 2 × nvec entries in all.
        List<String> hhead = new ArrayList<>();
        for (int i=0;i<nm.getNvec();i++)
        {
            hhead.add(context.getString(R.string.coinvec)+String.valueOf(i+1));
            hhead.add("");

        }

        item2.put(context.getString(R.string.error_correction), hhead);

                List<String> var =  Helper.getSelectedVariables(nm.getEndogenus());

        // alpha and at are read as [cointegrating vector][equation], so each needs nvec rows and
        // nvar columns.
        double alpha[][] = Helper.getData(model.getAlpha());
        double at[][] = Helper.getData(model.getAlphaTstat());

        // One column per differenced endogenous variable, holding for each vector its coefficient
        // followed by the bracketed t-statistic, in the hhead order.
        for (int i=0;i<nvar;i++)
        {
            List<String> temp = new ArrayList<>();

            for (int j=0;j<nm.getNvec();j++)
            {

                temp.add(Helper.valueOf(alpha[j][i]));
                temp.add("["+Helper.valueOf(at[j][i])+"]");

            }
            item2.put("D_"+var.get(i), temp);
        }

        to.items.add(new OutputItem(item2, Constant.OUTPUT_ITEM_SIMPLE));

        Dictionary<String,List<String>> item3 = new Dictionary<>();


        List<String> vv = new ArrayList<>();

        // Short-run labels are lag-major, with a blank t-statistic label after each. Deterministic
        // terms follow: constant and trend for MODEL_JOHANSEN_5, constant only for 3 or 4, none
        // otherwise; for the two-step VECM, as its VAR specification. Exogenous variables come
        // last. Each srcoef row produces a coefficient and a bracketed t-statistic, so this list
        // must have 2 × srcoef.length entries.
        for (int i=0;i<nm.getLag();i++)
        {
            for (int j=0;j<nvar;j++)
            {
                String temp = "L_"+String.valueOf(i+1)+"_D_"+var.get(j);
                vv.add(temp);
                vv.add("");
            }
        }

        // Java binds && tighter than ||, so the constant-and-trend case holds for Johansen model 5
        // or for a two-step VECM whose VAR specification is constant-and-trend; the branch below
        // reads the same way for the constant-only case.
        boolean twoStep = nm.getVarType() == Constant.VARTYPE_TWOSTEP;
        if (nm.getModelVECM() == Constant.MODEL_JOHANSEN_5 || twoStep && nm.getDevar() == Constant.DEVAR_TYPE_CONSTANT_TREND)
        {
            vv.add(Constant.CONST_LABEL);
            vv.add("");
            vv.add(Constant.TREND_LABEL);
            vv.add("");
        }
        else if (nm.getModelVECM() == Constant.MODEL_JOHANSEN_3 || nm.getModelVECM() == Constant.MODEL_JOHANSEN_4
                || twoStep && nm.getDevar() == Constant.DEVAR_TYPE_CONSTANT)
        {
            vv.add(Constant.CONST_LABEL);
            vv.add("");
        }

        if (npex>0)
        {
            List<String> vex = Helper.getSelectedVariables(nm.getExogenus());
            for (int i=0;i<npex;i++)
            {
                vv.add(vex.get(i));
                vv.add("");
            }
        }


        item3.put(context.getString(R.string.var_dot), vv);

        // Both matrices are read as [regressor row][equation], in the order of the vv labels.
        double srcoef[][] = Helper.getData(model.getSrcoef());
        double tstat[][] = Helper.getData(model.getSrcoefTstat());

        // Each equation column interleaves coefficient and bracketed t-statistic for every srcoef
        // row, giving 2 × srcoef.length cells against the vv labels.
        for (int i=0;i<nvar;i++)
        {
            List<String> temp = new ArrayList<>();

            for (int j=0;j<srcoef.length;j++)
            {
                temp.add(Helper.valueOf(srcoef[j][i]));
                temp.add("["+Helper.valueOf(tstat[j][i])+"]");
            }
            item3.put("D_"+var.get(i), temp);
        }
        to.items.add(new OutputItem(item3, Constant.OUTPUT_ITEM_SIMPLE));

        Dictionary<String,List<String>> item4 = new Dictionary<>();

        List<String> stats = new ArrayList<>();
        stats.add(context.getString(R.string.rss));
        stats.add(context.getString(R.string.r_squared));
        stats.add(context.getString(R.string.adj_rsquared));
        stats.add(context.getString(R.string.fstat));
        stats.add(context.getString(R.string.loglikelyhood));
        stats.add(context.getString(R.string.akaike_info_crite));
        stats.add(context.getString(R.string.schwarz_crite));


        item4.put(context.getString(R.string.stat),stats);

        // The per-equation fit statistics come from the short-run model's Varstat; every array is
        // indexed by equation and must hold at least nvar entries.
        Varstat vsta = model.getShortrun().getVarstat();
        double rss[] = vsta.getRssv();
        double rsq[]=vsta.getRsquarv();
        double anr[]=vsta.getAdjrsquarv();
        Double f[]=vsta.getFstatv();
        double llh[]=vsta.getLolikv();
        double aic[]=vsta.getAicv();
        double sc[]=vsta.getScv();
        double [] ics=vsta.getIcs();
        // Each equation column lists the seven statistics in the order of the stats labels;
        // changing one list without the other puts values under the wrong label.
        for (int j=0; j < nvar; j++)
        {
            List<String> temp = new ArrayList<>();
            temp.add(Helper.valueOf(rss[j]));
            temp.add(Helper.valueOf(rsq[j]));
            temp.add(Helper.valueOf(anr[j]));
            temp.add(Helper.valueOf(f[j]));
            temp.add(Helper.valueOf(llh[j]));
            temp.add(Helper.valueOf(aic[j]));
            temp.add(Helper.valueOf(sc[j]));
            item4.put("D_"+var.get(j),temp);
        }
        to.items.add(new OutputItem(item4, Constant.OUTPUT_ITEM_SIMPLE));

        // System-wide statistics table: one label column and one value column filled from ics.
        Dictionary<String,List<String>> item5 = new Dictionary<>();
        List<String> statNames = new ArrayList<>();
        statNames.add(context.getString(R.string.det_resid_cov_adj));
        statNames.add(context.getString(R.string.det_resid_cov));
        statNames.add(context.getString(R.string.loglikelyhood));
        statNames.add(context.getString(R.string.akaike_info_crite));
        statNames.add(context.getString(R.string.schwarz_crite));
        item5.put(context.getString(R.string.stat), statNames);


            List<String> statValues = new ArrayList<>();

            // ics needs at least five values, in the order of statNames.
            for(int u=0;u<5;u++)
            {
                statValues.add(Helper.valueOf(ics[u]));
            }

        item5.put(context.getString(R.string.value), statValues);

        to.items.add(new OutputItem(item5, Constant.OUTPUT_ITEM_SIMPLE));

        return to;
    }


    /**
     * Formats a VAR estimate as a sequence of LOOP items: for each endogenous equation a
     * coefficient table titled by the variable name followed by its fit-statistics table, then one
     * summary table of system-wide statistics at the end. Coefficient labels are lag-major
     * endogenous lags followed by the exogenous variables, and bhat and tratio are read as
     * [regressor row][equation] for that many rows.
     */
    public static TemplateOutput build(ModelVAR model,Context context) throws Exception {


        TemplateOutput to = new TemplateOutput();
        TimeSeriesParams temp = model.getParams();
        List<String> varNamesEndo = Helper.getSelectedVariables(temp.getEndogenus());
        List<String> varNamesExoge = Helper.getSelectedVariables(temp.getExogenus());
        int nvar = varNamesEndo.size();
        int npex = varNamesExoge.size();

        String header = context.getString(R.string.vector_autoregression)+"\n" +
                context.getString(R.string.endogenous_variable)+" : "+Helper.getStringSelectedVariables(temp.getEndogenus())+"\n" +
                context.getString(R.string.exogenous_variable)+" : "+(Helper.getStringSelectedVariables(temp.getExogenus()).equals("")?context.getString(R.string.none):Helper.getStringSelectedVariables(temp.getExogenus()))+"\n" +
                context.getString(R.string.lag_length)+" : "+String.valueOf(temp.getLag());

        to.setHeaderInfo(header);

        // Created here but filled only after the equation loop, when it becomes the summary table.
        Dictionary<String,List<String>> hlist = new Dictionary<>();

        Varstat vsta = model.getShortrun().getVarstat();


        double[][] bhat = Helper.getData(model.getBhat());

        double[][] tratio = Helper.getData(model.getTratio());

        List<String> vars = new ArrayList<>();

        // Labels run lag by lag, each lag listing every endogenous variable: with variables x, y
        // and two lags they read L1_x, L1_y, L2_x, L2_y, then the exogenous names.
        for (int i=1;i<=temp.getLag();i++)
            {
                for (String s : varNamesEndo
                     ) {
                    vars.add("L"+String.valueOf(i)+"_"+s);
                }

            }

        for (String s : varNamesExoge)
        {
            vars.add(s);
        }
        // Eight labels in the order of the per-equation values appended in the loop below.
        List<String> head = new ArrayList<>();
        head.add(context.getString(R.string.rss));
        head.add(context.getString(R.string.tss));
        head.add(context.getString(R.string.r_squared));
        head.add(context.getString(R.string.adj_rsquared));
        head.add(context.getString(R.string.fstat));
        head.add(context.getString(R.string.loglikelyhood));
        head.add(context.getString(R.string.akaike_info_crite));
        head.add(context.getString(R.string.schwarz_crite));

        // Five labels for the system-wide summary, matching the first five entries of ics.
        List<String> head1 = new ArrayList<>();
        head1.add(context.getString(R.string.det_resid_cov_adj));
        head1.add(context.getString(R.string.det_resid_cov));
        head1.add(context.getString(R.string.loglikelyhood));
        head1.add(context.getString(R.string.akaike_info_crite));
        head1.add(context.getString(R.string.schwarz_crite));





        // Every per-equation array is indexed by the equation's position in varNamesEndo and needs
        // at least nvar entries.
        double[] rss = vsta.getRssv();
        double [] tss=vsta.getTssv();
        double[] rsq = vsta.getRsquarv();
        double[] anr = vsta.getAdjrsquarv();
        Double[] f = vsta.getFstatv();
        double [] llh=vsta.getLolikv();
        double[] aic = vsta.getAicv();
        double[] sc = vsta.getScv();
        double [] ics=vsta.getIcs();


        // Each iteration appends two items, so the output alternates coefficient and statistics
        // tables, one pair per equation, in endogenous-variable order.
        for (int i=0;i<varNamesEndo.size();i++)
        {
            Dictionary<String,Dictionary<String,List<String>>> olist = new Dictionary<>();
            Dictionary<String,List<String>> dlist1 = new Dictionary<>();
            String vname = varNamesEndo.get(i);

            List<String> bvalues = new ArrayList<>();
            List<String> tvalues = new ArrayList<>();



            // Rows of bhat and tratio are taken only for j below vars.size(); rows beyond the
            // label count are not shown.
            for (int j=0;j<vars.size();j++)
            {

                bvalues.add(Helper.valueOf(bhat[j][i]));
                tvalues.add(Helper.valueOf(tratio[j][i]));
            }


            // The same vars list instance, and below the same head list instance, is placed in
            // every equation's table.
            dlist1.put(context.getString(R.string.variable), vars);
            dlist1.put(context.getString(R.string.coefficients), bvalues);
            dlist1.put(context.getString(R.string.tratio), tvalues);

            olist.put(vname, dlist1);

            to.items.add(new OutputItem(olist, Constant.OUTPUT_ITEM_LOOP));

            List<String> val=new ArrayList<>();
            val.add(Helper.valueOf(rss[i]));
            val.add(Helper.valueOf(tss[i]));
            val.add(Helper.valueOf(rsq[i]));
            val.add(Helper.valueOf(anr[i]));
            val.add(Helper.valueOf(f[i]));
            val.add(Helper.valueOf(llh[i]));
            val.add(Helper.valueOf(aic[i]));
            val.add(Helper.valueOf(sc[i]));

            Dictionary<String,List<String>> hlist2 = new Dictionary<>();

            hlist2.put(context.getString(R.string.stat), head);
            hlist2.put(context.getString(R.string.value),val);
            Dictionary<String,Dictionary<String,List<String>>> olist2 = new Dictionary<>();
            // Every equation's statistics table uses the same title key, but each lives in its own
            // item, so the titles do not collide.
            olist2.put(context.getString(R.string.statistics), hlist2);
            to.items.add(new OutputItem(olist2, Constant.OUTPUT_ITEM_LOOP));

        }
        Dictionary<String,Dictionary<String,List<String>>> olist1 = new Dictionary<>();

        hlist.put(context.getString(R.string.stat),head1);

        List<String> statValues = new ArrayList<>();
        for(int u=0;u<5;u++)
        {
            statValues.add(Helper.valueOf(ics[u]));
        }

        hlist.put(context.getString(R.string.value),statValues);
        olist1.put(context.getString(R.string.summary), hlist);
        to.items.add(new OutputItem(olist1, Constant.OUTPUT_ITEM_LOOP));
        return to;

    }

    /**
     * Formats Wald exclusion tests per equation: for each endogenous variable, the Wald statistic
     * and a probability for dropping each other variable in turn and for dropping all of them
     * together. The header calls it a Granger test for a plain VAR and a variable selection test
     * otherwise, where it also shows the VAR specification.
     */
    public static TemplateOutput build(Vargranger itemselect, TimeSeriesParams nm, Context context) throws Exception
    {

        TemplateOutput to = new TemplateOutput();
        int nvar = Helper.selectedVariableCount(nm.getEndogenus());
        int npex = Helper.selectedVariableCount(nm.getExogenus());


        Dictionary<String,Dictionary<String,List<String>>> olist = new Dictionary<>();



        String header = (nm.getVarType() == Constant.VARTYPE_VAR ? context.getString(R.string.vargranger):context.getString(R.string.variable_selection_test)) +"\n" +
                context.getString(R.string.endogenous_variable)+ " : "+ Helper.getStringSelectedVariables(nm.getEndogenus())+"\n" +
                context.getString(R.string.exogenous_variable)+ " : "+ (Helper.getStringSelectedVariables(nm.getExogenus()).equals("")?context.getString(R.string.none) : Helper.getStringSelectedVariables(nm.getExogenus()))+"\n" +
                context.getString(R.string.lag_length)+ " : "+ String.valueOf(nm.getLag());

        List<String> devars = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.devars)));
        if (nm.getVarType() != Constant.VARTYPE_VAR)
            header += "\n"+context.getString(R.string.var_specification)+" : "+devars.get(nm.getDevar());

        to.setHeaderInfo(header);

        // wald is read as [excluded row][equation]: rows 0..nvar-1 are single variables and row
        // nvar the joint case, while column nvar of each row is passed as the second argument of
        // Calc.chidist, so the matrix needs nvar+1 rows and nvar+1 columns.
        double wald[][] = itemselect.getWaldtab();
        double [][] F = itemselect.getFtab();
        Dictionary<Integer, List<Double>> W = new Dictionary<>();
        Dictionary<Integer, List<Double>> P = new Dictionary<>();

        // For equation i every row j in 0..nvar is kept except j == i, leaving nvar entries with
        // the joint row last. With nvar = 3 and i = 1, rows 0, 2 and 3 are kept.
        for(int i=0; i < nvar; i++)
        {
            for (int j=0; j < nvar+1; j++)
            {
                if(j != i)
                {
                    // An equation's lists are created on its first kept row, so W and P always
                    // hold the same keys.
                    if(!W.containsKey(i))
                    {
                        W.put(i,new ArrayList<Double>());
                        P.put(i,new ArrayList<Double>());
                    }

                    W.get(i).add(wald[j][i]);
                    double P_Value = Calc.chidist(wald[j][i], wald[j][nvar]);
                    P.get(i).add(P_Value);
                }
            }
        }
        ArrayList<String> var = Helper.getSelectedVariables(nm.getEndogenus());

        for (int n : W.keySet())
        {
            List<String> names = new ArrayList<>();
            List<String> V = new ArrayList<>();
            List<String> Prob = new ArrayList<>();
            // The labels come from Helper.getUnSelectedEndogenus with the equation's own variable
            // and the localized "all"; the loop reads nvar of them by position, so that list must
            // follow the same order as the kept wald rows.
            List<String> temp = Helper.getUnSelectedEndogenus(var, var.get(n), context.getString(R.string.all));

            for (int j=0; j < nvar; j++)
            {
                names.add(temp.get(j));
                V.add(Helper.valueOf(W.get(n).get(j)));
                Prob.add(Helper.valueOf(P.get(n).get(j)));
            }

            Dictionary<String,List<String>> olist1 = new Dictionary<>();
            olist1.put(context.getString(R.string.var_dot), names);
            olist1.put(context.getString(R.string.waldStatistic), V);
            olist1.put(context.getString(R.string.prob), Prob);

            // Each equation's table is keyed by its variable name inside a single LOOP item.
            olist.put(var.get(n), olist1);
        }

        to.items.add(new OutputItem(olist, Constant.OUTPUT_ITEM_LOOP));

        return to;
    }

    /**
     * Formats the roots table of a stability test, with real part, imaginary part and modulus per
     * root. Rows of model.getValues() are listed from last to first, and a null entry prints as
     * "NA".
     */
    public static TemplateOutput build(ModelStabilityTest model, TimeSeriesParams nm, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();

        String header = context.getString(R.string.stability_test)+"\n" +
                context.getString(R.string.endogenous_variable)+ " : "+ Helper.getStringSelectedVariables(nm.getEndogenus())+"\n" +
                context.getString(R.string.exogenous_variable)+ " : "+ (Helper.getStringSelectedVariables(nm.getExogenus()).equals("")?context.getString(R.string.none) : Helper.getStringSelectedVariables(nm.getExogenus()))+"\n" +
                context.getString(R.string.lag_length)+ " : "+ String.valueOf(nm.getLag());

        List<String> devars = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.devars)));
        if (nm.getVarType() != Constant.VARTYPE_VAR)
            header += "\n"+context.getString(R.string.var_specification)+" : "+devars.get(nm.getDevar());

        to.setHeaderInfo(header);

        // Each row of res needs three entries: real part, imaginary part, modulus.
        Double[][] res = model.getValues();
        Dictionary<String,List<String>> item = new Dictionary<>();
        List<String> re = new ArrayList<>();
        List<String> im = new ArrayList<>();
        List<String> mod = new ArrayList<>();
        for (int i = (res.length-1); i >= 0; i--)
        {
            re.add((res[i][0]!=null?Helper.valueOf(res[i][0]):"NA"));
            im.add((res[i][1]!=null?Helper.valueOf(res[i][1]):"NA"));
            mod.add((res[i][2]!=null?Helper.valueOf(res[i][2]):"NA"));
        }
        item.put(context.getResources().getString(R.string.root), re);
        item.put(context.getResources().getString(R.string.imaginary), im);
        item.put(context.getResources().getString(R.string.modulus), mod);
        to.items.add(new OutputItem(item,Constant.OUTPUT_ITEM_SIMPLE));

        return to;
    }

    /**
     * Formats a lag-order selection table with one row per lag from 0 to nm.getLag() inclusive,
     * showing log-likelihood, AIC, SIC and HQ values, with null entries printed as "NA".
     * model.getValues() therefore needs lag+1 rows of four columns, e.g. six rows for a maximum
     * lag of 5.
     */
    public static TemplateOutput build(ModelLagLengthTest model, TimeSeriesParams nm, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();

        String header = context.getString(R.string.lag_length_test)+"\n" +
                context.getString(R.string.endogenous_variable)+ " : "+ Helper.getStringSelectedVariables(nm.getEndogenus())+"\n" +
                context.getString(R.string.exogenous_variable)+ " : "+ (Helper.getStringSelectedVariables(nm.getExogenus()).equals("")?context.getString(R.string.none) : Helper.getStringSelectedVariables(nm.getExogenus()))+"\n" +
                context.getString(R.string.lag_length)+ " : "+ String.valueOf(nm.getLag());

        List<String> devars = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.devars)));
        if (nm.getVarType() != Constant.VARTYPE_VAR)
            header += "\n"+context.getString(R.string.var_specification)+" : "+devars.get(nm.getDevar());

        to.setHeaderInfo(header);

        Double[][] res = model.getValues();
        Dictionary<String,List<String>> item = new Dictionary<>();
        List<String> lags = new ArrayList<>();
        List<String> llh = new ArrayList<>();
        List<String> aic = new ArrayList<>();
        List<String> sic = new ArrayList<>();
        List<String> hqc = new ArrayList<>();

        for (int i=0;i < (1+nm.getLag());i++)
        {
            lags.add(String.valueOf(i));
            llh.add((res[i][0]!=null?Helper.valueOf(res[i][0]):"NA"));
            aic.add((res[i][1]!=null?Helper.valueOf(res[i][1]):"NA"));
            sic.add((res[i][2]!=null?Helper.valueOf(res[i][2]):"NA"));
            hqc.add((res[i][3]!=null?Helper.valueOf(res[i][3]):"NA"));
        }

        item.put(context.getResources().getString(R.string.lags),lags);
        item.put(context.getResources().getString(R.string.llh),llh);
        item.put(context.getResources().getString(R.string.aic),aic);
        item.put(context.getResources().getString(R.string.sic),sic);
        item.put(context.getResources().getString(R.string.hqc),hqc);

        to.items.add(new OutputItem(item,Constant.OUTPUT_ITEM_SIMPLE));
        return to;
    }

    /**
     * Same table as the overload above, but both the row count and the lag in the header come from
     * the lag argument instead of nm.getLag(), so res needs lag+1 rows.
     */
    public static TemplateOutput build(ModelLagLengthTest model, TimeSeriesParams nm, int lag, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();

        String header = context.getString(R.string.lag_length_test)+"\n" +
                context.getString(R.string.endogenous_variable)+ " : "+ Helper.getStringSelectedVariables(nm.getEndogenus())+"\n" +
                context.getString(R.string.exogenous_variable)+ " : "+ (Helper.getStringSelectedVariables(nm.getExogenus()).equals("")?context.getString(R.string.none) : Helper.getStringSelectedVariables(nm.getExogenus()))+"\n" +
                context.getString(R.string.lag_length)+ " : "+ String.valueOf(lag);

        List<String> devars = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.devars)));
        if (nm.getVarType() != Constant.VARTYPE_VAR)
            header += "\n"+context.getString(R.string.var_specification)+" : "+devars.get(nm.getDevar());

        to.setHeaderInfo(header);

        Double[][] res = model.getValues();
        Dictionary<String,List<String>> item = new Dictionary<>();
        List<String> lags = new ArrayList<>();
        List<String> llh = new ArrayList<>();
        List<String> aic = new ArrayList<>();
        List<String> sic = new ArrayList<>();
        List<String> hqc = new ArrayList<>();
        for (int i = 0; i < (1+lag); i++)
        {
            lags.add(String.valueOf(i));
            llh.add((res[i][0]!=null?Helper.valueOf(res[i][0]):"NA"));
            aic.add((res[i][1]!=null?Helper.valueOf(res[i][1]):"NA"));
            sic.add((res[i][2]!=null?Helper.valueOf(res[i][2]):"NA"));
            hqc.add((res[i][3]!=null?Helper.valueOf(res[i][3]):"NA"));
        }
        item.put(context.getResources().getString(R.string.lags),lags);
        item.put(context.getResources().getString(R.string.llh),llh);
        item.put(context.getResources().getString(R.string.aic),aic);
        item.put(context.getResources().getString(R.string.sic),sic);
        item.put(context.getResources().getString(R.string.hqc),hqc);

        to.items.add(new OutputItem(item,Constant.OUTPUT_ITEM_SIMPLE));


        return to;
    }

    /**
     * Formats the residual covariance matrix and the contemporaneous matrix as two tables in one
     * LOOP item, each with the endogenous names as the row-label column and one value column per
     * variable.
     */
    public static TemplateOutput build(Varcova model,TimeSeriesParams nm,Context context) throws Exception{


        TemplateOutput to = new TemplateOutput();

        List<String> var = Helper.getSelectedVariables(nm.getEndogenus());

        int nvar = var.size();

        Dictionary<String, Dictionary<String,List<String>>> olist = new Dictionary<>();
        Dictionary<String,List<String>> cova = new Dictionary<>();
        Dictionary<String,List<String>> contempo = new Dictionary<>();

        to.setHeaderInfo(context.getString(R.string.cov_and_cross_correl_matrix_desc));

        // The label column starts empty and is filled name by name; both tables get the same names
        // in the same order.
        cova.put(context.getString(R.string.var_dot), new ArrayList<String>());
        contempo.put(context.getString(R.string.var_dot), new ArrayList<String>());

        for (String s:var
             ) {
            cova.get(context.getString(R.string.var_dot)).add(s);
            contempo.get(context.getString(R.string.var_dot)).add(s);
        }
        double[][] d=Helper.getData(model.getCova());
        double[][] s=Helper.getData(model.getContempo());

        // Column v holds column i of each nvar-by-nvar matrix, read down the rows j.
        for (int i=0;i<nvar;i++)
        {
            String v = var.get(i);
            cova.put(v, new ArrayList<String>());
            contempo.put(v, new ArrayList<String>());

            for (int j=0;j<nvar;j++)
            {
                cova.get(v).add(Helper.valueOf(d[j][i]));
                contempo.get(v).add(Helper.valueOf(s[j][i]));
            }
        }

        olist.put(context.getString(R.string.cova), cova);
        olist.put(context.getString(R.string.contempo), contempo);

        to.items.add(new OutputItem(olist, Constant.OUTPUT_ITEM_LOOP));

        return to;

    }

    /**
     * Formats residual correlograms: one table per endogenous variable, with a row per lag and a
     * column for each variable. The header shows the included observations net of the lag and the
     * standard error 1/√nobs.
     */
    public static TemplateOutput build(Varcorre model, TimeSeriesParams nm, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();

        Dictionary<String, Dictionary<String,List<String>>> olist = new Dictionary<>();

        // With 104 included observations and lag 4, nobs is 100 and stderr is 0.1; an nobs of zero
        // gives an infinite stderr from Math.pow, and a negative nobs gives NaN.
        int nobs = nm.getIncludedObservations() - nm.getLag();
        double stderr = Math.pow(nobs, -0.5);

        String head = context.getString(R.string.correlogram)+"\n"+
                context.getString(R.string.included_observations)+ " : "+String.valueOf(nobs);

        to.setHeaderInfo(head+"\n"+
                context.getString(R.string.standard_errors)+ " : "+ Helper.valueOf(stderr));

        List<String> var = Helper.getSelectedVariables(nm.getEndogenus());

        int nvar = var.size();

        // d is read as [lag row][column] with nvar × nvar columns, grouped in blocks of nvar per
        // table.
        double[][] d=Helper.getData(model.getCorrelog());

        // p is never reset, so it runs across the outer loop: the first variable's table takes
        // columns 0..nvar-1, the second nvar..2·nvar-1, and so on; with two variables the tables
        // use columns 0–1 and 2–3.
        int p = 0;
        for (String s : var) {
            Dictionary<String,List<String>> dix = new Dictionary<>();



            // Lag labels run from 0 to d.length-1, one per row of d.
            String labs = context.getString(R.string.lag_resid);
            dix.put(labs, new ArrayList<String>());
            for (int j=0;j<d.length;j++)
            {
                dix.get(labs).add(String.valueOf(j));
            }

            for (int j=0;j<nvar;j++)
            {
                dix.put(var.get(j), new ArrayList<String>());
                for (int i=0;i<d.length;i++)
                {
                    dix.get(var.get(j)).add(Helper.valueOf(d[i][p]));
                }
                p++;
            }

            olist.put(s, dix);
        }

        to.items.add(new OutputItem(olist, Constant.OUTPUT_ITEM_LOOP));

        return to;

    }

    /**
     * Formats the portmanteau table: for each lag beyond the estimated lag order up to
     * model.getNlagportman(), the Q statistic, the adjusted Q statistic and a probability for
     * each.
     */
    public static TemplateOutput build(Varportman model,TimeSeriesParams nm, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();
        Dictionary<String,List<String>> olist = new Dictionary<>();

        List<String> lags = new ArrayList<>();
        List<String> qstat = new ArrayList<>();
        List<String> probqstat = new ArrayList<>();
        List<String> qadjstat = new ArrayList<>();
        List<String> probq = new ArrayList<>();

        int lag=0;

        String header = context.getString(R.string.portmanteau_desc)+"\n"+
                context.getString(R.string.portmanteau_hypothesis);
        to.setHeaderInfo(header);

        lag = nm.getLag();
        int df = model.getNlagportman();

        // Rows of res hold Q, adjusted Q and the second chidist argument; only rows lag..df-1 are
        // read, each labelled one higher, so with lag 2 and df 6 rows 2 to 5 appear as lags 3 to
        // 6. If df is not above lag, the table is empty.
        double [][] res = Helper.getData(model.getPortmant());
        for (int i = lag; i < df; i++)
        {
            lags.add(String.valueOf(i+1));
            qstat.add(Helper.valueOf(res[i][0]));
            Double probQ = new Double(res[i][0]);
            // An infinite, NaN or negative Q gets no probability and shows the localized numError
            // text instead; zero is passed on to Calc.chidist.
            if(probQ.isInfinite() || probQ.isNaN() || probQ < 0)
                probQ = null;
            else
            probQ = Calc.chidist(probQ, res[i][2]);
            probqstat.add(probQ != null ? Helper.valueOf(probQ) : context.getString(R.string.numError));
            qadjstat.add(Helper.valueOf(res[i][1]));
            // The adjusted statistic follows the same rule with its own value but the same third
            // column.
            Double adj = new Double(res[i][1]);
            if(adj.isInfinite() || adj < 0 || adj.isNaN())
                adj = null;
            else
            adj = Calc.chidist(adj, res[i][2]);
            probq.add(adj != null ? Helper.valueOf(adj) : context.getString(R.string.numError));
        }
        olist.put(context.getString(R.string.lags), lags);
        olist.put(context.getString(R.string.q_stat), qstat);
        olist.put(context.getString(R.string.prob_q), probqstat);
        olist.put(context.getString(R.string.adj_qstat), qadjstat);
        olist.put(context.getString(R.string.prob), probq);

        to.items.add(new OutputItem(olist,Constant.OUTPUT_ITEM_SIMPLE));

        return to;
    }

    /**
     * Formats residual normality tests as three tables in one LOOP item, for skewness, kurtosis
     * and Jarque-Bera, each with a row per component and a final joint row.
     */
    public static TemplateOutput build(Varnortest model, TimeSeriesParams nm, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();
        Dictionary<String,Dictionary<String,List<String>>> olist = new Dictionary<>();

        List<String> tests = new ArrayList<>();
        tests.add(context.getString(R.string.skewness));
        tests.add(context.getString(R.string.kurtosis));
        tests.add(context.getString(R.string.jarque_bera));

        String head = context.getString(R.string.non_normality_test_desc)+"\n"+
                context.getString(R.string.method)+" : "+context.getString(R.string.non_normality_test_method);

        int nobs = nm.getIncludedObservations() - nm.getLag();

        to.setHeaderInfo(head+"\n"+
                context.getString(R.string.included_observations)+" : "+String.valueOf(nobs));

        // res is read in column groups of three starting at k = 0, 3 and 6: column k the test
        // statistic (null prints blank), k+1 the value passed to Calc.chidist, and k+2 the second
        // chidist argument, which must not be null since intValue is called on it. Nine columns
        // are needed.
        Double[][] res = Helper.getDataDouble(model.getNortests());
        int k = 0;


        for (int j=0;j<3;j++)
        {
            Dictionary<String, List<String>> dic = new Dictionary<>();

            List<String> comp = new ArrayList<>();
            List<String> lconstat = new ArrayList<>();
            List<String> chi2stat = new ArrayList<>();
            List<String> dvstat = new ArrayList<>();
            List<String> probstat = new ArrayList<>();
            for (int i=0;i< res.length;i++)
            {
                // Rows are numbered from 1 except the last, which is labelled joint; three rows
                // read 1, 2, joint.
                if (i < (res.length - 1))
                    comp.add(String.valueOf(i+1));
                else
                    comp.add(context.getString(R.string.joint));
                lconstat.add(res[i][k]!=null?Helper.valueOf(res[i][k]): "");
                chi2stat.add(Helper.valueOf(res[i][k+1]));
                dvstat.add(String.valueOf(res[i][k+2].intValue()));

                Double prob = new Double(res[i][k+1]);
                // A zero, negative, infinite or NaN value gets the numError text instead of a
                // probability; here zero is rejected too, unlike the portmanteau check.
                if(prob.isInfinite() || prob.isNaN() || prob <= 0)
                    prob = null;
                else
                prob = Calc.chidist(prob, res[i][k+2].intValue());
                probstat.add(prob != null ? Helper.valueOf(prob) : context.getString(R.string.numError));
            }

            dic.put(context.getString(R.string.comp), comp);
            // For skewness and kurtosis the table shows the test statistic and the column-k+1
            // values as chi-square; for Jarque-Bera the column-k values go under the chi-square
            // label and column k+1 feeds only the probability.
            if (j < 2)
            {
                dic.put(tests.get(j), lconstat);
                dic.put(context.getString(R.string.chi_stat), chi2stat);
            }
            else
            {
                dic.put(context.getString(R.string.chi_stat), lconstat);
            }
            dic.put(context.getString(R.string.df), dvstat);
            dic.put(context.getString(R.string.prob), probstat);

            olist.put(tests.get(j), dic);
            k+=3;

        }

        to.items.add(new OutputItem(olist,Constant.OUTPUT_ITEM_LOOP));

        return to;

    }

    /**
     * Formats VAR impulse responses as one table per shocked variable, with a row per period and a
     * column per responding variable, under a header describing the shock. Any shock type other
     * than unit, one standard deviation or adjusted Cholesky is described as unadjusted Cholesky,
     * and both Cholesky cases list the variable ordering.
     */
    public static TemplateOutput build(Varirf model,TimeSeriesParams nm,Context context) throws Exception
    {
        TemplateOutput to= new TemplateOutput();

        Dictionary<String,Dictionary<String,List<String>>> olist= new Dictionary<>();

        List<String> var = Helper.getSelectedVariables(nm.getEndogenus());

        int nvar = var.size();

        String shockDes = "";
        if (model.getShocktype()==Constant.SHOCK_UNIT)
            shockDes= context.getString(R.string.unit_shock);
        else if (model.getShocktype()==Constant.SHOCK_SD)
            shockDes= context.getString(R.string.one_sd);
        else if (model.getShocktype()==Constant.SHOCK_CHOLESKY_ADJUSTED)
            shockDes= context.getString(R.string.cholesky_adjusted)+" order : "+ Helper.arrayToString(model.getOrderVariables());
        else
            shockDes= context.getString(R.string.cholesky_unadjusted)+" order : "+ Helper.arrayToString(model.getOrderVariables());





        to.setHeaderInfo(context.getString(R.string.impulse_desc)+"\n"+ shockDes);


        // res is read as [period][column] with nvar × nvar columns; k runs across all shocks, so
        // the first shocked variable's table uses columns 0..nvar-1 and the next continues from
        // nvar, e.g. columns 3–5 for the second shock with three variables.
        double [][] res = model.getIrfs();
        int k = 0;

        for (String vv : var)
        {
            Dictionary<String,List<String>> item = new Dictionary<>();
            String xx = context.getString(R.string.period);

            item.put(xx, new ArrayList<String>());

            // Period labels start at 0, one per row of res.
            for (int i =0; i < res.length ; i++)
            {
                item.get(xx).add(String.valueOf(i));
            }


            for (int i=0;i<nvar;i++)
            {
                item.put(var.get(i), new ArrayList<String>());

                for (int j = 0; j < res.length; j++)
                {
                    item.get(var.get(i)).add(Helper.valueOf(res[j][k]));
                }

                k++;
            }
            // Each table is keyed by the localized shock_on text followed by the shocked
            // variable's name.
            olist.put(context.getString(R.string.shock_on)+" "+vv, item);
        }

        to.items.add(new OutputItem(olist, Constant.OUTPUT_ITEM_LOOP));

        return to;

    }

    /**
     * Same layout as the Varirf overload above, reading the responses from a Vecirf: one table per
     * shocked variable, period rows, and the column offset k carried across shocks.
     */
    public static TemplateOutput build(Vecirf model,TimeSeriesParams nm,Context context) throws Exception
    {
        TemplateOutput to= new TemplateOutput();

        Dictionary<String,Dictionary<String,List<String>>> olist= new Dictionary<>();

        List<String> var = Helper.getSelectedVariables(nm.getEndogenus());

        int nvar = var.size();

        String shockDes = "";
        if (model.getShocktype()==Constant.SHOCK_UNIT)
            shockDes= context.getString(R.string.unit_shock);
        else if (model.getShocktype()==Constant.SHOCK_SD)
            shockDes= context.getString(R.string.one_sd);
        else if (model.getShocktype()==Constant.SHOCK_CHOLESKY_ADJUSTED)
            shockDes= context.getString(R.string.cholesky_adjusted)+" order : "+ Helper.arrayToString(model.getOrderVariables());
        else
            shockDes= context.getString(R.string.cholesky_unadjusted)+" order : "+ Helper.arrayToString(model.getOrderVariables());





        to.setHeaderInfo(context.getString(R.string.impulse_desc)+"\n"+ shockDes);


        double [][] res = model.getIrfs();
        int k = 0;

        for (String vv : var)
        {
            Dictionary<String,List<String>> item = new Dictionary<>();
            String xx = context.getString(R.string.period);

            item.put(xx, new ArrayList<String>());

            for (int i =0; i < res.length ; i++)
            {
                item.get(xx).add(String.valueOf(i));
            }


            for (int i=0;i<nvar;i++)
            {
                item.put(var.get(i), new ArrayList<String>());

                for (int j = 0; j < res.length; j++)
                {
                    item.get(var.get(i)).add(Helper.valueOf(res[j][k]));
                }

                k++;
            }
            olist.put(context.getString(R.string.shock_on)+" "+vv, item);
        }

        to.items.add(new OutputItem(olist, Constant.OUTPUT_ITEM_LOOP));

        return to;

    }

    /**
     * Formats threshold VAR impulse responses for two regimes, model[0] below the threshold and
     * model[1] above, so the array needs at least two entries. Each regime contributes a
     * header-only item naming it, then a LOOP item with one table per shocked variable laid out as
     * in the single-model overload.
     */
    public static TemplateOutput build(Varirf[] model, TVARParams nm, Context context) throws Exception
    {
        TemplateOutput to= new TemplateOutput();

        List<String> var = Helper.getSelectedVariables(nm.getEndogenus());

        int nvar = var.size();

        List<String> threshold = new ArrayList<>();
        threshold.add(context.getString(R.string.below_threshold));
        threshold.add(context.getString(R.string.above_threshold));

        for (int g=0;g<threshold.size();g++)
        {
            Dictionary<String,Dictionary<String,List<String>>> olist= new Dictionary<>();
            double [][] res = model[g].getIrfs();

            // k restarts at 0 for each regime because each regime has its own response matrix.
            int k = 0;

            for (String vv : var)
            {
                Dictionary<String,List<String>> item = new Dictionary<>();
                String xx = context.getString(R.string.period);

                item.put(xx, new ArrayList<String>());

                for (int i =0; i < res.length ; i++)
                {
                    item.get(xx).add(String.valueOf(i));
                }


                for (int i=0;i<nvar;i++)
                {
                    item.put(var.get(i), new ArrayList<String>());

                    for (int j = 0; j < res.length; j++)
                    {
                        item.get(var.get(i)).add(Helper.valueOf(res[j][k]));
                    }

                    k++;
                }
                olist.put(context.getString(R.string.shock_on)+" "+vv, item);
            }

            // The header-only item carries just the regime label, so it appears immediately before
            // that regime's tables.
            to.items.add(new OutputItem(threshold.get(g), Constant.OUTPUT_ITEM_HEADER_ONLY));

            to.items.add(new OutputItem(olist, Constant.OUTPUT_ITEM_LOOP));


        }

        return to;

    }

    /**
     * Formats a forecast error variance decomposition: one table per endogenous variable, with a
     * row per horizon and columns for the variance value and each shock's share, under a header
     * giving the Cholesky ordering.
     */
    public static TemplateOutput build(Varfevd model,TimeSeriesParams nm, Context context) throws Exception{


        TemplateOutput to= new TemplateOutput();

        Dictionary<String,Dictionary<String,List<String>>> olist= new Dictionary<>();

        List<String> var = Helper.getSelectedVariables(nm.getEndogenus());

        int nvar = var.size();

        String shockDes = "";

        shockDes= context.getString(R.string.cholesky_ordering)+" : "+ Helper.arrayToString(model.getOrderVariables());





        to.setHeaderInfo(context.getString(R.string.fevd)+"\n"+ shockDes);

        // Each table has nvar+1 value columns, so k advances by nvar+1 per variable and res needs
        // nvar × (nvar+1) columns; with two variables the first table reads columns 0–2 and the
        // second 3–5.
        List<String> columns = new ArrayList<>();
        columns.add(context.getString(R.string.variance));
        columns.addAll(var);


        double [][] res = model.getFevds();
        int k = 0;

        for (String vv : var)
        {
            Dictionary<String,List<String>> item = new Dictionary<>();
            String xx = context.getString(R.string.response_of);

            item.put(xx, new ArrayList<String>());

            // Row labels are horizons 0 to res.length-1, placed under the response_of label.
            for (int i =0; i < res.length ; i++)
            {
                item.get(xx).add(String.valueOf(i));
            }


            for (int i=0;i<columns.size();i++)
            {
                item.put(columns.get(i), new ArrayList<String>());

                for (int j = 0; j < res.length; j++)
                {
                    item.get(columns.get(i)).add(Helper.valueOf(res[j][k]));
                }

                k++;
            }
            olist.put(context.getString(R.string.variance_decomposition_of)+ " "+vv, item);
        }

        to.items.add(new OutputItem(olist, Constant.OUTPUT_ITEM_LOOP));

        return to;

    }

    /**
     * Same layout as the Varfevd overload, reading the decomposition from Vecfevd.getFevd():
     * nvar+1 columns per variable, with k carried across variables.
     */
    public static TemplateOutput build(Vecfevd model,TimeSeriesParams nm, Context context) throws Exception{


        TemplateOutput to= new TemplateOutput();

        Dictionary<String,Dictionary<String,List<String>>> olist= new Dictionary<>();

        List<String> var = Helper.getSelectedVariables(nm.getEndogenus());

        int nvar = var.size();

        String shockDes = "";

        shockDes= context.getString(R.string.cholesky_ordering)+" : "+ Helper.arrayToString(model.getOrderVariables());





        to.setHeaderInfo(context.getString(R.string.fevd)+"\n"+ shockDes);

        List<String> columns = new ArrayList<>();
        columns.add(context.getString(R.string.variance));
        columns.addAll(var);


        double [][] res = model.getFevd();
        int k = 0;

        for (String vv : var)
        {
            Dictionary<String,List<String>> item = new Dictionary<>();
            String xx = context.getString(R.string.response_of);

            item.put(xx, new ArrayList<String>());

            for (int i =0; i < res.length ; i++)
            {
                item.get(xx).add(String.valueOf(i));
            }


            for (int i=0;i<columns.size();i++)
            {
                item.put(columns.get(i), new ArrayList<String>());

                for (int j = 0; j < res.length; j++)
                {
                    item.get(columns.get(i)).add(Helper.valueOf(res[j][k]));
                }

                k++;
            }
            olist.put(context.getString(R.string.variance_decomposition_of)+ " "+vv, item);
        }

        to.items.add(new OutputItem(olist, Constant.OUTPUT_ITEM_LOOP));

        return to;

    }

    /**
     * Threshold VAR variance decomposition for two regimes, model[0] below and model[1] above the
     * threshold; each regime adds a header-only item followed by a LOOP item laid out as in the
     * single Varfevd overload. k restarts per regime, and the same columns list instance serves
     * both regimes.
     */
    public static TemplateOutput build(Varfevd[] model,TVARParams nm, Context context) throws Exception
    {
        TemplateOutput to= new TemplateOutput();
        List<String> var = Helper.getSelectedVariables(nm.getEndogenus());

        int nvar = var.size();

        List<String> threshold = new ArrayList<>();
        threshold.add(context.getString(R.string.below_threshold));
        threshold.add(context.getString(R.string.above_threshold));

        List<String> columns = new ArrayList<>();
        columns.add(context.getString(R.string.variance));
        columns.addAll(var);

        for (int g=0;g<threshold.size();g++)
        {
            Dictionary<String,Dictionary<String,List<String>>> olist= new Dictionary<>();
            double [][] res = model[g].getFevds();

            int k = 0;

            for (String vv : var)
            {
                Dictionary<String,List<String>> item = new Dictionary<>();
                String xx = context.getString(R.string.response_of);

                item.put(xx, new ArrayList<String>());

                for (int i =0; i < res.length ; i++)
                {
                    item.get(xx).add(String.valueOf(i));
                }


                for (int i=0;i<columns.size();i++)
                {
                    item.put(columns.get(i), new ArrayList<String>());

                    for (int j = 0; j < res.length; j++)
                    {
                        item.get(columns.get(i)).add(Helper.valueOf(res[j][k]));
                    }

                    k++;
                }
                olist.put(context.getString(R.string.variance_decomposition_of)+ " "+vv, item);
            }

            to.items.add(new OutputItem(threshold.get(g), Constant.OUTPUT_ITEM_HEADER_ONLY));

            to.items.add(new OutputItem(olist, Constant.OUTPUT_ITEM_LOOP));


        }

        return to;

    }



    /**
     * Formats a binary-choice estimate in four tables: coefficients with z statistics and
     * probabilities, a summary of fit statistics, the coefficient covariance matrix, and a
     * prediction-success count table whose title carries the overall success ratio. Any binary
     * type other than probit is titled as logit.
     */
    public static TemplateOutput build(ModelBinary model, GarchParams params, Context context)
    {
        TemplateOutput to = new TemplateOutput();
        Dictionary<String,List<String>> eval = new Dictionary<>();

        String header = (params.getBinaryType() == Constant.BINARY_TYPE_PROBIT ? context.getString(R.string.probit):context.getString(R.string.logit))+"\n"+
                        context.getString(R.string.dependent_variable)+" : "+ params.getDependantVariable().getName()+"\n"+
                        context.getString(R.string.explanatory_variables)+" : "+Helper.getStringSelectedVariables(params.getExplanatoryVariables())+"\n"+
                        context.getString(R.string.sample_from)+" : " + Helper.valueOf(params.getSampleFrom())+" to "+Helper.valueOf(params.getSampleTo())+"\n"+
                        context.getString(R.string.included_observations)+" : "+Helper.valueOf(params.getIncludedObservations());

        to.setHeaderInfo(header);

        ArrayList<String> source = Helper.getSelectedVariables(params.getExplanatoryVariables());

        int nobs = params.getIncludedObservations();
        // Degrees of freedom are observations minus the number of explanatory variables; 100
        // observations and 3 regressors give 97.
        int df=nobs-source.size();


        try
        {
            Dictionary<String,List<String>> table_out = new Dictionary<>();
            Dictionary<String,List<String>> table_p = new Dictionary<>();
            Dictionary<String,List<String>> comp_mat = new Dictionary<>();
            Dictionary<String,List<String>> evaluation_p = new Dictionary<>();

            List<String> coeff_v = new ArrayList<>();
            List<String> z = new ArrayList<>();
            List<String> p = new ArrayList<>();

           // The coefficient, z statistic and probability arrays are indexed by
           // explanatory-variable position and need at least source.size() entries each.
           for (int i=0;i<source.size();i++)
           {
               coeff_v.add(Helper.valueOf(model.getBtData()[i]));
               z.add(Helper.valueOf(model.getzStat()[i]));
               p.add(Helper.valueOf(model.getProb()[i]));
           }

            table_p.put(context.getString(R.string.explanatory_variables), source);
            table_p.put(context.getString(R.string.coefficients), coeff_v);
            table_p.put(context.getString(R.string.z_stat), z);
            table_p.put(context.getString(R.string.prob), p);
            to.items.add(new OutputItem(table_p, Constant.OUTPUT_ITEM_SIMPLE));



            // Nine labels in the same order as the nine values appended to statgen1 below.
            List<String> statgen = new ArrayList<>();
            List<String> statgen1 = new ArrayList<>();
            statgen.add(context.getString(R.string.loglikelyhood));
            statgen.add(context.getString(R.string.rss));
            statgen.add(context.getString(R.string.variance));
            statgen.add(context.getString(R.string.nobs));
            statgen.add(context.getString(R.string.df));
            statgen.add(context.getString(R.string.rest_lll));
            statgen.add(context.getString(R.string.rest_coef));
            statgen.add(context.getString(R.string.lr_stat));
            statgen.add(context.getString(R.string.pseudo_r_squared));


            statgen1.add(Helper.valueOf(model.getBt().getLogLLL()));
            statgen1.add(Helper.valueOf(model.getRss()));
            statgen1.add(Helper.valueOf(model.getVariance()));
            statgen1.add(String.valueOf(nobs));
            statgen1.add(String.valueOf(df));
            statgen1.add(Helper.valueOf(model.getCbt().getLogLLL()));
            statgen1.add(Helper.valueOf(model.getRestCoef()));
            statgen1.add(Helper.valueOf(model.getLrStat()));
            statgen1.add(Helper.valueOf(model.getPseudoRSquared()));

            table_out.put(context.getString(R.string.stat), statgen);
            table_out.put(context.getString(R.string.value), statgen1);
            Dictionary<String,Dictionary<String,List<String>>> statgen2 = new Dictionary<>();
            statgen2.put(context.getString(R.string.summary), table_out);
            to.items.add(new OutputItem(statgen2,Constant.OUTPUT_ITEM_SINGLE_HEADER,false));

            // Column i of the covariance table is column i of matc read down every row, with
            // columns labelled 1, 2, …; the column count comes from the first row, so matc must
            // have at least one row.
            double [][] matc= model.getCovMat();


            for(int i=0;i<matc[0].length;i++)
            {
                List<String> temp=new ArrayList<>();

                for(int j=0;j<matc.length;j++)
                {
                    temp.add(Helper.valueOf(matc[j][i]));
                }

                comp_mat.put(String.valueOf(i+1), temp);
            }
            Dictionary<String,Dictionary<String,List<String>>> statgen3 = new Dictionary<>();
            statgen3.put(context.getString(R.string.cov_and_cross_correl_matrix_desc), comp_mat);
            to.items.add(new OutputItem(statgen3,Constant.OUTPUT_ITEM_SINGLE_HEADER,false));


            List<String> accumulation1=new ArrayList<>();
            List<String> obsarry=new ArrayList<>();
            List<String> correctarry=new ArrayList<>();
            List<String> wrongarry=new ArrayList<>();
            accumulation1.add("1");
            accumulation1.add("0");
            accumulation1.add("Total");


            // sccount is read as [regressand 1, regressand 0, total][observed, correct, wrong],
            // three rows of three.
            int[][]sccount=model.getPredictionSuccessRate();


            obsarry.add(String.valueOf(sccount[0][0]));
            obsarry.add(String.valueOf(sccount[1][0]));
            obsarry.add(String.valueOf(sccount[2][0]));


            correctarry.add(String.valueOf(sccount[0][1]));
            correctarry.add(String.valueOf(sccount[1][1]));
            correctarry.add (String.valueOf(sccount[2][1]));

            wrongarry.add(String.valueOf(sccount[0][2]));
            wrongarry.add(String.valueOf(sccount[1][2]));
            wrongarry.add(String.valueOf(sccount[2][2]));


            evaluation_p.put("Regressand", accumulation1);
            evaluation_p.put("Obs", obsarry);
            evaluation_p.put("Correct", correctarry);
            evaluation_p.put("Wrong", wrongarry);


            // Multiplying by 1.0 makes this a floating-point division of total correct by total
            // observed; 80 of 100 gives 0.8, and zero observations give NaN or infinity rather
            // than an exception.
            double predictionRatio=1.0*sccount[2][1]/sccount[2][0];

            Dictionary<String,Dictionary<String,List<String>>> statgen4 = new Dictionary<>();

            statgen4.put(context.getString(R.string.prediction_success_rate)+" : "+ Helper.valueOf(predictionRatio), evaluation_p);
            to.items.add(new OutputItem(statgen4,Constant.OUTPUT_ITEM_SINGLE_HEADER));




        }

        catch(Exception e)
        {
            throw e;
        }

        return to;
    }

    /**
     * Formats a panel regression: a coefficient table with t-ratios and probabilities, then a
     * table of fourteen summary statistics. The header lists the slope groups, the cross-section
     * and time-series effect types, the sample range and the observation count.
     */
    public static TemplateOutput build(ModelPanel model, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();

        Dictionary<String,List<String>> item1 = new Dictionary<>();

        PanelParams vl = model.getParams();

        // Each effect code maps to "none", random effects, or otherwise fixed effects.
        String cs = vl.getCsEffect() == Constant.EFFECT_NONE ? context.getString(R.string.none) : vl.getCsEffect() == Constant.EFFECT_RE ? context.getString(R.string.effect_re) : context.getString(R.string.effect_fe);
        String ts = vl.getTsEffect() == Constant.EFFECT_NONE ? context.getString(R.string.none) : vl.getTsEffect() == Constant.EFFECT_RE ? context.getString(R.string.effect_re) : context.getString(R.string.effect_fe);

        String header = context.getString(R.string.panel)+"\n"+
                context.getString(R.string.dependent_variable)+ " : "+ vl.getDependantVariable().getName()+"\n"+
                context.getString(R.string.common_slope)+" : "+ Helper.getStringSelectedVariables(vl.getCommonSlope())+"\n"+
                context.getString(R.string.cross_section_slope)+" : "+ Helper.getStringSelectedVariables(vl.getCrossSectionSlope())+"\n"+
                context.getString(R.string.time_series_slope)+" : "+ Helper.getStringSelectedVariables(vl.getTimeSeriesSlope())+"\n"+
                context.getString(R.string.cross_section_effect)+" : "+ cs + ", "+
                context.getString(R.string.time_series_effect)+" : "+ ts +"\n"+
                context.getString(R.string.sample_from)+" : " + Helper.valueOf(vl.getSampleFrom())+" to "+Helper.valueOf(vl.getSampleTo())+"\n"+
                context.getString(R.string.included_observations)+" : "+Helper.valueOf(vl.getIncludedObservations());


        to.setHeaderInfo(header);

        List<String> head = new ArrayList<>();
        List<String> tstat = new ArrayList<>();
        List<String> prob = new ArrayList<>();

        // Row labels follow the coefficient order read from model.getCoeffValues(): common slopes;
        // cross-section slopes as name_ID per distinct cross-section ID, only when the model has
        // cross-section slopes; likewise time-series slopes per time-series ID; the constant; then
        // FE_ or RE_ entries per cross-section ID and then per time-series ID according to each
        // effect type.
        List<String> vars = new ArrayList<>();

        for (String s : vl.getSelectedCommonSlope()
        ) {
            vars.add(s);
        }

        if (model.getCsSlope() != null)
        {
            for (String s : vl.getSelectedCrossSectionSlope()
            ) {

                for (String ts1 : vl.getDistinctCrossSectionID()
                     ) {
                    vars.add(s+"_"+ts1);
                }

            }
        }

        if (model.getTsSlope() != null)
        {
            for (String s : vl.getSelectedTimeSeriesSlope()
            ) {

                for (String ts1 : vl.getDistinctTimeSeriesID()
                ) {
                    vars.add(s+"_"+ts1);
                }

            }
        }

        vars.add(Constant.CONST_LABEL);

        if (vl.getCsEffect() ==  Constant.EFFECT_FE)
        {
            for (String ts1 : vl.getDistinctCrossSectionID()
            ) {
                vars.add("FE_"+ts1);
            }
        }

        if (vl.getCsEffect() ==  Constant.EFFECT_RE)
        {
            for (String ts1 : vl.getDistinctCrossSectionID()
            ) {
                vars.add("RE_"+ts1);
            }
        }

        if (vl.getTsEffect() ==  Constant.EFFECT_FE)
        {
            for (String ts1 : vl.getDistinctTimeSeriesID()
            ) {
                vars.add("FE_"+ts1);
            }
        }

        if (vl.getTsEffect() ==  Constant.EFFECT_RE)
        {
            for (String ts1 : vl.getDistinctTimeSeriesID()
            ) {
                vars.add("RE_"+ts1);
            }
        }


        Double[] data=model.getCoeffValues();
        Double[][] se=model.getStandarErrorsValues();
        Double[] sum=model.getSummaryValues();


        // Coefficients beyond the rows of se get blank t-ratio and probability cells: with five
        // coefficients and three se rows, the last two rows show only a value. se[i][0] goes under
        // the t-ratio label and se[i][1] under probability.
        for(int i=0;i<data.length;i++)
        {
            head.add(Helper.valueOf(data[i]));

            if (i >= se.length)
            {
                tstat.add("");
                prob.add("");
            }
            else
            {
                tstat.add(Helper.valueOf(se[i][0]));
                prob.add(Helper.valueOf(se[i][1]));
            }
        }
        item1.put(context.getString(R.string.var_dot), vars);
        item1.put(context.getString(R.string.coefficients), head);
        item1.put(context.getString(R.string.tratio), tstat);
        item1.put(context.getString(R.string.prob), prob);
        to.items.add(new OutputItem(item1,Constant.OUTPUT_ITEM_SIMPLE));

        Dictionary<String, List<String>> item2 = new Dictionary<>();
        List<String> slist = new ArrayList<>();
        List<String> sval = new ArrayList<>();

        slist.add(context.getString(R.string.rss));
        slist.add(context.getString(R.string.tss));
        slist.add(context.getString(R.string.resid_variance));
        slist.add(context.getString(R.string.assym_variance));
        slist.add(context.getString(R.string.resid_sd));
        slist.add(context.getString(R.string.fstat));
        slist.add(context.getString(R.string.prob_fstat));
        slist.add(context.getString(R.string.r_squared));
        slist.add(context.getString(R.string.adj_rsquared));
        slist.add(context.getString(R.string.loglikelyhood));
        slist.add(context.getString(R.string.aic));
        slist.add(context.getString(R.string.sic));
        slist.add(context.getString(R.string.hqc));
        slist.add(context.getString(R.string.durbin_watson));

        // sum needs fourteen entries, in the order of the slist labels above.
        sval.add(Helper.valueOf(sum[0]));
        sval.add(Helper.valueOf(sum[1]));
        sval.add(Helper.valueOf(sum[2]));
        sval.add(Helper.valueOf(sum[3]));
        sval.add(Helper.valueOf(sum[4]));
        sval.add(Helper.valueOf(sum[5]));
        sval.add(Helper.valueOf(sum[6]));
        sval.add(Helper.valueOf(sum[7]));
        sval.add(Helper.valueOf(sum[8]));
        sval.add(Helper.valueOf(sum[9]));
        sval.add(Helper.valueOf(sum[10]));
        sval.add(Helper.valueOf(sum[11]));
        sval.add(Helper.valueOf(sum[12]));
        sval.add(Helper.valueOf(sum[13]));

        item2.put(context.getString(R.string.stat), slist);
        item2.put(context.getString(R.string.value), sval);

        to.items.add(new OutputItem(item2,Constant.OUTPUT_ITEM_SIMPLE));
        return to;
    }

    /**
     * Formats augmented Dickey-Fuller results for three test equations (constant, trend,
     * quadratic), with the lag-selection criterion in the header; any selection type other than
     * AIC, SBC or HQC is shown as user specified.
     */
    public static TemplateOutput build(ModelCointTest model, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();


        StationaryParams vl = model.getParams();

        String header = context.getString(R.string.augmented_dickey_fuller)+"\n"+
                context.getString(R.string.dependent_variable)+ " : "+ vl.getRegressand().getName()+"\n"+
                context.getString(R.string.explanatory_variables)+" : "+ Helper.getStringSelectedVariables(vl.getRegressors());

        String ex = context.getString(R.string.lag_selection_criteria)+" : ";

        if (vl.getSelectionType() == Constant.SELECTION_AIC)
            ex += context.getString(R.string.aic);
        else if (vl.getSelectionType() == Constant.SELECTION_SBC)
            ex += context.getString(R.string.sic);
        else if (vl.getSelectionType() == Constant.SELECTION_HQC)
            ex += context.getString(R.string.hqc);
        else
            ex += context.getString(R.string.user_specified);

        header += "\n"+ex;

        to.setHeaderInfo(header);


        // res is read as [statistic row][equation column]: six rows in the order of head and three
        // columns in the order of head1.
        double[][] res = model.getValues();
        Dictionary<String,List<String>> item = new Dictionary<>();
        List<String> head = new ArrayList<>();
        List<String> head1 = new ArrayList<>();

        head.add(context.getString(R.string.lags));
        head.add(context.getString(R.string.rho));
        head.add(context.getString(R.string.adf_stat));
        head.add(context.getString(R.string.crit_1));
        head.add(context.getString(R.string.crit_5));
        head.add(context.getString(R.string.crit_10));

        head1.add(context.getString(R.string.constant));
        head1.add(context.getString(R.string.trend));
        head1.add(context.getString(R.string.quad));

        item.put(context.getString(R.string.stat), head);

        for (int i = 0; i < head1.size(); i++)
        {
            List<String> temp = new ArrayList<>();
            for (int j = 0; j < head.size(); j++)
            {
                // The lag row is cast to int, which truncates toward zero, so it prints as a whole
                // number without Helper formatting.
                if (j == 0)
                    temp.add(String.valueOf((int)res[j][i]));
                else
                    temp.add(Helper.valueOf(res[j][i]));
            }
            item.put(head1.get(i), temp);
        }
        to.items.add(new OutputItem(item,Constant.OUTPUT_ITEM_SIMPLE));

        return to;
    }

    /**
     * Formats a factor-augmented VAR: a coefficient table with bracketed t-statistics and a table
     * of ten fit statistics per equation, the equations being the estimated factors followed by
     * the endogenous variables. The header indexes the favar_option and favar_method resource
     * arrays with the parameter codes, so those codes must be valid indices.
     */
    public static TemplateOutput build(ModelFAVAR model, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();

        TimeSeriesParams params = model.getParams();

        String[] optionsArray = context.getResources().getStringArray(R.array.favar_method);
        List<String> fmet = new ArrayList<>(Arrays.asList(optionsArray));

        String[] optionVal = context.getResources().getStringArray(R.array.favar_option);
        List<String> foval = new ArrayList<>(Arrays.asList(optionVal));

        String header = foval.get(params.getFavarOption())+" "+context.getString(R.string.favar)+
                "( "+fmet.get(params.getFavarMethod())+")\n"+
                context.getString(R.string.endogenous_variable)+ " : "+ Helper.getStringSelectedVariables(params.getEndogenus())+"\n"+
                context.getString(R.string.exogenous_variable)+ " : "+ Helper.getStringSelectedVariables(params.getExogenus())+"\n"+
                context.getString(R.string.variables_tobe_factored)+ " : "+ Helper.getStringSelectedVariables(params.getFactorVariables())+"\n"+
                context.getString(R.string.lags_included)+ " : "+ Helper.valueOf(params.getLag())+", "+context.getString(R.string.number_of_factor)+
                        " : "+ params.getNumberOfFactor()+"\n"+
                        context.getString(R.string.sample_from)+" : " + Helper.valueOf(params.getSampleFrom())+" to "+Helper.valueOf(params.getSampleTo())+", "+
                        context.getString(R.string.included_observations)+" : "+Helper.valueOf(params.getIncludedObservations());

        to.setHeaderInfo(header);

        Dictionary<String,List<String>> item1 = new Dictionary<>();

        double[][] data = model.getValues();

        List<String> head = new ArrayList<>();
        List<String> head1 = new ArrayList<>();

        List<String> var = Helper.getSelectedVariables(params.getEndogenus());
        List<String> fact = Helper.getSelectedVariables(params.getFactorVariables());
        List<String> exo = Helper.getSelectedVariables(params.getExogenus());

        // Regressor labels are lag-major: for each lag every factor lag L<i>_FHat_<j>, then every
        // endogenous lag, each followed by a blank label for its t-statistic row; exogenous
        // variables come last, also with blanks. With one factor, one variable y and one lag the
        // labels are L1_FHat_1, "", L1_y, "".
        for(int i=0;i<params.getLag();i++)
        {
            for(int j=0;j<params.getNumberOfFactor();j++)
            {
                head.add("L"+(i+1)+"_FHat_"+(j+1));
                head.add("");
            }

            for(int j=0;j<var.size();j++)
            {
                head.add("L"+(i+1)+"_"+var.get(j));
                head.add("");
            }
        }

        for (int i = 0; i < exo.size(); i++)
        {
            head.add(exo.get(i));
            head.add("");
        }

        // Equation columns list the factors FHat_1 … first, then the endogenous variables, in the
        // column order of data and summInf.
        for(int j=0;j<params.getNumberOfFactor();j++)
        {
            head1.add("FHat_"+(j+1));
        }



        for(int j=0; j < var.size(); j++)
        {
            head1.add(var.get(j));
        }





        item1.put(context.getString(R.string.var_dot), head);


        // data is read as [label row][equation] with one row per entry of head, t-statistic rows
        // included.
        for(int i=0; i < head1.size(); i++)
        {
            List<String> values = new ArrayList<>();

            for(int z=0; z < head.size(); z++)
            {
                String cell = Helper.valueOf(Double.valueOf(data[z][i]));

                // Rows with an empty label hold the t-statistic of the row above
                if(head.get(z).equals(""))
                    cell = "["+cell+"]";

                values.add(cell);
            }

            item1.put(head1.get(i),values);
        }

        to.items.add(new OutputItem(item1,Constant.OUTPUT_ITEM_SIMPLE));

        Dictionary<String,List<String>> item2 = new Dictionary<>();

        List<String> head2 = new ArrayList<>();
        head2.add(context.getString(R.string.rss));
        head2.add(context.getString(R.string.tss));
        head2.add(context.getString(R.string.r_squared));
        head2.add(context.getString(R.string.adj_rsquared));
        head2.add(context.getString(R.string.fstat));
        head2.add(context.getString(R.string.prob_fstat));
        head2.add(context.getString(R.string.loglikelyhood));
        head2.add(context.getString(R.string.aic));
        head2.add(context.getString(R.string.sic));
        head2.add(context.getString(R.string.hqc));

        double[][] summInf = model.getSummaryStats();

        item2.put(context.getString(R.string.stat), head2);

        // summInf is read as [statistic][equation] with ten rows in head2 order.
        for(int i=0; i < head1.size(); i++)
        {
            List<String> values = new ArrayList<>();

            for(int z=0; z < head2.size(); z++)
            {
                String cell = Helper.valueOf(Double.valueOf(summInf[z][i]));

                values.add(cell);
            }

            item2.put(head1.get(i),values);
        }

        to.items.add(new OutputItem(item2,Constant.OUTPUT_ITEM_SIMPLE));


        return to;
    }

    /**
     * Formats the threshold or break-point selection result, one value for each of the AIC, SC and
     * HQ criteria. For a threshold VAR the value itself is printed; for a break-point test it is
     * mapped to a time-series ID.
     */
    public static TemplateOutput build(Tvarselec itemselect, Context context) throws Exception
    {

        TemplateOutput to = new TemplateOutput();
        TVARParams params = itemselect.getParams();

        String header = (params.getVarType() == Constant.VARTYPE_TVAR?context.getString(R.string.tvar_selection_test):context.getString(R.string.break_point_test))+
                "\n"+"Method : "+context.getString(R.string.split_regression_var);


        to.setHeaderInfo(header);

        // resu needs at least three entries, in the order of the criteria labels.
        double[] resu = itemselect.getValues();

        Dictionary<String,List<String>> item1 = new Dictionary<>();

        List<String> head = new ArrayList<>();
        List<String> temp = new ArrayList<>();

        head.add(context.getString(R.string.akaike_info_crite));
        head.add(context.getString(R.string.schwarz_crite));
        head.add(context.getString(R.string.hannan_quinn_crite));

        String [] namev = params.getTimeSeriesID();

        item1.put(context.getString(R.string.criteria), head);

        for (int i = 0; i < head.size(); i++)
        {
            // A break-point value of 5.0 selects namev[4]; the int cast drops any fractional part,
            // so the value must be at least 1 and no more than namev.length.
            double val = resu[i];

            // For break point tests the value is a 1-based index into the time series IDs
            temp.add(params.getVarType() == Constant.VARTYPE_TVAR ? Helper.valueOf(val) : namev[((int)val)-1]);
        }

        item1.put(context.getString(R.string.threshold_value), temp);

        to.items.add(new OutputItem(item1,Constant.OUTPUT_ITEM_SIMPLE));

        return to;
    }

    /**
     * Formats the companion roots of a threshold VAR for its two regimes as two tables in one LOOP
     * item, each with real, imaginary and modulus columns read from columns 0–2 of the regime's
     * matrix.
     */
    public static TemplateOutput build(Varstability model, Context context) throws Exception
    {
        TemplateOutput to = new TemplateOutput();
        Dictionary<String,Dictionary<String,List<String>>> olist = new Dictionary<>();
        Dictionary<String,List<String>> r1 = new Dictionary<>();
        Dictionary<String,List<String>> r2 = new Dictionary<>();
        double [][] uu = model.getBelowThreshold();
        double [][] vv = model.getAboveThreshold();

        to.setHeaderInfo(context.getString(R.string.stability_test));

        List<String> head = new ArrayList<>();
        head.add(context.getString(R.string.root));
        head.add(context.getString(R.string.imaginary));
        head.add(context.getString(R.string.modulus));

        for(int i=0;i< head.size();i++){
            List<String> temp = new ArrayList<>();
            for(int j=0; j < uu.length; j++)
            {
                temp.add(Helper.valueOf(uu[j][i]));
            }
            r1.put(head.get(i), temp);
        }


        // Both tables take their row count from uu.length, so vv needs at least that many rows,
        // and rows of vv past it are not shown.
        for(int i=0;i< head.size();i++){
            List<String> temp = new ArrayList<>();
            for(int j=0; j < uu.length; j++)
            {
                temp.add(Helper.valueOf(vv[j][i]));
            }
            r2.put(head.get(i), temp);
        }

        olist.put(context.getString(R.string.below_threshold), r1);
        olist.put(context.getString(R.string.above_threshold),r2);

        to.items.add(new OutputItem(olist, Constant.OUTPUT_ITEM_LOOP));

        return to;
    }

    /**
     * Returns one table of F, LM and Wald statistics with probabilities in two forms: the first
     * dictionary formats values through Helper.valueOf, the second keeps String.valueOf's full
     * representation, and both share the label list and the probability strings. The F probability
     * comes from Calc.FDIST with df and df2, the LM and Wald probabilities from Calc.chidist with
     * df.
     */
    public static OutputItem build(double fstat, double lm, double wald, int df, int df2, Context context)
    {

        Dictionary<String, List<String>> testStat = new Dictionary<>();
        Dictionary<String, List<String>> testStat2 = new Dictionary<>();

        List<String> head = new ArrayList<>();
        head.add(context.getString(R.string.fStatistic));
        head.add(context.getString(R.string.lm_stat));
        head.add(context.getString(R.string.waldStatistic));

        List<String> value = new ArrayList<>();
        List<String> value1 = new ArrayList<>();
        List<String> prob = new ArrayList<>();
        List<String> prob1 = new ArrayList<>();

        String p = null;

        value.add(Helper.valueOf(fstat));
        value1.add(String.valueOf(fstat));
        // An infinite, NaN or negative statistic gets the localized numError text instead of a
        // probability; a statistic of -1.0, for example, shows numError. The same rule is applied
        // to each statistic below.
        if(Double.isInfinite(fstat) || Double.isNaN(fstat) || fstat < 0)
            p = context.getString(R.string.numError);
        else
        p = Helper.valueOf(Calc.FDIST(fstat, df, df2));
        prob.add(p);
        prob1.add(p);

        value.add(Helper.valueOf(lm));
        value1.add(String.valueOf(lm));
        if(Double.isInfinite(lm) || Double.isNaN(lm) || lm < 0)
            p = context.getString(R.string.numError);
        else
        p = Helper.valueOf(Calc.chidist(lm, df));
        prob.add(p);
        prob1.add(p);

        value.add(Helper.valueOf(wald));
        value1.add(String.valueOf(wald));
        if(Double.isInfinite(wald) || Double.isNaN(wald) || wald < 0)
            p = context.getString(R.string.numError);
        else
        p = Helper.valueOf(Calc.chidist(wald, df));
        prob.add(p);
        prob1.add(p);

        testStat.put(context.getString(R.string.statistics), head);
        testStat.put(context.getString(R.string.value), value);
        testStat.put(context.getString(R.string.prob), prob);

        testStat2.put(context.getString(R.string.statistics), head);
        testStat2.put(context.getString(R.string.value), value1);
        testStat2.put(context.getString(R.string.prob), prob1);

        return new OutputItem(testStat, testStat2, Constant.OUTPUT_ITEM_SIMPLE);
    }

    /**
     * Same as the F/LM/Wald overload above, with the middle statistic labelled as an LR statistic;
     * its probability also uses Calc.chidist with df.
     */
    public static OutputItem buildlr(double fstat, double lr, double wald, int df, int df2, Context context)
    {

        Dictionary<String, List<String>> testStat = new Dictionary<>();
        Dictionary<String, List<String>> testStat2 = new Dictionary<>();

        List<String> head = new ArrayList<>();
        head.add(context.getString(R.string.fStatistic));
        head.add(context.getString(R.string.lr_stat));
        head.add(context.getString(R.string.waldStatistic));

        List<String> value = new ArrayList<>();
        List<String> value1 = new ArrayList<>();
        List<String> prob = new ArrayList<>();
        List<String> prob1 = new ArrayList<>();

        String p = null;

        value.add(Helper.valueOf(fstat));
        value1.add(String.valueOf(fstat));
        if(Double.isInfinite(fstat) || Double.isNaN(fstat) || fstat < 0)
            p = context.getString(R.string.numError);
        else
        p = Helper.valueOf(Calc.FDIST(fstat, df, df2));
        prob.add(p);
        prob1.add(p);

        value.add(Helper.valueOf(lr));
        value1.add(String.valueOf(lr));
        if(Double.isInfinite(lr) || Double.isNaN(lr) || lr < 0)
            p = context.getString(R.string.numError);
        else
        p = Helper.valueOf(Calc.chidist(lr, df));
        prob.add(p);
        prob1.add(p);

        value.add(Helper.valueOf(wald));
        value1.add(String.valueOf(wald));
        if(Double.isInfinite(wald) || Double.isNaN(wald) || wald < 0)
            p = context.getString(R.string.numError);
        else
        p = Helper.valueOf(Calc.chidist(wald, df));
        prob.add(p);
        prob1.add(p);

        testStat.put(context.getString(R.string.statistics), head);
        testStat.put(context.getString(R.string.value), value);
        testStat.put(context.getString(R.string.prob), prob);

        testStat2.put(context.getString(R.string.statistics), head);
        testStat2.put(context.getString(R.string.value), value1);
        testStat2.put(context.getString(R.string.prob), prob1);

        return new OutputItem(testStat, testStat2, Constant.OUTPUT_ITEM_SIMPLE);
    }

    /**
     * Two-statistic variant: F with its probability from Calc.FDIST with df and df2, and LR with
     * its probability from Calc.chidist with df, returned in the formatted and raw-string forms.
     */
    public static OutputItem buildlr(double fstat, double lr, int df, int df2, Context context)
    {
        Dictionary<String, List<String>> testStat = new Dictionary<>();
        Dictionary<String, List<String>> testStat2 = new Dictionary<>();

        List<String> head = new ArrayList<>();
        head.add(context.getString(R.string.fStatistic));
        head.add(context.getString(R.string.lr_stat));

        List<String> value = new ArrayList<>();
        List<String> value1 = new ArrayList<>();
        List<String> prob = new ArrayList<>();
        List<String> prob1 = new ArrayList<>();

        String p = null;

        value.add(Helper.valueOf(fstat));
        value1.add(String.valueOf(fstat));
        if(Double.isInfinite(fstat) || Double.isNaN(fstat) || fstat < 0)
            p = context.getString(R.string.numError);
        else
        p = Helper.valueOf(Calc.FDIST(fstat, df, df2));
        prob.add(p);
        prob1.add(p);

        value.add(Helper.valueOf(lr));
        value1.add(String.valueOf(lr));
        if(Double.isInfinite(lr) || Double.isNaN(lr) || lr < 0)
            p = context.getString(R.string.numError);
        else
        p = Helper.valueOf(Calc.chidist(lr, df));
        prob.add(p);
        prob1.add(p);

        testStat.put(context.getString(R.string.statistics), head);
        testStat.put(context.getString(R.string.value), value);
        testStat.put(context.getString(R.string.prob), prob);

        testStat2.put(context.getString(R.string.statistics), head);
        testStat2.put(context.getString(R.string.value), value1);
        testStat2.put(context.getString(R.string.prob), prob1);

        return new OutputItem(testStat, testStat2, Constant.OUTPUT_ITEM_SIMPLE);
    }

    /**
     * Two-statistic variant for F and LM, with the same probability rules and the same formatted
     * and raw-string pair as buildlr.
     */
    public static OutputItem buildlm(double fstat, double lm, int df, int df2, Context context) {
        Dictionary<String, List<String>> testStat = new Dictionary<>();
        Dictionary<String, List<String>> testStat2 = new Dictionary<>();

        List<String> head = new ArrayList<>();
        head.add(context.getString(R.string.fStatistic));
        head.add(context.getString(R.string.lm_stat));

        List<String> value = new ArrayList<>();
        List<String> value1 = new ArrayList<>();
        List<String> prob = new ArrayList<>();
        List<String> prob1 = new ArrayList<>();

        String p = null;

        value.add(Helper.valueOf(fstat));
        value1.add(String.valueOf(fstat));
        if (Double.isInfinite(fstat) || Double.isNaN(fstat) || fstat < 0)
            p = context.getString(R.string.numError);
        else
            p = Helper.valueOf(Calc.FDIST(fstat, df, df2));
        prob.add(p);
        prob1.add(p);

        value.add(Helper.valueOf(lm));
        value1.add(String.valueOf(lm));
        if (Double.isInfinite(lm) || Double.isNaN(lm) || lm < 0)
            p = context.getString(R.string.numError);
        else
            p = Helper.valueOf(Calc.chidist(lm, df));
        prob.add(p);
        prob1.add(p);

        testStat.put(context.getString(R.string.statistics), head);
        testStat.put(context.getString(R.string.value), value);
        testStat.put(context.getString(R.string.prob), prob);

        testStat2.put(context.getString(R.string.statistics), head);
        testStat2.put(context.getString(R.string.value), value1);
        testStat2.put(context.getString(R.string.prob), prob1);

        return new OutputItem(testStat, testStat2, Constant.OUTPUT_ITEM_SIMPLE);
    }

    /**
     * Two-statistic variant for F and Wald; df1 serves as the first F degrees of freedom and as
     * the chidist argument for the Wald probability.
     */
    public static OutputItem buildwald(double fstat, double wald, int df1, int df2, Context context) {
        Dictionary<String, List<String>> testStat = new Dictionary<>();
        Dictionary<String, List<String>> testStat2 = new Dictionary<>();

        List<String> head = new ArrayList<>();
        head.add(context.getString(R.string.fStatistic));
        head.add(context.getString(R.string.waldStatistic));

        List<String> value = new ArrayList<>();
        List<String> value1 = new ArrayList<>();
        List<String> prob = new ArrayList<>();
        List<String> prob1 = new ArrayList<>();
        String p = null;

        value.add(Helper.valueOf(fstat));
        value1.add(String.valueOf(fstat));
        if (Double.isInfinite(fstat) || Double.isNaN(fstat) || fstat < 0)
            p = context.getString(R.string.numError);
        else
            p = Helper.valueOf(Calc.FDIST(fstat, df1, df2));
        prob.add(p);
        prob1.add(p);

        value.add(Helper.valueOf(wald));
        value1.add(String.valueOf(wald));
        if (Double.isInfinite(wald) || Double.isNaN(wald) || wald < 0)
            p = context.getString(R.string.numError);
        else
            p = Helper.valueOf(Calc.chidist(wald, df1));
        prob.add(p);
        prob1.add(p);

        testStat.put(context.getString(R.string.statistics), head);
        testStat.put(context.getString(R.string.value), value);
        testStat.put(context.getString(R.string.prob), prob);

        testStat2.put(context.getString(R.string.statistics), head);
        testStat2.put(context.getString(R.string.value), value1);
        testStat2.put(context.getString(R.string.prob), prob1);

        return new OutputItem(testStat, testStat2, Constant.OUTPUT_ITEM_SIMPLE);
    }


}

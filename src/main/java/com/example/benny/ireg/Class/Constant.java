/*
 * Shared strings and int codes, grouped by name prefix. Only fields marked final are compile-time
 * constants. The many public static int and String fields without final can be reassigned at run
 * time and can't be case labels in a switch. Codes with different prefixes reuse the same numbers,
 * so a value means something only together with its group. Every field is static: serializing an
 * instance carries none of these values.
 */
package com.example.benny.ireg.Class;

import java.io.Serializable;

public class Constant implements Serializable {
    /**
     * Key strings; each value in this block differs from the others, so no two of them collide.
     */
    public static final String ENDOGENUS = "endogenus";
    public static final String EXOGENUS = "exogenus";
    public static final String MODEL = "model";
    public static final String LAG_LENGTH = "laglength";
    public static final String LAG_SELECTION = "lagSelection";

    public static final String TIMESERIESID = "timeSeriesID";
    public static final String DATASOURCE = "dataSource";
    public static final String VARIABLES = "variables";
    public static final String CURRENT_TAG = "currentTag";
    public static final String BANDWIDTH = "bandwitdh";
    public static final String SPLIT_REGRESSORS = "splitRegressors";
    public static final String HEADER_INFO = "headerInfo";

    public static final String BASEMODEL = "baseModel";
    public static final String BASEMODELID = "baseModelId";

    public static final String DATATYPE = "dataType";
    public static final String MODEL_TYPE = "modelType";
    public static final String REGRESSANDS = "regressands";
    public static final String REGRESSORS = "regressors";
    /**
     * ESTIMATION_OLS and TAG_OLS share the value ols. So do ESTIMATION_WLS and TAG_WLS with wls,
     * and ESTIMATION_IVLS and TAG_IVLS with ivls, so a string comparison can't tell these pairs
     * apart.
     */
    public static final String ESTIMATION_W2SLS = "w2sls";
    public static final String ESTIMATION_WLS = "wls";
    public static final String ESTIMATION_OLS = "ols";

    public final static String ESTIMATION_IVLS = "ivls";
    public static final String KERNEL = "kernel";

    /**
     * All final, so they can be case labels in a switch on a String. Each value from TAG_OLS to
     * TAG_THRESHOLD_OLS is distinct.
     */
    public final static String TAG_OLS = "ols";
    public final static String TAG_LOGIT = "logit";
    public final static String TAG_PROBIT = "probit";
    public final static String TAG_DESCRIPTIVE_STAT = "desc_stat";
    public final static String TAG_RANK_TEST = "rank_test";
    public final static String TAG_VECTOR_AUTOREGRESSION = "var";
    public final static String TAG_JOHANSEN = "johansen";
    public final static String TAG_COINT_BREAK = "coint_break";
    public final static String TAG_IVLS = "ivls";
    public final static String TAG_WIV = "wiv";
    public final static String TAG_WLS = "wls";
    public final static String TAG_PANELFERE = "panel_fere";
    public final static String TAG_PANEL = "panel";
    public final static String TAG_TVAR_SELECTION_TEST = "tvar_select";
    public final static String TAG_TVAR_ESTIMA = "tvar_estima";
    public final static String TAG_VARIABLE_SELECTION_TEST = "selection_test";
    public final static String TAG_ROOT_ADF = "root_adf";
    public final static String TAG_ROOT_PP = "root_pp";
    public final static String TAG_EGADF = "egadf";
    public final static String TAG_EGPP = "egpp";
    public final static String TAG_BREAKPOINT_TEST = "breakpoint_test";
    public static final String TAG_LAG_LENGTH_TEST = "leglength";
    public final static String TAG_BREAKPOINT_VAR = "breakpoint_var";
    public final static String TAG_LAG_LENGTH_TEST_VAR = "laglength_var";
    public final static String TAG_STABILITY_TEST_VAR = "stability_var";
    public final static String TAG_VARGRANGER = "vargranger";
    public final static String TAG_TWO_STEP = "two_step";
    public final static String TAG_THRESHOLD_OLS = "threshold_ols";


    /**
     * REG_ codes run from 1 to 4. EFFECT_ codes are 0, 1, 2, 4, 5 and 6, with no constant for 3.
     * The two groups overlap: 1 is both REG_OLS and EFFECT_FE.
     */
    public static int REG_OLS = 1;
    public static int REG_WLS= 2;
    public static int REG_IV = 3;
    public static int REG_WIV = 4;
    public static int EFFECT_NONE = 0;
    public static int EFFECT_FE = 1;
    public static int EFFECT_RE = 2;
    public static int EFFECT_CS = 4;
    public static int EFFECT_TS =5;
    public static int EFFECT_CSTS =6;

    /**
     * ESTIM_ codes use each number from 0 to 5 once; ESTIM_ENGLE_GRANGER takes 0 although it is
     * declared last.
     */
    public static int ESTIM_JOHANSEN = 1;
    public static int ESTIM_RANKTEST = 2;
    public static int ESTIM_VARIABLE_SELECTION_TEST = 3;
    public static int ESTIM_LAG_LENGTH_TEST= 4;
    public static int ESTIM_NLS= 5;
    public static int ESTIM_ENGLE_GRANGER= 0;

    public static int BINARY_TYPE_LOGIT = 0;
    public static int BINARY_TYPE_PROBIT = 1;

    public static int GROUPBY_TIMESERIES = 0;
    public static int GROUPBY_CROSSSECTION = 1;
    public static int ORDER_ASC = 0;
    public static int ORDER_DESC = 1;

    public static int UNWEIGHTED = 0;
    public static int WEIGHTED = 1;

    public static int ROBUST_WHITE = 4;
    public static int ROBUST_NEWEY = 5;

    public static int RESIDUALTYPE_NONE = 0;
    public static int RESIDUALTYPE_SQUARED = 1;

    public static int BASED_ON_AIC = 0;
    public static int BASED_ON_SIC = 1;

    /**
     * From the values, the YES codes are odd and the WEIGHTED codes are 2 or more: WEIGHTED_YES is
     * 3 = 2 + 1 and WEIGHTED_NO is 2 = 2 + 0.
     */
    public static int CROSSTERM_NO = 0;
    public static int CROSSTERM_WEIGHTED_NO = 2 ;
    public static int CROSSTERM_YES = 1;
    public static int CROSSTERM_WEIGHTED_YES = 3;

    public static int OUTPUT_TYPE_ESTIMATION = 1;
    public static int OUTPUT_TYPE_POSTEST = 2;
    public static int OUTPUT_TYPE_COMPLEX = 3;

    public static final String OUTPUT = "output";

    /**
     * Of the request-related ints, PROJECT_SHEET_TYPE_, SPOOL_ACTION_, REQUEST_CSV_EXAMPLE and
     * REQUEST_SHOW_MODULES are final and can be case labels; the other REQUEST_ codes can't.
     */
    public static final int PROJECT_SHEET_TYPE_IMPORT = 0;
    public static final int PROJECT_SHEET_TYPE_EXAMPLE = 1;
    /**
     * REQUEST_ codes use each number from 0 to 7 exactly once, not in declaration order, so no two
     * of them are equal.
     */
    public static int REQUEST_OPEN_FILE = 0;
    public static int REQUEST_OPEN_FRAGMENT = 6;
    public static int REQUEST_IMPULSE = 1;
    public static int REQUEST_FEVD = 2;
    public static int REQUEST_LONGRUN = 3;

    public static int REQUEST_CHOWBREAK = 4;
    public static final int REQUEST_CSV_EXAMPLE= 7;
    public static int EXCEL_SOURCE_TYPE_DEFAULT = 0;

    public static final int REQUEST_SHOW_MODULES = 5;

    public static int EXCEL_SOURCE_TYPE_IMPORT = 1;

    public static final String BINARY_TYPE = "binaryType";

    public static final String PROJECT_SHEET = "projectSheet";

    public static final String VARTYPE = "varType";

    /**
     * VARTYPE_ codes cover 0 to 4 once each, declared out of numeric order.
     */
    public static int VARTYPE_JOHANSEN = 1;

    public static int VARTYPE_VAR= 0;
    public static int VARTYPE_TVAR = 3;
    public static int VARTYPE_TWOSTEP = 2;
    public static int VARTYPE_BREAKPOINT= 4;

    public static final String LONGRUN_EQUATIONS = "longrunEquations";

    /**
     * Each MODEL_JOHANSEN_n equals n - 1, so MODEL_JOHANSEN_3 is 2 and the codes fit a zero-based
     * index from 0 to 4. Only the last three are final.
     */
    public static int MODEL_JOHANSEN_1 = 0;
    public static int MODEL_JOHANSEN_2 = 1;
    public static final int MODEL_JOHANSEN_3 = 2;
    public static final int MODEL_JOHANSEN_4 = 3;
    public static final int MODEL_JOHANSEN_5 = 4;

    public static String KEY_TITLE = "title";
    public static String KEY_SUBTITLE = "subTitle";
    public static String KEY_INFO = "info";
    public static final String SUMMARY = "summary";
    public static final String DEVAR = "devar";
    public static final String DECV = "decv";

    /**
     * SHOCK_ codes run from 0 to 3. The three strings below are plain text, and no code here links
     * them to these numbers.
     */
    public static int SHOCK_UNIT = 0;
    public static int SHOCK_SD = 1;
    public static int SHOCK_CHOLESKY_ADJUSTED = 2;
    public static int SHOCK_CHOLESKY_UNADJUSTED = 3;
   public static String OneUnitShocks= "One Unit Shocks";
    public static String OneSDShocks ="One SD Shocks";
    public static String Cholesky ="Cholesky";

    public static int DEVAR_TYPE_NONE = 0;
    public static int DEVAR_TYPE_CONSTANT = 1 ;
    public static int DEVAR_TYPE_CONSTANT_TREND = 2;

    /**
     * Unlike the lower-case tags above, each of these TAG_ strings equals its own field name, and
     * none of them is final.
     */
    public static String TAG_OUTPUT = "TAG_OUTPUT";
    public static final String TEMPLATE_OUTPUT = "templateOutput";

    public static String TAG_INPUT = "TAG_INPUT";
    public static String TAG_INPUT_POPUP = "TAG_INPUT_POPUP";
    public static String TAG_SPOOL = "TAG_SPOOL";
    public static final int SPOOL_ACTION_NEW = 0;
    public static final int SPOOL_ACTION_APPEND = 1;
    public static String TAG_GRAPH = "TAG_GRAPH";

    public static final String EXOGENUS_WITH_EFFECT = "exogenusWithEffect";
    public static final String EXOGENUS_WITHOUT_EFFECT = "exogenusWithoutEffect";
    public static final String ENDOGENUS_WITH_EFFECT = "endogenusWithEffect";
    public static final String ENDOGENUS_WITHOUT_EFFECT = "endogenusWithoutEffect";
    public static String AUTO_LABEL = "AUTO";
    public static String QUAD_LABEL = "QUAD";
    public static String CONST_LABEL = "CONSTANT";
    public static String TREND_LABEL = "TREND";
    /**
     * AUTOMATIC_ numbers the criteria differently from BASED_ON_ and SELECTION_: AIC is 1 here but
     * 0 in the other two groups, so values must not be mixed across prefixes.
     */
    public static int AUTOMATIC_AIC = 1;
    public static int AUTOMATIC_SBC = 2;
    public static int AUTOMATIC_HQC = 3;

    public static final String THRESHOLD_VARIABLE = "thresholdVariable";
    /**
     * Like MODEL_JOHANSEN_, each MODEL_VECM_n equals n - 1, giving 0 to 4, but none of these is
     * final.
     */
    public static int MODEL_VECM_1 = 0 ;
    public static int MODEL_VECM_2 = 1;
    public static int MODEL_VECM_3 = 2;
    public static int MODEL_VECM_4 = 3;
    public static int MODEL_VECM_5 = 4;

    public static final String MAXLAG_VISIBILITY = "maxLagvisibility";
    public static final String BREAK_DATE = "breakDate";
    public static final String BREAK_SPECIFICATION = "breakSpecification";
    public static final String THRESHOLD_INDICATOR = "thresholdIndicator";

    public static final String VISIBLE = "visible";

    public static int HETERO_BPG = 1;
    public static int HETERO_HARVEY = 2;
    public static int HETERO_GLEJSER =3;

    public static final String MAX_ITERATION = "maxIteration";
    public static final String TRIMMING = "trimming";

    public static final String FIXEDAT = "fixedAt";
    public static final String ROOTIN = "rootIn";

    /**
     * CHOICE_BANDWIDTH_ codes cover 0 to 3 once each; ANDREWS is 0 although it is declared second.
     */
    public static int CHOICE_BANDWIDTH_NEWEY = 1;
    public static int CHOICE_BANDWIDTH_ANDREWS = 0;
    public static int CHOICE_BANDWIDTH_OBS = 2;
    public static int CHOICE_BANDWIDTH_USER_SPECIFIED = 3;

    public static int KERNEL_BARLETT = 0;
    public static int KERNEL_PARZEN = 1;
    public static int KERNEL_QUADRATIC_SPECTRAL = 2;

    /**
     * TREND_TYPE_ and DATA_MODEL_ codes start at 1, not 0 as most groups here do, so a value of 0
     * matches none of them.
     */
    public static int TREND_TYPE_NONE = 1;
    public static int TREND_TYPE_CONS = 2;
    public static int TREND_TYPE_TREND = 3;
    public static int TREND_TYPE_QUAD = 4;

    public static int DATA_MODEL_NONE = 1;
    public static int DATA_MODEL_CONSTANT = 2;
    public static int DATA_MODEL_TREND = 3;
    public static int DATA_MODEL_QUAD = 4;

    /**
     * UNIT_ codes follow the names: LEVEL is 0, 1ST_DIFFERENCE is 1 and 2ND_DIFFERENCE is 2.
     */
    public static int UNIT_LEVEL = 0;
    public static int UNIT_1ST_DIFFERENCE = 1;
    public static int UNIT_2ND_DIFFERENCE = 2;

    public static int FAVAR_METHOD_RAW = 0;
    public static int FAVAR_METHOD_DEMEANED = 1;
    public static int FAVAR_METHOD_STANDARDIZED = 2;

    public static final String BASE_ON = "basedOn";

    public static int FAVAR_OPTION_STATIC = 0;
    public static int FAVAR_OPTION_DYNAMIC = 1;

    public static int SELECTION_AIC = 0;
    public static int SELECTION_SBC = 1;
    public static int SELECTION_HQC = 2;
    public static int SELECTION_USERSPECIFIED = 3;

    public static int MODUL_JCT = 1;
    public static int MODUL_2STEP = 2;

    /**
     * OUTPUT_ITEM_ codes run from 0 to 3. The OUTPUT_TYPE_ codes start at 1, so the two groups
     * share the values 1 to 3.
     */
    public static int OUTPUT_ITEM_SIMPLE = 0 ;
    public static int OUTPUT_ITEM_LOOP = 1 ;
    public static int OUTPUT_ITEM_SINGLE_HEADER = 2 ;
    public static int OUTPUT_ITEM_HEADER_ONLY = 3 ;

    /**
     * COVARIANCE takes 0 and CORRELOGRAM 1, declared in the reverse order.
     */
    public static int POSTTEST_CORRELOGRAM = 1;
    public static int POSTTEST_COVARIANCE = 0;

    /**
     * BS_ codes run from 0 to 2 in declaration order.
     */
    public static int BS_SHIFT = 0;
    public static int BS_SHIFT_TREND = 1;
    public static int BS_REGIME_SHIFT = 2;

}

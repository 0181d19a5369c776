/*
 * Lets the user pick a dependent variable, explanatory variables and, depending on the regression
 * kind, instruments and a weight formula from a project sheet's series, then runs a cross-section
 * regression and opens its output. onCreate loads the series from the arguments and, when an
 * existing module is edited, turns it into the model whose id and name are kept. onCreateView
 * rebuilds the selection lists, through initForm, and the helper layouts that own the live
 * selections. execute packs those selections into CrossSectionParams inside a CommandTask handed
 * to InvokerTask; this fragment receives onPreExecute and onPostExecute, and failures inside the
 * job reach onPostExecute through setMessage. The weight formula comes from a calculator dialog
 * built once, whose keys follow a small state machine kept in lastItemCalculator.
 */
package com.example.benny.ireg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.benny.ireg.Class.CalculatorItemType;
import com.example.benny.ireg.Class.CommandTask;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.IRLayoutMultiVariable;
import com.example.benny.ireg.Class.IRLayoutSingleVariable;
import com.example.benny.ireg.Class.InvokerTask;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.OnChooseVariablesListener;
import com.example.benny.ireg.Class.OnFragmentAddedListener;
import com.example.benny.ireg.Class.TemplateOutput;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;

/**
 * Acts as the callback of the CommandTask created in execute, so the loading dialog and the result
 * handling live here.
 */
public class ViewCrossSectionFragment extends Fragment implements CommandTask.AsyncTaskCallback {
    private OnFragmentInteractionListener mListener;
    /**
     * Set from the host context in onAttach and told onAdded(false) in onDetach.
     */
    private OnFragmentAddedListener mAddedListener;
    /**
     * Keys for the arguments bundle written by newInstance and read in onCreate.
     */
    private static final String ARG_OLSTYPE = "olsType";
    private static final String ARG_PROJECT_SHEET = "projectSheet";
    private static final String ARG_MODEL_TYPE = "modelType";
    private static final String ARG_BASEMODEL_ID = "baseModelId";

    /**
     * Keys for the saved instance state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String ARG_MODEL = "model";
    private static final String ARG_BASEMODEL = "baseModel";

    /**
     * Argument keys read only when no project sheet was passed.
     */
    private static final String ARG_DATASOURCE = "dataSource";
    private static final String ARG_TIMESERIESID = "timeSeriesID";
    private static final String ARG_DATATYPE = "dataType";
    /**
     * Saved-state keys for the selections, the weight formula and the id and name of the edited
     * model.
     */
    private static final String ARG_REGRESSAND = "regressand";
    private static final String ARG_REGRESSORS = "regressors";
    private static final String ARG_INSTRUMENTS = "instruments";
    private static final String ARG_FORMULA = "formula";
    private static final String ARG_MODEL_ID = "modelId";
    private static final String ARG_MODEL_NAME = "modelName";

    /**
     * One of Constant.REG_OLS, REG_WLS, REG_IV or REG_WIV; it picks the header, which extra inputs
     * are shown and which model class execute builds.
     */
    private int olsType;
    private String modelType;
    private BaseModel baseModel;
    /**
     * Id and name of the module being edited; onPostExecute stamps them on the new model only when
     * modelId is above 0, so a new model keeps the default 0.
     */
    private long modelId;
    private String modelName;

    /**
     * Maps each variable name to its series; initForm turns every key into one Variable in each
     * selection list and one calculator button.
     */
    private Dictionary<String, double[]> dataSource;
    private String[] timeSeriesID;
    private DataType dataType;
    private ArrayList<Variable> regressand;
    private ArrayList<Variable> regressors;
    private ArrayList<Variable> instruments;
    private IRFile projectSheet;
    private String formula;
    private ModelCrossSection model;
    /**
     * Result of model.coefStat, filled by the job and passed on to the output fragment.
     */
    private TemplateOutput output;

    private View currentView;
    private TextView txtRegressand;
    private TextView txtRegressors;
    private TextView txtInstruments;
    private TextView txtFormula;

    /**
     * Names in dataSource key order; showFormulaDialog makes one calculator button per name.
     */
    private ArrayList<String> variableNames;

    /**
     * Created on the first call of showFormulaDialog and reused afterwards, so the calculator text
     * survives between openings.
     */
    private AlertDialog alertDialogWeight;
    private TextView txtScreen;
    /**
     * While true, the next numeric or variable key replaces the screen text instead of appending;
     * Clear resets it.
     */
    private boolean stateError;
    /**
     * Kind of the last token on the calculator screen; each key listener checks it to decide
     * whether its token may follow.
     */
    private CalculatorItemType lastItemCalculator;

    /**
     * Helper layouts that own the live selections; execute and onSaveInstanceState read from these
     * rather than from the regressand, regressors and instruments lists.
     */
    private IRLayoutSingleVariable llRegrassand;
    private IRLayoutMultiVariable llRegressors;
    private IRLayoutMultiVariable llInstruments;

    /**
     * View ids of the calculator keys; initForm fills the numeric and operator lists, and
     * showFormulaDialog fills the variable list.
     */
    private ArrayList<Integer> numericButtons;
    private ArrayList<Integer> operatorButtons;
    private ArrayList<Integer> variableButtons;

    /**
     * Created in onCreate, shown in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog loading;
    /**
     * Error hand-off from the job: setMessage stores the text and raises isException, and
     * onPostExecute shows it and lowers the flag.
     */
    private String message;
    private boolean isException;

    public ViewCrossSectionFragment() {
        // Required empty public constructor
    }

    /**
     * modelId is the id of a module in the project sheet; onCreate looks it up to fill the form
     * when an existing model is edited.
     */
    public static ViewCrossSectionFragment newInstance(IRFile irFile, int olsType, String modelType, long modelId) {

        ViewCrossSectionFragment fragment = new ViewCrossSectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROJECT_SHEET, irFile);
        args.putString(ARG_MODEL_TYPE, modelType);
        args.putInt(ARG_OLSTYPE, olsType);
        args.putLong(ARG_BASEMODEL_ID, modelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Built before the arguments are read, so it exists even when no arguments were given.
        loading = Loading.create(getActivity(), getString(R.string.calculating));
        if (getArguments() != null) {

            olsType = getArguments().getInt(ARG_OLSTYPE);
            projectSheet = (IRFile) getArguments().getSerializable(ARG_PROJECT_SHEET);
            modelType = getArguments().getString(ARG_MODEL_TYPE);
            long baseModelId = getArguments().getLong(ARG_BASEMODEL_ID);
            //then get data from the project sheet
            if (projectSheet != null) {
                try {
                    // The sheet in the arguments is replaced by what
                    // FileCreator.restoreProjectSheet returns; any exception here is only printed,
                    // which leaves dataSource null, and initForm then builds empty lists.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    //get the base template
                    baseModel = Helper.getModuleById(baseModelId, projectSheet.getModules());
                    dataSource = projectSheet.getVariables();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without a project sheet, the series, their ids and the data type are read
                // straight from the arguments.
                dataSource = (Dictionary<String, double[]>) getArguments().getSerializable(ARG_DATASOURCE);
                timeSeriesID = (String[]) getArguments().getSerializable(ARG_TIMESERIESID);
                dataType = (DataType) getArguments().getSerializable(ARG_DATATYPE);
            }
        }

        // On recreation these values overwrite what the arguments gave; baseModel was saved as
        // null after being consumed below, so the module just looked up again is dropped and the
        // restored model, id and name stay.
        if (savedInstanceState != null) {
            regressand = (ArrayList<Variable>) savedInstanceState.getSerializable(ARG_REGRESSAND);
            regressors = (ArrayList<Variable>) savedInstanceState.getSerializable(ARG_REGRESSORS);
            instruments = (ArrayList<Variable>) savedInstanceState.getSerializable(ARG_INSTRUMENTS);
            formula = savedInstanceState.getString(ARG_FORMULA);
            //restore the data
            model = (ModelCrossSection) savedInstanceState.getSerializable(ARG_MODEL);
            baseModel = (BaseModel) savedInstanceState.getSerializable(ARG_BASEMODEL);
            modelId = savedInstanceState.getLong(ARG_MODEL_ID);
            modelName = savedInstanceState.getString(ARG_MODEL_NAME);
        }

        // A base module found in the sheet becomes the model being edited; it is cleared so that
        // it is applied only once.
        if (baseModel != null) {
            model = (ModelCrossSection) baseModel;
            modelId = baseModel.getId();
            modelName = baseModel.getName();

            baseModel = null;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the live helper layouts; instruments are saved only for the IV kinds and the
        // formula only for the weighted kinds, the same kinds for which those inputs exist.
        outState.putSerializable(ARG_REGRESSAND, llRegrassand.getVariables());
        outState.putSerializable(ARG_REGRESSORS, llRegressors.getVariables());
        if (olsType == Constant.REG_IV || olsType == Constant.REG_WIV) {
            outState.putSerializable(ARG_INSTRUMENTS, llInstruments.getVariables());
        }
        if (olsType == Constant.REG_WLS || olsType == Constant.REG_WIV) {
            outState.putString(ARG_FORMULA, formula);
        }

        //save the data
        outState.putSerializable(ARG_MODEL, model);
        outState.putSerializable(ARG_BASEMODEL, baseModel);
        outState.putLong(ARG_MODEL_ID, modelId);
        outState.putString(ARG_MODEL_NAME, modelName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        currentView = inflater.inflate(R.layout.fragment_single_equation, container, false);

        txtRegressand = (TextView) currentView.findViewById(R.id.txtDependantVariable);
        txtRegressors = (TextView) currentView.findViewById(R.id.txtVariables);
        txtInstruments = (TextView) currentView.findViewById(R.id.txtInstruments);
        txtFormula = (TextView) currentView.findViewById(R.id.txtWeight);

        // After recreation, the calculator data is rebuilt and the labels are refilled from the
        // restored selections.
        if (savedInstanceState != null) {
            // initForm replaces the three lists with fresh ones, so the restored selections are
            // held aside and put back afterwards while the names and key ids are still rebuilt.
            ArrayList<Variable> savedRegressand = regressand;
            ArrayList<Variable> savedRegressors = regressors;
            ArrayList<Variable> savedInstruments = instruments;
            initForm();
            regressand = savedRegressand;
            regressors = savedRegressors;
            instruments = savedInstruments;

            // The dependent label is set only when a selected variable is found in the restored
            // list.
            Variable dependent = Helper.getSelectedVariable(regressand);
            //then set the text
            if (dependent != null)
                txtRegressand.setText(dependent.getName());

            txtRegressors.setText(Helper.getStringSelectedVariables(regressors));
            if (olsType == Constant.REG_IV || olsType == Constant.REG_WIV) {
                txtInstruments.setText(Helper.getStringSelectedVariables(instruments));
            }

            if (olsType == Constant.REG_WLS || olsType == Constant.REG_WIV) {
                txtFormula.setText(formula);
            }

        } else {
            //init the form layout and data source
            initForm();
            //init the form from the selected model
            if (model != null) {
                //if the model not null, then modify that template
                CrossSectionParams modelParams = model.getParams();

                // Applies the edited model's regressand and regressors to the lists built by
                // initForm, and the labels show the result.
                regressand = Helper.setSelectedVariables(regressand, modelParams.getRegressand());
                regressors = Helper.setSelectedVariables(regressors, modelParams.getRegressors());

                // The dependent label takes its name directly from the model parameters.
                txtRegressand.setText(modelParams.getRegressand().getName());
                txtRegressors.setText(Helper.getStringSelectedVariables(regressors));

                //handling the instrument
                if (olsType == Constant.REG_IV || olsType == Constant.REG_WIV) {

                    instruments = Helper.setSelectedVariables(instruments, modelParams.getInstruments());
                    txtInstruments.setText(Helper.getStringSelectedVariables(instruments));
                }

                //handling the formula
                if (olsType == Constant.REG_WLS || olsType == Constant.REG_WIV) {

                    formula = modelParams.getFormula();
                    txtFormula.setText(formula);

                }
            }
        }

        //then create the single and multi variable helper for ui
        llRegrassand = new IRLayoutSingleVariable(regressand, txtRegressand, getString(R.string.dependent_variable),
                R.id.llDependent, currentView, getActivity());

        // Choosing a dependent variable rebuilds the regressors layout from the list
        // Helper.removeVariable returns for that variable and clears the regressors label, so the
        // earlier regressor text no longer shows.
        llRegrassand.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> vars) {

                llRegressors = new IRLayoutMultiVariable(Helper.removeVariable(regressors, llRegrassand.getVariable()),
                        txtRegressors, getString(R.string.explanatory_variables), R.id.llRegressors, currentView, getActivity());

                txtRegressors.setText("");
            }
        });
        // The first regressors layout is built the same way, from the dependent variable selected
        // at this point.
        llRegressors = new IRLayoutMultiVariable(Helper.removeVariable(regressors, llRegrassand.getVariable()),
                txtRegressors, getString(R.string.explanatory_variables), R.id.llRegressors, currentView, getActivity());

        TextView txtHeader = (TextView) currentView.findViewById(R.id.txtHeader);

        // Any value other than OLS, WLS or IV falls through to the weighted instrumental variable
        // header.
        if (olsType == Constant.REG_OLS) txtHeader.setText(R.string.ordinary_least_square);
        else if (olsType == Constant.REG_WLS) txtHeader.setText(R.string.weigted_least_squares);
        else if (olsType == Constant.REG_IV)
            txtHeader.setText(R.string.instrumental_variable_least_square);
        else txtHeader.setText(R.string.weigted_instrumental_variable);

        LinearLayout llWeight = (LinearLayout) currentView.findViewById(R.id.llWeight);

        // The weight row is made visible and clickable only for the weighted kinds.
        if (olsType == Constant.REG_WLS || olsType == Constant.REG_WIV) {
            llWeight.setVisibility(View.VISIBLE);
            llWeight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFormulaDialog();
                }
            });
        }
        // llInstruments is created only for the IV kinds and stays null otherwise; execute and
        // onSaveInstanceState touch it only for these kinds.
        if (olsType == Constant.REG_IV || olsType == Constant.REG_WIV) {
            //linear layout variable
            llInstruments = new IRLayoutMultiVariable(instruments, txtInstruments, getString(R.string.instruments),
                    R.id.llInstrument, currentView, getActivity());
            llInstruments.setVisibility(View.VISIBLE);
        }

        FloatingActionButton btnRun = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        btnRun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                execute();
            }
        });

        return currentView;

    }

    /**
     * Called from the job on failure; the message waits until onPostExecute shows it.
     */
    public void setMessage(String message) {
        isException = true;
        this.message = message;
    }

    /**
     * Builds the regression job and hands it to InvokerTask; the result or the error is picked up
     * in onPostExecute.
     */
    private void execute() {

        try {
            //create the job that performs the regression operation
            final CommandTask job = new CommandTask(this) {
                @Override
                public void execute() {
                    try {
                        CrossSectionParams regParams = new CrossSectionParams();
                        regParams.setRegressand(llRegrassand.getVariable());
                        regParams.setRegressors(llRegressors.getVariables());
                        regParams.setTimeSeriesID(timeSeriesID);
                        regParams.setDataSource(dataSource);
                        // The sample always runs from observation 1 to the length of the first
                        // series.
                        regParams.setSampleFrom(1);

                        regParams.setRegType(olsType);
                        regParams.setDataType(dataType);

                        //the sample covers the whole length of the first series
                        double y[] = dataSource.valueSet().get(0);
                        int sampleSize = y.length;
                        regParams.setSampleTo(sampleSize);
                        regParams.setIncludedObservations(sampleSize);

                        // A run without a selected dependent variable or without any selected
                        // regressor is refused with the check-input message, which the catch below
                        // forwards to setMessage.
                        if (Helper.selectedVariableCount(llRegrassand.getVariables()) == 0 || Helper.selectedVariableCount(llRegressors.getVariables()) == 0) {
                            throw new Exception(getString(R.string.check_input_details));
                        }

                        // The four checks are separate ifs, so only the one matching olsType
                        // builds the model.
                        if (olsType == Constant.REG_OLS) {
                            model = new ModelOLS(regParams);
                        }
                        if (olsType == Constant.REG_IV) {
                            //there must be at least as many instruments as regressors
                            if (Helper.selectedVariableCount(llInstruments.getVariables()) == 0) {
                                throw new Exception(getString(R.string.check_input_details));
                            }
                            // There must be at least as many instruments as regressors; 3
                            // regressors with 2 instruments fail, while 3 with 3 pass.
                            if (Helper.selectedVariableCount(llRegressors.getVariables()) > Helper.selectedVariableCount(llInstruments.getVariables())) {
                                throw new Exception(getString(R.string.more_instruments_needed));
                            }
                            regParams.setInstruments(llInstruments.getVariables());
                            model = new ModelIVLS(regParams);
                        }
                        if (olsType == Constant.REG_WLS) {
                            // The formula is read from the label, so what the user sees is what is
                            // used, and an empty label stops the run.
                            formula = txtFormula.getText().toString();
                            if (formula == null || formula.equals("")) {
                                throw new Exception(getString(R.string.check_input_details));
                            }
                            regParams.setFormula(formula);
                            model = new ModelWls(regParams);
                        }
                        if (olsType == Constant.REG_WIV) {
                            formula = txtFormula.getText().toString();
                            if (formula == null || formula.equals("")) {
                                throw new Exception(getString(R.string.check_input_details));
                            }
                            regParams.setFormula(formula);
                            // Weighted IV checks the formula first and then applies the same
                            // instrument rules as plain IV.
                            if (Helper.selectedVariableCount(llInstruments.getVariables()) == 0) {
                                throw new Exception(getString(R.string.check_input_details));
                            }
                            if (Helper.selectedVariableCount(llRegressors.getVariables()) > Helper.selectedVariableCount(llInstruments.getVariables())) {
                                throw new Exception(getString(R.string.more_instruments_needed));
                            }
                            regParams.setInstruments(llInstruments.getVariables());
                            model = new ModelWiv(regParams);
                        }

                        // coefStat produces the output; any exception in the job becomes the error
                        // message instead of an output.
                        output = model.coefStat(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                        setMessage(e.getMessage());
                    }
                }
            };

            // The outer catch covers failures in building or submitting the job, and it reports
            // them the same way.
            InvokerTask.execute(job);
        } catch (Exception e) {
            setMessage(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the weight calculator dialog on first use and only shows it afterwards.
     */
    private void showFormulaDialog() {

        if (alertDialogWeight == null) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View calculator = inflater.inflate(R.layout.calculator_weight, null, false);

            final AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity());
            View titleView = inflater.inflate(R.layout.dialog_title, null);
            TextView lblTitle = (TextView) titleView.findViewById(R.id.lblTitle);
            lblTitle.setText(getString(R.string.weight));

            alertDialogBuilder1.setCustomTitle(titleView);
            alertDialogBuilder1.setView(calculator);

            txtScreen = (TextView) calculator.findViewById(R.id.txtScreen);

            // Not cancelable, so only OK or Cancel close it; the text stays for the next opening
            // because the dialog is reused.
            alertDialogBuilder1.setCancelable(false);
            alertDialogBuilder1.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // OK passes the whole screen text to onEqual, which keeps the previous formula
                    // when the text is blank.
                    String text = txtScreen.getText().toString();
                    onEqual(text);
                    dialog.dismiss();
                }
            });

            alertDialogBuilder1.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialogWeight = alertDialogBuilder1.create();

            //put the button handler to callback
            setNumericOnClickListener(calculator);
            setOperatorOnClickListener(calculator);

            // Variable keys are laid out three per row: totalRow is ceil(n / 3), so 7 variables
            // give 3 rows.
            int backgroundResource = R.drawable.button_calculator;
            int numberOfButtonPerRow = 3;

            LinearLayout llRegressors = (LinearLayout) calculator.findViewById(R.id.llRegressors);
            int numberOfButtons = variableNames.size();
            int totalRow = (int) Math.ceil(numberOfButtons / Double.valueOf(numberOfButtonPerRow));
            // One generated id is incremented for each row and each key, so every created view
            // gets its own consecutive id; the key ids go into variableButtons for
            // setVariableOnClickListener.
            int generatedId = View.generateViewId();

            LinearLayout[] linearLayouts = new LinearLayout[totalRow];

            LinearLayout llNumbers = (LinearLayout) calculator.findViewById(R.id.llNumbers);
            // Rows copy the layout params of the number row and keys copy those of btnOne, so the
            // variable keys match the calculator keys.
            ViewGroup.LayoutParams p = llNumbers.getLayoutParams();

            for (int i = 0; i < totalRow; i++) {
                LinearLayout band = new LinearLayout(getActivity());
                band.setId(generatedId);
                band.setOrientation(LinearLayout.HORIZONTAL);
                band.setPaddingRelative(1, 0, 1, 1);
                band.setBackgroundResource(R.color.background_label);
                band.setLayoutParams(p);
                linearLayouts[i] = band;
                generatedId++;
            }
            TextView btnOne = (TextView) calculator.findViewById(R.id.btnOne);
            ViewGroup.LayoutParams p1 = btnOne.getLayoutParams();

            TextView[] textViews = new TextView[numberOfButtons];

            for (int i = 0; i < variableNames.size(); i++) {
                TextView btn = new TextView(getActivity());
                String dataName = variableNames.get(i);
                btn.setText(dataName);
                btn.setId(generatedId);
                btn.setGravity(Gravity.CENTER);
                btn.setClickable(true);
                btn.setTextColor(Color.BLACK);
                btn.setLayoutParams(p1);
                btn.setBackgroundResource(backgroundResource);
                int resourceId = btn.getId();
                variableButtons.add(resourceId);
                textViews[i] = btn;
                generatedId++;

                // Integer division places key i in row i / 3; for example i = 5 goes to row 1 and
                // i = 6 to row 2.
                int index = (int) (i / Double.valueOf(numberOfButtonPerRow));

                linearLayouts[index].addView(btn);
            }

            // Rows are attached only after they are filled.
            for (int i = 0; i < linearLayouts.length; i++) {
                llRegressors.addView(linearLayouts[i]);
            }
            //add listener for this click
            setVariableOnClickListener(calculator);

        }

        alertDialogWeight.show();

    }

    /**
     * A digit is appended unless the last token was a variable, so no digit can directly follow a
     * variable name.
     */
    private void setNumericOnClickListener(View calculator) {
        // Create a common OnClickListener
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Just append/set the text of clicked button
                TextView button = (TextView) v;
                if (stateError) {
                    // If current state is Error, replace the error message
                    txtScreen.setText(button.getText());
                    stateError = false;
                } else if (lastItemCalculator != CalculatorItemType.Variable) {
                    // If not, already there is a valid expression so append to it
                    txtScreen.append(button.getText());
                    //set the last item pointer
                    lastItemCalculator = CalculatorItemType.Numeric;
                }

            }
        };

        // Assign the listener to all the numeric_calculator buttons

        for (Integer id : numericButtons) {
            (calculator.findViewById(id)).setOnClickListener(listener);
        }
    }

    /**
     * A variable may start the formula or follow an operator, but not a digit, a dot or another
     * variable; for example x*y is accepted while 2x is not.
     */
    private void setVariableOnClickListener(View calculator) {

        // Create a common OnClickListener
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Just append/set the variables of clicked button
                TextView button = (TextView) v;
                if (stateError) {
                    // If current state is Error, replace the error message
                    txtScreen.setText(button.getText());
                    stateError = false;
                } else if (lastItemCalculator == CalculatorItemType.Empty || lastItemCalculator == CalculatorItemType.Operand) {
                    //append the expression to the screen
                    txtScreen.append(button.getText());
                    //set the last entry variable
                    lastItemCalculator = CalculatorItemType.Variable;
                }
            }
        };

        // Assign the listener to all the variable buttons
        for (Integer id : variableButtons) {
            (calculator.findViewById(id)).setOnClickListener(listener);
        }

    }

    /**
     * Because Empty is excluded, the formula cannot start with an operator, and an operator right
     * after a dot is also refused.
     */
    private void setOperatorOnClickListener(View calculator) {
        // Create a common OnClickListener for operators
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Append the operator only after a number or a variable,
                // so an operator is never appended twice in a row.

                if (lastItemCalculator == CalculatorItemType.Numeric || lastItemCalculator == CalculatorItemType.Variable) {
                    TextView button = (TextView) v;
                    txtScreen.append(button.getText());
                    lastItemCalculator = CalculatorItemType.Operand;
                }

            }
        };

        // Assign the listener to all the operator buttons
        for (Integer id : operatorButtons) {
            (calculator.findViewById(id)).setOnClickListener(listener);
        }

        // Dot button
        (calculator.findViewById(R.id.btnDot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A dot is accepted only right after a digit; after it, only a digit is accepted,
                // since operators need Numeric or Variable and variables need Empty or Operand.
                if (lastItemCalculator == CalculatorItemType.Numeric) {
                    txtScreen.append(".");
                    lastItemCalculator = CalculatorItemType.Dot;
                }
            }
        });

        // Clear button
        (calculator.findViewById(R.id.btnClear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the screen and the state machine to the starting state.
                txtScreen.setText("");
                stateError = false;
                lastItemCalculator = CalculatorItemType.Empty;
            }
        });

    }

    /**
     * Text that is blank after trimming leaves the previous formula in place; otherwise the
     * untrimmed text goes to both the label and the formula field.
     */
    private void onEqual(String equation) {
        if (TextUtils.isEmpty(equation.trim()) == false) {
            txtFormula.setText(equation);
            formula = equation;
        }

        alertDialogWeight.dismiss();
    }

    /**
     * Shows the loading dialog before the job starts.
     */
    @Override
    public void onPreExecute() {
        loading.show();
    }

    /**
     * On error, the message is shown and the flag lowered so the next run starts clean; on
     * success, an edited model gets its old id and name, every model gets the type, and the output
     * opens.
     */
    @Override
    public void onPostExecute() {
        loading.dismiss();
        if (isException) {
            Tips.showMessage(getActivity(), "Error", message);
            isException = false;
        } else {
            if (modelId > 0) {
                //check if it is modification, then load the old id and name
                model.setId(modelId); //with the old id
                model.setName(modelName);
            }
            model.setType(modelType);
            showOutput();
        }
    }

    /**
     * Replaces the main content with the output fragment and adds it to the back stack, so Back
     * returns to this form.
     */
    private void showOutput() {
        OutputCrossSectionFragment fragment = OutputCrossSectionFragment.newInstance(model, this.projectSheet, output);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.addToBackStack(Constant.TAG_OUTPUT);
        ft.replace(R.id.content_main, fragment, Constant.TAG_OUTPUT);
        ft.commit();
    }

    /**
     * Rebuilds the lists and key ids and gives each series its own Variable in each of the three
     * selection lists, so the three selections are independent; with no data source the variable
     * lists stay empty.
     */
    private void initForm() {

        variableNames = new ArrayList<>();
        regressand = new ArrayList<>();
        regressors = new ArrayList<>();
        instruments = new ArrayList<>();
        numericButtons = new ArrayList<>();
        operatorButtons = new ArrayList<>();
        variableButtons = new ArrayList<>();
        lastItemCalculator = CalculatorItemType.Empty;

        int[] numbers = new int[]{R.id.btnZero, R.id.btnZeros, R.id.btnOne, R.id.btnTwo, R.id.btnThree,
                R.id.btnFour, R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine};

        int[] operators = new int[]{R.id.btnAdd, R.id.btnSubtract, R.id.btnMultiply, R.id.btnDivide,
                R.id.btnPow};

        for (int i = 0; i < numbers.length; i++) {
            numericButtons.add(numbers[i]);
        }

        for (int i = 0; i < operators.length; i++) {
            operatorButtons.add(operators[i]);
        }

        if (dataSource == null) {
            return;
        }
        for (String key : dataSource.keySet()) {
            variableNames.add(key);
            double[] value = dataSource.get(key);
            regressand.add(new Variable(key, value));
            regressors.add(new Variable(key, value));
            instruments.add(new Variable(key, value));
        }

    }

    /**
     * Forwards the uri only when a listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The host activity must implement OnFragmentAddedListener; otherwise attaching fails with a
     * ClassCastException naming the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAddedFragmentListener");
        }
    }

    /**
     * Tells the host the fragment is gone, drops the listener and asks the window to keep the soft
     * keyboard hidden.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mAddedListener.onAdded(false);
        mListener = null;

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}

/*
 * Builds a form for one regression equation and runs it in the background. The user picks a
 * dependent variable and explanatory variables, plus a weight formula and instruments for the
 * regression types that use them. newInstance packs the type, data, observation IDs and data type
 * into arguments, which onCreate reads back; onCreateView builds the form once from the lists
 * filled by initForm and caches the view. The weight formula is typed in a calculator dialog whose
 * button listeners share lastItemCalculator to control which token may come next. The run button
 * starts LongOperation, which checks the selections, builds CrossSectionParams and a model, and
 * puts OutputSingleEFragment in content_main; failures go through setErrorMessage and are shown by
 * onPostExecute.
 */
package com.example.benny.ireg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.benny.ireg.Class.CalculatorItemType;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRLayoutMultiVariable;
import com.example.benny.ireg.Class.IRLayoutSingleVariable;
import com.example.benny.ireg.Class.OnChooseVariablesListener;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.IVLS.ModelIVLS;
import com.example.benny.ireg.OLS.ModelOLS;
import com.example.benny.ireg.W2SLS.ModelWeighted2SLS;
import com.example.benny.ireg.WLS.ModelWLS;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass for setting up and running a single-equation regression.
 * Use the {@link ViewSingleEquationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewSingleEquationFragment extends Fragment {
    /**
     * Holds the weight formula accepted from the calculator dialog; WLS and weighted IV runs read
     * their formula from this text at run time.
     */
    TextView txtWeight = null;
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "olsType";
    private static final String ARG_PARAM2 = "dataSource";
    private static final String ARG_PARAM3 = "timeSeriesID";
    private static final String ARG_PARAM4 = "dataType";
    private OnFragmentInteractionListener mListener;

    /**
     * Selector for the single dependent variable; its choice listener rebuilds the explanatory
     * selector.
     */
    private IRLayoutSingleVariable llDependant;
    /**
     * Selectors for explanatory variables and instruments; llInstrument is created only for the IV
     * and weighted IV types, so it is null for the others.
     */
    private IRLayoutMultiVariable llVariable, llInstrument;
    /**
     * Regression type compared against Constant.REG_OLS, REG_WLS, REG_IV and REG_WIV to choose the
     * header, the visible inputs and the model.
     */
    private int olsType;
    private DataType dataType;
    private ProgressDialog loading;
    private String errorMessage;
    private CrossSectionParams params;
    /**
     * Model built by the last run; the model constructor is called with the params that are then
     * passed to the output screen.
     */
    private ModelSingleEquation model;
    private TextView txtDependantVariable, txtVariables, txtInstruments;

    /**
     * Candidate lists built by initForm, one Variable per dataSource key in each list; the lists
     * hold separate Variable objects that share the same values arrays.
     */
    private ArrayList<Variable> regressands;
    private ArrayList<Variable> regressors;
    private ArrayList<Variable> instruments;
    /**
     * Filled by initForm alongside the other lists.
     */
    private ArrayList<Variable> weigtedRegressors;
    private android.view.View currentView;
    private String formula;
    private String[] timeSeriesID;
    private Dictionary<String, double[]> dataSource;
    private List<String> variableNames;
    /**
     * Resource ids of the calculator's digit, operator and generated variable buttons; the
     * setXxxOnClickListener methods look each id up in the dialog view.
     */
    private ArrayList<Integer> numericButtons;
    private ArrayList<Integer> operatorButtons;
    private ArrayList<Integer> variableButtons;

    /**
     * Kind of the last token put on the calculator screen; starts as Empty and is reset to Empty
     * by the clear button.
     */
    private CalculatorItemType lastItemCalculator;

    private TextView txtScreen;

    /**
     * When true, the next digit or variable press replaces the screen text instead of appending to
     * it.
     */
    private boolean stateError;
    private android.support.design.widget.FloatingActionButton button;
    /**
     * Weight dialog, built once by showDialogWeight and reused, so its screen keeps its text
     * between openings.
     */
    private AlertDialog alertDialogWeight = null;
    private AlertDialog alertDialogInstrument = null;
    /**
     * Set by setErrorMessage during a run and cleared by onPostExecute after the message is shown.
     */
    private boolean isException;
    /**
     * Latest background run, kept so onDestroy can cancel it.
     */
    private LongOperation task;

    public ViewSingleEquationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param olsType         Regression type.
     * @param dataSource      Data by variable name.
     * @param timeSeriesID    Observation identifiers.
     * @param dataType        Type of the data.
     * @return A new instance of fragment ViewSingleEquationFragment.
     */
    public static ViewSingleEquationFragment newInstance(int olsType,
                                                         Dictionary<String, double[]> dataSource,
                                                         String[] timeSeriesID,
                                                         DataType dataType) {
        // The arguments bundle outlives the instance, so the framework can recreate the fragment
        // with the same type and data; putSerializable requires that dataSource and dataType be
        // Serializable.
        ViewSingleEquationFragment fragment = new ViewSingleEquationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, olsType);
        args.putSerializable(ARG_PARAM2, dataSource);
        args.putSerializable(ARG_PARAM3, timeSeriesID);
        args.putSerializable(ARG_PARAM4, dataType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the four values stored by newInstance under the same keys.
        if (getArguments() != null) {
            olsType = getArguments().getInt(ARG_PARAM1);
            dataType = (DataType) getArguments().getSerializable(ARG_PARAM4);
            dataSource = (Dictionary<String, double[]>) getArguments().getSerializable(ARG_PARAM2);
            timeSeriesID = (String[]) getArguments().getSerializable(ARG_PARAM3);
        }
        // Reads the selections saved by onSaveInstanceState; onCreateView reads the same keys
        // again after initForm rebuilds the lists.
        if (savedInstanceState != null) {
            regressands = (ArrayList<Variable>) savedInstanceState.getSerializable("regressands");
            regressors = (ArrayList<Variable>) savedInstanceState.getSerializable("regressors");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the dependent and explanatory selections are saved; the explanatory choices are
        // marked on a copy of the full list. onCreate reads them back under these keys.
        outState.putSerializable("regressands", llDependant.getVariables());
        outState.putSerializable("regressors", Helper.markChoicesOnCopy(regressors, llVariable.getVariables()));
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (currentView == null) {
            // The view is inflated and wired only while currentView is null; a later call, such as
            // coming back from the output screen, returns the cached view with its selections
            // unchanged.
            currentView = inflater.inflate(R.layout.fragment_single_equation, container, false);
            txtWeight = (TextView) currentView.findViewById(R.id.txtWeight);
            txtDependantVariable = (TextView) currentView.findViewById(R.id.txtDependantVariable);
            txtVariables = (TextView) currentView.findViewById(R.id.txtVariables);
            txtInstruments = (TextView) currentView.findViewById(R.id.txtInstruments);

            // initForm always fills every list from dataSource. On restore, the saved selections
            // then replace the dependent and explanatory lists and the labels show them.
            initForm();
            if (savedInstanceState != null) {
                regressands = (ArrayList<Variable>) savedInstanceState.getSerializable("regressands");
                regressors = (ArrayList<Variable>) savedInstanceState.getSerializable("regressors");
                txtDependantVariable.setText(Helper.getStringSelectedVariables(regressands));
                txtVariables.setText(Helper.getStringSelectedVariables(regressors));
            }

            // The dependent selector takes the regressands list, which holds every dataSource
            // variable or the restored selection.
            llDependant = new IRLayoutSingleVariable(regressands, txtDependantVariable,
                    getString(R.string.dependent_variable),
                    R.id.llDependent, currentView, getActivity());
            // Each time a dependent variable is chosen, the explanatory selector is rebuilt from
            // the regressors list adjusted by Helper.removeVariable for that choice, so earlier
            // explanatory picks in the old selector are dropped.
            llDependant.setOnChooseListener(new OnChooseVariablesListener() {
                @Override
                public void onChoose(ArrayList<Variable> variables) {
                    llVariable = new IRLayoutMultiVariable(
                            Helper.removeVariable(regressors, llDependant.getVariable()),
                            txtVariables, getString(R.string.explanatory_variables),
                            R.id.llRegressors, currentView, getActivity());
                }
            });

            // Initial explanatory selector over all regressors, used until a dependent variable is
            // chosen.
            llVariable = new IRLayoutMultiVariable(regressors, txtVariables,
                    getString(R.string.explanatory_variables), R.id.llRegressors, currentView, getActivity());
            TextView txtHeader = (TextView) currentView.findViewById(R.id.txtHeader);
            // Any type other than OLS, WLS or IV gets the weighted instrumental-variable title,
            // the same fallback that doInBackground uses when it picks ModelWeighted2SLS.
            if (olsType == Constant.REG_OLS)
                txtHeader.setText(R.string.ordinary_least_square);
            else if (olsType == Constant.REG_WLS)
                txtHeader.setText(R.string.weigted_least_squares);
            else if (olsType == Constant.REG_IV)
                txtHeader.setText(R.string.instrumental_variable_least_square);
            else
                txtHeader.setText(R.string.weigted_instrumental_variable);

            LinearLayout llWeight = (LinearLayout) currentView.findViewById(R.id.llWeight);

            // The weight row is shown only for the two weighted types; for the others txtWeight is
            // never read.
            if (olsType == Constant.REG_WLS || olsType == Constant.REG_WIV) {
                llWeight.setVisibility(android.view.View.VISIBLE);
                llWeight.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // The dialog is built on the first tap and reused afterwards, so
                        // showDialogWeight must run before alertDialogWeight.show().
                        if (alertDialogWeight == null) {
                            showDialogWeight();
                        }
                        alertDialogWeight.show();
                    }
                });
            }

            // Instruments are offered only for IV and weighted IV; doInBackground reads
            // llInstrument only for these types.
            if (olsType == Constant.REG_IV || olsType == Constant.REG_WIV) {
                llInstrument = new IRLayoutMultiVariable(instruments, txtInstruments,
                        getString(R.string.instruments),
                        R.id.llInstrument, currentView, getActivity());
                llInstrument.setVisibility(android.view.View.VISIBLE);
            }

            // Each tap starts a new LongOperation and replaces the task field with it.
            button = (android.support.design.widget.FloatingActionButton)
                    currentView.findViewById(R.id.buttonRun);
            button.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    startHeavyProcessing();
                }
            });
        }
        return currentView;
    }

    /**
     * Forwards the URI to the host only when mListener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A run still pending belongs to this instance only; the recreated form is run again.
        if (task != null)
            task.cancel(true);
    }

    /**
     * Callback for passing interaction events from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Builds the calculator dialog once: digit and operator buttons come from the layout, and one
     * button per variable name is added at run time in rows of three.
     */
    private void showDialogWeight() {
        if (alertDialogWeight == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final android.view.View formulaView = inflater.inflate(R.layout.calculator_weight, null);
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
            android.view.View title = inflater.inflate(R.layout.dialog_title, null);
            ((TextView) title.findViewById(R.id.lblTitle)).setText(getString(R.string.weight));
            builderSingle.setCustomTitle(title);
            builderSingle.setView(formulaView);
            txtScreen = (TextView) formulaView.findViewById(R.id.txtScreen);
            // Not cancelable, so the dialog closes only through OK or Cancel.
            builderSingle.setCancelable(false);

            // OK passes the screen text to onEqual, which copies it into txtWeight only when it is
            // not blank.
            builderSingle.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strFormula = txtScreen.getText().toString();
                    onEqual(strFormula);
                    dialog.dismiss();
                }
            });
            // Cancel leaves txtWeight and the screen text as they are, so the same text shows when
            // the dialog is reopened.
            builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // The dialog must be created before the listeners are set, since onEqual dismisses
            // alertDialogWeight.
            alertDialogWeight = builderSingle.create();
            setNumericOnClickListener(formulaView);
            setOperatorOnClickListener(formulaView);
            LinearLayout llRegressors = (LinearLayout) formulaView.findViewById(R.id.llRegressors);
            // One row per three variable buttons
            LinearLayout[] linearLayouts = new LinearLayout[(int) Math.ceil(variableNames.size() / Double.valueOf(3))];
            // New rows copy the layout params of the digit row and variable buttons copy those of
            // btnOne, so they size like the calculator's own buttons.
            ViewGroup.LayoutParams params = ((LinearLayout) formulaView.findViewById(R.id.llNumbers)).getLayoutParams();
            // Ids are handed out as consecutive values from one generated id, first to the rows
            // and then to the variable buttons.
            int id = android.view.View.generateViewId();
            for (int i = 0; i < linearLayouts.length; i++) {
                final LinearLayout ll = new LinearLayout(getActivity());
                ll.setId(id++);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setPaddingRelative(1, 0, 1, 1);
                ll.setBackgroundResource(R.color.background_label);
                ll.setLayoutParams(params);
                linearLayouts[i] = ll;
            }

            ViewGroup.LayoutParams textViewParam = ((TextView) formulaView.findViewById(R.id.btnOne)).getLayoutParams();
            int counter = 0;
            // For example, with 7 variables there are ceil(7 / 3.0) = 3 rows; the button with
            // counter 6 gives 6 / 3.0 = 2.0 and goes into the third row, alone.
            final TextView[] textViews = new TextView[variableNames.size()];
            for (String variable : variableNames) {
                final TextView tv = new TextView(getActivity());
                tv.setText(variable);
                tv.setId(id++);
                tv.setGravity(Gravity.CENTER);
                tv.setClickable(true);
                tv.setTextColor(Color.BLACK);
                tv.setLayoutParams(textViewParam);
                tv.setBackgroundResource(R.drawable.button_calculator);
                final int j = tv.getId();
                variableButtons.add(j);
                textViews[counter] = tv;
                // Integer division of counter by 3 chooses the row: counters 0 to 2 go to row 0, 3
                // to 5 to row 1, and so on.
                linearLayouts[(int) (counter / Double.valueOf(3))].addView(tv);
                counter++;
            }
            for (int i = 0; i < linearLayouts.length; i++) {
                llRegressors.addView(linearLayouts[i]);
            }
            // Must run after the loop, since it looks up every id collected in variableButtons.
            setVariableOnClickListener(formulaView);
        }
    }

    /**
     * Digits may start the expression or follow an operator, a dot or another digit, but never a
     * variable; for example, "x" then "2" leaves the screen as "x".
     */
    private void setNumericOnClickListener(final android.view.View formulaView) {
        final android.view.View.OnClickListener numericOnClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                final TextView b = (TextView) v;
                if (stateError) {
                    // If current state is Error, replace the error message
                    txtScreen.setText(b.getText());
                    stateError = false;
                } else {
                    // A number may not directly follow a variable
                    if (lastItemCalculator != CalculatorItemType.Variable) {
                        txtScreen.append(b.getText());
                        lastItemCalculator = CalculatorItemType.Numeric;
                    }

                }
            }
        };

        // One shared listener serves every digit button listed in numericButtons by initForm.
        for (final Integer id : numericButtons) {
            final android.view.View tv = formulaView.findViewById(id);
            tv.setOnClickListener(numericOnClickListener);
        }
    }

    /**
     * Attaches the variable-token rule to each generated variable button.
     */
    private void setVariableOnClickListener(final android.view.View formulaView) {
        final android.view.View.OnClickListener variableOnClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                final TextView b = (TextView) v;
                if (stateError) {
                    // If current state is Error, replace the error message
                    txtScreen.setText(b.getText());
                    stateError = false;
                } else {
                    // A variable may only start the expression or follow an operator
                    if (lastItemCalculator == CalculatorItemType.Empty || lastItemCalculator == CalculatorItemType.Operand) {
                        txtScreen.append(b.getText());
                        lastItemCalculator = CalculatorItemType.Variable;
                    }
                }
            }
        };

        // Only buttons whose ids were recorded in variableButtons by showDialogWeight get this
        // listener.
        for (final Integer id : variableButtons) {
            final android.view.View tv = formulaView.findViewById(id);
            tv.setOnClickListener(variableOnClickListener);
        }
    }

    /**
     * Operators need a digit or a variable before them, so "+" on an empty screen or right after
     * another operator or a dot is ignored.
     */
    private void setOperatorOnClickListener(final android.view.View formulaView) {
        final android.view.View.OnClickListener operatorOnClickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                // Only add an operator after a number or a variable
                if (lastItemCalculator == CalculatorItemType.Numeric || lastItemCalculator == CalculatorItemType.Variable) {
                    final TextView b = (TextView) v;
                    txtScreen.append(b.getText());
                    lastItemCalculator = CalculatorItemType.Operand;
                }
            }
        };

        for (final Integer id : operatorButtons) {
            android.view.View tv = formulaView.findViewById(id);
            tv.setOnClickListener(operatorOnClickListener);
        }

        // Set up the dot button
        final android.view.View buttonDot = formulaView.findViewById(R.id.btnDot);

        // A dot is appended only right after a digit; the next token must then be a digit, since
        // operators are blocked after Dot and variables are allowed only after Empty or Operand.
        buttonDot.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                if (lastItemCalculator == CalculatorItemType.Numeric) {
                    txtScreen.append(".");
                    lastItemCalculator = CalculatorItemType.Dot;
                }
            }
        });

        // Set up the clear button
        final android.view.View buttonClr = formulaView.findViewById(R.id.btnClear);
        // Clearing resets both the error flag and the token state, so the next press is treated as
        // the start of a new expression.
        buttonClr.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(final android.view.View v) {
                txtScreen.setText("");
                stateError = false;
                lastItemCalculator = CalculatorItemType.Empty;
            }
        });
    }

    /**
     * Copies a non-blank formula into txtWeight and closes the dialog; a blank or all-space
     * formula keeps the previous weight text.
     */
    private void onEqual(String strFormula) {
        if (!TextUtils.isEmpty(strFormula.trim())) {
            txtWeight.setText(strFormula);
        }

        alertDialogWeight.dismiss();
    }

    /**
     * Fills the candidate variable lists and the calculator button id lists; onCreateView calls it
     * before building any selector, and lastItemCalculator starts as Empty here.
     */
    private void initForm() {
        variableNames = new ArrayList<>();
        regressands = new ArrayList<>();
        regressors = new ArrayList<>();
        weigtedRegressors = new ArrayList<>();
        instruments = new ArrayList<>();
        numericButtons = new ArrayList<>();
        operatorButtons = new ArrayList<>();
        variableButtons = new ArrayList<>();
        lastItemCalculator = CalculatorItemType.Empty;
        // Both zero buttons, btnZero and btnZeros, are treated as digits.
        final int[] numericIds = new int[]{
                R.id.btnZero,
                R.id.btnZeros,
                R.id.btnOne,
                R.id.btnTwo,
                R.id.btnThree,
                R.id.btnFour,
                R.id.btnFive,
                R.id.btnSix,
                R.id.btnSeven,
                R.id.btnEight,
                R.id.btnNine};


        for (int i = 0; i < numericIds.length; ++i)
            numericButtons.add(numericIds[i]);

        final int[] operatorIds = new int[]{
                R.id.btnAdd,
                R.id.btnSubtract,
                R.id.btnMultiply,
                R.id.btnDivide,
                R.id.btnPow,
        };
        for (int i = 0; i < operatorIds.length; ++i)
            operatorButtons.add(operatorIds[i]);
        // The four lists and variableNames follow the key order that dataSource.keySet() returns.
        for (String variable : dataSource.keySet()) {
            variableNames.add(variable);
            double[] values = dataSource.get(variable);
            regressands.add(new Variable(variable, values));
            regressors.add(new Variable(variable, values));
            weigtedRegressors.add(new Variable(variable, values));
            instruments.add(new Variable(variable, values));
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Also sets isException, so the message is shown when the run finishes; a null message from an
     * exception is passed on as is.
     */
    public void setErrorMessage(String errorMessage) {
        isException = true;
        this.errorMessage = errorMessage;
    }

    /**
     * Runs LongOperation off the main thread; on API 11 and later it uses the thread pool, so it
     * does not wait behind other AsyncTasks that run on the serial executor.
     */
    private void startHeavyProcessing() {
        task = new LongOperation();
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        } else {
            task.execute("");
        }
    }

    /**
     * Checks the selections, builds the model and opens the output fragment in doInBackground;
     * onPostExecute shows any error recorded through setErrorMessage.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // params is rebuilt on each run from the current selectors and the full
                // dataSource.
                ViewSingleEquationFragment.this.params = new CrossSectionParams();
                ViewSingleEquationFragment.this.params.setRegressand(llDependant.getVariable());
                ViewSingleEquationFragment.this.params.setRegressors(llVariable.getVariables());
                ViewSingleEquationFragment.this.params.setTimeSeriesID(timeSeriesID);
                ViewSingleEquationFragment.this.params.setDataSource(dataSource);
                ViewSingleEquationFragment.this.params.setSampleFrom(1);

                // The sample covers every row, counting the rows from the first value array in
                // dataSource; with 50 values, sampleFrom is 1 and sampleTo and
                // includedObservations are 50.
                int length = dataSource.valueSet().get(0).length;
                ViewSingleEquationFragment.this.params.setSampleTo(length);
                ViewSingleEquationFragment.this.params.setIncludedObservations(length);
                ViewSingleEquationFragment.this.params.setRegType(olsType);
                ViewSingleEquationFragment.this.params.setDataType(dataType);

                // A run needs a dependent variable and at least one selected explanatory variable;
                // otherwise it stops with the generic input message.
                if (ViewSingleEquationFragment.this.llDependant.getVariable() == null
                        || Helper.selectedVariableCount(ViewSingleEquationFragment.this.llVariable.getVariables())
                        == 0) {
                    setErrorMessage(getString(R.string.check_input_details));
                    return "";
                }

                // Each branch adds what its model needs to params before building the model; a
                // model constructor that throws stops the run, with the exception message as the
                // error.
                if (olsType == Constant.REG_OLS) {
                    try {
                        model = new ModelOLS(ViewSingleEquationFragment.this.params,
                                getActivity().getResources());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setErrorMessage(ex.getMessage());
                        return "";
                    }
                } else if (olsType == Constant.REG_WLS) {
                    try {
                        // Weighted least squares needs a weight formula; an empty or all-space
                        // txtWeight stops the run.
                        formula = txtWeight.getText().toString();
                        if (formula.trim().equals("")) {
                            setErrorMessage(getString(R.string.check_input_details));
                            return "";
                        }

                        ViewSingleEquationFragment.this.params.setFormula(formula);
                        model = new ModelWLS(ViewSingleEquationFragment.this.params, getActivity().getResources());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setErrorMessage(ex.getMessage());
                        return "";
                    }
                } else if (olsType == Constant.REG_IV) {
                    try {
                        // IV needs at least one instrument and at least as many instruments as
                        // explanatory variables: 3 regressors with 2 instruments fail with
                        // more_instruments_needed, while 2 and 2 pass.
                        if (Helper.selectedVariableCount(llInstrument.getVariables()) == 0) {
                            setErrorMessage(getString(R.string.check_input_details));
                            return "";
                        } else {
                            int instCount = Helper.selectedVariableCount(llInstrument.getVariables());
                            int varCount = Helper.selectedVariableCount(llVariable.getVariables());
                            if (varCount > instCount) {
                                setErrorMessage(getString(R.string.more_instruments_needed));
                                return "";
                            }
                        }

                        ViewSingleEquationFragment.this.params.setInstruments(llInstrument.getVariables());
                        model = new ModelIVLS(ViewSingleEquationFragment.this.params, getActivity().getResources());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setErrorMessage(ex.getMessage());
                        return "";
                    }
                } else {
                    // Reached for any type other than OLS, WLS and IV; it needs both a weight
                    // formula and instruments, under the same count rule as IV.
                    formula = txtWeight.getText().toString();
                    try {
                        if (Helper.selectedVariableCount(llInstrument.getVariables()) == 0 || formula.trim().equals("")) {
                            setErrorMessage(getString(R.string.check_input_details));
                            return "";
                        } else {
                            int instCount = Helper.selectedVariableCount(llInstrument.getVariables());
                            int varCount = Helper.selectedVariableCount(llVariable.getVariables());
                            if (varCount > instCount) {
                                setErrorMessage(getString(R.string.more_instruments_needed));
                                return "";
                            }
                        }

                        ViewSingleEquationFragment.this.params.setInstruments(llInstrument.getVariables());
                        ViewSingleEquationFragment.this.params.setFormula(formula);
                        model = new ModelWeighted2SLS(ViewSingleEquationFragment.this.params, getActivity().getResources());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        setErrorMessage(ex.getMessage());
                        return "";
                    }
                }

                // Reached only when a model was built; the output fragment gets the same params
                // object under the key "params".
                OutputSingleEFragment outputFragment = new OutputSingleEFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.content_main, outputFragment, Constant.TAG_OUTPUT);
                transaction.addToBackStack(Constant.TAG_OUTPUT);

                Bundle args = new Bundle();
                args.putSerializable("params", ViewSingleEquationFragment.this.params);
                outputFragment.setArguments(args);
                // The transaction is on the back stack under TAG_OUTPUT, so pressing back returns
                // to this form with its cached view.
                transaction.commit();
            } catch (Exception ex) {
                ex.printStackTrace();
                setErrorMessage(ex.getMessage());
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Runs after doInBackground returns and shows at most one error message per run, then
         * clears the flag so the next run starts clean.
         */
        @Override
        protected void onPostExecute(String result) {
            if (isException) {
                Tips.showMessage(getActivity(), "Error", getErrorMessage());
                isException = false;
            }
        }
    }
}

/*
 * Collects the inputs for a FAVAR estimation over a data set passed in the arguments, then runs
 * ModelFAVAR and commits its output view. onCreate reads the data dictionary, and onCreateView
 * turns its keys into Variable objects through initForm. It then wires choosers for the
 * endogenous, exogenous and to-be-factored variables and for the method and option. The run button
 * reads the lag and factor count, validates every input, fills TimeSeriesParams, initiates the
 * model and commits the built output through the fragment manager. A validation failure or any
 * exception from the model is shown to the user as a message.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRLayoutMultiVariable;
import com.example.benny.ireg.Class.IRLayoutSingleString;
import com.example.benny.ireg.Class.IROutput;
import com.example.benny.ireg.Class.OnChooseVariablesListener;
import com.example.benny.ireg.Class.OutputBuilder;
import com.example.benny.ireg.Class.TimeSeriesParams;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.Class.VariablesDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Input form for a FAVAR estimation.
 * Use the {@link ViewFAVARFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewFAVARFragment extends Fragment {
    private TextView txtEndogenus;
    private TextView txtExogenus;
    private TextView txtFactorVariables;
    private TextView txtMethod;
    private TextView txtOption;

    /**
     * Built once from the data source keys and shared by all variable choosers, so every chooser
     * offers the same Variable objects.
     */
    private ArrayList<Variable> variables;
    /**
     * Stays null until the user picks variables; the run check passes it straight to
     * selectedVariableCount.
     */
    private ArrayList<Variable> endogenus;
    private ArrayList<Variable> exogenus;
    /**
     * Holds its own selection, which the run button reads through getVariables.
     */
    private IRLayoutMultiVariable llFactorVariables;

    private int lag;
    private int numberOfFactor;
    private ArrayList<String> favarMethods;
    private ArrayList<String> favarOptions;
    private EditText txtLag = null;
    private EditText txtNumberOfFactor;


    //parameters
    private String timeSeriesID;
    private Dictionary<String, double[]> dataSource;

    /**
     * onCreate reads the arguments with literal keys, so these constants and those literals must
     * keep the same values.
     */
    private static final String ARG_PARAM1 = "dataSource";
    private static final String ARG_PARAM2 = "timeSeriesID";
    private OnFragmentInteractionListener mListener;

    public ViewFAVARFragment() {
    }

    public static ViewFAVARFragment newInstance(Dictionary<String, double[]> dataSource, String timeSeriesID) {
        ViewFAVARFragment fragment = new ViewFAVARFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, dataSource);
        args.putString(ARG_PARAM2, timeSeriesID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast of the serialized dictionary; if there are no arguments, dataSource
            // stays null.
            dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
            timeSeriesID = getArguments().getString("timeSeriesID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favar, container, false);
        txtEndogenus = (TextView) view.findViewById(R.id.txtEndogenus);
        txtExogenus = (TextView) view.findViewById(R.id.txtExogenus);
        txtFactorVariables = (TextView) view.findViewById(R.id.txtFactorVariables);
        txtLag = (EditText) view.findViewById(R.id.txtLagLength);
        txtNumberOfFactor = (EditText) view.findViewById(R.id.txtNumberOfFactor);
        txtMethod = (TextView) view.findViewById(R.id.txtMethod);
        txtOption = (TextView) view.findViewById(R.id.txtOption);

        // Must run before the dialogs are created, because they receive the variables list. It
        // also needs dataSource to be non-null, since it iterates its key set.
        initForm();

        final VariablesDialog dialogEndogenus = new VariablesDialog(variables, getString(R.string.endogenous_variable), getActivity());
        final VariablesDialog dialogExogenus = new VariablesDialog(variables, getString(R.string.exogenous_variable), getActivity());

        LinearLayout llEndogenus = (LinearLayout) view.findViewById(R.id.llEndogenus);
        llEndogenus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is set on every click before showing, so each choice overwrites the
                // stored selection and its summary text.
                dialogEndogenus.setOnChooseListener(new OnChooseVariablesListener() {
                    @Override
                    public void onChoose(ArrayList<Variable> selectedVariables) {
                        endogenus = selectedVariables;
                        txtEndogenus.setText(Helper.getStringSelectedVariables(selectedVariables));
                    }
                });
                dialogEndogenus.show();
            }
        });

        LinearLayout llExogenus = (LinearLayout) view.findViewById(R.id.llExogenus);
        llExogenus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogExogenus.setOnChooseListener(new OnChooseVariablesListener() {
                    @Override
                    public void onChoose(ArrayList<Variable> selectedVariables) {
                        exogenus = selectedVariables;
                        txtExogenus.setText(Helper.getStringSelectedVariables(selectedVariables));
                    }
                });
                dialogExogenus.show();
            }
        });

        // Binds the factor-variable chooser to the llFactorVariables row of this view and writes
        // its summary into txtFactorVariables.
        llFactorVariables = new IRLayoutMultiVariable(variables, txtFactorVariables, getString(R.string.variables_tobe_factored),R.id.llFactorVariables,view,getActivity());

        //FAVAR method
        favarMethods = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.favar_method)));
        // The method list comes from a string array resource. Its selected index is sent to the
        // parameters, not the string.
        final IRLayoutSingleString llFavarMethods = new IRLayoutSingleString(favarMethods, txtMethod, getString(R.string.method),R.id.llMethod,view,getActivity());


        //FAVAR option
        favarOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.favar_option)));
        final IRLayoutSingleString llFavarOptions = new IRLayoutSingleString(favarOptions, txtOption, getString(R.string.option),R.id.llOption,view,getActivity());

        FloatingActionButton buttonRun = (FloatingActionButton) view.findViewById(R.id.buttonRun);
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both numbers are parsed again on each run, so edits made after an earlier run
                // are picked up.
                lag = Helper.stringToInt(txtLag.getText().toString());
                numberOfFactor = Helper.stringToInt(txtNumberOfFactor.getText().toString());
                try {
                    // Needs at least one variable in each of the three lists, and a lag and factor
                    // count of at least 1. Otherwise it throws, and the catch below shows the
                    // message.
                    if (Helper.selectedVariableCount(endogenus) == 0 || Helper.selectedVariableCount(exogenus) == 0 || Helper.selectedVariableCount(llFactorVariables.getVariables()) == 0 || lag < 1 || numberOfFactor < 1)
                        throw new Exception("Please check your input details.");
                    TimeSeriesParams params = new TimeSeriesParams();
                    params.setEndogenus(endogenus);
                    params.setExogenus(exogenus);
                    params.setFactorVariables(llFactorVariables.getVariables());
                    params.setLag(lag);
                    params.setNumberOfFactor(numberOfFactor);
                    params.setDataSource(dataSource);
                    // The sample covers the whole first series. For example, if it holds 120
                    // values, the sample runs from 1 to 120 with 120 included observations.
                    params.setSampleFrom(1);
                    int length = dataSource.valueSet().get(0).length;
                    params.setSampleTo(length);
                    params.setIncludedObservations(length);
                    // Method and option are passed as positions in their resource arrays.
                    params.setFavarMethod(llFavarMethods.getSelectedIndex());
                    params.setFavarOption(llFavarOptions.getSelectedIndex());
                    ModelFAVAR modelFAVAR = new ModelFAVAR(params);
                    // The model is initiated before OutputBuilder reads it. The built output is
                    // then committed through this fragment's manager.
                    modelFAVAR.initiate();
                    IROutput.commit(OutputBuilder.build(modelFAVAR, getActivity()), getFragmentManager());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Both validation failures and exceptions from the model end up in one error
                    // dialog showing the exception message.
                    Tips.showMessage(getActivity(), "Error", e.getMessage());
                }

            }
        });

        return view;
    }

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
        // The soft keyboard is set to stay hidden when the form leaves the activity.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Builds variables only when it is null, so a later onCreateView on the same instance does not
     * add duplicate entries. Entries follow the key order of the dictionary.
     */
    private void initForm() {
        if (variables == null) {
            variables = new ArrayList<>();
            for (String key : dataSource.keySet()) {
                variables.add(new Variable(key, dataSource.get(key)));
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

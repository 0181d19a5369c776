/*
 * Collects the inputs for a logit run: one dependent variable, a set of explanatory variables and
 * a maximum number of iterations. initForm builds two Variable lists and a name list from the
 * dataSource argument, all in the same key order, and each picker dialog changes selection flags
 * on its own list. The run button reads those flags, checks them and the iteration count, and
 * replaces the content with an OutputLogitFragment that receives a GarchParams under "params".
 */
package com.example.benny.ireg;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.MultiVariableAdapter;
import com.example.benny.ireg.Adapter.SingleStringAdapter;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.GarchParams;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ViewLogitFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewLogitFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Written by newInstance; onCreate reads only the "dataSource" argument.
     */
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private Dictionary<String, double[]> dataSource;
    /**
     * Selection flags of this list mark the single chosen dependent variable, at the same
     * positions as variableNames.
     */
    private ArrayList<Variable> dependantVariables;
    private ArrayList<Variable> variables;
    /**
     * Name shown in the dependent-variable label; the run reads the flags instead.
     */
    private String dependantVariable;
    private EditText txtMaxIteration = null;
    private int maxIteration;

    private AlertDialog alertDependantVariable = null;
    private AlertDialog alertVariables = null;
    private TextView txtDependantVariable;
    private TextView txtVariables;
    /**
     * Same order as the two Variable lists, so a list position in a dialog indexes all three.
     */
    private List<String> variableNames;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ViewLogitFragment.
     */
    public static ViewLogitFragment newInstance(String param1, String param2) {
        ViewLogitFragment fragment = new ViewLogitFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ViewLogitFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // initForm reads this map when the view is created, and the run uses it for the sample
            // size.
            dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_logit, container, false);
        this.txtMaxIteration = (EditText) view.findViewById(R.id.txtMaxIteration);
        this.txtDependantVariable = (TextView) view.findViewById(R.id.txtDependantVariable);
        this.txtVariables = (TextView) view.findViewById(R.id.txtVariables);
        LinearLayout llDependent = (LinearLayout) view.findViewById(R.id.llDependent);

        // Builds a new dialog on each tap, over the names list, and closes it as soon as a name is
        // picked.
        llDependent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View formVariable = layoutInflater.inflate(R.layout.form_variable, null);

                ListView listVariable = (ListView) formVariable.findViewById(R.id.list_variable);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                View viewDialogTitle = layoutInflater.inflate(R.layout.dialog_title, null);
                TextView lblTitleDialog = (TextView) viewDialogTitle.findViewById(R.id.lblTitle);
                lblTitleDialog.setText(getString(R.string.dependent_variable));
                alertBuilder.setCustomTitle(viewDialogTitle);
                alertBuilder.setView(formVariable);
                alertDependantVariable = alertBuilder.create();

                // Positions in this adapter match dependantVariables because both come from the
                // same key loop in initForm.
                final SingleStringAdapter singleStringAdapter = new SingleStringAdapter(getActivity(), R.layout.single_variable, variableNames);
                listVariable.setAdapter(singleStringAdapter);
                listVariable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dependantVariable = variableNames.get(position);

                        // only the chosen variable stays selected as the dependent one
                        for (int index = 0; index < dependantVariables.size(); index++) {
                            // For example, tapping position 2 of four names leaves only index 2
                            // selected, so getDependantVariables finds exactly that one.
                            dependantVariables.get(index).setSelected(index == position);
                        }

                        singleStringAdapter.notifyDataSetChanged();
                        txtDependantVariable.setText(dependantVariable);
                        alertDependantVariable.dismiss();
                    }
                });

                // Sizes the list to its rows before showing, so every variable appears in the
                // dialog.
                Helper.setListViewHeightBasedOnChildren(listVariable);
                alertDependantVariable.show();
            }
        });

        LinearLayout llRegressors = (LinearLayout) view.findViewById(R.id.llRegressors);
        llRegressors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View formVariable = layoutInflater.inflate(R.layout.form_variable, null);

                ListView listVariable = (ListView) formVariable.findViewById(R.id.list_variable);
                // Taps change selection flags on the shared list right away. Cancel restores the
                // flags held when the dialog opened, and only the label waits for OK.
                final boolean[] previousSelection = new boolean[variables.size()];
                for (int index = 0; index < variables.size(); index++) {
                    previousSelection[index] = variables.get(index).isSelected();
                }
                final MultiVariableAdapter multiVariableAdapter = new MultiVariableAdapter(getActivity(), R.layout.item_variable, variables);
                listVariable.setAdapter(multiVariableAdapter);
                listVariable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Toggles only the tapped row; the other flags keep their values.
                        for (int index = 0; index < variables.size(); index++) {
                            if (index == position) {
                                variables.get(index).setSelected(!variables.get(index).isSelected());
                            }
                        }

                        multiVariableAdapter.notifyDataSetChanged();
                    }
                });

                Helper.setListViewHeightBasedOnChildren(listVariable);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle(getString(R.string.explanatory_variables));
                alertBuilder.setView(formVariable);
                alertBuilder.setCancelable(true);
                alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Copies back the flags saved when the dialog opened, stopping at the
                        // shorter of the two lengths.
                        for (int index = 0; index < variables.size() && index < previousSelection.length; index++) {
                            variables.get(index).setSelected(previousSelection[index]);
                        }
                    }
                });

                alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only refreshes the label from the flags, which the taps have already
                        // changed.
                        ArrayList<String> strVariables = Helper.getSelectedVariables(variables);
                        txtVariables.setText(Helper.arrayToString(strVariables));
                        dialog.dismiss();
                    }
                });

                alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel also triggers the cancel listener above, so Cancel restores the
                        // earlier selection just as a back press does.
                        dialog.cancel();
                    }
                });

                alertVariables = alertBuilder.create();
                alertVariables.show();
            }
        });

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.buttonRun);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The transaction is prepared before validation but committed only when every
                // check passes.
                Fragment fragment = new OutputLogitFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                ft.replace(R.id.content_main, fragment);
                ft.addToBackStack(Constant.TAG_OUTPUT);

                Bundle bundle = new Bundle();
                Variable dependantVariable = getDependantVariables();
                ArrayList<Variable> explanatoryVariables = getVariables();
                maxIteration = Helper.stringToInt(txtMaxIteration.getText().toString());
                GarchParams garchParams = new GarchParams();
                garchParams.setDependantVariable(dependantVariable);
                garchParams.setExplanatoryVariables(explanatoryVariables);
                garchParams.setDataSource(dataSource);
                garchParams.setSampleFrom(1);
                // The sample spans the whole first series: 250 values give sampleTo 250 and 250
                // included observations.
                int obs = dataSource.valueSet().get(0).length;
                garchParams.setSampleTo(obs);
                garchParams.setIncludedObservations(obs);
                garchParams.setMaxIteration(maxIteration);

                try {
                    // A dependent variable, at least one explanatory variable and at least one
                    // iteration are required. The dependent series must then also pass
                    // Helper.isBinary, or the run stops with the non-binary message.
                    if (dependantVariable == null || explanatoryVariables.size() == 0 || maxIteration < 1) {
                        throw new Exception("Please check your input details.");
                    } else if (!Helper.isBinary(dependantVariable)) {
                        throw new Exception(getString(R.string.non_binary));
                    }

                    bundle.putSerializable("params", garchParams);
                    fragment.setArguments(bundle);
                    ft.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", e.getMessage());
                }
            }
        });

        // Runs each time the view is built, after the listeners, so a recreated view starts again
        // from unselected lists.
        this.initForm();
        return view;
    }

    private void initForm() {
        this.dependantVariables = new ArrayList<>();
        this.variables = new ArrayList<>();
        this.variableNames = new ArrayList<>();

        for (String key : this.dataSource.keySet()) {
            this.dependantVariables.add(new Variable(key, this.dataSource.get(key)));
            this.variables.add(new Variable(key, this.dataSource.get(key)));
            this.variableNames.add(key);
        }
    }

    /**
     * Returns the selected variables in list order, or an empty list when none is selected.
     */
    private ArrayList<Variable> getVariablesSelected(ArrayList<Variable> variables) {
        ArrayList<Variable> group = new ArrayList<>();

        for (Variable var : variables) {
            if (var.isSelected()) {
                group.add(var);
            }
        }

        return group;
    }

    /**
     * Returns the last selected entry, or null if none was picked. The dependent dialog keeps at
     * most one flag set.
     */
    private Variable getDependantVariables() {
        Variable dependant = null;

        for (Variable var : this.dependantVariables) {
            if (var.isSelected()) {
                dependant = var;
            }
        }

        return dependant;
    }

    private ArrayList<Variable> getVariables() {
        return this.getVariablesSelected(this.variables);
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
        // Hides the soft keyboard the iteration field may have opened once the fragment leaves.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Callback for interaction events coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

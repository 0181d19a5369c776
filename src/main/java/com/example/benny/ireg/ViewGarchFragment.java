/*
 * Collects the inputs for a GARCH estimation and hands them to OutputGarchFragment. The series
 * table arrives as the "dataSource" argument in onCreate. onCreateView wires the form and then
 * calls initForm, which builds three separate selection lists (dependant, mean regressors,
 * variance regressors) from the table's keys. Each picker dialog flips the isSelected flag on its
 * own list and writes a text summary into the form. The run button reads those flags and the four
 * numeric fields, packs them into a GarchParams, validates them, and only then swaps the content
 * area for the output fragment.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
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

public class ViewGarchFragment extends Fragment {
    /**
     * onCreate reads the same literal "dataSource", so renaming this key means changing that
     * lookup too.
     */
    private static final String ARG_PARAM1 = "dataSource";
    private static final String ARG_PARAM2 = "param2";

    private EditText txtArchLength = null;
    private EditText txtGarchLength = null;
    private EditText txtBackCasting = null;
    private EditText txtMaxIteration = null;

    private TextView txtDependantVariable;
    private TextView txtVariables;
    private TextView txtVarianceExogenusRegressors;

    private AlertDialog alertDependantVariable = null;
    private AlertDialog alertVariables = null;
    private AlertDialog alertVariance = null;

    /**
     * These three lists run parallel to variableNames: index i in each refers to the same data
     * key, because initForm appends to all four lists in one loop.
     */
    private ArrayList<Variable> dependantVariables;
    private ArrayList<Variable> variables;
    private ArrayList<Variable> varianceExogenusRegressors;

    /**
     * The name picked in the dependant dialog, used only for display; the run button finds the
     * dependant series through the isSelected flags in dependantVariables instead.
     */
    private String dependantVariable;

    private List<String> variableNames;

    /**
     * Maps each series name to its observations; every value array is treated as one column of the
     * same length.
     */
    private Dictionary<String, double[]> dataSource;
    /**
     * These four are overwritten from their text fields on every press of the run button, so they
     * only hold the last submitted values.
     */
    private int archLength;
    private int garchLength;
    private double backCasting;
    private int maxIteration;

    private OnFragmentInteractionListener mListener;

    public ViewGarchFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the table into the arguments Bundle as a Serializable, so Dictionary must stay
     * serializable for the fragment to be created this way.
     */
    public static ViewGarchFragment newInstance(Dictionary<String, double[]> dataSource, String param2) {
        ViewGarchFragment fragment = new ViewGarchFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, dataSource);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // initForm and the run button both dereference dataSource, so the fragment must be
            // created with the "dataSource" argument set, as newInstance does.
            dataSource = (Dictionary<String, double[]>) getArguments().getSerializable("dataSource");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_garch, container, false);

        txtArchLength = (EditText) rootView.findViewById(R.id.txtARCH);
        txtGarchLength = (EditText) rootView.findViewById(R.id.txtGARCH);
        txtBackCasting = (EditText) rootView.findViewById(R.id.txtBackCasting);
        txtMaxIteration = (EditText) rootView.findViewById(R.id.txtMaxIteration);
        txtDependantVariable = (TextView) rootView.findViewById(R.id.txtDependantVariable);
        txtVariables = (TextView) rootView.findViewById(R.id.txtVariables);
        txtVarianceExogenusRegressors = (TextView) rootView.findViewById(R.id.txtVarianceExogenusRegressors);

        LinearLayout llDependantVariable = (LinearLayout) rootView.findViewById(R.id.llDependent);
        // The dialog and its adapter are rebuilt on every tap, but the selection state lives in
        // the dependantVariables objects, so a previous choice carries over to the next opening.
        llDependantVariable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View formChooseVariable = inflater.inflate(R.layout.form_variable, null);
                ListView lsVariables = (ListView) formChooseVariable.findViewById(R.id.list_variable);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                View dialogTitle = inflater.inflate(R.layout.dialog_title, null);
                TextView lblTitle = (TextView) dialogTitle.findViewById(R.id.lblTitle);
                lblTitle.setText("Dependant Variable");
                builder.setCustomTitle(dialogTitle);

                builder.setView(formChooseVariable);
                alertDependantVariable = builder.create();
                // The adapter shows variableNames, so a list position is also a valid index into
                // dependantVariables.
                final SingleStringAdapter singleStringAdapter = new SingleStringAdapter(getActivity(), R.layout.single_variable, variableNames);
                lsVariables.setAdapter(singleStringAdapter);
                lsVariables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The same position indexes both variableNames and dependantVariables.
                        // This only works while initForm keeps adding to both lists in the same
                        // order.
                        dependantVariable = variableNames.get(position);

                        // only the chosen variable stays selected as dependant
                        for (int i=0; i<dependantVariables.size(); i++){
                            dependantVariables.get(i).setSelected(i == position);
                        }

                        singleStringAdapter.notifyDataSetChanged();

                        txtDependantVariable.setText(dependantVariable);
                        alertDependantVariable.dismiss();
                    }
                });

                // ini agar listView nanti tinggi-nya adaptif pada alert dialog
                // jadi bisa menyesuaikan tergantung setiap kondisi
                // karena ketiada cara ini maka kita perlu mengatur tingginya secara manual
                Helper.setListViewHeightBasedOnChildren(lsVariables);
                alertDependantVariable.show();
            }
        });

        LinearLayout llVariables = (LinearLayout) rootView.findViewById(R.id.llRegressors);
        // Multi-select picker for the mean-equation regressors. Each tap toggles one entry, and OK
        // writes the current selection into txtVariables.
        llVariables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View formChooseVariable = inflater.inflate(R.layout.form_variable, null);
                ListView lsVariables = (ListView) formChooseVariable.findViewById(R.id.list_variable);

                final MultiVariableAdapter multiVariableAdapter = new MultiVariableAdapter(getActivity(), R.layout.item_variable, variables);
                lsVariables.setAdapter(multiVariableAdapter);
                lsVariables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                        // Only entry i changes. For example, tapping row 1 twice sets variables[1]
                        // selected and then unselected again, while the other rows keep their
                        // state.
                        for (int j=0; j<variables.size(); j++){
                            if (j==i) {
                                variables.get(j).setSelected(!variables.get(j).isSelected());
                            }
                        }
                        multiVariableAdapter.notifyDataSetChanged();
                    }
                });

                // ini agar tampilannya nyesuai dengan isi didalamnya
                Helper.setListViewHeightBasedOnChildren(lsVariables);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Exogenus");
                builder.setView(formChooseVariable);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The summary is rebuilt from the flags at the moment OK is pressed, so it
                        // always reflects every toggle made so far.
                        ArrayList<String> selectedVariables = Helper.getSelectedVariables(variables);
                        txtVariables.setText(Helper.arrayToString(selectedVariables));
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertVariables = builder.create();
                alertVariables.show();
            }
        });

        // Same pattern as the regressor picker, but over its own varianceExogenusRegressors list.
        // Choices here never change the mean-equation selection, because initForm gives each list
        // its own Variable objects.
        LinearLayout llVariance = (LinearLayout) rootView.findViewById(R.id.llVER);
        llVariance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View formChooseVariable = inflater.inflate(R.layout.form_variable, null);
                ListView lsVariables = (ListView) formChooseVariable.findViewById(R.id.list_variable);

                final MultiVariableAdapter multiVariableAdapter = new MultiVariableAdapter(getActivity(), R.layout.item_variable, varianceExogenusRegressors);
                lsVariables.setAdapter(multiVariableAdapter);
                lsVariables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                        for (int j=0; j<varianceExogenusRegressors.size(); j++){
                            if (j==i) {
                                varianceExogenusRegressors.get(j).setSelected(!varianceExogenusRegressors.get(j).isSelected());
                            }
                        }
                        multiVariableAdapter.notifyDataSetChanged();
                    }
                });

                // ini agar tampilannya nyesuai dengan isi didalamnya
                Helper.setListViewHeightBasedOnChildren(lsVariables);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Variance Exogenus Regressor");
                builder.setView(formChooseVariable);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        ArrayList<String> selectedVariables = Helper.getSelectedVariables(varianceExogenusRegressors);
                        txtVarianceExogenusRegressors.setText(Helper.arrayToString(selectedVariables));
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertVariance = builder.create();
                alertVariance.show();
            }
        });

        FloatingActionButton runButton = (FloatingActionButton) rootView.findViewById(R.id.buttonRun);
        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OutputGarchFragment output = new OutputGarchFragment();

                // The transaction is prepared here but committed only in the success branch below,
                // so a rejected input leaves the current screen unchanged.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                ft.replace(R.id.content_main, output);
                ft.addToBackStack(Constant.TAG_OUTPUT);

                Bundle dataToPassOut = new Bundle();

                // This local Variable hides the String field of the same name inside this handler;
                // it is null when no row is selected in dependantVariables.
                Variable dependantVariable = getDependantVariables();
                ArrayList<Variable> explanatoryVariables = getVariables();
                ArrayList<Variable> anterior = getVarianceExogenusVariables();

                archLength = Helper.stringToInt(txtArchLength.getText().toString());
                garchLength = Helper.stringToInt(txtGarchLength.getText().toString());
                backCasting = Helper.stringToDouble(txtBackCasting.getText().toString());
                maxIteration = Helper.stringToInt(txtMaxIteration.getText().toString());

                GarchParams garchParams = new GarchParams();
                garchParams.setDependantVariable(dependantVariable);
                garchParams.setExplanatoryVariables(explanatoryVariables);
                garchParams.setVarianceExogenusVariables(anterior);


                garchParams.setDataSource(dataSource);

                // set dummy dulu
                // nilai 1 berdasarkan array indeks
                garchParams.setSampleFrom(1);
                // fungsi valueSet mengembalikan object berupa collcetion object
                // sedangkan get ambil data nya mengembalikan array double
                int n = dataSource.valueSet().get(0).length;
                // The sample length is taken from the first array in the table. For example, if
                // that array holds 50 values, the sample runs from 1 to 50 and 50 observations are
                // included.
                garchParams.setSampleTo(n);

                // shared info
                garchParams.setIncludedObservations(n);

                garchParams.setArchLength(archLength);
                garchParams.setGarchLength(garchLength);
                garchParams.setBackCasting(backCasting);
                garchParams.setMaxIteration(maxIteration);

                // Three checks gate the run: a dependant variable must be chosen, at least one
                // regressor must be selected, and the ARCH length must be at least 1. Any failure
                // jumps to the catch block.
                try {
                    if (dependantVariable == null){
                        throw new Exception("Please check your input details.");
                    }
                    else if (explanatoryVariables.size() == 0){
                        throw new Exception("Please check your input details.");
                    }
                    else if (archLength < 1){
                        throw new Exception("Please check your input details.");
                    }
                    else{
                        dataToPassOut.putSerializable("params", garchParams);
                        // masukan data ke output nya
                        output.setArguments(dataToPassOut);
                        ft.commit();
                    }

                } catch (Exception e) {
                    // On failure the user sees the exception text in a message, and the prepared
                    // transaction is dropped without being committed.
                    e.printStackTrace();
                    Tips.showMessage(getActivity(), "Error", e.getMessage());
                }
            }
        });

        // Runs on every view creation, so returning to this fragment rebuilds all selection lists
        // with nothing selected, in step with the freshly inflated empty text fields.
        initForm();

        return rootView;
    }

    /**
     * Builds the three selection lists and the display names from dataSource, in whatever order
     * its keySet yields. For example, keys CONSTANT, GDP and INF give variableNames [GDP, INF] and
     * two fresh Variable objects in each list.
     */
    private void initForm() {

        dependantVariables = new ArrayList<>();
        variables = new ArrayList<>();
        variableNames = new ArrayList<>();
        varianceExogenusRegressors = new ArrayList<>();

        for (String key : dataSource.keySet()){
            // CONSTANT and TREND are skipped, so they can be chosen in none of the three pickers.
            if (!key.equals("CONSTANT") && !key.equals("TREND")){
                dependantVariables.add(new Variable(key, dataSource.get(key)));
                variables.add(new Variable(key, dataSource.get(key)));
                varianceExogenusRegressors.add(new Variable(key, dataSource.get(key)));

                // nama variable untuk GUI
                variableNames.add(key);
            }
        }
    }

    /**
     * Returns a new list of the selected entries in their original order; an empty input or no
     * selection gives an empty list.
     */
    private ArrayList<Variable> getVariablesSelected(ArrayList<Variable> variables){

        ArrayList<Variable> arrayTmp = new ArrayList<>();
        for (Variable variable : variables){
            if (variable.isSelected()){
                arrayTmp.add(variable);
            }
        }
        return arrayTmp;
    }

    /**
     * Scans every entry and keeps the last selected one. The dependant dialog leaves at most one
     * entry selected, so in practice this is the user's single choice or null.
     */
    private Variable getDependantVariables(){

        // hanya dependant variable yang terpilih saja

        Variable dependantVariable = null;

        for (Variable variable : dependantVariables){
            if (variable.isSelected()){
                dependantVariable = variable;
            }
        }
        return dependantVariable;
    }

    private ArrayList<Variable> getVariables() {
        return getVariablesSelected(variables);
    }

    private ArrayList<Variable> getVarianceExogenusVariables(){

        return getVariablesSelected(varianceExogenusRegressors);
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
        // Forces the soft keyboard hidden for the host window once the form is detached, so it
        // does not stay open over the next screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

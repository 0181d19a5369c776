/*
 * Lets the user pick dependent variables and a deterministic-term option, then turns them into
 * LongrunEquation objects. It hands these to the target fragment through its onActivityResult and
 * then pops itself off the back stack. The form state lives in regressands and decv: on first
 * creation they come from the equations passed in, and after a restart from the saved instance
 * state. The pickers are created in onCreateView, and both onSaveInstanceState and the run button
 * read them, so the view must exist before either is used.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRLayoutMultiVariable;
import com.example.benny.ireg.Class.IRLayoutSingleString;
import com.example.benny.ireg.Class.LongrunEquation;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sets the long-run equations of the two-step VECM. Each chosen dependent variable gets one
 * equation, regressed on all the other endogenous variables (Egvec needs at least that many
 * regressors, stochastic ones first) plus the chosen deterministic terms. The list goes back to
 * the target fragment under "longrunEquations".
 */
public class ViewLongrunEquationFragment extends Fragment {

    /**
     * Full endogenous list from the arguments. Every equation's regressors are drawn from it, and
     * its first column fixes the sample length.
     */
    private ArrayList<Variable> endogenus;
    private ArrayList<LongrunEquation> longrunEquations;
    /**
     * Candidate dependents with their selection flags, shown by llRegressands.
     */
    private ArrayList<Variable> regressands;
    /**
     * Position in R.array.devars: none, constant, constant and trend.
     */
    private int decv;

    private IRLayoutMultiVariable llRegressands;
    private IRLayoutSingleString llDecv;

    public ViewLongrunEquationFragment() {
        // Required empty public constructor
    }

    /**
     * longrunEquations may be null or empty for a fresh form; otherwise onCreate uses it to
     * pre-select the form.
     */
    public static ViewLongrunEquationFragment newInstance(ArrayList<Variable> endogenus, ArrayList<LongrunEquation> longrunEquations) {
        ViewLongrunEquationFragment fragment = new ViewLongrunEquationFragment();
        Bundle args = new Bundle();
        args.putSerializable("endogenus", endogenus);
        args.putSerializable("longrunEquations", longrunEquations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            endogenus = (ArrayList<Variable>) getArguments().getSerializable("endogenus");
            longrunEquations = (ArrayList<LongrunEquation>) getArguments().getSerializable("longrunEquations");
        }
        // Saved state wins over the arguments, so picks made before a rotation survive.
        if (savedInstanceState != null) {
            regressands = (ArrayList<Variable>) savedInstanceState.getSerializable("regressands");
            decv = savedInstanceState.getInt("decv");
        } else {
            regressands = Helper.selectedVariablesNoStatus(endogenus);
            // The current equations are shown as their dependent variables and deterministic terms.
            if (longrunEquations != null && longrunEquations.size() > 0) {
                ArrayList<Variable> current = new ArrayList<>();
                for (LongrunEquation equation : longrunEquations) {
                    current.add(equation.getRegressand());
                }
                Helper.setSelectedVariables(regressands, current);
                // Only the first equation is read, since buildEquations gives every equation the
                // same terms. The trend is checked first because constant-and-trend adds both
                // labels: terms holding both map to DEVAR_TYPE_CONSTANT_TREND, not
                // DEVAR_TYPE_CONSTANT. If neither label is present, decv keeps its default 0.
                List<String> terms = Helper.getSelectedVariables(longrunEquations.get(0).getRegressors());
                if (terms.contains(Constant.TREND_LABEL)) {
                    decv = Constant.DEVAR_TYPE_CONSTANT_TREND;
                } else if (terms.contains(Constant.CONST_LABEL)) {
                    decv = Constant.DEVAR_TYPE_CONSTANT;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the live pickers, so the choices are kept even if the user never pressed run.
        outState.putSerializable("regressands", llRegressands.getVariables());
        outState.putInt("decv", llDecv.getSelectedIndex());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(R.layout.fragment_longrun_equation, container, false);
        TextView txtRegressands = (TextView) currentView.findViewById(R.id.txtRegressands);
        TextView txtDecv = (TextView) currentView.findViewById(R.id.txtDecv);

        List<String> devars = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.devars)));
        // decv indexes devars directly, so it must stay within the array's range.
        txtDecv.setText(devars.get(decv));

        llRegressands = new IRLayoutMultiVariable(regressands, txtRegressands,
                getString(R.string.dependent_variable), R.id.llRegressands, currentView, getActivity());
        llDecv = new IRLayoutSingleString(devars, txtDecv, getString(R.string.decv), R.id.llDecv, currentView, getActivity());

        FloatingActionButton buttonRun = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = true;
                // Never started; it only carries the equations back to the target fragment.
                Intent intent = new Intent();
                try {
                    // Any failure, including no dependent chosen, turns the reply into
                    // RESULT_CANCELED, with the exception message carried as errorMessage.
                    intent.putExtra("longrunEquations", buildEquations());
                } catch (Exception e) {
                    e.printStackTrace();
                    status = false;
                    intent.putExtra("errorMessage", e.getMessage());
                }
                // The caller must have set a target fragment, or getTargetFragment() returns null
                // here.
                getTargetFragment().onActivityResult(getTargetRequestCode(), status ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                // The form closes in both outcomes, so errors reach the user only through the
                // target fragment.
                getFragmentManager().popBackStack();
            }
        });
        return currentView;
    }

    private ArrayList<LongrunEquation> buildEquations() throws Exception {
        ArrayList<Variable> chosen = Helper.selectedVariables(llRegressands.getVariables());
        // An empty choice is rejected before endogenus is read.
        if (chosen.size() == 0) {
            throw new Exception(getString(R.string.error_nvec));
        }
        // The generated constant and trend take this length; for example, 80 observations give an
        // 80-element constant and trend.
        int nobs = endogenus.get(0).getValues().length;
        // decv is refreshed from the picker so that it matches what the equations are built with.
        decv = llDecv.getSelectedIndex();
        ArrayList<LongrunEquation> equations = new ArrayList<>();
        for (Variable variable : chosen) {
            LongrunEquation equation = new LongrunEquation();
            // The dependent is a new Variable with the chosen name and the same values array,
            // marked selected.
            equation.setRegressand(new Variable(variable.getName(), variable.getValues(), true));
            ArrayList<Variable> regressors = Helper.removeVariableByName(endogenus, variable.getName());
            // With constant-and-trend the constant and then the trend are appended; with constant
            // alone only the constant is appended; with none the endogenous regressors stay as
            // they are.
            if (decv == Constant.DEVAR_TYPE_CONSTANT || decv == Constant.DEVAR_TYPE_CONSTANT_TREND) {
                regressors.add(new Variable(Constant.CONST_LABEL, Helper.generateCons(nobs), true));
            }
            if (decv == Constant.DEVAR_TYPE_CONSTANT_TREND) {
                regressors.add(new Variable(Constant.TREND_LABEL, Helper.generateTrend(nobs), true));
            }
            equation.setRegressors(regressors);
            equations.add(equation);
        }
        return equations;
    }
}

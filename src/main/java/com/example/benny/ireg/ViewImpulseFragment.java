/*
 * Shows the impulse-response settings form and returns the chosen settings to the fragment that
 * opened it. The variable list and a flag to hide the accumulated-shock switch come from the
 * arguments. The shock type is picked through IRLayoutSingleString, and a DragVariablesDialog sets
 * the Cholesky ordering text. The run button packs the settings into Intent extras and delivers
 * them through the target fragment's onActivityResult. On success it pops this form off the back
 * stack; on bad input it sends RESULT_CANCELED with an error message and keeps the form open.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.DragVariablesDialog;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRLayoutSingleString;
import com.example.benny.ireg.Class.OnChooseVariablesListener;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ViewImpulseFragment extends Fragment {
    private static final String ARG_PARAM1 = "variables";
    private static final String ARG_PARAM2 = "hideCummul";

    private ArrayList<Variable> variables;
    private boolean hideCummul;

    private OnFragmentInteractionListener mListener;

    /**
     * Keeps the inflated form so the views found in onCreateView belong to this fragment's own
     * layout.
     */
    View currentView;

    public ViewImpulseFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment ViewImpulseFragment.
     */
    public static ViewImpulseFragment newInstance(ArrayList<Variable> variables, boolean hideCummul) {
        ViewImpulseFragment fragment = new ViewImpulseFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, variables);
        args.putBoolean(ARG_PARAM2, hideCummul);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            variables = (ArrayList<Variable>) getArguments().getSerializable(ARG_PARAM1);
            hideCummul = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentView = inflater.inflate(R.layout.form_impulse, container, false);

        LinearLayout llOrdering = (LinearLayout) currentView.findViewById(R.id.llOrdering);
        TextView txtTypeOfShocks = (TextView) currentView.findViewById(R.id.txtTypeOfShocks);
        final TextView txtOrdering = (TextView) currentView.findViewById(R.id.txtCholeskyOrdering);
        final Switch swcAccumulatedShock = (Switch) currentView.findViewById(R.id.switchAccumulatedShock);
        final EditText txtNumberOfPeriods = (EditText) currentView.findViewById(R.id.txtNumberofPeriodes);

        // When hideCummul is set, the switch is hidden but still read by the run button through
        // isChecked.
        if (hideCummul) {
            swcAccumulatedShock.setVisibility(View.GONE);
        }

        List<String> types = Arrays.asList(getResources().getStringArray(R.array.type_of_shocks));
        ArrayList<String> typeOfShocks = new ArrayList<>(types);
        final IRLayoutSingleString llTypeOfShocks = new IRLayoutSingleString(typeOfShocks, txtTypeOfShocks, getString(R.string.type_of_shocks), R.id.llTypeOfShocks, currentView, getActivity());

        // The ordering dialog gets the same variables list passed to this fragment, and its
        // callback only updates the ordering text shown in the form.
        final DragVariablesDialog llCholesky = new DragVariablesDialog();
        Bundle dataPass = new Bundle();
        dataPass.putSerializable("variables", variables);
        llCholesky.setArguments(dataPass);
        llCholesky.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> choosedVariables) {
                txtOrdering.setText(Helper.getStringVariables(choosedVariables));
            }
        });

        llOrdering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // butuh ordering variable kalau
                // cholesky dan order variable

                if (llTypeOfShocks.getSelectedIndex() == Constant.SHOCK_CHOLESKY_ADJUSTED || llTypeOfShocks.getSelectedIndex() == Constant.SHOCK_CHOLESKY_UNADJUSTED){
                    llCholesky.show(getFragmentManager(), getClass().getName());
                }
            }
        });

        FloatingActionButton buttonRun = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent is used only as a carrier for the extras passed to onActivityResult;
                // it is never started.
                Intent carryData = new Intent(getActivity(), OutputVARFragment.class);
                int numOfPeriods;
                boolean accumulatedShocks;

                try {
                    if (TextUtils.isEmpty(txtNumberOfPeriods.getText().toString().trim())) {
                        throw new Exception(getString(R.string.check_input_details));
                    } else {
                        // A blank field is rejected above; non-numeric text makes Integer.valueOf
                        // throw NumberFormatException, which the catch block turns into a
                        // RESULT_CANCELED reply with that exception's message.
                        numOfPeriods = Integer.valueOf(txtNumberOfPeriods.getText().toString().trim());
                        accumulatedShocks = swcAccumulatedShock.isChecked();
                    }

                    // The shock type is sent as the selected list index, the same value compared
                    // with the Constant shock codes above.
                    carryData.putExtra("typeOfShocks", llTypeOfShocks.getSelectedIndex());

                    carryData.putExtra("variables", variables);
                    carryData.putExtra("numOfPeriods", numOfPeriods);
                    carryData.putExtra("accShocks",accumulatedShocks);

                    // The caller must have set a target fragment and request code.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, carryData);

                    // tutup view
                    getFragmentManager().popBackStack();

                } catch (Exception e) {
                    e.printStackTrace();
                    carryData.putExtra("errorMessage",e.getMessage());
                    // On failure the form is not popped, so the user can correct the input while
                    // the target fragment receives the error text under "errorMessage".
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, carryData);
                }

            }
        });

        return currentView;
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
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

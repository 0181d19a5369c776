/*
 * Form for a forecast error variance decomposition. It asks for a Cholesky ordering of the
 * variables and a number of periods, and returns them to its target fragment instead of starting
 * anything itself. The variable list from the arguments goes to a DragVariablesDialog, whose
 * chosen order is shown as text. The run button checks the period count and packs the values into
 * an Intent. It then calls the target's onActivityResult with RESULT_OK and pops the back stack.
 * On failure it reports RESULT_CANCELED with an errorMessage extra and stays open.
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
import android.widget.TextView;

import com.example.benny.ireg.Class.DragVariablesDialog;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.OnChooseVariablesListener;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;

/**
 * Input form for a forecast error variance decomposition.
 * Use the {@link ViewFevdFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewFevdFragment extends Fragment {
    private static final String ARG_PARAM1 = "variables";


    /**
     * Unchecked copy from the arguments, shared with the ordering dialog and the result intent.
     */
    private ArrayList<Variable> variables;
    View currentView;

    private OnFragmentInteractionListener mListener;

    public ViewFevdFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment ViewFevdFragment.
     */
    public static ViewFevdFragment newInstance(ArrayList<Variable> variables) {
        ViewFevdFragment fragment = new ViewFevdFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, variables);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            variables = (ArrayList<Variable>) getArguments().getSerializable(ARG_PARAM1);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        currentView = inflater.inflate(R.layout.form_fevd, container, false);

        LinearLayout llOrdering = (LinearLayout) currentView.findViewById(R.id.llOrdering);
        final TextView txtOrdering = (TextView) currentView.findViewById(R.id.txtCholeskyOrdering);
        final EditText inputNumOfPeriods = (EditText) currentView.findViewById(R.id.txtNumberofPeriodes);

        // One dialog per created view; it gets the same variables list through its own arguments
        // bundle.
        final DragVariablesDialog llCholesky = new DragVariablesDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("variables",variables);
        llCholesky.setArguments(bundle);

        // The chosen order is only written into the ordering text view.
        llCholesky.setOnChooseListener(new OnChooseVariablesListener() {
            @Override
            public void onChoose(ArrayList<Variable> selectedVariables) {
                txtOrdering.setText(Helper.getStringVariables(selectedVariables));
            }
        });

        llOrdering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown with this class name as its fragment tag.
                llCholesky.show(getFragmentManager(),getClass().getName());
            }
        });


        FloatingActionButton buttonRun = (FloatingActionButton) currentView.findViewById(R.id.buttonRun);
        buttonRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The intent is never started; it only carries extras into the target fragment's
                // onActivityResult.
                Intent intent = new Intent(getActivity(),OutputVARFragment.class);
                try {
                    //check input
                    if (TextUtils.isEmpty(inputNumOfPeriods.getText().toString().trim()))
                        throw new Exception(getString(R.string.check_input_details));
                    // Input that is not a whole number makes valueOf throw; the catch sends
                    // RESULT_CANCELED with that message. For example, "12" gives 12, while "  "
                    // fails the empty check above.
                    int numOfPeriods = Integer.valueOf(inputNumOfPeriods.getText().toString());

                    intent.putExtra("variables",variables);
                    intent.putExtra("numOfPeriods",numOfPeriods);

                    // A target fragment and request code must have been set by whoever opened this
                    // form, or getTargetFragment returns null here.
                    getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,intent);
                    // The form is popped only on success, so after an error the user can correct
                    // the input.
                    getFragmentManager().popBackStack();
                }catch (Exception e){
                    e.printStackTrace();
                    intent.putExtra("errorMessage",e.getMessage());
                    // The error goes back to the same target and request code, with
                    // RESULT_CANCELED and the errorMessage extra.
                    getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_CANCELED,intent);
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
        // mListener is only cleared here; onButtonPressed does nothing while it is null.
        mListener = null;
    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Lets the user pick Chow-test break dates and varying regressors, using the params of either a
 * single-equation or a cross-section model. onCreate pulls those params from the arguments.
 * onCreateView fills the break-date list from the time-series IDs and the regressor list from the
 * selected regressors, then binds each list to a picker layout. The run button packs the selected
 * break-date positions, a summary string and the chosen variables into an Intent, hands it to the
 * target fragment's onActivityResult and pops the back stack. An equation list with de-duplicating
 * add and clear helpers is also kept alongside the adapter that displays it.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.StringAdapter;
import com.example.benny.ireg.Class.CrossSectionParams;
import com.example.benny.ireg.Class.IRLayoutMultiString;
import com.example.benny.ireg.Class.IRLayoutMultiVariable;
import com.example.benny.ireg.Class.Loading;
import com.example.benny.ireg.Class.MultiString;
import com.example.benny.ireg.Class.Variable;

import java.util.ArrayList;

/**
 * Screen for choosing Chow-test break dates and varying regressors from the model passed under
 * "model"; the choices go back to the target fragment.
 */
public class ViewChowBreakFragment extends Fragment   {

    private TextView txtVarXList;
    private TextView txtBreakpoint;

    private StringAdapter equationAdapter;

    /**
     * Shared params from whichever model type was passed; both lists are built from this object.
     */
    private CrossSectionParams params;

    private ProgressDialog loading;

    private AlertDialog alertDialogFactorList=null;
    private AlertDialog alertDialogVarXList=null;

    private String breakTime;

    private  ArrayList<Variable> varXList;
    private  ArrayList<String> breakPoints;
    private  ArrayList<String> equationList;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2" ;

    /**
     * Cached so the view and its pickers are created once, and going back to this fragment keeps
     * the user's picks.
     */
    View currentView=null;

    private OnFragmentInteractionListener mListener;

    public ViewChowBreakFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment with an empty argument bundle.
     *
     * @return A new instance of fragment ViewChowBreakFragment.
     */
    public static ViewChowBreakFragment newInstance(String param1, String param2) {
        ViewChowBreakFragment fragment = new ViewChowBreakFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = Loading.create(getActivity(), getString(R.string.loading_items));
       if (getArguments() != null) {
           // The module screen hands a ModelCrossSection, the legacy screen a ModelSingleEquation.
           Object model = getArguments().getSerializable("model");
           // Anything that is not a ModelSingleEquation is cast to ModelCrossSection, so the
           // "model" entry has to be one of these two types.
           params = model instanceof ModelSingleEquation ? ((ModelSingleEquation) model).getParams() : ((ModelCrossSection) model).getParams();
       }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        if(currentView==null){
            currentView= inflater.inflate(R.layout.fragment_chow_break2, container, false);
            // Must come before the break-point loop, because it allocates the lists that the loop
            // and both pickers use.
            initForm();

            txtVarXList=(TextView)currentView.findViewById(R.id.txtVarXList);
            txtBreakpoint=(TextView)currentView.findViewById(R.id.txtBreakdate);

            // One break-date entry per time-series ID, in order, so selected positions are indices
            // into this ID array.
            String[] timeSeriesID=params.getTimeSeriesID();
            for (int i=0;i<timeSeriesID.length;i++) {
               breakPoints.add(timeSeriesID[i]);
            }

            final IRLayoutMultiString llBreakpoints = new IRLayoutMultiString(breakPoints,txtBreakpoint,getString(R.string.breakpoint_dates),R.id.llFactorList,currentView,getActivity());
            final IRLayoutMultiVariable llVariable=new IRLayoutMultiVariable(varXList,txtVarXList,getString(R.string.varying_regressors),R.id.llVarXList,currentView,getActivity());

            FloatingActionButton btnEstimate=(FloatingActionButton)currentView.findViewById(R.id.buttonRun);
            btnEstimate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getActivity(),OutputCrossSectionFragment.class);
                    ArrayList<MultiString> breakDates=llBreakpoints.getVariables();
                    ArrayList<Integer> breakDatesSelected=new ArrayList<>();
                    // Keeps the indices of ticked dates. For example, five IDs with the first and
                    // fourth ticked give [0, 3].
                    for(int x=0;x<breakDates.size();x++ ){
                        if(breakDates.get(x).isSelected()){
                            breakDatesSelected.add(x);

                        }
                    }
                    intent.putExtra("breakdates",breakDatesSelected);
                    // Converted to String so the extra carries plain text, not the TextView's
                    // CharSequence.
                    intent.putExtra("breakdatesdesc",txtBreakpoint.getText().toString());

                    intent.putExtra("varying",llVariable.getVariables());

                    // Sends RESULT_OK straight to the fragment registered with setTargetFragment
                    // and its request code, then pops this fragment so the target is visible
                    // again.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    getFragmentManager().popBackStack();

                }
            });
        }

        return currentView;



    }


    private void initForm() {
        varXList=new ArrayList<Variable>();
        breakPoints=new ArrayList<String>();
        equationList=new ArrayList<String>();

        // Only regressors already selected in the params become choices here; each one is rebuilt
        // as a new Variable rather than passing the original object to the picker.
        ArrayList<Variable> variables=params.getRegressors();
        for (int i=0;i<variables.size();i++){
            Variable obj=variables.get(i);
            if(obj.isSelected()) {
                varXList.add(new Variable(obj.getName(), obj.getValues(), obj.isSelected()));
            }
         }


    }




    public void onButtonPressed(Uri uri) {
        // Calls the host only if a listener has been set; after onDetach it stays null.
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

    private void clearScreen() {

    }

    private void addEquation(String equation) {

        // Ignores an equation that is already present, so each string appears once, and refreshes
        // the adapter only when the list actually changed.
        if(!equationList.contains(equation)){
            equationList.add(equation);
            equationAdapter.notifyDataSetChanged();
        }
        // Called whether or not the equation was added.
        clearScreen();
    }

    private void clearEquation() {
        // Empties the list and then notifies the adapter so the displayed rows match the now-empty
        // data.
        equationList.clear();
        equationAdapter.notifyDataSetChanged();
    }

    /**
     * Callback for passing interactions in this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

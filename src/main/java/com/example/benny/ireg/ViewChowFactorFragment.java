/*
 * Sets up a Chow test that splits a single-equation model by user-built factor expressions, then
 * runs it and returns the result to the fragment that opened it. The model comes from the "model"
 * argument in onCreate, and initForm reads it when the view is built to fill the button-id lists
 * and the list of varying regressors. One dialog toggles which regressors may vary. A second
 * dialog is a calculator whose button listeners share the lastItemCalculator state, which limits
 * which token may follow the last one; each finished expression goes into factorList. The run
 * button passes varXList and factorList to the OLS, WLS or IV test that matches the model.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.benny.ireg.Adapter.MultiVariableAdapter;
import com.example.benny.ireg.Adapter.StringAdapter;
import com.example.benny.ireg.Class.CalculatorItemType;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.Variable;
import com.example.benny.ireg.IVLS.IVLSTestChowFactor;
import com.example.benny.ireg.IVLS.ModelIVLS;
import com.example.benny.ireg.OLS.ModelOLS;
import com.example.benny.ireg.OLS.OLSTestChowFactor;
import com.example.benny.ireg.WLS.ModelWLS;
import com.example.benny.ireg.WLS.WLSTestChowFactor;

import java.util.ArrayList;

/**
 * Fragment for setting up a Chow test on factors.
 * Use the {@link ViewChowFactorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewChowFactorFragment extends Fragment {
    /**
     * The most recently built factor dialog and regressor dialog; each click on its row builds a
     * new dialog and replaces the reference.
     */
    private AlertDialog alertDialogFactorList = null;
    private AlertDialog alertDialogVarXList = null;
    /**
     * Read from the "model" argument. initForm and the factor dialog dereference it, so the
     * argument must be set before the view is created.
     */
    private ModelSingleEquation model;
    private TextView txtVarXList;
    private StringAdapter equationAdapter;
    /**
     * The expression field of the factor dialog that is open now; every calculator listener
     * appends to it, and clearScreen empties it.
     */
    private TextView txtEquationItem;
    private ArrayList<String> factorList;
    /**
     * View ids that the calculator listeners are attached to. variableButtons is refilled each
     * time the factor dialog is built.
     */
    private ArrayList<Integer> numericButtons;
    private ArrayList<Integer> operatorButtons;
    private ArrayList<Integer> variableButtons;
    private ArrayList<Integer> equalButtons;
    /**
     * The kind of the last token appended, which decides what the next button may add; Empty means
     * the expression field is empty.
     */
    private CalculatorItemType lastItemCalculator;
    /**
     * Copies of the model's selected regressors, so toggling selection here changes these objects
     * and not the model's.
     */
    private ArrayList<Variable> varXList;
    private OnFragmentInteractionListener mListener;

    public ViewChowFactorFragment() {
        // Required empty public constructor
    }

    public static ViewChowFactorFragment newInstance(String param1, String param2) {
        ViewChowFactorFragment fragment = new ViewChowFactorFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key leaves model null, which initForm would then dereference.
            model = (ModelSingleEquation) getArguments().getSerializable("model");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chow_factor2, container, false);
        // Shows the comma-style text that Helper builds from the names chosen in the regressor
        // dialog.
        txtVarXList = (TextView)view.findViewById(R.id.txtVarXList);
        final ListView lvChowFactorList = (ListView)view.findViewById(R.id.lvChowFactorList);

        LinearLayout llVarXList = (LinearLayout)view.findViewById(R.id.llVarXList);
        llVarXList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View alertLayout;
                alertLayout = LayoutInflater.from(getActivity()).inflate(R.layout.form_variable, null);
                ListView lvVariable = (ListView)alertLayout.findViewById(R.id.list_variable);
                final MultiVariableAdapter varAdapter = new MultiVariableAdapter(getActivity(), R.layout.item_variable, varXList);
                lvVariable.setAdapter(varAdapter);
                lvVariable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Only the tapped row flips, so each tap toggles one regressor between
                        // selected and not selected.
                        for(int i = 0; i < varXList.size(); i++) {
                            if(i == position) {
                                // The toggle is written into varXList at once, so Cancel only
                                // leaves the label unchanged and does not undo the selection.
                                varXList.get(i).setSelected(!varXList.get(i).isSelected());
                            }
                        }
                        varAdapter.notifyDataSetChanged();
                    }
                });
                // The list sits inside a dialog, so its height is set from its children to show
                // all rows.
                Helper.setListViewHeightBasedOnChildren(lvVariable);

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Varying regressors");
                alert.setView(alertLayout);
                alert.setCancelable(true);

                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The run button reads varXList itself; this text is only the visible
                        // summary of the selection.
                        ArrayList<String> list = Helper.getSelectedVariables(varXList);
                        txtVarXList.setText(Helper.arrayToString(list));
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alertDialogVarXList = alert.create();
                alertDialogVarXList.show();

            }
        });

        LinearLayout llFactorList = (LinearLayout)view.findViewById(R.id.llFactorList);
        llFactorList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                View alertLayout;
                alertLayout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chow_factor, null);

                ListView listView = (ListView)alertLayout.findViewById(R.id.lvEquationList);
                // One adapter over factorList backs both the dialog's list and the fragment's
                // lvChowFactorList, so addEquation and clearEquation refresh both.
                equationAdapter = new StringAdapter(alertLayout.getContext(), factorList);
                listView.setAdapter(equationAdapter);
                lvChowFactorList.setAdapter(equationAdapter);

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(getString(R.string.breakpoint_factors));

                // Both buttons only dismiss the dialog; factors are already stored as soon as the
                // add button is pressed.
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.setView(alertLayout);
                txtEquationItem = (TextView)alertLayout.findViewById(R.id.txtEquationItem);

                ImageButton btnAddEquationItem = (ImageButton)alertLayout.findViewById(R.id.btnAddEquationItem);
                btnAddEquationItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is stored as typed, with no check that it forms a complete
                        // expression.
                        String equationItem = txtEquationItem.getText().toString();
                        addEquation(equationItem);
                    }
                });

                ImageButton btnClearEquation = (ImageButton)alertLayout.findViewById(R.id.btnClearEquation);
                btnClearEquation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearEquation();
                    }
                });

                // Operators are wired before the equal button, so the equal listener replaces the
                // operator listener on btnEqual, which is in both id lists.
                setNumericOnClickListener(alertLayout);
                setOperatorOnClickListener(alertLayout);
                setEqualOnClickListener(alertLayout);

                LinearLayout llRegressors = (LinearLayout)alertLayout.findViewById(R.id.llRegressors);
                ArrayList<Variable> regressors = model.getParams().getRegressors();

                // One row of buttons per six regressors
                double n = regressors.size();
                // Example: 13 regressors give ceil(13/6) = 3 rows, and button i goes to row i/6,
                // so button 12 lands in row 2.
                double k = 6.0;
                int rows = (int)Math.ceil(n/Double.valueOf(k));
                // Ids start at one generated id and count up through the rows and then the
                // buttons, so every new view gets its own consecutive id.
                int id = View.generateViewId();

                LinearLayout[] linearLayouts = new LinearLayout[rows];
                for(int i = 0; i < rows; i++) {
                    LinearLayout l = new LinearLayout(getActivity());
                    l.setId(id);
                    l.setOrientation(LinearLayout.HORIZONTAL);
                    l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    linearLayouts[i] = l;
                    id++;
                }


                Button btnOne = (Button)alertLayout.findViewById(R.id.btnOne);
                // Each regressor button copies the layout params of the number button so it
                // matches the calculator keys.
                ViewGroup.LayoutParams params = btnOne.getLayoutParams();
                Button[] buttons = new Button[regressors.size()];
                // Cleared so ids from earlier openings of the dialog are not looked up in the new
                // layout.
                variableButtons.clear();
                for(int i = 0; i < regressors.size(); i++) {
                    Button btn = new Button(getActivity());
                    btn.setText(regressors.get(i).getName());
                    btn.setId(id);
                    btn.setLayoutParams(params);
                    btn.setBackgroundResource(R.drawable.button_calculator);
                    int btnId = btn.getId();
                    variableButtons.add(btnId);
                    buttons[i] = btn;
                    // i / 6.0 is truncated to the row index, so each row holds at most six
                    // buttons.
                    linearLayouts[(int)(i/Double.valueOf(k))].addView(btn);
                    id++;
                }

                for(int i = 0; i < rows; i++){
                    llRegressors.addView(linearLayouts[i]);
                }

                // Runs after the rows are added to llRegressors, because it finds the buttons with
                // findViewById on alertLayout.
                setVariableOnClickListener(alertLayout);
                alertDialogFactorList = alert.create();
                alertDialogFactorList.show();
            }
        });

        FloatingActionButton btnRun = (FloatingActionButton) view.findViewById(R.id.buttonRun);
        btnRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = true;
                // The intent only carries extras back to the target fragment; it is not started.
                Intent intent = new Intent(getActivity(), OutputCrossSectionFragment.class);

                try {
                    // Each test writes to the same "olsOutput" and "olsHeader" keys, so the
                    // receiver reads one format. A type that matches none of the three sends back
                    // an intent without output, still marked OK.
                    if (model.getRegType() == Constant.REG_OLS) {
                        OLSTestChowFactor olsTestChowBreakpoint = new OLSTestChowFactor((ModelOLS) model, varXList, factorList, getActivity().getResources());
                        intent.putExtra("olsOutput", olsTestChowBreakpoint.getOutput());
                        intent.putExtra("olsHeader", olsTestChowBreakpoint.getHeaderInfo());

                    } else if (model.getRegType() == Constant.REG_WLS) {
                        WLSTestChowFactor wlsTestChowBreakpoint = new WLSTestChowFactor((ModelWLS) model, varXList, factorList, getActivity().getResources());
                        intent.putExtra("olsOutput", wlsTestChowBreakpoint.getOutput());
                        intent.putExtra("olsHeader", wlsTestChowBreakpoint.getHeaderInfo());
                    } else if (model.getRegType() == Constant.REG_IV) {
                        IVLSTestChowFactor ivlsTestChowBreakpoint = new IVLSTestChowFactor((ModelIVLS) model, varXList, factorList, getActivity().getResources());
                        intent.putExtra("olsOutput", ivlsTestChowBreakpoint.getOutput());
                        intent.putExtra("olsHeader", ivlsTestChowBreakpoint.getHeaderInfo());
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    status = false;
                    intent.putExtra("errorMessage", e.getMessage());
                }
                // The result goes straight to the target fragment, and this fragment is then
                // popped off the back stack.
                getTargetFragment().onActivityResult(getTargetRequestCode(), status ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
                getFragmentManager().popBackStack();
            }
        });

        initForm();
        return view;
    }

    private void initForm() {
        // btnZeros is treated as a digit key, so its label is appended like any other number.
        int[] btnNumerics = new int[]{
                R.id.btnZero, R.id.btnZeros, R.id.btnOne, R.id.btnTwo,
                R.id.btnThree, R.id.btnFour, R.id.btnFive, R.id.btnSix,
                R.id.btnSeven, R.id.btnEight, R.id.btnNine
        };

        int[] btnOperators = new int[]{
                R.id.btnAdd, R.id.btnSubtract, R.id.btnMultiply, R.id.btnDivide, R.id.btnPow, R.id.btnEqual
                ,R.id.btnNotEqual, R.id.btnGreaterthan, R.id.btnGreaterthanOrEqual, R.id.btnLessthan, R.id.btnLessthanOrEqual };

        // Runs on every onCreateView, so earlier factors and regressor choices are reset when the
        // view is rebuilt.
        varXList = new ArrayList<Variable>();
        factorList = new ArrayList<>();
        numericButtons = new ArrayList<Integer>();
        operatorButtons = new ArrayList<Integer>();
        variableButtons = new ArrayList<Integer>();
        equalButtons = new ArrayList<Integer>();
        // Second assignment of a new empty list to the same field.
        factorList = new ArrayList<>();
        lastItemCalculator = CalculatorItemType.Empty;

        for (int i = 0; i < btnNumerics.length; i++) {
            numericButtons.add(btnNumerics[i]);
        }

        for (int i = 0; i < btnOperators.length; i++) {
            operatorButtons.add(btnOperators[i]);
        }

        equalButtons.add(R.id.btnEqual);

        // Only regressors already selected in the model become candidates for varying
        // coefficients.
        ArrayList<Variable> tmpList = model.getParams().getRegressors();
        for(int i = 0; i < tmpList.size(); i++) {
            Variable tmpVariable = tmpList.get(i);
            if(tmpVariable.isSelected()) {
                varXList.add(new Variable(tmpVariable.getName(),tmpVariable.getValues()));
            }
        }
    }


    private void setNumericOnClickListener(View alertLayout) {
        View.OnClickListener numericListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                // Digits cannot follow a regressor name, so a name like x1 cannot be extended to
                // x12. They can follow a dot, an operator, the equal sign or an empty field.
                if (lastItemCalculator != CalculatorItemType.Variable) {
                    txtEquationItem.append(button.getText());
                    lastItemCalculator = CalculatorItemType.Numeric;
                }
            }
        };

        for (Integer id : numericButtons) {
            View view = alertLayout.findViewById(id);
            view.setOnClickListener(numericListener);
        }
    }

    private void setEqualOnClickListener(View v) {
        View.OnClickListener equalListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                // The equal sign needs a complete operand before it, for example "x1 =" or "2 =",
                // and sets Equal. After Equal only a variable or a number may follow.
                if (lastItemCalculator == CalculatorItemType.Variable || lastItemCalculator == CalculatorItemType.Numeric) {
                    txtEquationItem.append(button.getText());
                    lastItemCalculator = CalculatorItemType.Equal;
                }
            }
        };

        for (Integer id : equalButtons) {
            View view = v.findViewById(id);
            view.setOnClickListener(equalListener);
        }
    }

    private void setVariableOnClickListener(View alertLayout) {
        View.OnClickListener numericListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button)v;
                // A variable may start an expression or follow an operator or equal sign, so "x1
                // >= 2" is built as Variable, then Operand, then Numeric.
                if(lastItemCalculator == CalculatorItemType.Empty || lastItemCalculator == CalculatorItemType.Operand || lastItemCalculator == CalculatorItemType.Equal) {
                    txtEquationItem.append(button.getText());
                    lastItemCalculator = CalculatorItemType.Variable;
                }
            }
        };


        for (Integer id : variableButtons) {
            View view = alertLayout.findViewById(id);
            view.setOnClickListener(numericListener);

        }
    }

    private void setOperatorOnClickListener(View alertLayout) {
        View.OnClickListener operatorListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Operators must follow a number or a variable, so two operators in a row are
                // blocked. An operator straight after a dot is blocked too.
                if(lastItemCalculator == CalculatorItemType.Numeric || lastItemCalculator == CalculatorItemType.Variable) {
                    Button button = (Button) v;
                    txtEquationItem.append(button.getText());
                    lastItemCalculator = CalculatorItemType.Operand;
                }
            }
        };

        for (Integer btnId : operatorButtons) {
            View view = alertLayout.findViewById(btnId);
            view.setOnClickListener(operatorListener);
        }

        View btnDot = alertLayout.findViewById(R.id.btnDot);
        btnDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dot only follows a digit. The Dot state then blocks operators and equals until
                // another digit is typed, so "1.5" can be built but not "1.+".
                if(lastItemCalculator == CalculatorItemType.Numeric) {
                    txtEquationItem.append(".");
                    lastItemCalculator = CalculatorItemType.Dot;
                }
            }
        });

        View btnClearScreen = alertLayout.findViewById(R.id.btnClearScreen);
        btnClearScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearScreen();
            }
        });
    }


    private void addEquation(String text) {
        // Empty strings are accepted as well. The field is cleared afterwards so the next factor
        // starts from Empty.
        factorList.add(text);
        // equationAdapter is created when the factor dialog opens, so this must only be reached
        // from inside that dialog.
        equationAdapter.notifyDataSetChanged();
        clearScreen();
    }

    private void clearEquation() {
        factorList.clear();
        equationAdapter.notifyDataSetChanged();
    }

    private void clearScreen() {
        txtEquationItem.setText("");
        // Resetting to Empty lets the next token be a variable or a number again.
        lastItemCalculator = CalculatorItemType.Empty;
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
        // Drops the listener reference so it is not kept after the fragment leaves its context.
        mListener = null;
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

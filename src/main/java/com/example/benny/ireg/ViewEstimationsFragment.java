/*
 * Shows the estimations stored in a project sheet as a list, lets the user open, delete or rename
 * each one, and starts new estimations. onCreate restores the sheet passed in the arguments
 * through FileCreator and keeps its modules and data type. onViewCreated binds the views, and
 * setData builds one row per module and attaches the click handlers. The modules field backs both
 * the rows and the handlers, so a row position indexes that list. Delete and rename go through
 * FileCreator before the rows change, and onItemsChange re-reads the sheet and rebuilds the list.
 */
package com.example.benny.ireg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.benny.ireg.Adapter.ListViewMenuAdapter;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.DataType;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRDisplay;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.IRLayoutStringInput;
import com.example.benny.ireg.Class.IRLayoutYesNo;
import com.example.benny.ireg.Class.OnClickListViewMenuListener;
import com.example.benny.ireg.Class.OnFragmentAddedListener;
import com.example.benny.ireg.Class.OnOKListener;
import com.example.benny.ireg.Class.OnYesNOListener;
import com.example.benny.ireg.Class.Tips;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the estimations stored in a project sheet.
 * Activities that contain this fragment must implement {@link OnFragmentAddedListener}.
 * Use the {@link ViewEstimationsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewEstimationsFragment extends Fragment implements OnFragmentAddedListener {
    /**
     * Argument key: newInstance stores the serialized sheet under it, and onCreate reads it back.
     */
    private static final String ARG_PROJECT_SHEET = "projectSheet";
    /**
     * Replaced by the restored sheet in onCreate and onItemsChange, and by the reshaped sheet in
     * showModuleFragment, so later reads see the latest copy.
     */
    private IRFile projectSheet;
    private DataType dataType;


    private OnFragmentInteractionListener mListener;
    private NestedScrollView contentMain;
    private ProgressBar progressBar;
    private RelativeLayout emptyView;
    private ListView list;
    private FloatingActionButton fbAdd;
    private AppBarLayout appBar;
    private ListViewMenuAdapter adapter;
    /**
     * Host activity, cast in onAttach; it is told onAdded(false) when this fragment detaches.
     */
    private OnFragmentAddedListener mAddedListener;
    /**
     * Backing list for the rows, in row order. It stays null if there are no arguments or the
     * restore throws; setData then builds no rows and shows the empty view.
     */
    private List<BaseModel> modules;
    private Dictionary<String, double[]> variables;
    private String[] timeSeriesID;

    public ViewEstimationsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ViewEstimationsFragment.
     */
    public static ViewEstimationsFragment newInstance(IRFile projectSheet) {
        // The sheet goes into the fragment arguments instead of a field, so the framework restores
        // it when it recreates the fragment, and onCreate can read it again.
        ViewEstimationsFragment fragment = new ViewEstimationsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROJECT_SHEET, projectSheet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable(ARG_PROJECT_SHEET);
            if (projectSheet != null)
                try {
                    // The argument copy is re-read through FileCreator before its parts are taken.
                    // If this or a later getter throws, the trace is printed and the fields not
                    // yet assigned stay null.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(),projectSheet);
                    variables = projectSheet.getVariables();
                    modules = projectSheet.getModules();
                    timeSeriesID = projectSheet.getTimeSeriesID();
                    dataType = projectSheet.getDataType();

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_estimations, container, false);


        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setViews must run first: setData uses list, contentMain, emptyView and progressBar,
        // which are null until setViews assigns them.
        setViews(view);
        initView();
    }

    private void initView() {
        setData();
    }

    private void setViews(View view) {
        contentMain = (NestedScrollView) view.findViewById(R.id.content_main);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        list = (ListView) view.findViewById(R.id.list);
        // The add button and app bar are looked up in the activity layout, not this fragment's
        // view, so the host activity's layout has to contain both ids.
        fbAdd = (FloatingActionButton) getActivity().findViewById(R.id.fbAdd);
        appBar = (AppBarLayout) getActivity().findViewById(R.id.app_bar);

        fbAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The app bar is collapsed before ActivityModules is launched for a result.
                appBar.setExpanded(false);
                newEstimation();
            }
        });

    }

    /**
     * Rebuilds every row from modules, replaces the adapter and its click handlers, and switches
     * between the list and the empty view. It runs on view creation and again from onItemsChange.
     */
    private void setData() {
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        // The date pattern has no explicit locale, so month names follow the device default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm");
        Dictionary<String, String> modulesDetails = IRDisplay.moduleDetails(getActivity());
        HashMap<String, String> map;
        if (modules != null) {
            for (int i = 0; i < modules.size(); i++) {
                map = new HashMap<>();

                // A module with a null type gets an empty subtitle. Otherwise its type key is
                // looked up in the display dictionary and upper-cased.
                String moduleType = "";
                if (modules.get(i).getType() != null) {
                    moduleType = modulesDetails.get(modules.get(i).getType()).toUpperCase();
                }
                // A null name falls back to the undefined string resource.
                map.put(Constant.KEY_TITLE, modules.get(i).getName() != null ? modules.get(i).getName() : getString(R.string.undefined));
                map.put(Constant.KEY_SUBTITLE, moduleType);
                // A created date of zero or less is replaced by 1 ms, so such a module shows the
                // moment just after the epoch, in local time, instead of its own date.
                String info = sdf.format(modules.get(i).getCreatedDate() > 0 ? modules.get(i).getCreatedDate() : 1);
                map.put(Constant.KEY_INFO, info);
                arrayList.add(map);
            }
        }
        // A fresh adapter is made on every call, replacing the old one and its listener.
        adapter = new ListViewMenuAdapter(getActivity(), arrayList, false);
        list.setAdapter(adapter);
        // The list height is recalculated from its children after each change to the rows; delete
        // and rename call this again.
        Helper.setListViewHeightBasedOnChildren(list);
        adapter.setOnClickListViewMenuListener(new OnClickListViewMenuListener() {
            @Override
            public void onClickItem(int position) {
                // The position matches modules because the rows were added in the same order, one
                // per module.
                BaseModel model = modules.get(position);
                if (model.getType() != null)
                    showModuleFragment(model.getType(), model);
                else
                    Tips.showMessage(getActivity(), "Error", "Undefined estimation type.");
            }

            @Override
            public void onClickOption(int itemId, final int position) {
                // model is captured as final because the dialog callbacks run later and need the
                // same object.
                final BaseModel model = modules.get(position);
                if (itemId == R.id.action_delete) {
                    String msg =getString(R.string.question_to_delete) + " " + model.getName() +"?";
                    IRLayoutYesNo layoutYesNo = new IRLayoutYesNo(getString(R.string.delete_estimation),
                            msg,getActivity());
                    layoutYesNo.setOnYesNoListener(new OnYesNOListener() {
                        @Override
                        public void onYes() {
                            // The row is removed only when the file deletion reports success.
                            // The sheet is then re-read from the file, so later positions index
                            // its current list.
                            if (FileCreator.deleteEstimation(getActivity(), projectSheet, model)) {
                                // The model is removed from the list and the row at the same
                                // position from the adapter, so list and rows stay aligned for
                                // later clicks.
                                modules.remove(model);
                                adapter.removeItem(position);
                                Helper.setListViewHeightBasedOnChildren(list);
                            }
                            // This runs whether or not the file deletion succeeded.
                            onItemsChange(projectSheet);
                        }

                        @Override
                        public void onNo() {

                        }
                    });
                    layoutYesNo.show();

                } else if (itemId == R.id.action_rename) {
                    IRLayoutStringInput layoutStringInput = new IRLayoutStringInput(
                            R.string.rename_estimation,model.getName(),getActivity());
                    layoutStringInput.setOnChooseListener(new OnOKListener() {
                        @Override
                        public void onChoose(String value) {
                            // The new name is set on the model before the call because
                            // renameEstimation receives the model. The row text changes only when
                            // the call returns true.
                            model.setName(value);
                            if (FileCreator.renameEstimation(getActivity(), projectSheet, model)) {
                                adapter.renameItem(position, model.getName());
                                Helper.setListViewHeightBasedOnChildren(list);
                            }
                        }

                        @Override
                        public void onChoose(int index) {

                        }
                    });
                    layoutStringInput.show();
                }
            }
        });
        // Plain list item clicks are handled the same way as the adapter's onClickItem callback.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BaseModel model = modules.get(i);
                if (model.getType() != null)
                    showModuleFragment(model.getType(), model);
                else
                    Tips.showMessage(getActivity(), "Error", "Undefined estimation type.");
            }
        });
        // Exactly one of the content and the empty view is visible, chosen by the row count. For
        // example, zero modules gives the empty view.
        if (arrayList.size() > 0) {
            contentMain.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            contentMain.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // The progress bar is hidden once the rows are built, in both cases.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The data type goes along to ActivityModules. Its OK result, with a moduleType extra, comes
     * back to onActivityResult under REQUEST_SHOW_MODULES.
     */
    public void newEstimation() {
        Intent intent = new Intent(getActivity(), ActivityModules.class);
        intent.putExtra("dataType",dataType);
        startActivityForResult(intent, Constant.REQUEST_SHOW_MODULES);
    }
    /**
     * Overload for a new estimation: no model, so showModuleFragment sends 0L as baseModelId.
     */
    private void showModuleFragment(String currentTag) {
        showModuleFragment(currentTag,null);
    }
    private void showModuleFragment(String currentTag, BaseModel baseModel){

        Intent intent = new Intent(getActivity(), ActivityMainModule.class);
        // The sheet is reshaped and stored back in the field before it is put in the intent as a
        // serializable extra.
        projectSheet = FileCreator.reshapProjectSheet(projectSheet);
        intent.putExtra("projectSheet", projectSheet);
        intent.putExtra("baseModelId", baseModel != null? baseModel.getId() : 0L);
        intent.putExtra("currentTag", currentTag);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. The chosen module type is opened with no existing model.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_SHOW_MODULES: {
                    String moduleType = data.getStringExtra("moduleType");
                    showModuleFragment(moduleType);
                    break;
                }

            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnFragmentAddedListener fails at attach time with a
        // ClassCastException naming the context.
        try {
            mAddedListener = (OnFragmentAddedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnAddedFragmentListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // The host is notified with false before the listener reference is cleared, and the soft
        // keyboard is set to stay hidden.
        mAddedListener.onAdded(false);
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public void onAdded(boolean refresh) {

    }

    /**
     * The irFile argument is not used; the current projectSheet is restored from file again. A
     * null result keeps the old rows, and an exception is only printed.
     */
    @Override
    public void onItemsChange(IRFile irFile) {
        try {
            IRFile restored = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
            if (restored != null) {
                projectSheet = restored;
                modules = projectSheet.getModules();
                setData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

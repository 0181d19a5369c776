/*
 * Lists the project sheets saved on the device and lets the user open, share or delete them.
 * setData rebuilds the list from the sheet names in the database, keeping each loaded sheet in a
 * final list whose order matches the adapter rows. Because of that order, both click handlers map
 * a row position straight to its sheet. A long press goes through showMenu, where a confirmed
 * delete removes the file and then the database record before setData runs again. refresh lets the
 * host rebuild the list once the view exists.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.DatabaseHandler;
import com.example.benny.ireg.Class.Dictionary;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.IRLayoutYesNo;
import com.example.benny.ireg.Class.OnYesNOListener;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.TipsType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ViewProjectSheetsSDFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private LazyAdapter adapter;
    private DatabaseHandler db;
    private FrameLayout contentMain;
    private ProgressBar progressBar;
    private ListView list;

    // parent data
    private Dictionary<String, double[]> variables;
    private static final String ARG_VARIABLES = "variables";

    public ViewProjectSheetsSDFragment() // Required empty public constructor
    {
    }

    public static ViewProjectSheetsSDFragment newInstance(Dictionary<String, double[]> variables) {
        ViewProjectSheetsSDFragment fragment = new ViewProjectSheetsSDFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VARIABLES, variables);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The handler supplies the stored sheet names in setData and removes a record when a sheet
        // is deleted.
        db = new DatabaseHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_variables, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The views must be looked up before initView, because setData writes to them.
        setViews(view);
        initView();
    }

    private void initView() {
        setData();
    }

    private void setViews(View view) {
        contentMain = (FrameLayout)view.findViewById(R.id.content_main);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        list = (ListView)view.findViewById(R.id.list);
    }

    private void setData() {

        final ArrayList<IRFile> projectsheets = new ArrayList<>();
        // pull all projectsheets: the names recorded in the database, each read from the project
        // folder; a name whose file is gone is left out
        for (String name : db.getProjectSheetNames()) {
            try {
                IRFile p = FileCreator.getProjectSheet(getActivity(), new File(FileCreator.getProjectFolder(getActivity()), name));
                if (p != null) {
                    // The file name is stored on the sheet because the delete path uses it as the
                    // database key.
                    p.setFileName(name);
                    projectsheets.add(p);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ArrayList<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
        // Only sheets that loaded get a row, so the rows stay aligned with projectsheets by
        // position.
        for (IRFile p : projectsheets) {
            Date d = new Date(p.getCreatedDate());
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(Constant.KEY_TITLE, p.getName());
            map.put(Constant.KEY_INFO, p.getDataType().toString());
            map.put(Constant.KEY_SUBTITLE, DateFormat.format("yyyy/MM/dd HH.mm", d).toString());
            list2.add(map);
        }
        adapter = new LazyAdapter(getActivity(), list2);
        this.list.setAdapter(adapter);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityProjectSheetDetails.class);
                intent.putExtra("projectSheet", FileCreator.reshapProjectSheet(projectsheets.get(position)));
                startActivity(intent);
            }
        });
        // A long press opens the row menu: share or delete the sheet.
        this.list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showMenu(view, projectsheets.get(position));
                return true;
            }
        });
        contentMain.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The row menu hides rename, leaving delete and share, which are handled below.
     */
    private void showMenu(View anchor, final IRFile projectSheet) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.inflate(R.menu.menu_list_item);
        popup.getMenu().findItem(R.id.action_rename).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_delete) {
                    // Delete asks for confirmation first; answering No changes nothing.
                    String question = getString(R.string.question_to_delete) + " " + projectSheet.getName() + "?";
                    IRLayoutYesNo dialog = new IRLayoutYesNo(getString(R.string.delete_project_sheet), question, getActivity());
                    dialog.setOnYesNoListener(new OnYesNOListener() {
                        @Override
                        public void onYes() {
                            // The database record is removed and the list rebuilt only when the
                            // file deletion reports success; otherwise the sheet stays listed.
                            if (FileCreator.deleteProjectSheet(getActivity(), projectSheet)) {
                                db.deleteProjectSheet(projectSheet.getFileName());
                                setData();
                            }
                        }

                        @Override
                        public void onNo() {
                            //not used
                        }
                    });
                    dialog.show();
                } else if (item.getItemId() == R.id.action_share) {
                    try {
                        // Any failure while building or starting the share intent shows a warning
                        // toast instead.
                        startActivity(ShareContent.Share(getActivity(), projectSheet));
                    } catch (Exception e) {
                        Tips.toast(getActivity(), getString(R.string.error_generate_output), TipsType.Warning);
                    }
                }
                // Every menu item is reported as handled.
                return true;
            }
        });
        popup.show();
    }

    /**
     * Rebuilds the list once the view exists; the host calls this on every resume.
     */
    public void refresh() {
        if (list != null)
            setData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the soft keyboard when the fragment leaves its activity.
        mListener = null;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Lists the spools of a project sheet and lets the user open, delete, rename or share each one.
 * newInstance puts the sheet in the arguments, onCreate restores it through FileCreator and caches
 * its spool list, and onCreateView binds the views and then builds the rows from that cache in
 * setData. The row handlers look up spools by adapter position, so the cached list and the adapter
 * rows must stay in the same order. onItemsChange reloads the sheet and rebuilds the rows when the
 * host reports a change.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.benny.ireg.Adapter.ListViewMenuAdapter;
import com.example.benny.ireg.Class.Constant;
import com.example.benny.ireg.Class.FileCreator;
import com.example.benny.ireg.Class.Helper;
import com.example.benny.ireg.Class.IRFile;
import com.example.benny.ireg.Class.IRLayoutStringInput;
import com.example.benny.ireg.Class.IRLayoutYesNo;
import com.example.benny.ireg.Class.OnClickListViewMenuListener;
import com.example.benny.ireg.Class.OnOKListener;
import com.example.benny.ireg.Class.OnYesNOListener;
import com.example.benny.ireg.Class.ShareContent;
import com.example.benny.ireg.Class.Spool;
import com.example.benny.ireg.Class.Tips;
import com.example.benny.ireg.Class.TipsType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ViewSpoolsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewSpoolsFragment extends Fragment {

    /**
     * Restored sheet; FileCreator needs it to delete or rename a spool, and the spool list is
     * re-read from it after a delete.
     */
    private IRFile projectSheet;
    private OnFragmentInteractionListener mListener;
    /**
     * Cached spools whose indexes match the adapter rows; null when restoring fails, which setData
     * shows as the empty view.
     */
    private List<Spool> spools;
    private ListViewMenuAdapter adapter;

    private NestedScrollView contentMain;
    private RelativeLayout emptyView;
    private ProgressBar progressBar;
    private ListView list;

    public ViewSpoolsFragment() {
    }

    public static ViewSpoolsFragment newInstance(IRFile projectSheet) {
        ViewSpoolsFragment fragment = new ViewSpoolsFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putSerializable("projectSheet", projectSheet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            projectSheet = (IRFile) getArguments().getSerializable("projectSheet");
            if (projectSheet!=null) {
                try {
                    // The restored sheet replaces the deserialized argument; if restoring throws,
                    // spools stays null and the list is shown empty.
                    projectSheet = FileCreator.restoreProjectSheet(getActivity(), projectSheet);
                    spools = projectSheet.getSpools();

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spools, container, false);
        setViews(view);
        initView();
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void initView(){
        setData();
    }

    private void setViews(View view){
        contentMain = (NestedScrollView) view.findViewById(R.id.content_main);
        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        list = (ListView) view.findViewById(R.id.list);
    }

    /**
     * Builds one row per spool, with the name as title and the creation date in the "MMM dd, yyyy
     * HH:mm" pattern as info, then attaches a new adapter that replaces any earlier one.
     */
    private void setData(){
        ArrayList<HashMap<String,String>> items = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm");
        if (spools!=null) {
            for (int i=0; i<spools.size(); i++){
                HashMap<String, String> map = new HashMap<>();
                map.put(Constant.KEY_TITLE,spools.get(i).getName());
                String strDate = sdf.format(spools.get(i).getCreatedDate());
                map.put(Constant.KEY_INFO,strDate);
                items.add(map);
            }
        }
        adapter = new ListViewMenuAdapter(getActivity(), items);
        list.setAdapter(adapter);
        // Called again after every removal or rename so the list's size follows its row count.
        Helper.setListViewHeightBasedOnChildren(list);
        adapter.setOnClickListViewMenuListener(new OnClickListViewMenuListener() {
            @Override
            public void onClickItem(int position) {
                // The position comes from the adapter and indexes the cached spools, which keep
                // the same order as the rows.
                final Spool spool = spools.get(position);
                showSpoolFragment(spool);
            }

            @Override
            public void onClickOption(int id, final int position) {
                final Spool spool = spools.get(position);
                if (id == R.id.action_delete) {
                    String question = getString(R.string.question_to_delete) + " " + spool.getName() + "?";
                    IRLayoutYesNo dialog = new IRLayoutYesNo(getString(R.string.delete_spool),question,getActivity());
                    dialog.setOnYesNoListener(new OnYesNOListener() {
                        @Override
                        public void onYes() {
                            // The row is removed only when deletion succeeds, so a failed delete
                            // leaves the list unchanged.
                            if (FileCreator.deleteSpool(getActivity(), projectSheet, spool)){
                                adapter.removeItem(position);
                                Helper.setListViewHeightBasedOnChildren(list);
                            }
                            // Re-read in every case so later positions index the sheet's current
                            // list rather than the stale one.
                            spools = projectSheet.getSpools();
                        }

                        @Override
                        public void onNo() {
                            //not used
                        }
                    });
                    dialog.show();
                }else if(id == R.id.action_rename){
                    IRLayoutStringInput dialog = new IRLayoutStringInput(R.string.rename_spool, spool.getName(),getActivity());
                    dialog.setOnChooseListener(new OnOKListener() {
                        @Override
                        public void onChoose(String text) {
                            // The new name is set before renameSpool because that call reads it
                            // from the spool; on failure the old name is put back so the object
                            // matches what is stored.
                            String oldName = spool.getName();
                            spool.setName(text);
                            if (FileCreator.renameSpool(getActivity(),projectSheet, spool)) {
                                adapter.renameItem(position,spool.getName());
                                Helper.setListViewHeightBasedOnChildren(list);
                            } else {
                                spool.setName(oldName);
                            }
                        }

                        @Override
                        public void onChoose(int value) {
                            //not used
                        }
                    });
                    dialog.show();
                }else if(id == R.id.action_share){
                    try {
                        // A failure to build the share intent shows a warning toast instead of
                        // crashing.
                        Intent share = ShareContent.Share(getActivity(), spool);
                        startActivity(share);
                    }catch (Exception e){
                        Tips.toast(getActivity(),getString(R.string.error_generate_output),TipsType.Warning);
                    }
                }
            }
        });
        // Exactly one of the content and the empty view is visible; the progress bar is hidden in
        // both cases.
        if (items.size()>0) {
            contentMain.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else{
            contentMain.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    private void showSpoolFragment(Spool spool){
        // Opens the detail screen with the spool passed under the key "spool".
        Intent intent = new Intent(getActivity(), ActivitySpoolDetail.class);
        intent.putExtra("spool", spool);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reloads using the sheet already held by this fragment; if restoring gives null, the rows
     * stay as they were.
     */
    public void onItemsChange(IRFile projectSheet){
        try {
            this.projectSheet = FileCreator.restoreProjectSheet(getActivity(), this.projectSheet);
            if(this.projectSheet!=null) {
                spools = this.projectSheet.getSpools();
                //refresh
                setData();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback contract for hosts; onButtonPressed forwards to it only when mListener is set.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

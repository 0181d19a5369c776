/*
 * Shows a two-level Dictionary, passed in through the "content" argument, as an expandable list.
 * onCreate flattens it once: each outer key becomes a group title, and each inner entry becomes a
 * child row of the form key|value. onCreateView then inflates the layout and attaches an
 * ExpandableListAdapter built from those two lists.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.example.benny.ireg.Adapter.ExpandableListAdapter;
import com.example.benny.ireg.Class.Dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link OutputTabContentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OutputTabContentFragment extends Fragment {

    /**
     * prepareListData iterates this without a null check, so the fragment depends on being created
     * through newInstance with a non-null map.
     */
    private Dictionary<String, Dictionary<String, String>> content;

    //region Declaration Components
    private ExpandableListView expListView;
    private ExpandableListAdapter listAdapter;
    /**
     * Group titles, in the order the outer keySet returns them.
     */
    private List<String> listDataHeader;
    /**
     * Maps each group title to its flattened child rows.
     */
    private Dictionary<String, List<String>> listDataChild;

    private View currentView;

    private static final String ARG_PARAM1 = "content";

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param content Result.
     * @return A new instance of fragment OutputTabContentFragment.
     */
    public static OutputTabContentFragment newInstance(Dictionary<String, Dictionary<String, String>> content) {
        OutputTabContentFragment fragment = new OutputTabContentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, content);
        fragment.setArguments(args);
        return fragment;
    }
    public OutputTabContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            content = (Dictionary<String, Dictionary<String, String>>) getArguments().getSerializable(ARG_PARAM1);
        }

        // The lists are built once per fragment instance, so later view re-creations reuse them.
        prepareListData(content);
    }

    private void initForm()
    {
        // Needs currentView to be inflated and both lists to be prepared before it runs.
        expListView = (ExpandableListView) currentView.findViewById(R.id.lvExp);
        listAdapter = new ExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }

    private void prepareListData(Dictionary<String, Dictionary<String, String>> content) {
        listDataHeader = new ArrayList<String>();
        listDataChild = new Dictionary<String, List<String>>();

        // i tracks the position of the key just appended, so listDataHeader.get(i) is always that
        // same key.
        int i = 0;
        for(String key : content.keySet()){
            listDataHeader.add(key);

            Dictionary<String, String> dchild = content.get(key);
            List<String> child = new ArrayList<String>();
            for (String ckey :
                    dchild.keySet()) {
                // An inner entry with key "a" and value "1" becomes the row "a|1".
                child.add(ckey + "|" + dchild.get(ckey));
            }
            listDataChild.put(listDataHeader.get(i),child);

            i++;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        currentView  = inflater.inflate(R.layout.fragment_tab_output_content, container, false);

        // This order matters, because initForm looks up lvExp inside the view inflated just above.
        initForm();

        return currentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_var, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection falls through to the default handling.
        return super.onOptionsItemSelected(item);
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

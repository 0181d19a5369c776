/*
 * Plots one numeric series as a line graph. newInstance stores the array in the arguments,
 * onCreate reads it back, and onCreateView maps element i to the point (i+1, value), so the x axis
 * counts observations from 1. The viewport can be scrolled and zoomed, and its x range is pinned
 * to the series length. The fragment must be created with the "dataGraph" argument, because
 * onCreateView reads dataGraph.length.
 */
package com.example.benny.ireg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

public class ViewGraphFragment extends Fragment {

    private double[] dataGraph;

    private OnFragmentInteractionListener mListener;

    public ViewGraphFragment() {
        // Required empty public constructor
    }

    /**
     * @param dataGraph the series to plot.
     * @return A new instance of fragment ViewGraphFragment.
     */
    public static ViewGraphFragment newInstance(double[] dataGraph) {
        ViewGraphFragment fragment = new ViewGraphFragment();
        Bundle args = new Bundle();
        args.putSerializable("dataGraph", dataGraph);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dataGraph = (double[]) getArguments().getSerializable("dataGraph");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_graph, container, false);

        GraphView graphView = (GraphView) rootView.findViewById(R.id.graph);
        graphView.getViewport().setScrollable(true);
        graphView.getViewport().setScrollableY(true);
        graphView.getViewport().setScalable(true);
        // by default dimulai dari 1 karena indeks dimulai dari 0
        // untuk Y akan disesuaikann otomatis
        graphView.getViewport().setMinX(1);
        // The x range is pinned to the point count. For example, [2.0, 3.5, 1.0] gives points (1,
        // 2.0), (2, 3.5) and (3, 1.0), with x shown from 1 to 3.
        graphView.getViewport().setMaxX(dataGraph.length);

        DataPoint[] point = new DataPoint[dataGraph.length];
        for (int i=0; i<dataGraph.length; i++){
            point[i] = new DataPoint(i+1, dataGraph[i]);
        }

        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(point);

        graphView.addSeries(series);

        return rootView;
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
        // Hides the soft keyboard for the host window once the graph is detached.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

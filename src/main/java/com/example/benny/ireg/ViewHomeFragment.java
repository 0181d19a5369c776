package com.example.benny.ireg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Home page of ActivityMainMenu's drawer: a hint to pick an analysis from the menu.
 */
public class ViewHomeFragment extends Fragment {

    public ViewHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.home_hint);
        return text;
    }
}

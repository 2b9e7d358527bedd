/*
 * Inflates the optimize page and wires its one button to start LoadingActivity from the hosting
 * activity; the fragment holds no state of its own.
 */
package com.galsator.batterylonglife.charge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The optimize page: its one button opens LoadingActivity.
 */
public class OptimizeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the container, because a
        // fragment's view must not be attached here.
        View view = inflater.inflate(R.layout.optimize_fragment, container, false);
        view.findViewById(R.id.btn_optimize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoadingActivity.class));
            }
        });
        return view;
    }
}

/*
 * Tab page that only inflates sl_no_passed_fragment, leaving the fragment manager to attach the
 * view to the container; it loads no content.
 */
package com.sollatix.jbxg.fragment.sLFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollatix.jbxg.R;

/**
 * 双录 - 未通过
 */
public class NoPassedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sl_no_passed_fragment, container, false);
    }
}

/*
 * Subclasses name only a layout through initContentView; onCreateView inflates it against the
 * container without attaching it, since the fragment framework adds the returned view itself.
 */
package com.sensetime.liveness.sample.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(initContentView(), container, false);
    }

    /**
     * Queried each time the fragment's view is created.
     */
    @LayoutRes
    public abstract int initContentView();

}

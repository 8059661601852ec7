/*
 * A progress dialog that can show an optional message. newInstance puts a non-empty message into
 * the fragment arguments. onCreate sets the dialog style, and onCreateView inflates the layout and
 * keeps its message TextView. onViewCreated then copies the message from the arguments into that
 * TextView.
 */
package com.sensetime.liveness.sample.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sensetime.liveness.sample.R;

public class ProgressDialogFragment extends DialogFragment {

    public TextView mTxtMessage;

    public static final String BUNDLE_MESSAGE = "BUNDLE_MESSAGE";

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        // A null or empty message leaves the arguments unset, so onViewCreated skips setText and
        // the layout's own text stays.
        if(!TextUtils.isEmpty(message)){
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_MESSAGE, message);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static ProgressDialogFragment newInstance() {
        return newInstance(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle only takes effect before the dialog is built, which is why it runs here in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL,
                R.style.Dialog_Progress);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_progress, container);
        // Kept here because onViewCreated, which runs after this method, writes the message into
        // it.
        mTxtMessage = view.findViewById(R.id.message);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() != null){
            mTxtMessage.setText(getArguments().getString(BUNDLE_MESSAGE));
        }

    }
}

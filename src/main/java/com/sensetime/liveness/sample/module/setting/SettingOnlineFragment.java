/*
 * Shows an editable timeout and service url, fills both from PreferenceUtil when the view is
 * created, and writes them back through PreferenceUtil each time the fragment pauses. Both
 * EditText fields are bound in onViewCreated and read in onPause, so onPause relies on the view
 * having been created first.
 */
package com.sensetime.liveness.sample.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensetime.liveness.sample.R;
import com.sensetime.liveness.sample.utils.PreferenceUtil;
import com.sensetime.ssidmobile.sdk.liveness.model.config.OnlineConfig;

public class SettingOnlineFragment extends Fragment {

    /**
     * Null until onViewCreated binds it; onPause reads its text as a whole number of milliseconds
     * for OnlineConfig.
     */
    public EditText mEditOnlineTimeoutMillis;
    public EditText mEditOnlineUrl;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_setting,container,false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // An empty or non-numeric timeout is skipped; the url is still saved.
        try {
            // Only the timeout is set on this builder. Text "5000" becomes 5000 ms, while "5s" or
            // "1.5" makes Long.valueOf throw, so no config is stored.
            OnlineConfig onlineConfig = new OnlineConfig.Builder()
                    .setTimeOutMillis(Long.valueOf(mEditOnlineTimeoutMillis.getText().toString()))
                    .build();
            PreferenceUtil.setOnlineConfig(onlineConfig);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String url = mEditOnlineUrl.getText().toString();
        PreferenceUtil.saveOnlineUrl(url);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OnlineConfig onlineConfig = PreferenceUtil.getOnlineConfig();
        mEditOnlineTimeoutMillis = view.findViewById(R.id.edit_defake_time_out_millis);
        // Shown as String.valueOf text, the same decimal form that onPause parses back with
        // Long.valueOf.
        mEditOnlineTimeoutMillis.setText(String.valueOf(onlineConfig.timeOutMillis));
        mEditOnlineUrl = view.findViewById(R.id.edit_online_url);
        mEditOnlineUrl.setText(PreferenceUtil.getOnlineUrl());
    }
}

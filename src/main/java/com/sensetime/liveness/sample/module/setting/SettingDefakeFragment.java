/*
 * Shows a single switch set from the saved defake setting, and on each pause writes a new
 * DefakeConfig built from the switch state.
 */
package com.sensetime.liveness.sample.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensetime.liveness.sample.utils.PreferenceUtil;
import com.sensetime.ssidmobile.sdk.liveness.model.config.DefakeConfig;

/**
 * Defake tab: turns the defake check on or off; saved on pause.
 */
public class SettingDefakeFragment extends Fragment {

    public Switch mSwitchDefake;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSwitchDefake = new Switch(inflater.getContext());
        mSwitchDefake.setText("Defake");
        mSwitchDefake.setChecked(PreferenceUtil.getDefakeConfig().isDefake);
        return mSwitchDefake;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Written on every pause, even if unchanged; the new config carries only the switch state
        // and copies nothing else from the saved one.
        PreferenceUtil.setDefakeConfig(new DefakeConfig.Builder().setDefake(mSwitchDefake.isChecked()).build());
    }
}

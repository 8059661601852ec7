/*
 * Builds the motion settings tab in code: one check box per motion plus a random switch and a
 * limit switch, all loaded from PreferenceUtil when the view is created and written back in
 * onPause. A motion is stored as the bit 1 << i of its position in MOTION_NAMES, so Blink is 1,
 * Mouth 2, Nod 4 and Yaw 8, the same values as STMotion. onPause reads the views without null
 * checks, so it relies on onCreateView having built them.
 */
package com.sensetime.liveness.sample.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensetime.liveness.sample.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Motion tab: which motions the interactive check asks for, and whether they are shuffled or
 * limited to a count (the sequence amount index, zero-based). Saved on pause.
 */
public class SettingMotionsFragment extends Fragment {

    /**
     * The order matters: index i becomes the stored bit 1 << i, so reordering or inserting a name
     * changes which saved values tick which box.
     */
    public static final String[] MOTION_NAMES = {"Blink", "Mouth", "Nod", "Yaw"};

    public CheckBox[] mMotions = new CheckBox[MOTION_NAMES.length];
    public Switch mSwitchRandom, mSwitchLimit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        List<Integer> sequence = PreferenceUtil.getSequenceList();
        for (int i = 0; i < mMotions.length; i++) {
            mMotions[i] = new CheckBox(inflater.getContext());
            mMotions[i].setText(MOTION_NAMES[i]);
            // Example: a saved list [1, 4] ticks Blink (1 << 0) and Nod (1 << 2).
            mMotions[i].setChecked(sequence.contains(1 << i));
            layout.addView(mMotions[i]);
        }
        mSwitchRandom = new Switch(inflater.getContext());
        mSwitchRandom.setText("Random");
        mSwitchRandom.setChecked(PreferenceUtil.isRandomSequence());
        layout.addView(mSwitchRandom);
        mSwitchLimit = new Switch(inflater.getContext());
        mSwitchLimit.setText("Limit amount");
        mSwitchLimit.setChecked(PreferenceUtil.isLimitSequenceAmount());
        layout.addView(mSwitchLimit);
        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();
        List<Integer> sequence = new ArrayList<>();
        for (int i = 0; i < mMotions.length; i++) {
            if (mMotions[i].isChecked()) {
                sequence.add(1 << i);
            }
        }
        // With no box ticked, the saved list and amount index are left as they were, so an empty
        // motion list is never stored; the switches below are saved either way.
        if (!sequence.isEmpty()) {
            PreferenceUtil.setSequenceList(sequence);
            // Three ticked motions store 2 here.
            PreferenceUtil.setSequenceAmountIndex(sequence.size() - 1);
        }
        PreferenceUtil.setRandomSequence(mSwitchRandom.isChecked());
        PreferenceUtil.setLimitSequenceAmountEnable(mSwitchLimit.isChecked());
    }
}

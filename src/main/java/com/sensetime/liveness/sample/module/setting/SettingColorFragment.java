/*
 * Shows five radio buttons, one for no motion and four for motions, and checks the one that
 * matches the first saved motion. On pause it turns the checked position back into a motion bit,
 * builds a new ColorConfig with it, and saves that config; when a motion is chosen, the one-item
 * sequence list is saved as well.
 */
package com.sensetime.liveness.sample.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensetime.liveness.sample.utils.PreferenceUtil;
import com.sensetime.ssidmobile.sdk.liveness.model.config.ColorConfig;

import java.util.Collections;

/**
 * Colour tab: the one preparatory motion the colour check asks for before the flashes (or none);
 * saved on pause.
 */
public class SettingColorFragment extends Fragment {

    public static final String[] MOTION_NAMES = {"None", "Blink", "Mouth", "Nod", "Yaw"};

    public RadioGroup mGroup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mGroup = new RadioGroup(inflater.getContext());
        int[] motions = PreferenceUtil.getColorConfig().getMotions();
        for (int i = 0; i < MOTION_NAMES.length; i++) {
            RadioButton button = new RadioButton(inflater.getContext());
            button.setId(View.generateViewId());
            button.setText(MOTION_NAMES[i]);
            mGroup.addView(button);
            // Index 0 is no motion, index i the motion 1 << (i - 1).
            if ((motions.length == 0) == (i == 0) && (i == 0 || motions[0] == 1 << (i - 1))) {
                mGroup.check(button.getId());
            }
        }
        return mGroup;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With nothing checked, the id is -1, findViewById finds no view, and indexOfChild gives
        // -1, which is handled like None.
        int index = mGroup.indexOfChild(mGroup.findViewById(mGroup.getCheckedRadioButtonId()));
        ColorConfig.Builder builder = new ColorConfig.Builder();
        // Yaw at index 4 saves 1 << 3, which is 8. None or no choice leaves the builder without
        // motions, and the sequence list is not touched.
        if (index > 0) {
            builder.setMotions(1 << (index - 1));
            PreferenceUtil.setColorSequenceList(Collections.singletonList(1 << (index - 1)));
        }
        // Saved on every pause, so choosing None writes a config without motions over the old one.
        PreferenceUtil.setColorConfig(builder.build());
    }
}

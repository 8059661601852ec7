/*
 * Lets the user edit face quality switches and thresholds, the liveness threshold,
 * silent-detection durations and motion timeouts, all stored through PreferenceUtil. onViewCreated
 * binds every view and then calls updateConfig to copy the stored values into them. onPause parses
 * the views back and saves each group separately, so one bad field loses only its own group. The
 * recover button first writes freshly built default configs to PreferenceUtil and then calls
 * updateConfig, so the screen shows exactly what was stored. Motion values are kept as two
 * separate preferences rather than as a MotionConfig object.
 */
package com.sensetime.liveness.sample.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensetime.liveness.sample.R;
import com.sensetime.liveness.sample.utils.PreferenceUtil;
import com.sensetime.ssidmobile.sdk.liveness.model.config.LivenessConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.MotionConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.QualityConfig;
import com.sensetime.ssidmobile.sdk.liveness.model.config.SilentConfig;

/** 质量检测阈值设置页 */
public class SettingThresholdsFragment extends Fragment {

    // 每种faceDetectIssue 是否允许指定的功能
    public Switch switchMouthOpenEnable;
    public Switch switchOcclusionMouthEnable;
    public Switch switchOcclusionEyeEnable;
    public Switch switchMultipleEnable;
    public Switch switchMaskEnable;
    public Switch switchOcclusionBrowEnable;
    /**
     * Bound to allowHeadTilted in both updateConfig and onPause.
     */
    public Switch switchHeadPoseEnable;
    public Switch switchEyeCloseEnable;

    // 三个阈值参数配置
    public EditText editThresholdDark;
    public EditText editThresholdGlare;
    public EditText editThresholdBlur;

    /**
     * These four duration fields hold whole milliseconds as text. onPause parses them with
     * Long.valueOf, so a decimal such as "1.5" is rejected just like a blank field.
     */
    public EditText editReadyTimeOutMillis;
    public EditText editMotionTimeOutMillis;
    public EditText editSilentTimeOutMillis;
    public EditText editMinDetectTimeMillis;

    /**
     * Holds a float; onPause parses it with Float.valueOf into the livenessThreshold of a new
     * LivenessConfig.
     */
    public EditText editThresholdLiveness;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_threshold_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every view must be bound before the updateConfig call at the end of this method, because
        // updateConfig writes into all of them.
        switchHeadPoseEnable = view.findViewById(R.id.switch_head_pose_enable);
        switchMaskEnable = view.findViewById(R.id.switch_mask_enable);
        switchOcclusionEyeEnable = view.findViewById(R.id.switch_occlusion_eye_enable);
        switchOcclusionMouthEnable = view.findViewById(R.id.switch_occlusion_mouth_enable);
        switchOcclusionBrowEnable = view.findViewById(R.id.switch_occlusion_brow_enable);
        switchEyeCloseEnable = view.findViewById(R.id.switch_eye_close_enable);
        switchMultipleEnable = view.findViewById(R.id.switch_multiple_enable);
        switchMouthOpenEnable = view.findViewById(R.id.switch_mouth_open_enable);
        editThresholdDark = view.findViewById(R.id.edit_threshold_bark);
        editThresholdGlare = view.findViewById(R.id.edit_threshold_glare);
        editThresholdBlur = view.findViewById(R.id.edit_threshold_blur);
        editReadyTimeOutMillis = view.findViewById(R.id.edit_ready_time_out_millis);
        editMotionTimeOutMillis = view.findViewById(R.id.edit_motion_time_out_millis);
        editSilentTimeOutMillis = view.findViewById(R.id.edit_silent_time_out_millis);
        editMinDetectTimeMillis = view.findViewById(R.id.edit_min_detect_time_millis);
        editThresholdLiveness = view.findViewById(R.id.edit_threshold_liveness);
        View btnRecover = view.findViewById(R.id.btn_recover);
        // Resets the stored values, not only the screen. Builders with no setters called give
        // their defaults, which are persisted and then reloaded into the views by updateConfig.
        btnRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QualityConfig qualityConfig = new QualityConfig.Builder().build();
                PreferenceUtil.setQualityConfig(qualityConfig);

                LivenessConfig livenessConfig = new LivenessConfig.Builder().build();
                PreferenceUtil.setLivenessConfig(livenessConfig);

                SilentConfig silentConfig = new SilentConfig.Builder().build();
                PreferenceUtil.setSilentConfig(silentConfig);

                // MotionConfig itself is never stored. Only its two timeouts are copied into the
                // separate preferences that updateConfig and onPause use.
                MotionConfig motionConfig = new MotionConfig.Builder().build();
                PreferenceUtil.setMotionTimeOutMillis(motionConfig.motionTimeoutMillis);
                PreferenceUtil.setMotionReadyTimeOutMillis(motionConfig.readyTimeoutMillis);

                updateConfig();
            }
        });
        // Fills the newly bound views from stored preferences, so the first onPause writes back
        // the stored values unless the user has edited them.
        updateConfig();
    }

    /**
     * Copies stored values into every view, with numbers as String.valueOf text such as "0.5" or
     * "3000". It is called on view creation and after a reset, and it overwrites any unsaved edits
     * in the fields.
     */
    private void updateConfig() {
        QualityConfig qualityConfig = PreferenceUtil.getQualityConfig();
        switchHeadPoseEnable.setChecked(qualityConfig.allowHeadTilted);
        switchMaskEnable.setChecked(qualityConfig.allowFaceMask);
        switchOcclusionEyeEnable.setChecked(qualityConfig.allowEyeOcclusion);
        switchEyeCloseEnable.setChecked(qualityConfig.allowEyeClose);
        switchOcclusionMouthEnable.setChecked(qualityConfig.allowMouthOcclusion);
        switchOcclusionBrowEnable.setChecked(qualityConfig.allowBrowOcclusion);
        switchMultipleEnable.setChecked(qualityConfig.allowMultiTarget);
        switchMouthOpenEnable.setChecked(qualityConfig.allowMouthOpen);
        editThresholdDark.setText(String.valueOf(qualityConfig.overDarkThreshold));
        editThresholdGlare.setText(String.valueOf(qualityConfig.overGlareThreshold));
        editThresholdBlur.setText(String.valueOf(qualityConfig.blurThreshold));
        // Liveness and silent configs are read through getLivenessConfig and getSilentConfig,
        // while reset writes through setLivenessConfig and setSilentConfig.
        LivenessConfig livenessConfig = PreferenceUtil.getLivenessConfig();
        editThresholdLiveness.setText(String.valueOf(livenessConfig.livenessThreshold));

        SilentConfig silentConfig = PreferenceUtil.getSilentConfig();
        editMinDetectTimeMillis.setText(String.valueOf(silentConfig.minDetectMillis));
        editSilentTimeOutMillis.setText(String.valueOf(silentConfig.timeoutMillis));

        // The ready timeout goes to editReadyTimeOutMillis and the motion timeout to
        // editMotionTimeOutMillis; onPause writes each one back under its own try block.
        editReadyTimeOutMillis.setText(String.valueOf(PreferenceUtil.getMotionReadyTimeOutMillis()));
        editMotionTimeOutMillis.setText(String.valueOf(PreferenceUtil.getMotionTimeOutMillis()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each Float.valueOf and Long.valueOf below throws on empty or non-numeric text; the
        // throw is caught, so a blank field skips only the setting it belongs to.
        try {
        // All eight switches and three thresholds go into one builder. If any threshold text fails
        // to parse, for example a blank blur field, the switch states are not saved either and the
        // stored QualityConfig stays as it was.
        QualityConfig config = new QualityConfig.Builder()
                .setAllowEyeClose(switchEyeCloseEnable.isChecked())
                .setAllowHeadTilted(switchHeadPoseEnable.isChecked())
                .setAllowBrowOcclusion(switchOcclusionBrowEnable.isChecked())
                .setAllowMouthOcclusion(switchOcclusionMouthEnable.isChecked())
                .setAllowEyeOcclusion(switchOcclusionEyeEnable.isChecked())
                .setAllowMultiTarget(switchMultipleEnable.isChecked())
                .setAllowMouthOpen(switchMouthOpenEnable.isChecked())
                .setAllowFaceMask(switchMaskEnable.isChecked())
                .setOverDarkThreshold(Float.valueOf(editThresholdDark.getText().toString()))
                .setOverGlareThreshold(Float.valueOf(editThresholdGlare.getText().toString()))
                .setBlurThreshold(Float.valueOf(editThresholdBlur.getText().toString()))
                .build();
        PreferenceUtil.setQualityConfig(config);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
        // Only the liveness threshold is set here; text "0.9" is stored as 0.9f.
        LivenessConfig livenessConfig = new LivenessConfig.Builder()
                .setLivenessThreshold(Float.valueOf(editThresholdLiveness.getText().toString()))
                .build();
        PreferenceUtil.setLivenessConfig(livenessConfig);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
        // editMinDetectTimeMillis feeds setMinDurationMillis, which updateConfig reads back as
        // minDetectMillis. Both durations must parse, or neither is stored.
        SilentConfig silentConfig = new SilentConfig.Builder()
                .setMinDurationMillis(
                        Long.valueOf(editMinDetectTimeMillis.getText().toString()))
                .setTimeoutMillis(Long.valueOf(editSilentTimeOutMillis.getText().toString()))
                .build();
        PreferenceUtil.setSilentConfig(silentConfig);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The two motion timeouts have separate try blocks, so a blank ready field still lets the
        // motion timeout be saved.
        try {
        PreferenceUtil.setMotionTimeOutMillis(Long.valueOf(editMotionTimeOutMillis.getText().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
        PreferenceUtil.setMotionReadyTimeOutMillis(Long.valueOf(editReadyTimeOutMillis.getText().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}

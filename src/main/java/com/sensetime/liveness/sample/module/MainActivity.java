/*
 * Home screen that offers the silent, color and interactive liveness checks plus a settings entry.
 * Clicking a check first requests storage and camera permissions through PermissionHelper, using
 * the option mapped from the clicked view id. The screen for that option opens only from
 * onPermissionSuccess. Permission results from the system are forwarded to the same helper, which
 * decides between the success and failure callbacks.
 */
package com.sensetime.liveness.sample.module;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sensetime.liveness.sample.R;
import com.sensetime.liveness.sample.base.BaseActivity;
import com.sensetime.liveness.sample.utils.PermissionHelper;
import com.sensetime.liveness.sample.utils.Toaster;
import com.sensetime.ssidmobile.sdk.liveness.STLiveness;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Maps each check button's view id to its Option value. onClick looks up the clicked view here
     * to tell PermissionHelper which check to open.
     */
    public static final HashMap<Integer, Integer> KEY_OPTION = new HashMap<>();

    public PermissionHelper mPermissionHelper;

    static {
        KEY_OPTION.put(R.id.option_silent, Option.SILENT);
        KEY_OPTION.put(R.id.option_color, Option.COLOR);
        KEY_OPTION.put(R.id.option_interactive, Option.INTERACTIVE);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Toaster is initialised here so later screens can show toasts.
        Toaster.init(this);
        onViewCreated();
        mPermissionHelper = new PermissionHelper(this, new PermissionHelper.OnPermissionListener() {
            @Override
            public void onPermissionFail(int requestCode) {
                Toast.makeText(MainActivity.this, R.string.toastPermissionFail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionSuccess(int option) {
                if (option == Option.SILENT) {
                    SilentActivity.start(MainActivity.this);
                } else if (option == Option.COLOR) {
                    ColorActivity.start(MainActivity.this);
                } else if (option == Option.INTERACTIVE) {
                    InteractiveActivity.start(MainActivity.this);
                }
            }
        });
    }

    private void onViewCreated() {
        TextView txtVersion = findViewById(R.id.txt_version);
        // Shows the SDK version reported by STLiveness in the app version string.
        txtVersion.setText(getString(R.string.appVersion, STLiveness.getVersion()));
        findViewById(R.id.option_silent).setOnClickListener(this);
        findViewById(R.id.option_color).setOnClickListener(this);
        findViewById(R.id.option_interactive).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.start(v.getContext());
            }
        });
    }

    /**
     * Shared by the three check buttons. Each click asks for the same three permissions, and only
     * the option argument differs.
     */
    public void onClick(View v) {
        // 请求动态权限
        mPermissionHelper.requestPermission(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                },
                KEY_OPTION.get(v.getId()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes system permission results to the helper, which then calls onPermissionFail or
        // onPermissionSuccess.
        if (mPermissionHelper != null) {
            mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            Option.SILENT,
            Option.COLOR,
            Option.INTERACTIVE
    })
    public @interface Option {
        // Values are distinct single bits, and IntDef restricts annotated ints to these three at
        // source level.
        int SILENT = 0b1;
        int COLOR = 0b10;
        int INTERACTIVE = 0b100;
    }
}

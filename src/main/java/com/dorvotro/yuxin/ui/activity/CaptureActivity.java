package com.dorvotro.yuxin.ui.activity;

import android.app.Activity;
import android.os.Bundle;

public final class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

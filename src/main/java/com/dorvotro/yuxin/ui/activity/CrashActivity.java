/*
 * Shows a crash's stack trace, passed as a string extra, under a restart button. start takes the
 * application and opens this screen in a new, cleared task.
 */
package com.dorvotro.yuxin.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvotro.yuxin.R;

/** Debug builds only: shows the stack trace of the crash, with a button that restarts the app. */
public final class CrashActivity extends Activity {

    public static void start(Application application, Throwable throwable) {
        Intent intent = new Intent(application, CrashActivity.class);
        // The trace is sent as plain text, so the intent does not need to carry the Throwable
        // object.
        intent.putExtra("throwable", Log.getStackTraceString(throwable));
        // NEW_TASK is required to start from an Application context; CLEAR_TASK drops the screens
        // left over from the crashed task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole layout is built in code, so this screen uses no layout resource.
        Button restart = new Button(this);
        restart.setText(R.string.crash_restart);
        restart.setOnClickListener(v -> restart());
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("throwable"));
        ScrollView scroll = new ScrollView(this);
        // The ScrollView lets a long trace scroll below the button.
        scroll.addView(text);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(restart);
        layout.addView(scroll);
        setContentView(layout);
    }

    /** Starts the launcher screen in a fresh task and closes this one. */
    private void restart() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

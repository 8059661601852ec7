/*
 * Shows an incoming call until the user answers or rejects, or an EventBus message ends it.
 * initData binds WebSocketService to get its CallBinder and registers for MessageWrap events;
 * onDestroy undoes both. Either button stops RingService before acting. Answering starts
 * VideoCallingActivity with the room id and the short user id.
 */
package com.dorvotro.yuxin.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dorvotro.yuxin.R;
import com.dorvotro.yuxin.app.AppActivity;
import com.dorvotro.yuxin.app.MessageWrap;
import com.dorvotro.yuxin.services.WebSocketService;
import com.dorvotro.yuxin.tencentcall.RingService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.session.UserSession;

/**
 * The incoming-call screen (extras room_id, notic_room). Answering opens the video call in that
 * room; rejecting tells the server. A call ended by the other side (1002) or timed out (1003)
 * closes it.
 */
public final class RingCallActivity extends AppActivity {

    public WebSocketService.CallBinder service;
    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder exists only once the connection is up; until then service stays null.
            service = (WebSocketService.CallBinder) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ring_call_activity;
    }

    @Override
    public boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_ring_answer).setOnClickListener(v -> answer());
        findViewById(R.id.btn_ring_reject).setOnClickListener(v -> reject());
    }

    @Override
    public void initData() {
        bindService(new Intent(this, WebSocketService.class), connection, Context.BIND_AUTO_CREATE);
        EventBus.getDefault().register(this);
    }

    private void answer() {
        stopService(new Intent(this, RingService.class));
        Intent intent = new Intent(this, VideoCallingActivity.class);
        // A missing room_id extra gives room 0.
        intent.putExtra("room_id", getIntent().getIntExtra("room_id", 0));
        intent.putExtra("user_id", UserSession.getShortUserId());
        startActivity(intent);
        finish();
    }

    private void reject() {
        stopService(new Intent(this, RingService.class));
        // A reject before the service has connected closes the screen without telling the server.
        if (service != null) {
            service.notifyRejected();
        }
        finish();
    }

    /**
     * Delivered on the main thread, so finish runs there; every code other than 1002 and 1003 is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageWrap message) {
        if (message.code == 1002 || message.code == 1003) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These calls pair with initData's register and bindService.
        EventBus.getDefault().unregister(this);
        unbindService(connection);
    }
}

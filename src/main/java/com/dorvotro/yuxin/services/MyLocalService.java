package com.dorvotro.yuxin.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.session.UserSession;

/** Keeps location and order tracking going while the user has waiting orders. */
public class MyLocalService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, MyLocalService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MyLocalService.class));
    }

    public static void refresh(Context context) {
        stop(context);
        start(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!UserSession.hasWaitingNo()) {
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

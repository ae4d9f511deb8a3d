/*
 * Stand-in for Google's Firebase instance-ID service (com.google.firebase:firebase-iid), a push
 * service that can't be had here. Starting the service, as the push service's token event
 * (com.google.firebase.INSTANCE_ID_EVENT) does, calls onTokenRefresh().
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package cn.bralazo.worldcup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push service that Worldcup starts; it keeps running once started. */
public class ServerPushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

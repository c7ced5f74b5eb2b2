/*
 * Stand-in for the keep-alive library's com.xdandroid.hellodaemon.AbsWorkService (no registry
 * serves it): a service base that starts its work on each start or bind unless it should stop or
 * the work already runs, and reports its end through onServiceKilled. See DaemonEnv and README.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AbsWorkService extends Service {
    private boolean mStarted;

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    protected int onStart(Intent intent, int flags, int startId) {
        if (Boolean.TRUE.equals(shouldStopService(intent, flags, startId))) {
            stopWork(intent, flags, startId);
            stopSelf();
        } else if (!Boolean.TRUE.equals(isWorkRunning(intent, flags, startId))) {
            mStarted = true;
            startWork(intent, flags, startId);
        }
        return START_STICKY;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return onStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The subclass's onBind starts the work itself.
        mStarted = true;
        return onBind(intent, null);
    }

    @Override
    public void onDestroy() {
        if (mStarted) {
            mStarted = false;
            onServiceKilled(null);
        }
        super.onDestroy();
    }
}

/*
 * Stand-in for the keep-alive library's com.xdandroid.hellodaemon.DaemonEnv (no registry serves
 * it): starts the given service and binds to it, binding again when the connection drops. See
 * README.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class DaemonEnv {
    private static Context sApp;
    private static Class<? extends AbsWorkService> sServiceClass;

    private DaemonEnv() {
    }

    /**
     * The wake-up interval is ignored here, where the library keeps it as the period of its
     * scheduled wake-ups.
     */
    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app.getApplicationContext() != null ? app.getApplicationContext() : app;
        sServiceClass = serviceClass;
    }

    public static void startServiceMayBind(final Class<? extends Service> serviceClass) {
        if (sApp == null || sServiceClass == null) {
            return;
        }
        final Intent intent = new Intent(sApp, serviceClass);
        sApp.startService(intent);
        sApp.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                startServiceMayBind(serviceClass);
            }
        }, Context.BIND_AUTO_CREATE);
    }
}

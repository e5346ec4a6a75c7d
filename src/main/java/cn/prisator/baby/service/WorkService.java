/*
 * A sticky service whose AIDL binder only reports this class's fully qualified name; onBind builds
 * a new stub each time it runs.
 */
package cn.prisator.baby.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.prisator.baby.IMyAidlInterface;

/**
 * The service that RemoteService keeps bound; its binder tells its name.
 */
public class WorkService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IMyAidlInterface.Stub() {
            @Override
            public String getServiceName() {
                return WorkService.class.getName();
            }
        };
    }
}

/*
 * Keeps a bound connection to WorkService and starts it again when that connection drops. Each
 * start command binds with BIND_IMPORTANT and returns START_STICKY, so the system recreates this
 * service after killing it. On connect, it logs the peer's name through the AIDL interface and
 * cancels the app's notifications. On disconnect, it starts WorkService again, in the foreground
 * on Android O and above, and rebinds with the same connection object. Its own binder answers
 * getServiceName with this class's name.
 */
package cn.prisator.baby.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import cn.prisator.baby.App;
import cn.prisator.baby.IMyAidlInterface;
import cn.prisator.baby.util.GDLog;

/**
 * 监听工作服务
 */
public class RemoteService extends Service {
    private MyBinder mBinder;
    /**
     * The same connection object is used for every bind and for the unbind in onDestroy.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IMyAidlInterface imai = IMyAidlInterface.Stub.asInterface(service);
            try {
                GDLog.i("RemoteService", "connected with " + imai.getServiceName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Clears the app's notifications once the peer is bound. A failure here is printed and
            // does not affect the binding.
            try {
                ((App) getApplication()).getNotificationManager().cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                Intent i = new Intent(RemoteService.this, WorkService.class);
                // From Android O, the restart goes through startForegroundService, and this
                // service also moves itself to the foreground under notification id 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager manager = ((App) getApplication()).getNotificationManager();
                    // If no NotificationManager is available, WorkService is not started on O and
                    // above, but the bind further down is still attempted.
                    if (manager != null) {
                        startForegroundService(i);
                        String channelId = "notification_id1";
                        String channelName = "notification_name";
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(RemoteService.this);
                        builder.setChannelId(channelId);
                        // The system refuses a foreground notification without a small icon.
                        builder.setSmallIcon(getApplicationInfo().icon);
                        // The channel is created before startForeground, because on O and above a
                        // notification must name an existing channel. Its IMPORTANCE_NONE level
                        // keeps the notification silent.
                        manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE));
                        startForeground(1, builder.build());
                    }
                } else {
                    startService(i);
                }
                // Rebinding with the same connection means every later disconnect triggers this
                // restart again.
                Intent intent = new Intent(RemoteService.this, WorkService.class);
                bindService(intent, connection, Service.BIND_IMPORTANT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public RemoteService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent sIntent = new Intent(this, WorkService.class);
        bindService(sIntent, connection, Service.BIND_IMPORTANT);
        return Service.START_STICKY;
    }

    /**
     * Return the communication channel to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder, which replaces the one kept in mBinder.
        mBinder = new MyBinder();
        return mBinder;
    }

    @Override
    public void onDestroy() {
        unbindService(connection);
        super.onDestroy();
    }

    private class MyBinder extends IMyAidlInterface.Stub {

        /**
         * Returns the name of the service.
         */
        @Override
        public String getServiceName() throws RemoteException {
            return RemoteService.class.getName();
        }
    }
}

/*
 * Runs once per process before any screen. It keeps the application context in a static field,
 * sets up the preference and login stores, then starts the IM client and registers the shared
 * listeners for incoming messages and calls.
 */
package cn.prisator.baby;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.manager.ReceiveMessageManager;
import cn.prisator.baby.manager.ReceivedCallManager;
import cn.prisator.baby.manager.SpManager;

import io.rong.calllib.RongCallClient;
import io.rong.imlib.RongIMClient;

/**
 * Sets up the stores and the IM and call listeners before any screen starts.
 */
public class App extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The Application lives as long as the process, so holding it statically keeps no screen
        // alive.
        mContext = this;
        SpManager.init(this);
        LoginManager.init(this);
        RongIMClient.init(this);
        RongIMClient.setOnReceiveMessageListener(ReceiveMessageManager.getInstance());
        RongCallClient.setReceivedCallListener(new ReceivedCallManager(this));
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

/*
 * Stand-in for the cloud push SDK's notification receiver: it hands an arrived or clicked
 * notification, or a push channel's state, from its broadcast to the app's methods, and shows an
 * arrived notification that the app leaves to it.
 */
package io.rong.push.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_PUSH_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("pushType");
        PushType pushType = type == null ? PushType.RONG : PushType.valueOf(type);
        PushNotificationMessage message = new PushNotificationMessage(intent.getStringExtra("targetId"),
                intent.getStringExtra("conversationType"), intent.getStringExtra("pushContent"), intent.getStringExtra("extra"));
        if (ACTION_ARRIVED.equals(intent.getAction())) {
            if (!onNotificationMessageArrived(context, pushType, message)) show(context, message);
        } else if (ACTION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, pushType, message);
        } else if (ACTION_PUSH_STATE.equals(intent.getAction())) {
            onThirdPartyPushState(pushType, intent.getStringExtra("action"), intent.getLongExtra("resultCode", 0));
        }
    }

    private static void show(Context context, PushNotificationMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Only an icon and text are set, with no content intent, so tapping it does nothing; the
        // SDK's notification, when tapped, reaches onNotificationMessageClicked.
        manager.notify(message.getTargetId(), 0, new NotificationCompat.Builder(context, "push")
                .setSmallIcon(context.getApplicationInfo().icon).setContentText(message.getPushContent()).build());
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
    }
}

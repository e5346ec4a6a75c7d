/*
 * Stand-in for the cloud push SDK's vendor push receiver: the vendor channel (not had here)
 * broadcasts a notification's arrival or click, and this hands it on to the app's
 * PushMessageReceiver as the SDK does, marked as come through that channel.
 */
package io.rong.push.rongpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;

public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = ACTION_RECEIVE.equals(intent.getAction()) ? PushMessageReceiver.ACTION_ARRIVED
                : ACTION_CLICK.equals(intent.getAction()) ? PushMessageReceiver.ACTION_CLICKED : null;
        if (action == null) return;
        context.sendBroadcast(new Intent(intent).setAction(action).setComponent(null)
                .setPackage(context.getPackageName()).putExtra("pushType", PushType.HUAWEI.name()));
    }
}

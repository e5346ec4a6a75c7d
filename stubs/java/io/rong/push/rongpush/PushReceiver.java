/*
 * Stand-in for the cloud push SDK's vendor push receiver; the vendor channel cannot be had here,
 * so it receives nothing to hand on.
 */
package io.rong.push.rongpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

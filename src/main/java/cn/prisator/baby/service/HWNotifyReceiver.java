/*
 * Adds nothing of its own. onReceive only passes each broadcast to the Rong PushReceiver parent.
 */
package cn.prisator.baby.service;

import android.content.Context;
import android.content.Intent;

import io.rong.push.rongpush.PushReceiver;

public class HWNotifyReceiver extends PushReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}

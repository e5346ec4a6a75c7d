/*
 * Opens CallActivity for a call session, both when a call arrives and when the call library asks
 * for a permission check.
 */
package cn.prisator.baby.manager;

import android.content.Context;
import android.content.Intent;

import cn.prisator.baby.activity.CallActivity;

import io.rong.calllib.IRongReceivedCallListener;
import io.rong.calllib.RongCallSession;

public class ReceivedCallManager  implements IRongReceivedCallListener {

    private Context context;


    public ReceivedCallManager(Context context) {
        // Keeps the application context, so the listener holds no Activity alive.
        this.context = context.getApplicationContext();
    }




    @Override
    public void onReceivedCall(RongCallSession rongCallSession) {
        startCall(rongCallSession);
    }

    @Override
    public void onCheckPermission(RongCallSession rongCallSession) {
        startCall(rongCallSession);
    }



    private void startCall(RongCallSession rongCallSession) {
        Intent intent = CallActivity.start(context,rongCallSession);
        // NEW_TASK is required to start an activity from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }
}

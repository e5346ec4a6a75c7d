package cn.prisator.baby.service;

import android.content.Context;
import android.content.Intent;

import cn.prisator.baby.util.GDLog;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class MyPushMessageReceiver extends PushMessageReceiver {
    /**
     * 当收到通知时此方法会被调用，请在此方法内处理收到通知后的逻辑。
     *
     * @param context
     * @param pushType             推送通道的类型。
     * @param pushNotificationMessage 收到的通知内容。
     * @return 如果返回 true 表示您想开发者自己处理此次通知。
     * 返回 false 则融云 SDK 会处理后续操作。
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // Assumes pushType and the message are non-null; a null throws before anything is logged.
        GDLog.e("MyPushMessageReceiver pushType="+pushType.getName());
        GDLog.e("MyPushMessageReceiver getExtra="+pushNotificationMessage.getExtra());
        GDLog.e("MyPushMessageReceiver getPushContent="+pushNotificationMessage.getPushContent());
        GDLog.e("MyPushMessageReceiver getTargetId="+pushNotificationMessage.getTargetId());
        GDLog.e("MyPushMessageReceiver getConversationType="+pushNotificationMessage.getConversationType());
        // Returning false lets the IM SDK go on to show the notification itself.
        return false;
    }

    /**
     * 当通知被点击时此方法会被调用，可以在此方法内处理点击通知后的逻辑。
     *
     * @param context
     * @param pushType             推送通道的类型。
     * @param pushNotificationMessage 被点击的通知内容。
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        GDLog.e("MyPushMessageReceiver pushType="+pushType.getName());
        GDLog.e("MyPushMessageReceiver getExtra="+pushNotificationMessage.getExtra());
        GDLog.e("MyPushMessageReceiver getPushContent="+pushNotificationMessage.getPushContent());
        GDLog.e("MyPushMessageReceiver getTargetId="+pushNotificationMessage.getTargetId());
        GDLog.e("MyPushMessageReceiver getConversationType="+pushNotificationMessage.getConversationType());
        // The click opens the app from its launcher entry. Returning true tells the SDK the click
        // was handled here, so its default action is skipped.
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /**
     * 第三方 Push 服务的 Token 获取结果。
     * @param pushType 推送类型
     * @param action 推送动作
     * @param resultCode 错误代码
     */
    @Override
    public void onThirdPartyPushState(PushType pushType, String action, long resultCode) {
        // Parent is called first so the SDK records the token state before logging.
        super.onThirdPartyPushState(pushType, action, resultCode);
        GDLog.e("MyPushMessageReceiver pushType="+pushType+",action="+action+",resultCode="+resultCode);
    }
}

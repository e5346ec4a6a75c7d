/*
 * Stand-in for the cloud real-time video SDK's join callback, delivered on the given looper.
 */
package cn.rongcloud.rtc.callback;

import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.room.RongRTCRoom;

public abstract class JoinRoomUICallBack {
    private final Handler handler;

    public JoinRoomUICallBack(Looper looper) {
        handler = new Handler(looper);
    }

    protected abstract void onUiSuccess(RongRTCRoom room);

    protected abstract void onUiFailed(RTCErrorCode errorCode);

    public void onSuccess(RongRTCRoom room) {
        handler.post(() -> onUiSuccess(room));
    }

    public void onFailed(RTCErrorCode errorCode) {
        handler.post(() -> onUiFailed(errorCode));
    }
}

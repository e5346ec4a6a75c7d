/*
 * Stand-in for the cloud real-time video SDK's result callback, delivered on the main looper.
 */
package cn.rongcloud.rtc.callback;

import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rtc.RTCErrorCode;

public abstract class RongRTCResultUICallBack {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onUiSuccess();

    public abstract void onUiFailed(RTCErrorCode errorCode);

    public void onSuccess() {
        handler.post(this::onUiSuccess);
    }

    public void onFailed(RTCErrorCode errorCode) {
        handler.post(() -> onUiFailed(errorCode));
    }
}

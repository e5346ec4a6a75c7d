/*
 * Stand-in for the cloud real-time video SDK's remote user and its published streams.
 */
package cn.rongcloud.rtc.user;

import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;

import java.util.ArrayList;
import java.util.List;

public class RongRTCRemoteUser {
    private final String userId;
    private final List<RongRTCAVInputStream> streams = new ArrayList<>();

    public RongRTCRemoteUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public List<RongRTCAVInputStream> getRemoteAVStreams() {
        return streams;
    }

    /**
     * Always succeeds at once, unlike the SDK, whose network subscription can fail.
     */
    public void subscribeAvStream(List<RongRTCAVInputStream> streams, RongRTCResultUICallBack callBack) {
        for (RongRTCAVInputStream stream : streams) {
            stream.setSubscribed(true);
        }
        callBack.onSuccess();
    }
}

/*
 * Stand-in for the cloud real-time video SDK's room events.
 */
package cn.rongcloud.rtc.events;

import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import io.rong.imlib.model.Message;

import java.util.List;

public interface RongRTCEventsListener {
    void onUserJoined(RongRTCRemoteUser user);

    void onUserOffline(RongRTCRemoteUser user);

    void onUserLeft(RongRTCRemoteUser user);

    void onRemoteUserUnPublishResource(RongRTCRemoteUser user, List<RongRTCAVInputStream> streams);

    void onRemoteUserPublishResource(RongRTCRemoteUser user, List<RongRTCAVInputStream> streams);

    void onRemoteUserAudioStreamMute(RongRTCRemoteUser user, RongRTCAVInputStream stream, boolean mute);

    void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser user, RongRTCAVInputStream stream, boolean enable);

    void onVideoTrackAdd(String userId, String tag);

    void onFirstFrameDraw(String userId, String tag);

    void onReceiveMessage(Message message);

    void onLeaveRoom();
}

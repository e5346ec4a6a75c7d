/*
 * Gives an empty body to each RongRTCEventsListener callback listed, so callers can subclass it
 * and handle only the room events they care about, such as users joining or streams being
 * published.
 */
package cn.prisator.baby.model;

import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import io.rong.imlib.model.Message;

import java.util.List;

public class SimpleRongRTCEventsListener implements RongRTCEventsListener {
    @Override
    public void onUserJoined(RongRTCRemoteUser rongRTCRemoteUser) {

    }

    @Override
    public void onUserOffline(RongRTCRemoteUser rongRTCRemoteUser) {

    }

    @Override
    public void onUserLeft(RongRTCRemoteUser rongRTCRemoteUser) {

    }

    @Override
    public void onRemoteUserUnPublishResource(RongRTCRemoteUser rongRTCRemoteUser, List<RongRTCAVInputStream> list) {

    }

    /**
     * Both publish callbacks receive the remote user along with its list of streams; here they are
     * dropped unless a subclass overrides them.
     */
    @Override
    public void onRemoteUserPublishResource(RongRTCRemoteUser rongRTCRemoteUser, List<RongRTCAVInputStream> list) {

    }

    @Override
    public void onRemoteUserAudioStreamMute(RongRTCRemoteUser rongRTCRemoteUser, RongRTCAVInputStream rongRTCAVInputStream, boolean b) {

    }

    @Override
    public void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser rongRTCRemoteUser, RongRTCAVInputStream rongRTCAVInputStream, boolean b) {

    }

    @Override
    public void onVideoTrackAdd(String userId, String tag) {

    }

    @Override
    public void onFirstFrameDraw(String userId, String tag) {

    }

    /**
     * Messages that arrive through the room are discarded here, so any caller that relies on them
     * must override this too.
     */
    @Override
    public void onReceiveMessage(Message message) {

    }

    @Override
    public void onLeaveRoom() {

    }
}

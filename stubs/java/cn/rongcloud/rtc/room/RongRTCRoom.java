/*
 * Stand-in for the cloud real-time video SDK's room: its remote users by id and its listeners.
 * The methods under "the other side" let a run or test play the device in the room.
 */
package cn.rongcloud.rtc.room;

import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongRTCRoom {
    private final String roomId;
    private final Map<String, RongRTCRemoteUser> remoteUsers = new LinkedHashMap<>();
    private final List<RongRTCEventsListener> listeners = new ArrayList<>();
    private boolean joined;

    public RongRTCRoom(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void registerEventsListener(RongRTCEventsListener listener) {
        listeners.add(listener);
    }

    public void unRegisterEventsListener(RongRTCEventsListener listener) {
        listeners.remove(listener);
    }

    public Map<String, RongRTCRemoteUser> getRemoteUsers() {
        return remoteUsers;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    // The other side.

    public RongRTCRemoteUser userJoined(String userId) {
        RongRTCRemoteUser user = new RongRTCRemoteUser(userId);
        remoteUsers.put(userId, user);
        for (RongRTCEventsListener listener : new ArrayList<>(listeners)) listener.onUserJoined(user);
        return user;
    }

    public void publish(RongRTCRemoteUser user, RongRTCAVInputStream... streams) {
        List<RongRTCAVInputStream> list = Arrays.asList(streams);
        user.getRemoteAVStreams().addAll(list);
        for (RongRTCEventsListener listener : new ArrayList<>(listeners)) listener.onRemoteUserPublishResource(user, list);
    }

    public void userLeft(RongRTCRemoteUser user, boolean offline) {
        remoteUsers.remove(user.getUserId());
        for (RongRTCEventsListener listener : new ArrayList<>(listeners)) {
            if (offline) listener.onUserOffline(user);
            else listener.onUserLeft(user);
        }
    }
}

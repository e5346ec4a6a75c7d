/*
 * Stand-in for the cloud real-time video SDK's engine, which cannot be had here. It keeps the rooms
 * by id in memory, so that a device (played by a run or test through getRoom) can be in a room
 * before or after the app joins it.
 */
package cn.rongcloud.rtc;

import android.text.TextUtils;

import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.room.RongRTCRoom;

import java.util.HashMap;
import java.util.Map;

public class RongRTCEngine {
    private static final RongRTCEngine INSTANCE = new RongRTCEngine();
    private final Map<String, RongRTCRoom> rooms = new HashMap<>();

    public static RongRTCEngine getInstance() {
        return INSTANCE;
    }

    public void joinRoom(String roomId, JoinRoomUICallBack callBack) {
        if (TextUtils.isEmpty(roomId)) {
            callBack.onFailed(RTCErrorCode.PARAMETER_ERROR);
            return;
        }
        RongRTCRoom room = getRoom(roomId);
        room.setJoined(true);
        callBack.onSuccess(room);
    }

    public void quitRoom(String roomId, RongRTCResultUICallBack callBack) {
        RongRTCRoom room = roomId == null ? null : rooms.get(roomId);
        if (room == null || !room.isJoined()) {
            callBack.onFailed(RTCErrorCode.NOT_IN_ROOM);
            return;
        }
        room.setJoined(false);
        callBack.onSuccess();
    }

    public RongRTCRoom getRoom(String roomId) {
        RongRTCRoom room = rooms.get(roomId);
        if (room == null) {
            room = new RongRTCRoom(roomId);
            rooms.put(roomId, room);
        }
        return room;
    }
}

/*
 * Stand-in for the cloud call SDK's client, which cannot be had here: the members this app calls,
 * keeping the current call session, its listener and the local audio and video settings in
 * memory. A run or test plays the other side through the methods under "the other side", which
 * call the app's own listeners.
 */
package io.rong.calllib;

import android.view.SurfaceView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.UUID;

public class RongCallClient {
    private static final RongCallClient INSTANCE = new RongCallClient();
    private static IRongReceivedCallListener receivedCallListener;
    private IRongCallListener callListener;
    private RongCallSession session;
    private boolean connected;
    private boolean speakerphone;
    private boolean localAudio = true;
    private boolean localVideo = true;
    private boolean frontCamera = true;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    public static void setReceivedCallListener(IRongReceivedCallListener listener) {
        receivedCallListener = listener;
    }

    public void setVoIPCallListener(IRongCallListener listener) {
        this.callListener = listener;
    }

    public String startCall(Conversation.ConversationType type, String targetId, List<String> userIds, List<String> observerUserIds,
                            RongCallCommon.CallMediaType mediaType, String extra) {
        // userIds and observerUserIds are ignored and no one is rung; the call stays outgoing
        // until remoteAccept, unlike the SDK, which invites those users.
        session = new RongCallSession(UUID.randomUUID().toString(), targetId, RongIMClient.getCurrentUserId(), mediaType, extra);
        connected = false;
        if (callListener != null) callListener.onCallOutgoing(session, newSurface());
        return session.getCallId();
    }

    public void acceptCall(String callId) {
        if (session != null && session.getCallId().equals(callId)) {
            onConnected(session.getCallerUserId());
        }
    }

    /**
     * Unlike the SDK, which reports a local hang-up through onCallDisconnected, this clears the
     * session and calls no listener.
     */
    public void hangUpCall() {
        session = null;
        connected = false;
    }

    public void setEnableSpeakerphone(boolean enable) {
        speakerphone = enable;
    }

    public void setEnableLocalAudio(boolean enable) {
        localAudio = enable;
    }

    public void setEnableLocalVideo(boolean enable) {
        localVideo = enable;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void changeCallMediaType(RongCallCommon.CallMediaType mediaType) {
        if (session != null) session.setMediaType(mediaType);
    }

    public void setCaptureType(boolean front) {
        frontCamera = front;
    }

    public void setMediaCodecConfig(boolean videoHard, boolean videoAccelerate, boolean audioAccelerate) {
    }

    /**
     * The profile is ignored here, unlike the SDK, which applies it to the video it sends.
     */
    public void setVideoProfile(RongCallCommon.CallVideoProfile profile) {
    }

    public RongCallSession getCallSession() {
        return session;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public boolean isLocalAudioEnabled() {
        return localAudio;
    }

    public boolean isLocalVideoEnabled() {
        return localVideo;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    private void onConnected(String remoteUserId) {
        connected = true;
        if (callListener != null) {
            callListener.onCallConnected(session, newSurface());
            callListener.onRemoteUserJoined(remoteUserId, session.getMediaType(), 1, newSurface());
        }
    }

    private SurfaceView newSurface() {
        return new SurfaceView(RongIMClient.getContext());
    }

    // The other side.

    /**
     * A device calls the connected user.
     */
    public RongCallSession receiveCall(String callerUserId, RongCallCommon.CallMediaType mediaType, String extra) {
        session = new RongCallSession(UUID.randomUUID().toString(), callerUserId, callerUserId, mediaType, extra);
        connected = false;
        if (receivedCallListener != null) receivedCallListener.onReceivedCall(session);
        return session;
    }

    /**
     * The called device answers the outgoing call.
     */
    public void remoteAccept() {
        if (session != null) onConnected(session.getTargetId());
    }

    public void remoteChangeMediaType(RongCallCommon.CallMediaType mediaType) {
        if (session != null) {
            session.setMediaType(mediaType);
            if (callListener != null) {
                callListener.onMediaTypeChanged(session.getTargetId(), mediaType,
                        mediaType == RongCallCommon.CallMediaType.VIDEO ? newSurface() : null);
            }
        }
    }

    public void remoteDisconnect(RongCallCommon.CallDisconnectedReason reason) {
        RongCallSession ended = session;
        session = null;
        connected = false;
        if (ended != null && callListener != null) callListener.onCallDisconnected(ended, reason);
    }
}

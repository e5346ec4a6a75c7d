/*
 * Stand-in for the cloud call SDK's call listener.
 */
package io.rong.calllib;

import android.view.SurfaceView;

/**
 * Has fewer callbacks than the SDK's listener, which also reports the first remote video frame.
 */
public interface IRongCallListener {
    void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo);

    void onCallConnected(RongCallSession callSession, SurfaceView localVideo);

    void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason);

    void onRemoteUserRinging(String userId);

    void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType mediaType, int userType, SurfaceView remoteVideo);

    void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType);

    void onRemoteUserLeft(String userId, RongCallCommon.CallDisconnectedReason reason);

    void onMediaTypeChanged(String userId, RongCallCommon.CallMediaType mediaType, SurfaceView video);

    void onRemoteCameraDisabled(String userId, boolean disabled);

    void onError(RongCallCommon.CallErrorCode error);
}

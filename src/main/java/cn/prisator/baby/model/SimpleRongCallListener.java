/*
 * Implements each IRongCallListener callback shown here with an empty body, so a subclass or
 * anonymous class overrides only the events it needs and ignores the rest.
 */
package cn.prisator.baby.model;

import android.view.SurfaceView;

import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

public class SimpleRongCallListener implements IRongCallListener {


    @Override
    public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) {

    }

    @Override
    public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {

    }

    @Override
    public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {

    }

    @Override
    public void onRemoteUserRinging(String userId) {

    }

    @Override
    public void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType mediaType, int userType, SurfaceView remoteVideo) {

    }

    @Override
    public void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType) {

    }

    @Override
    public void onRemoteUserLeft(String userId, RongCallCommon.CallDisconnectedReason reason) {

    }

    @Override
    public void onMediaTypeChanged(String userId, RongCallCommon.CallMediaType mediaType, SurfaceView video) {

    }

    @Override
    public void onRemoteCameraDisabled(String userId, boolean disabled) {

    }

    /**
     * Errors are dropped here too, so a listener that overrides only the connect events will never
     * learn of call errors.
     */
    @Override
    public void onError(RongCallCommon.CallErrorCode error) {

    }
}

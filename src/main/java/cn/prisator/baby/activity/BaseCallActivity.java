/*
 * Gives call screens three shared pieces: a check and request for camera and microphone, a single
 * MediaPlayer for ringing sounds, and empty bodies for the call listener so a subclass overrides
 * only the callbacks it uses. initMedia and stopMediaPlayer share the mediaPlayer field, so at
 * most one sound is held at a time.
 */
package cn.prisator.baby.activity;

import android.Manifest;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;

import io.rong.calllib.IRongCallListener;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

/**
 * Base of the call screen: call permissions, the ringtone, and no-op call callbacks.
 */
public abstract class BaseCallActivity extends BaseActivty implements IRongCallListener {
    private static final int REQUEST_CALL_PERMISSIONS = 101;
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Null whenever no sound is held; stopMediaPlayer resets it so a second stop does nothing.
     */
    private MediaPlayer mediaPlayer;

    /**
     * True only when neither the camera nor the microphone permission is missing.
     */
    protected boolean isAllPermissionsGranted() {
        return missingPermissions(CALL_PERMISSIONS).isEmpty();
    }

    /**
     * Requests both permissions even if one is already granted; the answer comes back under
     * request code 101, apart from the base class's 100.
     */
    protected void requestPermission() {
        ActivityCompat.requestPermissions(this, CALL_PERMISSIONS, REQUEST_CALL_PERMISSIONS);
    }

    /**
     * Plays a raw sound, replacing one that is playing. create returns null when the sound cannot
     * be played, and then the call goes on silently.
     */
    protected void initMedia(int rawRes, boolean loop) {
        stopMediaPlayer();
        mediaPlayer = MediaPlayer.create(this, rawRes);
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(loop);
            mediaPlayer.start();
        }
    }

    protected void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // A released player cannot be reused, which is why the field is cleared right after.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) {
    }

    @Override
    public void onRemoteUserRinging(String userId) {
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

    @Override
    public void onError(RongCallCommon.CallErrorCode error) {
    }
}

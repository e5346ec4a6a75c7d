/*
 * Stand-in for the cloud call SDK's constants.
 */
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType {
        AUDIO, VIDEO
    }

    public enum CallDisconnectedReason {
        HANGUP(1), REMOTE_CANCEL(2), REMOTE_REJECT(3), REMOTE_HANGUP(4), REMOTE_BUSY_LINE(5),
        REMOTE_NO_RESPONSE(6), REMOTE_NETWORK_ERROR(7), REMOTE_ENGINE_UNSUPPORTED(8), SERVICE_DISCONNECTED(9);

        private final int value;

        CallDisconnectedReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CallErrorCode {
        ENGINE_NOT_FOUND, NETWORK_UNAVAILABLE
    }

    public enum CallVideoProfile {
        VD_360x480_15f
    }
}

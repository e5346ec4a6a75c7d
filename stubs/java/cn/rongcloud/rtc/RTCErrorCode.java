/*
 * Stand-in for the cloud real-time video SDK's error codes.
 */
package cn.rongcloud.rtc;

public enum RTCErrorCode {
    PARAMETER_ERROR(1), NOT_IN_ROOM(2);

    private final int value;

    RTCErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

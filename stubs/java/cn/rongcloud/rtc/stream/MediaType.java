/*
 * Stand-in for the cloud real-time video SDK's stream kinds.
 */
package cn.rongcloud.rtc.stream;

public enum MediaType {
    AUDIO, VIDEO
}

/*
 * Stand-in for the cloud real-time video SDK's remote stream: its kind, the view it is shown in and
 * whether it is subscribed.
 */
package cn.rongcloud.rtc.stream.remote;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.stream.MediaType;

public class RongRTCAVInputStream {
    private final MediaType mediaType;
    private RongRTCVideoView videoView;
    private boolean subscribed;

    public RongRTCAVInputStream(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setRongRTCVideoView(RongRTCVideoView videoView) {
        this.videoView = videoView;
    }

    public RongRTCVideoView getRongRTCVideoView() {
        return videoView;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}

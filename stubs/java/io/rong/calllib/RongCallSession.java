/*
 * Stand-in for the cloud call SDK's call session.
 */
package io.rong.calllib;

import android.os.Parcel;
import android.os.Parcelable;

public class RongCallSession implements Parcelable {
    private final String callId;
    private final String targetId;
    private final String callerUserId;
    private RongCallCommon.CallMediaType mediaType;
    private final String extra;

    public RongCallSession(String callId, String targetId, String callerUserId, RongCallCommon.CallMediaType mediaType, String extra) {
        this.callId = callId;
        this.targetId = targetId;
        this.callerUserId = callerUserId;
        this.mediaType = mediaType;
        this.extra = extra;
    }

    protected RongCallSession(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), RongCallCommon.CallMediaType.valueOf(in.readString()), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callId);
        dest.writeString(targetId);
        dest.writeString(callerUserId);
        dest.writeString(mediaType.name());
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RongCallSession> CREATOR = new Creator<RongCallSession>() {
        @Override
        public RongCallSession createFromParcel(Parcel in) {
            return new RongCallSession(in);
        }

        @Override
        public RongCallSession[] newArray(int size) {
            return new RongCallSession[size];
        }
    };

    public String getCallId() {
        return callId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getCallerUserId() {
        return callerUserId;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(RongCallCommon.CallMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getExtra() {
        return extra;
    }
}

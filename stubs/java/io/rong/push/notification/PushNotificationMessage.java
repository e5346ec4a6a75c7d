/*
 * Stand-in for the cloud push SDK's notification content.
 */
package io.rong.push.notification;

public class PushNotificationMessage {
    private final String targetId;
    private final String conversationType;
    private final String pushContent;
    private final String extra;

    public PushNotificationMessage(String targetId, String conversationType, String pushContent, String extra) {
        this.targetId = targetId;
        this.conversationType = conversationType;
        this.pushContent = pushContent;
        this.extra = extra;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * A plain string here, where the SDK returns a conversation type enum.
     */
    public String getConversationType() {
        return conversationType;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getExtra() {
        return extra;
    }
}

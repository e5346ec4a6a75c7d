/*
 * Sends a message into one private RongIM conversation and sets up the call client's camera,
 * codecs and video profile. sendMessage logs the payload, then sends it with a callback that only
 * writes log lines for attach, success and error. configVideo does nothing when no call client
 * instance exists.
 */
package cn.prisator.baby.util;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;

public class Rong {


    /**
     * Callers must pass a CommandNotificationMessage, because the log line casts it before sending
     * and any other content type throws ClassCastException.
     */
    public static void sendMessage(String targetId, MessageContent messageContent) {
        GDLog.d("cccc", "MessageContent: " + ((CommandNotificationMessage) messageContent).getData());
        // The two null arguments leave the push fields unset, and the caller gets no result back.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, messageContent, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message msg) {
                GDLog.d("cccc", "send msg message: " + msg.toString());
                GDLog.d("cccc", "send msg message: " + msg.getContent());

            }

            @Override
            public void onSuccess(Message msg) {
                GDLog.d("cccc", "send msg success: ");
            }

            @Override
            public void onError(Message msg, RongIMClient.ErrorCode errorCode) {
                // Failures are only logged, never retried or reported further.
                GDLog.e("cccc", "send msg Error: " + errorCode);
            }
        });
    }
    public static void configVideo(){
        // Guards every setter below against a missing call client.
        if(RongCallClient.getInstance() !=null) {
            //设置是否是前置摄像头
            boolean cameraFront = false;
            RongCallClient.getInstance().setCaptureType(cameraFront);
            //设置音视频硬编/硬解
            boolean vecHard = false;
            boolean vecAccelerate = true;
            boolean audioAccelerate = true;
            // Hardware video coding off, with video and audio acceleration on.
            RongCallClient.getInstance().setMediaCodecConfig(vecHard,vecAccelerate,audioAccelerate);
            //设置视频的分辨率以及帧率
            RongCallCommon.CallVideoProfile profile = RongCallCommon.CallVideoProfile.VD_360x480_15f;
            // Applies a 360x480 profile at 15 frames per second.
            RongCallClient.getInstance().setVideoProfile(profile);
        }
    }
}

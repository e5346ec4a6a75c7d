/*
 * Shows a live video view of a remote device and sends it joystick commands over messaging. On
 * creation it sends the device a monitor request and waits, through a ReceiveMessageManager
 * listener, for a "Monitor" command reply carrying JSON. A positive reply gives the room id; the
 * screen then joins that RTC room, registers for room events, and subscribes to the device's
 * streams once the device is found publishing video there. A negative reply shows a message for
 * some codes and closes. Closing, whether by hang-up, join failure or bad reply, goes through the
 * overridden finish, which quits the room first; the device leaving or going offline quits the
 * room as well.
 */
package cn.prisator.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import cn.prisator.baby.R;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.manager.ReceiveMessageManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.MessageFactory;
import cn.prisator.baby.model.MonitorData;
import cn.prisator.baby.model.SimpleRongRTCEventsListener;
import cn.prisator.baby.model.User;
import cn.prisator.baby.util.GDLog;
import cn.prisator.baby.util.Rong;
import cn.prisator.baby.util.StatusBarUtil;
import cn.prisator.baby.view.rocker.RockerView;
import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import com.google.gson.Gson;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;

import java.util.List;

public class MonitorActivity extends BaseActivty {
    /**
     * Intent extra key for the Parcelable User of the device being watched.
     */
    private static final String USER = "user";
    private static final String TAG = MonitorActivity.class.getName();
    private Context context;
    private User monitorUser;
    private LocalUser localUser;

    /**
     * Null until the device's positive reply arrives.
     */
    private String roomId;
    private RongRTCRoom mRongRTCRoom;
    /**
     * Set once a video view has been bound to the device's stream, so watchPad does the binding at
     * most once.
     */
    private boolean hasSubscribePad;

    /**
     * Holds the last control message sent by sendMessage.
     */
    MessageContent mMessage;

    public static void start(Context context, User user) {
        Intent intent = new Intent(context, MonitorActivity.class);
        intent.putExtra(USER, user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come before findViews, which reads monitorUser's role, and before the
        // request below, which uses both users.
        initData();
        setContentView(R.layout.monitor_activity);
        findViews();
        // The listener is registered before the request is sent, so a quick reply is not missed.
        registerMessageListener();

        MessageContent messageContent = MessageFactory.createMonitorMessage(0, localUser.getUserId());
        Rong.sendMessage(monitorUser.getUserId(), messageContent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The room itself is quit by finish; here only the two listeners are removed.
        unregisterMessageListener();
        removeListener();
    }

    private void initData() {
        context = this;
        monitorUser = getIntent().getParcelableExtra(USER);
        localUser = LoginManager.getInstance().getLocalUser();
    }

    private void findViews() {
        Toolbar toolBar = findViewById(R.id.toolBar);
        StatusBarUtil.darkMode(this);
        StatusBarUtil.setPaddingSmart(this, toolBar);
        RockerView rocker = findViewById(R.id.rocker);
        ImageView avatar = findViewById(R.id.avatar);
        // Only the exact role "boy" picks the boy avatar; any other role picks the girl avatar.
        if (monitorUser.getRole().equals("boy")) {
            avatar.setImageResource(R.drawable.head_shebei_boy);
        } else {
            avatar.setImageResource(R.drawable.head_shebei_girl);
        }
        // Each direction sends its command on every callback, while stop sends "stop" only once
        // after some movement.
        rocker.setDirListener(new RockerView.onDirTouchListener() {
            @Override
            public void up() {
                moving = true;
                GDLog.i(TAG, "up");
                sendMessage("up");
            }

            @Override
            public void right() {
                moving = true;
                GDLog.i(TAG, "right");
                sendMessage("right");
            }

            @Override
            public void left() {
                moving = true;
                GDLog.i(TAG, "left");
                sendMessage("left");
            }

            @Override
            public void down() {
                moving = true;
                GDLog.i(TAG, "down");
                sendMessage("down");
            }

            @Override
            public void stop() {
                if (moving) {
                    GDLog.i(TAG, "stop");
                    sendMessage("stop");
                    moving = false;
                }
            }
        });


        // Hang-up goes through the overridden finish, so the room is quit.
        View hangup = findViewById(R.id.hangup);
        hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Every exit path but shouldQuit, which quits itself, goes through here, so the room is always
     * quit. roomId is still null if the device has not replied yet.
     */
    @Override
    public void finish() {
        quitRoom();
        super.finish();
    }

    /**
     * Starts true, so the first stop callback after opening sends "stop" even if no direction was
     * sent before.
     */
    boolean moving = true;

    /**
     * Sends the action to the device in the same message form as the opening request, with the
     * action added.
     */
    private void sendMessage(String action) {
        mMessage = MessageFactory.createMonitorMessage(0, localUser.getUserId(), action);
        Rong.sendMessage(monitorUser.getUserId(), mMessage);

    }

    private ReceiveMessageManager.Listener receiveMessageListener = new ReceiveMessageManager.Listener() {

        @Override
        public void onReceiveMessage(final Message message) {
            final MessageContent content = message.getContent();
            if (content instanceof CommandNotificationMessage) {
                final CommandNotificationMessage cnm = (CommandNotificationMessage) content;
                // Other command names and other message types are ignored.
                if ("Monitor".equals(cnm.getName())) {
                    MonitorData monitorData = new Gson().fromJson(cnm.getData(), MonitorData.class);
                    // A positive reply stores roomId before joinRoom, which joins with it and
                    // which finish later quits with.
                    if (monitorData.isOk()) {
                        roomId = monitorData.getRoomId();
                        joinRoom();
                    } else {
                        // Codes 1, 2 and 5 show their own messages; any other failure code closes
                        // the screen without one.
                        switch (monitorData.getCode()) {
                            case 1: {
                                Toast.makeText(context, getString(R.string.other_join_room_success), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 2: {
                                Toast.makeText(context, getString(R.string.calling), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 5: {
                                Toast.makeText(context, getString(R.string.camera_error), Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        finish();
                    }
                }
            }
        }
    };

    private void registerMessageListener() {
        ReceiveMessageManager.getInstance().addListener(receiveMessageListener);
    }

    private void unregisterMessageListener() {
        ReceiveMessageManager.getInstance().removeListener(receiveMessageListener);
    }

    private void joinRoom() {
        // The video setup is applied before joining so it is in place when the room starts.
        Rong.configVideo();

        // Created with the main looper so the success and failure handlers can touch views
        // directly.
        JoinRoomUICallBack mJoinRoomUICallBack = new JoinRoomUICallBack(Looper.getMainLooper()) {
            @Override
            protected void onUiSuccess(RongRTCRoom room) {
                Toast.makeText(context, getString(R.string.join_room_success), Toast.LENGTH_SHORT).show();
                mRongRTCRoom = room;
                setEventListener();
                // The device may already be publishing when the join completes, so its streams are
                // looked for right away as well as on later publish events.
                watchPad();
            }

            @Override
            protected void onUiFailed(RTCErrorCode rtcErrorCode) {
                // The toast is skipped if the screen is already destroyed, but finish still runs.
                if (!isDestroyed()) {
                    Toast.makeText(context, getString(R.string.join_room_fail) + " rtcErrorCode：" + rtcErrorCode, Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        };
        RongRTCEngine.getInstance().joinRoom(roomId, mJoinRoomUICallBack);
    }

    private void quitRoom() {
        // roomId is passed as it stands, whatever state the join has reached.
        RongRTCEngine.getInstance().quitRoom(roomId, new RongRTCResultUICallBack() {

            @Override
            public void onUiSuccess() {
                Toast.makeText(context, getString(R.string.out_room_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUiFailed(RTCErrorCode rtcErrorCode) {
                if (!isDestroyed()) {
                    Toast.makeText(context, getString(R.string.out_room_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setEventListener() {
        // mRongRTCRoom is set only after a successful join, so before that there is nothing to
        // register on.
        if (mRongRTCRoom != null) {
            mRongRTCRoom.registerEventsListener(rongRTCEventsListener);
        }
    }

    private void removeListener() {
        // Null when the join never succeeded, in which case no listener was registered.
        if (mRongRTCRoom != null) {
            mRongRTCRoom.unRegisterEventsListener(rongRTCEventsListener);
        }
    }


    private RongRTCEventsListener rongRTCEventsListener = new SimpleRongRTCEventsListener() {

        @Override
        public void onRemoteUserPublishResource(RongRTCRemoteUser remoteUser, List<RongRTCAVInputStream> streams) {
            // Publishes by anyone other than the device are ignored.
            if (isPad(remoteUser)) {
                watchPad();
            }
        }

        @Override
        public void onUserJoined(RongRTCRemoteUser user) {

        }

        @Override
        public void onUserLeft(RongRTCRemoteUser user) {
            // Leaving and going offline are treated alike: only the device's departure closes the
            // screen.
            shouldQuit(user);
        }

        @Override
        public void onUserOffline(RongRTCRemoteUser user) {
            shouldQuit(user);
        }

        @Override
        public void onReceiveMessage(Message message) {
            super.onReceiveMessage(message);
            Log.e(TAG, "onReceiveMessage message=" + message);
        }

        @Override
        public void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser remoteUser, RongRTCAVInputStream inputStream, boolean enable) {
            super.onRemoteUserVideoStreamEnabled(remoteUser, inputStream, enable);
            Log.e(TAG, "onRemoteUserVideoStreamEnabled b=" + enable);
        }

        @Override
        public void onLeaveRoom() {
            super.onLeaveRoom();
        }
    };


    private void watchPad() {
        // Once a video view is bound, later publish events do nothing.
        if (hasSubscribePad) {
            return;
        }
        // Stops at the first remote user whose id matches the device.
        for (RongRTCRemoteUser remoteUser : mRongRTCRoom.getRemoteUsers().values()) {
            if (isPad(remoteUser)) {
                showRemoteUser(remoteUser);
                return;
            }
        }
    }

    private void showRemoteUser(RongRTCRemoteUser remoteUser) {
        prepareRemoteUserVideoView(remoteUser);
        subscribeRemoteUser(remoteUser);
    }

    private void prepareRemoteUserVideoView(RongRTCRemoteUser remoteUser) {
        for (RongRTCAVInputStream stream : remoteUser.getRemoteAVStreams()) {
            if (stream.getMediaType() == MediaType.VIDEO) {
                // The flag is set only when a video stream exists, so a device publishing audio
                // only is tried again on its next publish event.
                hasSubscribePad = true;
                RongRTCVideoView view = getNewVideoView();
                view.setTag(remoteUser.getUserId());
                stream.setRongRTCVideoView(view);
            }
        }
    }

    private void subscribeRemoteUser(RongRTCRemoteUser remoteUser) {
        // All of the device's streams are subscribed, audio included, not just the video one.
        remoteUser.subscribeAvStream(remoteUser.getRemoteAVStreams(), uiCallBack);
    }

    private RongRTCResultUICallBack uiCallBack = new RongRTCResultUICallBack() {
        @Override
        public void onUiSuccess() {
            GDLog.e("RongRTCResultUICallBack onUiSuccess");
        }

        @Override
        public void onUiFailed(RTCErrorCode rtcErrorCode) {
            GDLog.e("RongRTCResultUICallBack onUiFailed rtcErrorCode=" + rtcErrorCode.getValue());
        }
    };

    /**
     * Returns the layout's single video view rather than a new one, so every video stream is bound
     * to the same view.
     */
    private RongRTCVideoView getNewVideoView() {
        final RongRTCVideoView rongRTCVideoView = findViewById(R.id.videoView);
        // The size listener removes itself on the first size change.
        rongRTCVideoView.setOnSizeChangedListener(size -> rongRTCVideoView.setOnSizeChangedListener(null));
        return rongRTCVideoView;
    }

    private boolean isPad(RongRTCRemoteUser remoteUser) {
        // The device is recognised by matching its user id against the User passed in the intent.
        return remoteUser.getUserId().equals(monitorUser.getUserId());
    }

    private void shouldQuit(RongRTCRemoteUser remoteUser) {
        if (isPad(remoteUser)) {
            quitRoom();
            // The room is quit just above, so the screen closes without quitting it again.
            super.finish();
        }
    }
}

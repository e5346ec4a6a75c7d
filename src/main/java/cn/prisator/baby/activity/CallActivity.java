/*
 * Runs the one-to-one voice or video call screen for both outgoing and incoming calls. For an
 * outgoing call it sends a monitor message with code 3 to the other party and dials through
 * RongCallClient only after a reply with code 4, giving up after ten seconds. An incoming call
 * arrives as a RongCallSession in the intent and the screen closes after thirty seconds unless it
 * is accepted. Call-library callbacks then move the screen from the avatar, name and hint views to
 * the connected buttons and the video containers. The start_call and accept flags and the shared
 * Handler tie these timeouts to events, and the overridden finish() stops the ring, hangs up and
 * drops pending timeouts.
 */
package cn.prisator.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.prisator.baby.R;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.manager.ReceiveMessageManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.MessageFactory;
import cn.prisator.baby.model.MonitorData;
import cn.prisator.baby.model.User;
import cn.prisator.baby.util.GDLog;
import cn.prisator.baby.util.Rong;
import cn.prisator.baby.util.TextUtil;
import cn.prisator.baby.util.Util;
import cn.prisator.baby.view.ConnectedButtonsView;

import com.google.gson.Gson;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon.CallDisconnectedReason;
import io.rong.calllib.RongCallCommon.CallErrorCode;
import io.rong.calllib.RongCallCommon.CallMediaType;
import io.rong.calllib.RongCallSession;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;
import io.rong.push.RongPushClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers such as initMedia, stopMediaPlayer, isAllPermissionsGranted and the call-listener
 * callbacks are inherited from BaseCallActivity; initData registers this instance as the VoIP
 * listener so those callbacks reach the overrides below.
 */
public class CallActivity extends BaseCallActivity  {
    /**
     * OUT means this device dials after the monitor handshake; IN means a session has already
     * arrived and only needs accepting.
     */
    public enum CallDirection {
        IN,
        OUT
    }

    private ConnectedButtonsView connectedButtonsView;
    /**
     * Read from the intent extras; it picks the layout, whether the accept button is wired and
     * whether findViews fills the hint text.
     */
    private CallDirection direction;
    /**
     * Comes from the intent for incoming calls and is replaced by the connected session in
     * onCallConnected; for outgoing calls it stays null until connection, which onMediaChange
     * checks.
     */
    private RongCallSession session;
    private CallMediaType mediaType;
    /**
     * The other party. For outgoing calls it comes from the USER extra; for incoming calls it is
     * parsed from the session extra JSON, which the caller's startCall fills with Util.toJson(me).
     */
    private User user;
    /**
     * Created in onCreate and set to null in finish(); it holds the 10 s and 30 s timeouts.
     */
    private Handler handler;


    /**
     * Intent extra keys shared by the two start methods and initData.
     */
    private static final String USER = "user";
    private static final String MEDIA_TYPE = "media_type";
    private static final String CALL_SESSION = "callSession";
    private static final String DIRECTION = "direction";

    /**
     * Kept after connection so onMediaTypeChanged can hide or show the local preview when the call
     * switches media type.
     */
    private SurfaceView localView;

    private ViewGroup largeContainer;
    private ViewGroup smallContainer;
    private ViewGroup buttonContainer;

    private ImageView imageView;
    private TextView nameTv;
    private TextView hintTv;

    /**
     * Launches the outgoing screen directly; initData expects the USER extra to be a parcelable
     * User and MEDIA_TYPE a serializable CallMediaType.
     */
    public static void start(Context context, User user, CallMediaType mediaType) {
        Intent callIntent = new Intent(context, CallActivity.class);
        callIntent.putExtra(DIRECTION, CallDirection.OUT);
        callIntent.putExtra(USER, user);
        callIntent.putExtra(MEDIA_TYPE, mediaType);
        context.startActivity(callIntent);
    }

    /**
     * Builds the incoming-call intent but does not start it; the caller launches it.
     */
    public static Intent start(Context context, RongCallSession session) {
        Intent callIntent = new Intent(context, CallActivity.class);
        callIntent.putExtra(DIRECTION, CallDirection.IN);
        callIntent.putExtra(CALL_SESSION, session);
        return callIntent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The flags are added before super.onCreate so a ringing call can wake the device, show
        // over the lock screen and keep the screen on while the call lasts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        handler = new Handler();
        initData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the running instance receives a new intent, setup runs again with it, replacing
        // layout, views and fields.
        initData(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any outgoing setup may have registered the message listener, even when a new intent has
        // since turned the screen to an incoming call, so it is always removed.
        ReceiveMessageManager.getInstance().removeListener(receiveMessageListener);
    }

    private void initData(Intent intent) {
        // The permission request does not block; setup continues while the request is pending.
        if (!isAllPermissionsGranted()) {
            requestPermission();
        }
        // Registering here lets onCallConnected, onCallDisconnected and the other callbacks reach
        // this screen.
        if (RongCallClient.getInstance() != null) {
            RongCallClient.getInstance().setVoIPCallListener(this);
        }

        direction = (CallDirection) intent.getSerializableExtra(DIRECTION);

        Rong.configVideo();

        if (direction == CallDirection.OUT) {
            user = intent.getParcelableExtra(USER);
            mediaType = (CallMediaType) intent.getSerializableExtra(MEDIA_TYPE);
            initMedia(R.raw.voip_calling_ring,true);
            setContentView(R.layout.activity_outgoing_call);
            findViews();
            setOnClickListeners();
            // The listener is added before the monitor message is sent, so a quick code-4 reply is
            // not missed.
            ReceiveMessageManager.getInstance().addListener(receiveMessageListener);
            // Monitor code 3 goes to the target; the call is only dialed when
            // receiveMessageListener sees code 4 from that same target.
            MessageContent content = MessageFactory.createMonitorMessage(3, null);
            Rong.sendMessage(getTargetId(), content);

            //收到对方一直没有响应
            handler.postDelayed(() -> {
                // After 10 * 1000 ms, if no code-4 reply has set start_call, the user sees the
                // network error toast and the screen closes.
                if (!start_call){
                    Toast.makeText(this,getString(R.string.network_error_other_party),Toast.LENGTH_SHORT).show();
                    CallActivity.this.finish();
                }
            },10 * 1000);


        } else {
            // With no session in the intent only the incoming layout is set; views, listeners and
            // the timeout are not set up.
            session = intent.getParcelableExtra(CALL_SESSION);
            setContentView(R.layout.activity_incoming_call);
            GDLog.e("session=" + session);
            if (session != null) {
                direction = CallDirection.IN;
                String extra = session.getExtra();
                if (!TextUtils.isEmpty(extra)) {
                    // The extra is the JSON User that the calling side built in startCall, so name
                    // and avatar come from the caller's own data.
                    user = new Gson().fromJson(extra,User.class);
                }
                initMedia(R.raw.voip_call,true);
                findViews();
                setOnClickListeners();
                //对方拨号后  30 秒 接听
                handler.postDelayed(() -> {
                    // After 30 * 1000 ms the screen closes unless the accept button has set
                    // accept.
                    if (!accept){
                        CallActivity.this.finish();
                    }
                },30 * 1000);
            }
        }
    }

    /**
     * The name falls back in order: getNickname, then getNickName, then getName; for example an
     * empty nickname and empty nickName show getName. A role of exactly "boy" picks the boy
     * avatar; any other role picks the girl one.
     */
    private void findViews() {
        imageView = findViewById(R.id.avatar);
        nameTv = findViewById(R.id.name);
        hintTv = findViewById(R.id.hint);
        largeContainer = findViewById(R.id.large_container);
        smallContainer = findViewById(R.id.small_container);
        buttonContainer = findViewById(R.id.button_container);
        if (user != null) {
            String nickname = user.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                nameTv.setText(nickname);
            } else {
                nameTv.setText(TextUtils.isEmpty(user.getNickName()) ? user.getName() : user.getNickName());
            }
            if (user.getRole().equals("boy")){
                imageView.setImageResource(R.drawable.head_shebei_boy);
            }else {
                imageView.setImageResource(R.drawable.head_shebei_girl);
            }
        }
        // Only incoming calls show the invite hint, chosen from the session's media type.
        if (direction == CallDirection.IN) {
            if (session.getMediaType() == CallMediaType.AUDIO) {
                hintTv.setText(getString(R.string.invite_voice_call));
            } else {
                hintTv.setText(getString(R.string.invite_video_call));
            }
        }
    }

    /**
     * The user id is the target for both the monitor message and the call itself.
     */
    private String getTargetId() {
        return user.getUserId();
    }

    /**
     * Hang up is wired for both directions; accept exists only on the incoming layout.
     */
    private void setOnClickListeners() {
        findViewById(R.id.hangup).setOnClickListener(v -> {
            RongCallClient.getInstance().hangUpCall();
            finish();
        });
        if (direction == CallDirection.IN) {
            findViewById(R.id.accept).setOnClickListener(v -> {
                RongCallClient.getInstance().acceptCall(session.getCallId());
                // Setting accept stops the 30 s timeout from closing the screen once the call is
                // answered.
                accept = true;
            });
        }
    }


    /**
     * Only a CommandNotificationMessage named "Monitor" is examined; its data is parsed as
     * MonitorData and only code 4 leads to dialing.
     */
    private ReceiveMessageManager.Listener receiveMessageListener = new ReceiveMessageManager.Listener() {
        @Override
        public void onReceiveMessage(Message message) {
            GDLog.e("onReceiveMessage","onReceiveMessage message=" + message);
            if (message.getContent() instanceof CommandNotificationMessage) {
                CommandNotificationMessage monitorMessage = (CommandNotificationMessage) message.getContent();
                if ("Monitor".equals(monitorMessage.getName())) {
                    MonitorData data = new Gson().fromJson(monitorMessage.getData(), MonitorData.class);
                    if (data.getCode() == 4) {
                        // Only the first reply from the device being called dials.
                        if (!isFinishing() && !start_call && getTargetId().equals(message.getTargetId())){
                            // Pending timeouts are dropped before dialing so the 10 s check no
                            // longer runs for this call.
                            handler.removeCallbacksAndMessages(null);
                            startCall();
                        }
                    }
                }
            }
        }

    };

    /**
     * start_call is set once in startCall and blocks a second dial from another code-4 reply;
     * accept is set by the accept button.
     */
    private boolean start_call = false;
    private boolean accept = false;
    /**
     * Describes the local user as a User and passes it as the call extra, which the callee's
     * initData parses to show name and avatar. The third argument is the other party's phone role
     * when user is set, otherwise the local role.
     */
    private void startCall() {
        start_call = true;
        LocalUser local = LoginManager.getInstance().getLocalUser();
        User me;
        if (user != null) {
            me = new User(local.getNickName(), local.getPortrait(), user.getPhoneRole(), local.getUserId(), local.getPhone(), local.getPhoneRole(), local.getNickname());
        } else {
            me = new User(local.getNickName(), local.getPortrait(), local.getRole(), local.getUserId(), local.getPhone(), local.getPhoneRole(), local.getNickname());
        }
        String targetId = getTargetId();
        // A private call has a one-entry participant list holding just the target.
        List<String> userIds = new ArrayList<>();
        userIds.add(targetId);
        RongCallClient.getInstance().startCall(Conversation.ConversationType.PRIVATE, targetId, userIds, null, mediaType, Util.toJson(me));
    }

    @Override
    public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
        session = callSession;
        stopMediaPlayer();
        handleButton(callSession.getMediaType());
        if (callSession.getMediaType() == CallMediaType.VIDEO) {
            hideConnectingViews();
            // Both SurfaceViews draw in their own layers, so the local preview is raised to stay
            // visible above the remote video in the large container.
            localVideo.setZOrderMediaOverlay(true);
            localVideo.setZOrderOnTop(true);
            smallContainer.setVisibility(View.VISIBLE);
            smallContainer.addView(localVideo);
            this.localView = localVideo;
            RongCallClient.getInstance().setEnableSpeakerphone(true);

        } else {
            smallContainer.setVisibility(View.GONE);
            RongCallClient.getInstance().setEnableSpeakerphone(false);
        }
    }

    @Override
    public void onRemoteUserJoined(String userId, CallMediaType mediaType, int userType, SurfaceView remoteVideo) {
        if (mediaType == CallMediaType.VIDEO) {
            largeContainer.removeAllViews();
            largeContainer.addView(remoteVideo);
        } else {
            largeContainer.removeAllViews();
        }
    }

    @Override
    public void onRemoteUserRinging(String userId) {
        super.onRemoteUserRinging(userId);
    }

    @Override
    public void onCallDisconnected(RongCallSession callSession, CallDisconnectedReason reason) {
        String tip = "";
        GDLog.e(CallActivity.class.getName(),"callDisconnectedReason = " + reason.getValue());
        if (reason == CallDisconnectedReason.REMOTE_CANCEL) {
            tip = getString(R.string.REMOTE_CANCEL);
        } else if (reason == CallDisconnectedReason.REMOTE_REJECT) {
            tip = getString(R.string.REMOTE_REJECT);
        } else if (reason == CallDisconnectedReason.REMOTE_HANGUP) {
            tip = getString(R.string.REMOTE_HANGUP);
        } else if (reason == CallDisconnectedReason.REMOTE_BUSY_LINE) {
            tip = getString(R.string.REMOTE_BUSY_LINE);
        } else if (reason == CallDisconnectedReason.REMOTE_NO_RESPONSE) {
            tip = getString(R.string.REMOTE_NO_RESPONSE);
        } else if (reason == CallDisconnectedReason.REMOTE_NETWORK_ERROR) {
            tip = getString(R.string.network_error_other_party);
        } else if (reason == CallDisconnectedReason.REMOTE_ENGINE_UNSUPPORTED) {
            tip = getString(R.string.REMOTE_ENGINE_UNSUPPORTED);
        } else if (reason == CallDisconnectedReason.SERVICE_DISCONNECTED) {
            tip = getString(R.string.SERVICE_DISCONNECTED);
        }
        if (!TextUtils.isEmpty(tip)) {
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called only for video calls, where the remote video takes the place of avatar, name and
     * hint.
     */
    private void hideConnectingViews() {
        imageView.setVisibility(View.GONE);
        nameTv.setVisibility(View.GONE);
        hintTv.setVisibility(View.GONE);
    }




    /**
     * A new button view is built on each connection and replaces whatever the button container
     * held, including the incoming accept and hang up buttons.
     */
    private void handleButton(CallMediaType mediaType) {
        connectedButtonsView = new ConnectedButtonsView(this);
        connectedButtonsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        connectedButtonsView.setMediaType(mediaType);
        connectedButtonsView.setListener(new ConnectedButtonsView.Listener() {
            @Override
            public void onMuteClick(View v) {
                // Selected means muted, so local audio is enabled only while the button is not
                // selected.
                v.setSelected(!v.isSelected());
                RongCallClient.getInstance().setEnableLocalAudio(!v.isSelected());
            }

            @Override
            public void onHangupClick(View v) {
                RongCallClient.getInstance().hangUpCall();
                CallActivity.this.finish();
            }

            @Override
            public void onCameraClick(View v) {
                RongCallClient.getInstance().switchCamera();
            }

            @Override
            public void onSpeakerClick(View v) {
                // Selected means the speakerphone is on.
                v.setSelected(!v.isSelected());
                RongCallClient.getInstance().setEnableSpeakerphone(v.isSelected());
            }

            @Override
            public void onMediaChange(View v) {
                // Only a downgrade from video to audio is handled; in an audio call the click does
                // nothing. The session and buttons are updated locally and the speaker is turned
                // off to match the audio default set in onCallConnected.
                if (session != null && session.getMediaType() == CallMediaType.VIDEO) {
                    RongCallClient.getInstance().changeCallMediaType(CallMediaType.AUDIO);
                    session.setMediaType(CallMediaType.AUDIO);
                    connectedButtonsView.setMediaType(CallMediaType.AUDIO);
                    RongCallClient.getInstance().setEnableSpeakerphone(false);
                }
            }
        });
        buttonContainer.removeAllViews();
        buttonContainer.addView(connectedButtonsView);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        stopMediaPlayer();
        if (RongCallClient.getInstance() != null){
            RongCallClient.getInstance().hangUpCall();
        }
        if (connectedButtonsView != null){
            connectedButtonsView.cancelTimer();
        }
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            // Setting handler to null makes a second finish() skip this step.
            handler = null;
        }

        super.finish();
        // After closing, the goHome broadcast is sent and push notifications are cleared.
        sendBroadcast(new Intent("io.rong.push.intent.goHome"));
        RongPushClient.clearAllNotifications(this);
    }

    @Override
    public void onError(CallErrorCode callErrorCode) {
        super.onError(callErrorCode);
        GDLog.e(CallActivity.class.getName(),"callErrorCode=" + callErrorCode);
        RongCallClient.getInstance().hangUpCall();
        finish();
    }

    @Override
    public void onMediaTypeChanged(String userId, CallMediaType mediaType, SurfaceView remoteVideo) {
        super.onMediaTypeChanged(userId, mediaType, remoteVideo);
        String tip = null;
        if (mediaType == CallMediaType.AUDIO) {
            RongCallClient.getInstance().setEnableLocalVideo(false);
            tip = getString(R.string.voice_mode);
            largeContainer.removeAllViews();
            smallContainer.setVisibility(View.GONE);
            if (localView != null) {
                localView.setVisibility(View.GONE);
            }
        } else if (mediaType == CallMediaType.VIDEO) {
            RongCallClient.getInstance().setEnableLocalVideo(true);
            tip = getString(R.string.video_mode);
            largeContainer.setVisibility(View.VISIBLE);
            smallContainer.setVisibility(View.VISIBLE);
            if (localView != null) {
                localView.setVisibility(View.VISIBLE);
            }
            largeContainer.addView(remoteVideo);
        }
        if (!TextUtil.isEmpty(tip)) {
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        }
    }

}

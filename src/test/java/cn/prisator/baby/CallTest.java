/*
 * Robolectric tests that drive CallActivity through outgoing and incoming calls. callDevice logs
 * in, binds dev1001 through the server API, reads it back from the contact list and launches the
 * call screen from the intent CallActivity.start produced; incoming has dev1002 ring the user
 * instead. Each test then delivers device replies, remote call events or button clicks, moves the
 * main looper's clock to pin the ten- and thirty-second timeouts, and reads views, toasts and the
 * call client's state. ringtone reads BaseCallActivity's private mediaPlayer by reflection, so
 * renaming that field breaks these tests.
 */
package cn.prisator.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.prisator.baby.activity.BaseCallActivity;
import cn.prisator.baby.activity.CallActivity;
import cn.prisator.baby.manager.ApiManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.User;
import cn.prisator.baby.model.request.AddDeviceRequestBody;
import cn.prisator.baby.model.request.ContactRequestBody;
import cn.prisator.baby.view.ConnectedButtonsView;

import com.google.gson.Gson;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon.CallDisconnectedReason;
import io.rong.calllib.RongCallCommon.CallMediaType;
import io.rong.imlib.RongIMClient;
import io.rong.message.CommandNotificationMessage;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallTest extends Flows {
    /**
     * The call client whose session and audio, video and speaker flags the assertions read.
     */
    private static final RongCallClient CALLS = RongCallClient.getInstance();

    private CallActivity callDevice(CallMediaType type) throws Exception {
        // Gives every media source a one-second duration with no preparation delay, so
        // MediaPlayer.create and start work under Robolectric and the ringtone can be inspected.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        LocalUser me = loginAndConnect();
        // Binds dev1001 with the login cookie so the contact query below returns it.
        ApiManager.getInstance().getServerApi().addDevice(new AddDeviceRequestBody(me.getCookie(), "dev1001", "ma", "1", "宝宝一号")).execute();
        // Takes the first contact, which the test expects to be dev1001.
        User device = ApiManager.getInstance().getServerApi().contact(new ContactRequestBody(me.getCookie())).execute().body().data().get(0);
        // start only records the intent on the application; the test fetches that intent and
        // launches the activity itself.
        CallActivity.start(RuntimeEnvironment.getApplication(), device, type);
        return start(CallActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The ringtone that the call screen plays, or null once it stopped.
     */
    private static MediaPlayer ringtone(CallActivity call) throws Exception {
        // getDeclaredField must be asked on BaseCallActivity, the class that declares the field,
        // not on CallActivity.
        Field field = BaseCallActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(call);
    }

    private static void deviceAnswers(int code) {
        // The device's reply arrives as a Monitor command whose JSON holds only a code. Idling the
        // main looper runs whatever the message posted there before the test checks the result.
        RongIMClient.getInstance().receive("dev1001", CommandNotificationMessage.obtain("Monitor", "{\"code\":" + code + "}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ConnectedButtonsView buttons(CallActivity call) {
        // The connected-call buttons view is the first child of button_container.
        return (ConnectedButtonsView) ((ViewGroup) call.findViewById(R.id.button_container)).getChildAt(0);
    }

    @Test
    public void outgoingCallAsksTheDeviceThenCallsWithTheCallerInTheExtra() throws Exception {
        CallActivity call = callDevice(CallMediaType.VIDEO);
        CommandNotificationMessage ask = (CommandNotificationMessage) RongIMClient.getInstance().getSentMessages().get(0).getContent();
        assertEquals("Monitor", ask.getName());
        assertEquals(3, new Gson().fromJson(ask.getData(), cn.prisator.baby.model.MonitorData.class).getCode());
        assertEquals("dev1001", RongIMClient.getInstance().getSentMessages().get(0).getTargetId());
        // No session exists until the device has replied.
        assertEquals(null, CALLS.getCallSession());

        // After reply code 4 a session appears, carrying the caller as User JSON in its extra.
        deviceAnswers(4);
        assertNotNull(CALLS.getCallSession());
        User caller = new Gson().fromJson(CALLS.getCallSession().getExtra(), User.class);
        assertEquals(RongIMClient.getCurrentUserId(), caller.getUserId());
        assertEquals("ma", caller.getRole());
        assertEquals(CallMediaType.VIDEO, CALLS.getCallSession().getMediaType());
        // Eleven seconds pass the ten-second unanswered limit; once the device replied, that timer
        // must not close the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(call.isFinishing());
    }

    @Test
    public void outgoingCallWithoutAnAnswerClosesAfterTenSeconds() throws Exception {
        CallActivity call = callDevice(CallMediaType.AUDIO);
        // Nine seconds and then one more pin the close to exactly ten seconds, not earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("对方网络异常", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
    }

    @Test
    public void connectedVideoCallShowsViewsButtonsTimerAndSwitches() throws Exception {
        CallActivity call = callDevice(CallMediaType.VIDEO);
        // The outgoing ring loops until the call connects.
        assertTrue(ringtone(call).isPlaying() && ringtone(call).isLooping());
        deviceAnswers(4);
        CALLS.remoteAccept();
        // null shows stopMediaPlayer ran on connect, not just that playback paused.
        assertEquals(null, ringtone(call));
        // A connected video call shows small_container, puts one view in large_container and turns
        // speakerphone on.
        assertEquals(View.VISIBLE, call.findViewById(R.id.small_container).getVisibility());
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.large_container)).getChildCount());
        assertTrue(CALLS.isSpeakerphoneEnabled());
        ConnectedButtonsView buttons = buttons(call);
        // Video mode offers the camera switch and hides mute; after switching to audio below, mute
        // appears.
        assertEquals(View.VISIBLE, buttons.findViewById(R.id.camera).getVisibility());
        assertEquals(View.GONE, buttons.findViewById(R.id.mute).getVisibility());
        // The label may not be visible right after connecting, so the test polls; the pattern
        // accepts 00:01 to 00:09 in the mm:ss form formatSeconds gives under an hour.
        waitFor(() -> call.findViewById(R.id.call_time).getVisibility() == View.VISIBLE);
        assertTrue(text(call, R.id.call_time).matches("通话时长 00:0[1-9]"));

        // Checked relative to the starting camera, so the test holds whichever camera the client
        // starts on.
        boolean front = CALLS.isFrontCamera();
        buttons.findViewById(R.id.camera).performClick();
        assertEquals(!front, CALLS.isFrontCamera());
        // Switching to audio turns speakerphone off; the speaker button then turns it back on, and
        // mute disables local audio.
        buttons.findViewById(R.id.mediaType).performClick();
        assertEquals(CallMediaType.AUDIO, CALLS.getCallSession().getMediaType());
        assertEquals(View.VISIBLE, buttons.findViewById(R.id.mute).getVisibility());
        assertFalse(CALLS.isSpeakerphoneEnabled());
        buttons.findViewById(R.id.mute).performClick();
        assertFalse(CALLS.isLocalAudioEnabled());
        buttons.findViewById(R.id.speaker).performClick();
        assertTrue(CALLS.isSpeakerphoneEnabled());
    }

    @Test
    public void mediaChangeFromTheDeviceSwapsViewsAndDisconnectClosesAndGoesHome() throws Exception {
        CallActivity call = callDevice(CallMediaType.VIDEO);
        deviceAnswers(4);
        CALLS.remoteAccept();
        // A media change from the device updates the screen with no button press: audio empties
        // large_container, hides small_container and disables local video; video restores the
        // view.
        CALLS.remoteChangeMediaType(CallMediaType.AUDIO);
        assertEquals("已切换为语音模式", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) call.findViewById(R.id.large_container)).getChildCount());
        assertEquals(View.GONE, call.findViewById(R.id.small_container).getVisibility());
        assertFalse(CALLS.isLocalVideoEnabled());
        CALLS.remoteChangeMediaType(CallMediaType.VIDEO);
        assertEquals("已切换为视频模式", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.large_container)).getChildCount());

        // A remote hang-up closes the screen and broadcasts the goHome action.
        CALLS.remoteDisconnect(CallDisconnectedReason.REMOTE_HANGUP);
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
        assertEquals("io.rong.push.intent.goHome", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    private CallActivity incoming(CallMediaType type) throws Exception {
        loginAndConnect();
        // The extra is the caller's User JSON; the screen shows its nickName and picks the avatar
        // from its role, girl here.
        CALLS.receiveCall("dev1002", type, "{\"userId\":\"dev1002\",\"nickName\":\"小花\",\"role\":\"girl\"}");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The screen is started from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return start(CallActivity.class, intent);
    }

    @Test
    public void incomingCallShowsTheCallerAndAcceptConnects() throws Exception {
        CallActivity call = incoming(CallMediaType.AUDIO);
        assertEquals("小花", text(call, R.id.name));
        assertEquals(R.drawable.head_shebei_girl, shadowOf(((android.widget.ImageView) call.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
        assertEquals("邀请你语音通话", text(call, R.id.hint));
        call.findViewById(R.id.accept).performClick();
        assertTrue(CALLS.isConnected());
        assertEquals(View.VISIBLE, buttons(call).findViewById(R.id.speaker).getVisibility());
        // 31 seconds exceed the thirty-second ring limit; after accepting, the screen must stay
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(call.isFinishing());
        // Hanging up closes the screen and clears the session.
        buttons(call).findViewById(R.id.hangup).performClick();
        assertTrue(call.isFinishing());
        assertEquals(null, CALLS.getCallSession());
    }

    @Test
    public void unansweredIncomingCallClosesAfterThirtySeconds() throws Exception {
        CallActivity call = incoming(CallMediaType.VIDEO);
        assertEquals("邀请你视频通话", text(call, R.id.hint));
        // 29 and then one more second pin the close to exactly thirty seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(call.isFinishing());
    }
}

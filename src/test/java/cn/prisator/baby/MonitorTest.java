package cn.prisator.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import cn.prisator.baby.activity.MonitorActivity;
import cn.prisator.baby.manager.ApiManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.MonitorData;
import cn.prisator.baby.model.User;
import cn.prisator.baby.model.request.AddDeviceRequestBody;
import cn.prisator.baby.model.request.ContactRequestBody;

import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

import com.google.gson.Gson;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.CommandNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs on Robolectric and takes login, connection and screen helpers from Flows.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest extends Flows {
    /**
     * Set by monitor(); the tests compare it with the roomId of the app's first command.
     */
    private LocalUser me;

    private MonitorActivity monitor() throws Exception {
        me = loginAndConnect();
        // Registers dev1001 under the logged-in user's cookie so that the contact list has a
        // device to monitor.
        ApiManager.getInstance().getServerApi().addDevice(new AddDeviceRequestBody(me.getCookie(), "dev1001", "pa", "1", "宝宝一号")).execute();
        // Takes the first contact as the device; this holds while the account has only the device
        // just added.
        User device = ApiManager.getInstance().getServerApi().contact(new ContactRequestBody(me.getCookie())).execute().body().data().get(0);
        MonitorActivity.start(RuntimeEnvironment.getApplication(), device);
        // MonitorActivity.start only records an intent in the application; the test pulls that
        // intent back and builds the screen from it, so the extras the app itself puts in are
        // used.
        return start(MonitorActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void deviceAnswers(String data) {
        // Hands the IM client a "Monitor" command notification as if dev1001 had sent it.
        RongIMClient.getInstance().receive("dev1001", CommandNotificationMessage.obtain("Monitor", data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<MonitorData> sent() {
        List<MonitorData> sent = new ArrayList<>();
        // Decodes every message the client recorded as sent, in order, so index 0 is the app's
        // first command.
        for (Message message : RongIMClient.getInstance().getSentMessages()) {
            sent.add(new Gson().fromJson(((CommandNotificationMessage) message.getContent()).getData(), MonitorData.class));
        }
        return sent;
    }

    private static void touch(View view, int action, float dx, float dy) {
        // Places the touch at the view's centre plus the offset; if the view has no size yet, the
        // point is the offset alone.
        MotionEvent event = MotionEvent.obtain(0, 0, action, view.getWidth() / 2f + dx, view.getHeight() / 2f + dy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void monitorJoinsTheDevicesRoomShowsItsVideoAndSteersIt() throws Exception {
        // The device is in its room and publishing before the app joins.
        RongRTCRoom room = RongRTCEngine.getInstance().getRoom("room-" + nextRoom());
        // The device joins and publishes before the app, so the app must pick up streams already
        // in the room when it joins.
        RongRTCRemoteUser device = room.userJoined("dev1001");
        RongRTCAVInputStream video = new RongRTCAVInputStream(MediaType.VIDEO);
        RongRTCAVInputStream audio = new RongRTCAVInputStream(MediaType.AUDIO);
        room.publish(device, video, audio);

        MonitorActivity monitor = monitor();
        // The opening command asks with code 0 and names the user's own id as the room.
        assertEquals(0, sent().get(0).getCode());
        assertEquals(me.getUserId(), sent().get(0).getRoomId());
        // The engine keeps rooms by id, so joining this id finds the room the device is already
        // publishing in.
        deviceAnswers("{\"code\":0,\"roomId\":\"" + room.getRoomId() + "\"}");
        assertEquals("已连接设备", ShadowToast.getTextOfLatestToast());
        // The video stream is drawn in the screen's videoView, and both the video and the audio
        // stream are subscribed.
        assertSame(monitor.findViewById(R.id.videoView), video.getRongRTCVideoView());
        assertTrue(video.isSubscribed() && audio.isSubscribed());

        View rocker = monitor.findViewById(R.id.rocker);
        // Down one third of the height above centre, then a move to one third of the width right
        // of centre, release, then a tap at the centre: these five events send exactly three
        // commands, up, right and stop, after the opening one.
        touch(rocker, MotionEvent.ACTION_DOWN, 0, -rocker.getHeight() / 3f);
        touch(rocker, MotionEvent.ACTION_MOVE, rocker.getWidth() / 3f, 0);
        touch(rocker, MotionEvent.ACTION_UP, rocker.getWidth() / 3f, 0);
        touch(rocker, MotionEvent.ACTION_DOWN, 0, 0);
        touch(rocker, MotionEvent.ACTION_UP, 0, 0);
        List<MonitorData> sent = sent();
        assertEquals(4, sent.size());
        assertEquals("up", sent.get(1).getOperation());
        assertEquals("right", sent.get(2).getOperation());
        assertEquals("stop", sent.get(3).getOperation());

        // A normal leave (offline false) makes the screen finish and quit the room.
        room.userLeft(device, false);
        assertTrue(monitor.isFinishing());
        assertFalse(room.isJoined());
    }

    /**
     * Static, like the engine's room map, so ids stay unique across the tests in one run and no
     * test finds a room an earlier one filled.
     */
    private static int rooms;

    private static String nextRoom() {
        // Pre-increment: the first id is "1".
        return String.valueOf(++rooms);
    }

    @Test
    public void aDevicePublishingAfterTheJoinIsShown() throws Exception {
        MonitorActivity monitor = monitor();
        // Here the app joins first; the device joins and publishes afterwards, and its streams
        // still reach the view through the room's listeners.
        RongRTCRoom room = RongRTCEngine.getInstance().getRoom("late-" + nextRoom());
        deviceAnswers("{\"code\":0,\"roomId\":\"" + room.getRoomId() + "\"}");
        RongRTCRemoteUser device = room.userJoined("dev1001");
        RongRTCAVInputStream video = new RongRTCAVInputStream(MediaType.VIDEO);
        room.publish(device, video);
        assertSame(monitor.findViewById(R.id.videoView), video.getRongRTCVideoView());
        assertTrue(video.isSubscribed());
        // Hanging up both finishes the screen and leaves the room.
        monitor.findViewById(R.id.hangup).performClick();
        assertTrue(monitor.isFinishing());
        assertFalse(room.isJoined());
    }

    @Test
    public void busyAnswersShowWhyAndClose() throws Exception {
        // Each pair is a refusal code from the device and the toast it must produce: another
        // family member is monitoring, the device is in a call, the device's camera has failed.
        String[][] answers = {{"1", "其他家人正在监控"}, {"2", "设备正在通话中"}, {"5", "设备摄像头异常"}};
        for (String[] answer : answers) {
            // Each answer gets a fresh login and screen; closeScreens clears the previous one
            // before the next round.
            MonitorActivity monitor = monitor();
            deviceAnswers("{\"code\":" + answer[0] + "}");
            assertTrue(ShadowToast.showedToast(answer[1]));
            assertTrue(monitor.isFinishing());
            closeScreens();
        }
    }

    @Test
    public void aFailedJoinShowsItAndCloses() throws Exception {
        MonitorActivity monitor = monitor();
        deviceAnswers("{\"code\":0}");
        assertTrue(ShadowToast.showedToast("连接设备失败 rtcErrorCode：PARAMETER_ERROR"));
        assertTrue(monitor.isFinishing());
    }
}

/*
 * Checks the background services and the push receiver under Robolectric. The first test follows
 * the keep-alive chain: MyJobService starts WorkService and RemoteService, RemoteService binds to
 * WorkService and runs in the foreground, and a lost connection makes it start and bind
 * WorkService again. The second sends a push arrival and then a push click to the app's receiver
 * and checks the notification, the log lines and the screen the click opens. logs() counts
 * matching log lines after draining the main looper.
 */
package cn.prisator.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.prisator.baby.activity.SplashActivity;
import cn.prisator.baby.service.MyJobService;
import cn.prisator.baby.service.RemoteService;
import cn.prisator.baby.service.WorkService;

import io.rong.push.rongpush.PushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends Flows {
    /**
     * Robolectric's application for this test; the shadow of it records started services, bindings
     * and activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles first so that work posted to the main looper has logged; counts exact matches only,
     * and they add up over the whole test.
     */
    private static long logs(String tag, String msg) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(msg)).count();
    }

    @Test
    public void jobServiceStartsRemoteServiceWhichKeepsWorkServiceBoundAndRestartsIt() {
        ShadowApplication system = shadowOf(app);
        // startCommand(0, 1) passes no flags and start id 1; the two services must be started in
        // this order.
        Robolectric.buildService(MyJobService.class).create().startCommand(0, 1);
        assertEquals(WorkService.class.getName(), system.getNextStartedService().getComponent().getClassName());
        Intent remote = system.getNextStartedService();
        assertEquals(RemoteService.class.getName(), remote.getComponent().getClassName());

        // The system's part: it hands RemoteService the binder that WorkService gives.
        ComponentName work = new ComponentName(app, WorkService.class);
        // Robolectric does not bind real services, so the test tells the shadow which binder to
        // hand out when WorkService is bound.
        system.setComponentNameAndServiceForBindService(work,
                Robolectric.buildService(WorkService.class).create().get().onBind(new Intent()));
        // Built from the intent the job service sent, so whatever it put there reaches
        // RemoteService.
        RemoteService service = Robolectric.buildService(RemoteService.class, remote).create().startCommand(0, 1).get();
        String connected = "connected with " + WorkService.class.getName();
        assertEquals(1, logs("RemoteService", connected));

        // Dropping the first recorded connection makes RemoteService start WorkService again and
        // reconnect, so the connected line has now appeared twice.
        system.getBoundServiceConnections().get(0).onServiceDisconnected(work);
        assertEquals(WorkService.class.getName(), system.getNextStartedService().getComponent().getClassName());
        assertEquals(2, logs("RemoteService", connected));
        // The service runs in the foreground with notification id 1, which must have a small icon.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());
    }

    @Test
    public void vendorPushReachesTheAppsReceiverWhichLeavesArrivalsToTheSdkAndHandlesClicks() {
        // Limiting the broadcast to the app's package makes it reach the app's own receiver;
        // targetId and pushContent are the extras the receiver reads.
        Intent push = new Intent(PushReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("targetId", "dev1001").putExtra("pushContent", "宝宝来电");
        app.sendBroadcast(push);
        assertEquals(1, logs("GDLog", "MyPushMessageReceiver pushType=HW"));
        // The notification is looked up by tag dev1001 and id 0.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("dev1001", 0);
        assertEquals("宝宝来电", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // setAction changes the same intent, so the click carries the same extras.
        app.sendBroadcast(push.setAction(PushReceiver.ACTION_CLICK));
        // The count covers both broadcasts, since logs add up over the test.
        assertEquals(2, logs("GDLog", "MyPushMessageReceiver getPushContent=宝宝来电"));
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

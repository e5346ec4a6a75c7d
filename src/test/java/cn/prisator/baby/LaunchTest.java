/*
 * Starts the app from its launcher entry and follows SplashActivity to the screen it hands over
 * to. That is login when no user is stored, home when one is, and home at once on a goHome push
 * broadcast. Tests that watch the countdown pause the Choreographer while they move looper time by
 * hand.
 */
package cn.prisator.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.prisator.baby.activity.HomeActivity;
import cn.prisator.baby.activity.LoginActivity;
import cn.prisator.baby.activity.SplashActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Flows {

    /**
     * ShadowChoreographer's pause is global, so it is lifted after every test to keep it from
     * reaching later tests.
     */
    @After
    public void runFrames() {
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void splashRunsOutToLoginWhenNobodyIsLoggedIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        next(splash, LoginActivity.class);
    }

    @Test
    public void splashRunsOutToHomeWhenAUserIsStored() throws Exception {
        loginAndConnect();
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        next(splash, HomeActivity.class);
    }

    @Test
    public void timerCountsDownAndATapSkips() {
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = launch();
        assertEquals("3", text(splash, R.id.splash_timer));
        // After 1500 ms of looper time the timer reads "1" and the splash is still open. A tap
        // replaces the text with the skip label and goes to login without waiting out the
        // countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("1", text(splash, R.id.splash_timer));
        assertFalse(splash.isFinishing());
        splash.findViewById(R.id.splash_timer).performClick();
        assertEquals("跳过", text(splash, R.id.splash_timer));
        next(splash, LoginActivity.class);
    }

    @Test
    public void goHomeBroadcastOpensHome() throws Exception {
        // login() stores a user without an IM connect, so only the broadcast decides where the
        // splash goes.
        login();
        ShadowChoreographer.setPaused(true);
        SplashActivity splash = launch();
        // The system's part: hands the broadcast to the receivers registered for it.
        Intent goHome = new Intent("io.rong.push.intent.goHome");
        // Delivers the goHome intent straight to each receiver whose filter matches its action,
        // with the splash as context; the splash must then finish and open home.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.matchAction(goHome.getAction())) receiver.broadcastReceiver.onReceive(splash, goHome);
        }
        waitFor(splash::isFinishing);
        next(splash, HomeActivity.class);
    }
}

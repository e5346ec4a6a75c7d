package cn.prisator.baby;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.prisator.baby.activity.LoginActivity;
import cn.prisator.baby.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Flows {

    @Test
    public void splashRoutesToLoginWhenNobodyIsLoggedIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(splash::isFinishing);
        next(splash, LoginActivity.class);
    }
}

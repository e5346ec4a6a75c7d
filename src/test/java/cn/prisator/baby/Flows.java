package cn.prisator.baby;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.prisator.baby.activity.SplashActivity;
import cn.prisator.baby.manager.ApiManager;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.request.LoginRequestBody;
import cn.prisator.baby.model.request.SmsRequestBody;
import cn.prisator.baby.service.MyService;

import io.rong.calllib.RongCallClient;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Test base: one server stand-in for the test run, reached only through the baby.server setting,
 * and helpers that start screens as the app does and wait for the server's answers.
 */
public abstract class Flows {
    static final StubServer SERVER;
    private static int phones = 0;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    static {
        try {
            SERVER = new StubServer(new File("stubs/server/data"));
            System.setProperty("baby.server", SERVER.start(0));
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void freshProcess() {
        if (LoginManager.getInstance().isLogin()) LoginManager.getInstance().logout();
        RongCallClient.getInstance().hangUpCall();
        RongIMClient.getInstance().getSentMessages().clear();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
    }

    protected static String newPhone() {
        return "1380000" + String.format("%04d", ++phones);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Starts the app from its launcher entry, as the root of a new task.
     */
    protected SplashActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
        shadowOf(controller.get()).setIsTaskRoot(true);
        controllers.add(controller);
        return controller.setup().get();
    }

    /**
     * Starts the screen that `from` asked for last, as the system would.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs steps while the server cannot be reached, as when the network drops.
     */
    protected static void serverDown(Callable<?> steps) throws Exception {
        int port = URI.create(SERVER.baseUrl()).getPort();
        SERVER.stop();
        try {
            steps.call();
        } finally {
            SERVER.start(port);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Logs a new phone in through the server's SMS code and stores the user as LoginActivity does.
     */
    protected static LocalUser login() throws IOException {
        String phone = newPhone();
        String code = ApiManager.getInstance().getServerApi().sms(new SmsRequestBody(phone)).execute().body().data().getVerify();
        LocalUser user = ApiManager.getInstance().getServerApi().login(new LoginRequestBody(phone, code)).execute().body().data();
        LoginManager.getInstance().login(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /**
     * The system's part: runs the work that MyService.checkImToken or refreshToken enqueued.
     */
    protected static void runMyService(String action) throws Exception {
        MyService service = Robolectric.buildService(MyService.class).create().get();
        Method work = MyService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(action));
    }

    /**
     * Logs in, then lets MyService fetch the IM token and connect, as HomeActivity asks it to.
     */
    protected static LocalUser loginAndConnect() throws Exception {
        String userId = login().getUserId();
        runMyService("refreshImToken");
        waitFor(() -> userId.equals(RongIMClient.getCurrentUserId())
                && LoginManager.getInstance().getLocalUser().getImToken() != null);
        return LoginManager.getInstance().getLocalUser();
    }
}

/*
 * Drives the home screen and its profile page against the server that Flows starts. Most tests
 * call home() to log in a fresh phone, connect IM, store the server setting and start
 * HomeActivity, then act on its views and fragments and the screens it starts. Each follow-up
 * screen is taken from the intent the previous screen recorded, through next(). A result is handed
 * back by hand with receiveResult. Server answers arrive off the main looper, so checks after a
 * network step go through waitFor, which idles the looper and polls for up to ten seconds.
 */
package cn.prisator.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.prisator.baby.activity.DeviceListActivity;
import cn.prisator.baby.activity.HomeActivity;
import cn.prisator.baby.activity.LoginActivity;
import cn.prisator.baby.activity.SelectRoleActivity;
import cn.prisator.baby.dialog.LoadingDialog;
import cn.prisator.baby.dialog.UpdateDialog;
import cn.prisator.baby.manager.ApiManager;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.manager.SpManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.request.LogoutRequestBody;
import cn.prisator.baby.service.MyJobService;
import cn.prisator.baby.service.UpdateService;
import cn.prisator.baby.view.HomeTabView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Flows {
    /**
     * Set by home(), so later checks can compare the profile and server calls with the logged-in
     * user; tests that call login() directly keep their own local instead.
     */
    private LocalUser user;

    /**
     * Builds the state HomeActivity starts from: a logged-in user whose IM token was fetched and
     * connected, and the server's setting saved in SpManager. Only after both is the screen
     * created.
     */
    private HomeActivity home() throws Exception {
        user = loginAndConnect();
        SpManager.saveSetting(ApiManager.getInstance().getServerApi().getSetting().execute().body());
        return start(HomeActivity.class, new Intent());
    }

    /**
     * Finds the profile page by type among the fragments the activity's manager holds, and fails
     * the test if it is not there, for example after it was removed.
     */
    private static Fragment profile(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof cn.prisator.baby.fragment.MineFragment) return fragment;
        }
        throw new AssertionError("no profile page");
    }

    /**
     * Looked up on each call because the page can rebuild its view; Fragment.getView gives null
     * while the page has none.
     */
    private static View mine(HomeActivity home) {
        return profile(home).getView();
    }

    /**
     * Tabs and pager are checked in both directions: a tab click moves the pager, and a pager move
     * changes the selected tab.
     */
    @Test
    public void homeKeepsPagesAndTabsInStepAndStartsItsServices() throws Exception {
        HomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.view_pager);
        HomeTabView tabs = home.findViewById(R.id.home_tab_view);
        assertTrue(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());

        // Started services are read in order, so UpdateService must have been started before
        // MyJobService.
        assertEquals(UpdateService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertEquals(MyJobService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(home).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.CAMERA));
    }

    /**
     * Uses login() without connecting, so no token exists yet, and the user has no device, so
     * checkImToken must not fetch one.
     */
    @Test
    public void imTokenIsFetchedOnlyOnceTheUserHasDevices() throws Exception {
        LocalUser user = login();
        runMyService("checkImToken");
        // A fixed wait and one idle give any answer time to land before asserting that it did not,
        // since waitFor can only wait for something to appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, LoginManager.getInstance().getLocalUser().getImToken());
        // Adding a device on the server is what lets the second checkImToken fetch the token and
        // connect as this user, with the cookie left as it was.
        ApiManager.getInstance().getServerApi().addDevice(
                new cn.prisator.baby.model.request.AddDeviceRequestBody(user.getCookie(), "dev1001", "pa", "1", "宝宝")).execute();
        runMyService("checkImToken");
        waitFor(() -> LoginManager.getInstance().getLocalUser().getImToken() != null);
        assertEquals(user.getUserId(), io.rong.imlib.RongIMClient.getCurrentUserId());
        assertEquals(user.getCookie(), LoginManager.getInstance().getLocalUser().getCookie());
    }

    @Test
    public void aTokenTheImServiceRefusesLeavesTheStoredUser() throws Exception {
        LocalUser user = login();
        // From here RongIMClient refuses this user's tokens, so the test waits for MyService's log
        // line starting with onTokenIncorrect and then checks that no token was stored.
        io.rong.imlib.RongIMClient.refuseTokensOf(user.getUserId());
        runMyService("refreshImToken");
        waitFor(() -> ShadowLog.getLogsForTag("MyService").stream().anyMatch(log -> log.msg.startsWith("onTokenIncorrect")));
        assertEquals(null, LoginManager.getInstance().getLocalUser().getImToken());
    }

    @Test
    public void backTwiceWithinTwoSecondsSendsTheAppBack() throws Exception {
        HomeActivity home = home();
        // The same down event is sent twice with no clock advance, so the second press falls
        // inside the window. The first only shows the toast; the second moves the task back
        // without finishing the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    @Test
    public void menuItemsOpenTheDeviceListInTheirMode() throws Exception {
        HomeActivity home = home();
        assertEquals("宝宝", text(home, R.id.title));
        RecyclerView menu = home.findViewById(R.id.recycler);
        // Menu positions 0, 1 and 2 map in order to the mode sent in the "type" extra. Each
        // click's intent is taken by getNextStartedActivity before the next click.
        String[] modes = {"voice", "video", "monitor"};
        for (int i = 0; i < modes.length; i++) {
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(DeviceListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(modes[i], intent.getStringExtra("type"));
        }
    }

    @Test
    public void profileShowsRolePhoneVersionAndUpdateHint() throws Exception {
        HomeActivity home = home();
        View mine = mine(home);
        // For the user that login() created, the avatar shows the selected_father drawable and the
        // name row shows the phone. With the stored setting, the update hint shows and the version
        // text is hidden.
        assertTrue(mine.findViewById(R.id.avatar).isSelected());
        assertEquals(R.drawable.selected_father, shadowOf(((android.widget.ImageView) mine.findViewById(R.id.avatar)).getDrawable()).getCreatedFromResId());
        assertEquals(user.getPhone(), ((android.widget.TextView) mine.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.update_hint).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.version_tv).getVisibility());
    }

    @Test
    public void avatarChangesRoleAndNicknameOnTheServer() throws Exception {
        HomeActivity home = home();
        mine(home).findViewById(R.id.avatar).performClick();
        SelectRoleActivity select = next(home, SelectRoleActivity.class);
        assertEquals("修改个人信息", text(select, R.id.tv0));
        RecyclerView roles = select.findViewById(R.id.select_role_view);
        // With the role at position 1 and the nickname still empty, ok is refused with a toast and
        // the screen stays open; once a nickname is set, ok finishes it.
        roles.findViewHolderForAdapterPosition(1).itemView.performClick();
        select.findViewById(R.id.ok).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        ((EditText) select.findViewById(R.id.nickName)).setText("小明妈妈");
        select.findViewById(R.id.ok).performClick();
        assertTrue(select.isFinishing());

        // Pairs home's recorded request with the role screen's result, as the system would on
        // return; home then sends the change to the server. The test waits until the stored user
        // has role "ma", the new nickname and still a cookie, and the profile row shows the name.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(select).getResultIntent());
        waitFor(() -> "ma".equals(LoginManager.getInstance().getLocalUser().getRole()));
        assertEquals("小明妈妈", LoginManager.getInstance().getLocalUser().getNickname());
        assertNotNull(LoginManager.getInstance().getLocalUser().getCookie());
        waitFor(() -> "小明妈妈".equals(((android.widget.TextView) mine(home).findViewById(R.id.name)).getText().toString()));
    }

    @Test
    public void roleScreenKeepsOkWhileANicknameRemainsAndHighlightsOnlyTheUsersRole() throws Exception {
        HomeActivity home = home();
        mine(home).findViewById(R.id.avatar).performClick();
        SelectRoleActivity select = next(home, SelectRoleActivity.class);
        ((RecyclerView) select.findViewById(R.id.select_role_view)).findViewHolderForAdapterPosition(2).itemView.performClick();
        EditText nickName = select.findViewById(R.id.nickName);
        nickName.setText("外公老王");
        // Removes the fourth of four characters and leaves three, so a nickname remains and ok
        // must stay enabled.
        nickName.getText().delete(3, 4);
        assertTrue(select.findViewById(R.id.ok).isEnabled());
        nickName.setText("");
        assertFalse(select.findViewById(R.id.ok).isEnabled());
        // Backing out discards the pick of position 2, so the reopened screen must highlight only
        // position 0, the user's current role. The idle at the next step lets the list bind before
        // its six rows are read.
        select.onBackPressed();

        mine(home).findViewById(R.id.avatar).performClick();
        RecyclerView roles = next(home, SelectRoleActivity.class).findViewById(R.id.select_role_view);
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder highlighted = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (roles.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv).isSelected()) highlighted.append(i);
        }
        assertEquals("0", highlighted.toString());
    }

    @Test
    public void roleChangeThatCannotReachTheServerSaysSoAndClosesItsDialog() throws Exception {
        HomeActivity home = home();
        mine(home).findViewById(R.id.avatar).performClick();
        SelectRoleActivity select = next(home, SelectRoleActivity.class);
        ((EditText) select.findViewById(R.id.nickName)).setText("小明爸爸");
        // Ok is pressed while the server is up. Only the result delivery to home runs inside
        // serverDown, so home's update call fails to connect, its toast names ConnectException,
        // and no LoadingDialog may stay among the fragments.
        select.findViewById(R.id.ok).performClick();
        serverDown(() -> {
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, shadowOf(select).getResultIntent());
            waitForToast("修改失败：ConnectException");
            return null;
        });
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof LoadingDialog);
        }
    }

    @Test
    public void pagesOutliveTheirViewsAndTheProfileIgnoresAnAnswerOnceGone() throws Exception {
        // Unlike home(), saves no setting here. Detaching and reattaching each page rebuilds its
        // view, and the menu must still list three items afterwards.
        loginAndConnect();
        HomeActivity home = start(HomeActivity.class, new Intent());
        // As a pager or back stack does, each page's view is destroyed and created again.
        FragmentManager pages = home.getSupportFragmentManager();
        for (Fragment page : pages.getFragments()) {
            pages.beginTransaction().detach(page).commitNow();
            pages.beginTransaction().attach(page).commitNow();
        }
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount());

        // The version row makes the profile ask the server for the setting. The page is removed at
        // once, so the answer reaches a page that is gone, and the test only waits for the setting
        // to be stored.
        mine(home).findViewById(R.id.version_code).performClick();
        pages.beginTransaction().remove(profile(home)).commitNow();
        waitFor(() -> SpManager.getSetting() != null);
    }

    @Test
    public void logoutRowLogsOutOnTheServer() throws Exception {
        HomeActivity home = home();
        // The logout row must finish home, clear the stored login and start LoginActivity from
        // home.
        mine(home).findViewById(R.id.logout).performClick();
        waitFor(home::isFinishing);
        assertFalse(LoginManager.getInstance().isLogin());
        next(home, LoginActivity.class);
    }

    @Test
    public void loginOutEventShowsItsMessageAndLogsOut() throws Exception {
        HomeActivity again = home();
        // Another client ends the session, so the server no longer knows this one.
        ApiManager.getInstance().getServerApi().logout(new LogoutRequestBody(user.getCookie())).execute();
        mine(again).findViewById(R.id.device).performClick();
        DeviceListActivity list = next(again, DeviceListActivity.class);
        waitFor(list::isFinishing);
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        waitFor(again::isFinishing);
        assertFalse(LoginManager.getInstance().isLogin());
        next(again, LoginActivity.class);
    }

    @Test
    public void updateDownloadsTheApkWithProgressAndOpensTheInstaller() throws Exception {
        HomeActivity home = home();
        // The system's part: runs the UpdateService that HomeActivity started.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class).create();
        mine(home).findViewById(R.id.version_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialog dialog = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UpdateDialog) dialog = (UpdateDialog) fragment;
        }
        assertNotNull(dialog);
        assertEquals("新版本：1.1", ((android.widget.TextView) dialog.getDialog().findViewById(R.id.version_code)).getText().toString());
        dialog.getDialog().findViewById(R.id.btnBackground).performClick();
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.seek_bar).getVisibility());

        // Each pass sleeps so the download can progress on its own threads, then moves the main
        // looper's clock two seconds so delayed work posted there runs. It stops once the
        // application records an install intent, or after ten seconds.
        long end = System.currentTimeMillis() + 10000;
        Intent install = null;
        while (install == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(install);
        // The installer must be opened as a view of an APK through the fileProvider authority,
        // baby.apk must be non-empty on external storage, and the dialog must be gone or going.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("cn.prisator.baby.fileProvider", install.getData().getAuthority());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "baby.apk").length() > 0);
        assertTrue(dialog.isRemoving() || !dialog.isAdded());

        // A download that cannot reach the server ends with a message instead of polling on.
        mine(home).findViewById(R.id.version_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UpdateDialog again = (UpdateDialog) home.getSupportFragmentManager().findFragmentByTag("");
        // The second download starts with the server stopped. After one more two-second advance,
        // the failure toast must already be showing, which ends the download.
        serverDown(() -> {
            again.getDialog().findViewById(R.id.btnBackground).performClick();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            return null;
        });
        service.destroy();
    }
}

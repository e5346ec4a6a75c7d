/*
 * Robolectric tests for the device list screen and the binding flow. list logs in, binds the given
 * device ids through the server API and opens DeviceListActivity in a mode, or its default mode
 * for null. It then waits until the container holds either the bind prompt or the device list.
 * scan clicks the add button and hands a scanner result back to the list, chooseRole finishes the
 * role screen, and dialog finds a shown DialogFragment by type. Assertions read titles, row names,
 * toasts, started intents and the last IM command sent.
 */
package cn.prisator.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.prisator.baby.activity.AddDeviceActivity;
import cn.prisator.baby.activity.CallActivity;
import cn.prisator.baby.activity.DeviceListActivity;
import cn.prisator.baby.activity.MonitorActivity;
import cn.prisator.baby.activity.SelectRoleActivity;
import cn.prisator.baby.manager.ApiManager;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.request.AddDeviceRequestBody;
import cn.prisator.baby.view.BindDeviceView;
import cn.prisator.baby.view.DevicesView;
import cn.prisator.baby.view.MyViewfinderView;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.CommandNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends Flows {
    /**
     * Set by list so a test can use the login cookie after the screen opened; a second list call
     * overwrites it.
     */
    private LocalUser user;

    private DeviceListActivity list(DeviceListActivity.OperationType type, String... bound) throws Exception {
        user = loginAndConnect();
        for (String device : bound) {
            // Every device is bound with role code pa and the name 宝宝一号, so any unrenamed row
            // shows that name.
            ApiManager.getInstance().getServerApi().addDevice(new AddDeviceRequestBody(user.getCookie(), device, "pa", "1", "宝宝一号")).execute();
        }
        // A null type uses the one-argument start, the list's default mode.
        DeviceListActivity list = start(DeviceListActivity.class, type == null
                ? DeviceListActivity.start(RuntimeEnvironment.getApplication())
                : DeviceListActivity.start(RuntimeEnvironment.getApplication(), type));
        // The container fills only once the list has loaded, so tests wait for its first child.
        waitFor(() -> ((FrameLayout) list.findViewById(R.id.container)).getChildCount() > 0);
        return list;
    }

    private static RecyclerView.ViewHolder device(DeviceListActivity list, int position) {
        DevicesView devices = (DevicesView) ((FrameLayout) list.findViewById(R.id.container)).getChildAt(0);
        // An explicit measure and a 1000 by 2000 layout make the RecyclerView bind its rows, since
        // findViewHolderForAdapterPosition returns null for a position with no bound holder.
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 2000);
        return devices.findViewHolderForAdapterPosition(position);
    }

    private static String name(DeviceListActivity list, int position) {
        // The row's first child is read as its name label.
        return ((TextView) ((android.view.ViewGroup) device(list, position).itemView).getChildAt(0)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
        // DialogFragment.show commits its transaction later; idling runs it so the fragment is in
        // the manager before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (T) fragment;
        }
        // Fails the test when no fragment of that type is present.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void scan(DeviceListActivity list, String contents) {
        list.findViewById(R.id.add_device_tv).performClick();
        // The list must open the scanner for a result. The result is then delivered with
        // SCAN_RESULT, the extra key zxing's result parsing reads.
        Intent capture = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(AddDeviceActivity.class.getName(), capture.getComponent().getClassName());
        // The camera is the device's part: the scanner's result is handed back as it would be.
        shadowOf(list).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    /**
     * On the role screen that binding opened: picks 妈妈, names the device 小花 and returns the
     * result to the list.
     */
    private void chooseRole(DeviceListActivity list) {
        // The role screen is the activity the list started after accepting the scan.
        SelectRoleActivity select = next(list, SelectRoleActivity.class);
        ((RecyclerView) select.findViewById(R.id.select_role_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) select.findViewById(R.id.nickName)).setText("小花");
        select.findViewById(R.id.ok).performClick();
        // The role result is relayed by hand: the list's pending request receives the role
        // screen's result intent.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    private static CommandNotificationMessage lastSent() {
        // The last sent message is the one the latest action produced.
        java.util.List<Message> sent = RongIMClient.getInstance().getSentMessages();
        return (CommandNotificationMessage) sent.get(sent.size() - 1).getContent();
    }

    @Test
    public void listShowsBindPromptOrDevicesAndTitleFollowsMode() throws Exception {
        // With no device bound, the list shows the bind prompt instead of rows, and the title
        // follows the mode.
        DeviceListActivity empty = list(DeviceListActivity.OperationType.video);
        assertEquals("视频通话", text(empty, R.id.title));
        assertTrue(((FrameLayout) empty.findViewById(R.id.container)).getChildAt(0) instanceof BindDeviceView);

        DeviceListActivity list = list(DeviceListActivity.OperationType.untying_equipment, "dev1001", "dev1002");
        assertEquals("解绑设备", text(list, R.id.title));
        // Both devices share the name, so a name at position 1 shows the second row is listed too.
        assertEquals("宝宝一号", name(list, 1));
    }

    @Test
    public void unknownSessionPostsLoginOutAndCloses() {
        // A cookie the server does not know makes the list's first request fail; the screen then
        // shows the re-login toast and closes.
        LoginManager.getInstance().login(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"userId\":\"u0\",\"role\":\"pa\",\"cookie\":\"expired\"}", LocalUser.class));
        DeviceListActivity list = start(DeviceListActivity.class, DeviceListActivity.start(RuntimeEnvironment.getApplication()));
        waitFor(list::isFinishing);
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanningABindQrCodeBindsTheDevice() throws Exception {
        DeviceListActivity list = list(null);
        // A bind QR code is JSON holding the device userId and a timestamp.
        scan(list, "{\"userId\":\"dev1002\",\"timestamp\":\"1700000000\"}");
        chooseRole(list);
        waitForToast("绑定成功");
        // The new row takes the name 小花 typed on the role screen.
        assertEquals("小花", name(list, 0));
        // Binding sends a ContactAdd command, and its target is dev1002.
        assertEquals("ContactAdd", lastSent().getName());
        assertEquals("dev1002", RongIMClient.getInstance().getSentMessages().get(0).getTargetId());
    }

    @Test
    public void scanningRefusesBoundDevicesOtherCodesAndUnknownDevices() throws Exception {
        DeviceListActivity list = list(null, "dev1001");
        // An id already in the list is refused at scan time, before any role screen.
        scan(list, "{\"userId\":\"dev1001\",\"timestamp\":\"1\"}");
        assertEquals("当前设备已经绑定", ShadowToast.getTextOfLatestToast());
        // Content that is not bind JSON is refused.
        scan(list, "https://example.org");
        assertEquals("请扫描绑定二维码", ShadowToast.getTextOfLatestToast());
        // An unknown id passes the scan checks; the server refuses it only after the role is
        // chosen.
        scan(list, "{\"userId\":\"dev9999\",\"timestamp\":\"1\"}");
        chooseRole(list);
        waitForToast("绑定失败：设备不存在");
    }

    @Test
    public void bindPromptOpensTheCaptureScreenWithTheCustomViewfinder() throws Exception {
        DeviceListActivity list = list(null);
        list.findViewById(R.id.bind_tv).performClick();
        Intent capture = shadowOf(list).getNextStartedActivityForResult().intent;
        // Starting the capture screen from that intent checks that its layout puts
        // MyViewfinderView in the library's viewfinder slot.
        AddDeviceActivity activity = start(AddDeviceActivity.class, capture);
        assertTrue(activity.findViewById(R.id.zxing_viewfinder_view) instanceof MyViewfinderView);
    }

    @Test
    public void longPressRenamesTheDevice() throws Exception {
        DeviceListActivity list = list(null, "dev1001");
        // A long press opens the options dialog; change_name there opens the rename dialog.
        device(list, 0).itemView.performLongClick();
        dialog(list, cn.prisator.baby.dialog.DeviceOptionsDialog.class).getDialog().findViewById(R.id.change_name).performClick();
        cn.prisator.baby.dialog.ChangeNameDialog rename = dialog(list, cn.prisator.baby.dialog.ChangeNameDialog.class);
        ((EditText) rename.getDialog().findViewById(R.id.et)).setText("大宝");
        rename.getDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> "大宝".equals(name(list, 0)));
        // The new name is also stored on the cached device that UserNameManager reads.
        assertEquals("大宝", cn.prisator.baby.activity.UserNameManager.getName(cn.prisator.baby.manager.DeviceManager.getDeviceList().get(0)));
    }

    @Test
    public void unbindingRemovesTheDeviceAndTellsIt() throws Exception {
        DeviceListActivity list = list(DeviceListActivity.OperationType.untying_equipment, "dev1001");
        // In unbind mode a tap opens the delete confirmation, not the call choice.
        device(list, 0).itemView.performClick();
        dialog(list, cn.prisator.baby.dialog.DeleteDeviceDialog.class).getDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> ((FrameLayout) list.findViewById(R.id.container)).getChildAt(0) instanceof BindDeviceView);
        // Unbinding sends a ContactRemove command.
        assertEquals("ContactRemove", lastSent().getName());
    }

    @Test
    public void aContactCommandFromADeviceRefreshesTheList() throws Exception {
        DeviceListActivity list = list(null, "dev1001");
        // Removing the device on the server first means the refresh triggered by the ContactRemove
        // command finds none and shows the bind prompt.
        ApiManager.getInstance().getServerApi().removeDevice(
                new cn.prisator.baby.model.request.RemoveDeviceRequestBody(user.getCookie(), "dev1001")).execute();
        RongIMClient.getInstance().receive("dev1001", CommandNotificationMessage.obtain("ContactRemove", "{}"));
        waitFor(() -> ((FrameLayout) list.findViewById(R.id.container)).getChildAt(0) instanceof BindDeviceView);
    }

    @Test
    public void aTapChoosesTheActionOrGoesStraightToTheModesOne() throws Exception {
        DeviceListActivity list = list(null, "dev1001");
        device(list, 0).itemView.performClick();
        // In the default mode a tap asks for audio or video; audio starts CallActivity with AUDIO
        // under media_type.
        dialog(list, cn.prisator.baby.dialog.MediaTypeDialog.class).getDialog().findViewById(R.id.audio).performClick();
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(RongCallCommon.CallMediaType.AUDIO, call.getSerializableExtra("media_type"));

        // Monitor mode skips the dialog and opens MonitorActivity directly.
        DeviceListActivity monitor = list(DeviceListActivity.OperationType.monitor, "dev1001");
        device(monitor, 0).itemView.performClick();
        assertEquals(MonitorActivity.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
    }
}

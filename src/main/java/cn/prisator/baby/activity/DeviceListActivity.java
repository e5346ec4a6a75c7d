/*
 * Shows the signed-in user's bound devices and lets them call, monitor, rename or unbind a device,
 * or bind a new one by scanning a QR code. On creation it fetches the contact list from the
 * server, stores it in DeviceManager and redraws from there. A DeviceManager listener registered
 * in onCreate and removed in onDestroy redraws whenever that shared list changes. The optional
 * "type" extra decides what a tap does: with none, taps open a media-type chooser and long presses
 * open options; otherwise each tap runs one fixed action. Binding runs scan, duplicate check, role
 * selection and then addDevice, with the scanned BindInfo kept in a field between the two activity
 * results.
 */
package cn.prisator.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.prisator.baby.R;
import cn.prisator.baby.adapter.DeviceListAdapter;
import cn.prisator.baby.dialog.ChangeNameDialog;
import cn.prisator.baby.dialog.DeleteDeviceDialog;
import cn.prisator.baby.dialog.DeviceOptionsDialog;
import cn.prisator.baby.dialog.MediaTypeDialog;
import cn.prisator.baby.event.LoginOut;
import cn.prisator.baby.manager.ApiManager;
import cn.prisator.baby.manager.DeviceManager;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.model.BindInfo;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.ServerApi;
import cn.prisator.baby.model.SyncData;
import cn.prisator.baby.model.User;
import cn.prisator.baby.model.request.AddDeviceRequestBody;
import cn.prisator.baby.model.request.ContactRequestBody;
import cn.prisator.baby.model.request.NickNameRequestBody;
import cn.prisator.baby.model.request.RemoveDeviceRequestBody;
import cn.prisator.baby.model.response.BaseResponse;
import cn.prisator.baby.service.MyService;
import cn.prisator.baby.util.Rong;
import cn.prisator.baby.util.StatusBarUtil;
import cn.prisator.baby.util.Util;
import cn.prisator.baby.view.BindDeviceView;
import cn.prisator.baby.view.DevicesView;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.gyf.immersionbar.ImmersionBar;

import io.rong.calllib.RongCallCommon;
import io.rong.message.CommandNotificationMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceListActivity extends BaseActivty {
    /**
     * Request code for the role screen; onActivityResult tells results apart by code, so it must
     * not equal IntentIntegrator.REQUEST_CODE.
     */
    private static final int REQUEST_SELECT_ROLE = 0;

    /**
     * Redraws on each DeviceManager change; removing it in onDestroy stops a finished activity
     * from being kept alive or redrawn by the manager.
     */
    private DeviceManager.Listener deviceManagerListener = () -> refreshView();
    /**
     * Written when a scanned code parses, then read when the role screen returns, so it carries
     * the scanned device across two separate results.
     */
    private BindInfo bindInfo;
    private Context context;
    private ServerApi api;
    private DevicesView devicesView;
    private BindDeviceView bindDeviceView;
    private FrameLayout container;
    private LocalUser localUser;
    /**
     * Name of an OperationType taken from the "type" extra, or null when started without one;
     * every check compares it with a constant's name().
     */
    private String operationType;
    private TextView mTitle;
    /**
     * Device last tapped or long-pressed; the dialogs and the rename and delete requests all act
     * on this device.
     */
    private User currentUser;

    /**
     * No "type" extra, so a tap opens the media-type chooser and a long press opens the
     * rename/delete options.
     */
    public static Intent start(Context context) {
        return new Intent(context, DeviceListActivity.class);
    }

    /**
     * Sends the constant's name as a string, which initData and the tap handler compare back
     * against OperationType names.
     */
    public static Intent start(Context context, OperationType operationType) {
        return new Intent(context, DeviceListActivity.class).putExtra("type", operationType.name());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .navigationBarColor(R.color.white)
                .init();
        setContentView(R.layout.device_list);
        // findViews must run before initData, because initData writes to mTitle.
        findViews();
        initData();
        findViewById(R.id.back_iv).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.add_device_tv).setOnClickListener(v -> scanDevice());
        getDataFromServer();
        DeviceManager.addListener(deviceManagerListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.removeListener(deviceManagerListener);
    }

    private void initData() {
        this.context = DeviceListActivity.this;
        operationType = getIntent().getStringExtra("type");
        localUser = LoginManager.getInstance().getLocalUser();
        api = ApiManager.getInstance().getServerApi();
        // With no type, or a name matching no constant, the title set by the layout stays
        // unchanged.
        if (!TextUtils.isEmpty(operationType)) {
            if (operationType.equals(OperationType.voice.name())) {
                mTitle.setText(getString(R.string.voice));
            } else if (operationType.equals(OperationType.video.name())) {
                mTitle.setText(getString(R.string.video));
            } else if (operationType.equals(OperationType.monitor.name())) {
                mTitle.setText(getString(R.string.monitor));
            } else if (operationType.equals(OperationType.untying_equipment.name())) {
                mTitle.setText(getString(R.string.untying_equipment));
            }
        }
    }

    private void findViews() {
        container = findViewById(R.id.container);
        mTitle = findViewById(R.id.title);
        Toolbar mToolbarTb = findViewById(R.id.toolBar);
        StatusBarUtil.darkMode(this);
        StatusBarUtil.setPaddingSmart(this, mToolbarTb);
    }

    /**
     * Reads the shared list rather than a parameter, so it can be called from the listener and
     * from every request callback alike; a null or empty list shows the bind prompt.
     */
    private void refreshView() {
        List<User> deviceList = DeviceManager.getDeviceList();
        if (deviceList == null || deviceList.isEmpty()) {
            showBindDeviceView();
        } else {
            showDeviceList(deviceList);
        }
    }

    private void showBindDeviceView() {
        if (bindDeviceView == null) {
            initBindDeviceView();
        }
        // Both views are built once and reused; clearing the container first keeps exactly one of
        // them on screen.
        container.removeAllViews();
        container.addView(bindDeviceView);
    }

    private void initBindDeviceView() {
        bindDeviceView = new BindDeviceView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        bindDeviceView.setLayoutParams(params);
        // Tapping the empty-state prompt starts the same scan as the add button.
        bindDeviceView.setListener(() -> scanDevice());
    }

    private void showDeviceList(List<User> devices) {
        if (devicesView == null) {
            initDevicesView();
        }
        devicesView.setDevices(devices);
        container.removeAllViews();
        container.addView(devicesView);
    }

    private void initDevicesView() {
        devicesView = new DevicesView(this);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        devicesView.setLayoutParams(params);
        devicesView.setListener(new DeviceListAdapter.Listener() {
            @Override
            public void onDeviceClick(User device) {
                currentUser = device;
                if (TextUtils.isEmpty(operationType)) {
                    showMediaTypeDialog();
                } else {
                    if (operationType.equals(OperationType.voice.name())) {
                        CallActivity.start(DeviceListActivity.this, currentUser, RongCallCommon.CallMediaType.AUDIO);
                    } else if (operationType.equals(OperationType.video.name())) {
                        CallActivity.start(DeviceListActivity.this, currentUser, RongCallCommon.CallMediaType.VIDEO);
                    } else if (operationType.equals(OperationType.monitor.name())) {
                        MonitorActivity.start(context, currentUser);
                    } else if (operationType.equals(OperationType.untying_equipment.name())) {
                        showDeleteDeviceDialog();
                    }
                }
            }

            @Override
            public void onDeviceLongClick(User device) {
                // Options are only offered in general mode; in a typed mode a long press does
                // nothing.
                if (TextUtils.isEmpty(operationType)) {
                    currentUser = device;
                    showDeviceOptionsDialog(device.getNickName());
                }
            }
        });
    }

    /**
     * Loads the contact list; a reply with no body only closes the loading dialog, and a transport
     * failure shows the exception's simple class name, such as SocketTimeoutException.
     */
    private void getDataFromServer() {
        showLoadingDialog();
        api.contact(new ContactRequestBody(LoginManager.getInstance().getLocalUser().getCookie())).enqueue(new Callback<BaseResponse<List<User>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<User>>> call, Response<BaseResponse<List<User>>> response) {
                dismissLoadingDialog();
                BaseResponse<List<User>> body = response.body();
                if (body != null) {
                    if (body.success()) {
                        // Saved before refreshView because refreshView reads the list back from
                        // DeviceManager.
                        DeviceManager.save(body.data());
                        MyService.checkImToken(context);
                        refreshView();
                    } else {
                        // Any unsuccessful reply triggers a token refresh; a "Login First" message
                        // additionally signs the user out and closes this screen.
                        MyService.refreshToken(context);
                        if ("Login First".equals(body.msg())) {
                            String msg = getString(R.string.please_login);
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new LoginOut(msg));
                            finish();
                        } else {
                            Toast.makeText(context, getString(R.string.network_error) + "：" + body.msg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<User>>> call, Throwable t) {
                dismissLoadingDialog();
                Toast.makeText(context, getString(R.string.network_error) + "：" + t.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uses AddDeviceActivity as the scan screen; its result comes back under
     * IntentIntegrator.REQUEST_CODE.
     */
    private void scanDevice() {
        new IntentIntegrator(this)
                .setOrientationLocked(false)
                .setCaptureActivity(AddDeviceActivity.class)
                .initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_ROLE) {
            if (resultCode == RESULT_OK) {
                // Role and name chosen on the role screen are combined with the BindInfo saved at
                // scan time.
                String role = data.getStringExtra("role");
                String nikeName = data.getStringExtra("nikeName");
                addDevice(bindInfo, role, nikeName);
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
            // Contents are null when the scan is cancelled, in which case nothing happens.
            if (result.getContents() != null) {
                try {
                    // Text that is not JSON for BindInfo, or one without a userId, throws here or
                    // in the loop below and ends in the "scan the binding code" toast.
                    bindInfo = new Gson().fromJson(result.getContents(), BindInfo.class);
                    boolean isBind = false;
                    List<User> deviceList = DeviceManager.getDeviceList();
                    if (deviceList != null) {
                        // Matches by userId against the cached list; scanning a device already in
                        // the list shows the "already bound" toast instead of opening role
                        // selection.
                        for (User user : deviceList) {
                            if (bindInfo.getUserId().equals(user.getUserId())) {
                                isBind = true;
                                break;
                            }
                        }
                    }
                    if (!isBind) {
                        selectRole();
                    } else {
                        Toast.makeText(this, "当前设备已经绑定", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, "请扫描绑定二维码", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void selectRole() {
        // Opens the role screen in "add" mode; its result returns under REQUEST_SELECT_ROLE.
        SelectRoleActivity.startForResult(this, REQUEST_SELECT_ROLE, "add");
    }

    private void showMediaTypeDialog() {
        MediaTypeDialog mediaTypeDialog = new MediaTypeDialog();
        // The chosen media type goes straight to CallActivity for the tapped device.
        mediaTypeDialog.setListener(type -> {
            CallActivity.start(DeviceListActivity.this, currentUser, type);
        });
        mediaTypeDialog.setMonitorListener(() -> {
            MonitorActivity.start(context, currentUser);
        });
        mediaTypeDialog.show(getSupportFragmentManager(), "");
    }

    private void showDeviceOptionsDialog(String name) {
        DeviceOptionsDialog deviceOptionsDialog = DeviceOptionsDialog.getInstance(name);
        deviceOptionsDialog.setListener(new DeviceOptionsDialog.Listener() {
            @Override
            public void onChangeNameClick(String name) {
                showChangeNameDialog(name);
            }

            @Override
            public void onDeleteDeviceClick() {
                showDeleteDeviceDialog();
            }
        });
        deviceOptionsDialog.show(getSupportFragmentManager(), "");
    }

    private void showChangeNameDialog(String name) {
        ChangeNameDialog changeNameDialog = ChangeNameDialog.getInstance(name);
        // A confirmed name goes to changeDeviceName, which sends it for currentUser.
        changeNameDialog.setListener(name1 -> changeDeviceName(name1));
        changeNameDialog.show(getSupportFragmentManager(), "");
    }

    private void showDeleteDeviceDialog() {
        DeleteDeviceDialog dialog = new DeleteDeviceDialog();
        dialog.setListener(new DeleteDeviceDialog.Listener() {
            @Override
            public void onOkClick() {
                deleteDevice();
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Sends the cookie, the scanned device's id and timestamp, and the chosen role and name. On
     * success it saves the returned list, redraws, and sends a "ContactAdd" command carrying both
     * user ids to the new device.
     */
    private void addDevice(BindInfo bindInfo, String role, String nikeName) {
        showLoadingDialog();
        AddDeviceRequestBody body = new AddDeviceRequestBody(localUser.getCookie(), bindInfo.getUserId(), role, bindInfo.getTimestamp(), nikeName);
        api.addDevice(body).enqueue(new Callback<BaseResponse<List<User>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<User>>> call, Response<BaseResponse<List<User>>> response) {
                dismissLoadingDialog();
                BaseResponse<List<User>> body = response.body();
                if (body != null) {
                    if (body.success()) {
                        DeviceManager.save(body.data());
                        MyService.checkImToken(context);
                        refreshView();
                        Toast.makeText(context, DeviceListActivity.this.getString(R.string.bind_success), Toast.LENGTH_SHORT).show();
                        CommandNotificationMessage commandNotificationMessage = CommandNotificationMessage.obtain("ContactAdd", Util.toJson(new SyncData(localUser.getUserId(), bindInfo.getUserId())));
                        Rong.sendMessage(bindInfo.getUserId(), commandNotificationMessage);
                    } else {
                        if ("Login First".equals(body.msg())) {
                            String msg = getString(R.string.please_login);
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new LoginOut(msg));
                            finish();
                        } else {
                            Toast.makeText(context, getString(R.string.bind_error) + "：" + body.msg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Unlike the list fetch, a reply with no body here still reports a bind error.
                    Toast.makeText(context, getString(R.string.bind_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<User>>> call, Throwable t) {
                dismissLoadingDialog();
                Toast.makeText(context, getString(R.string.bind_error) + "：" + t.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void changeDeviceName(String nickName) {
        showLoadingDialog();
        NickNameRequestBody body = new NickNameRequestBody(localUser.getCookie(), currentUser.getUserId(), nickName);
        // This reply carries no device list, so the local device object is updated in place
        // instead of saving a new list.
        api.updateNickName(body).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                dismissLoadingDialog();
                BaseResponse body = response.body();
                if (body != null) {
                    if (body.success()) {
                        currentUser.setNickName(nickName);
                        UserNameManager.setName(currentUser);
                        // devicesView is present here, because rename is only reachable by
                        // long-pressing a row of that view.
                        devicesView.refresh();
                    } else {
                        if ("Login First".equals(body.msg())) {
                            String msg = getString(R.string.please_login);
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new LoginOut(msg));
                            finish();
                        } else {
                            Toast.makeText(context, getString(R.string.nickname_fail) + "：" + body.msg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, getString(R.string.nickname_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                dismissLoadingDialog();
                Toast.makeText(context, getString(R.string.nickname_fail) + "：" + t.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On success it drops the device's stored name, saves the returned list and redraws, then
     * sends a "ContactRemove" command with both user ids to the removed device.
     */
    private void deleteDevice() {
        showLoadingDialog();
        RemoveDeviceRequestBody body = new RemoveDeviceRequestBody(localUser.getCookie(), currentUser.getUserId());
        api.removeDevice(body).enqueue(new Callback<BaseResponse<List<User>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<User>>> call, Response<BaseResponse<List<User>>> response) {
                dismissLoadingDialog();
                BaseResponse<List<User>> body = response.body();
                if (body != null) {
                    if (body.success()) {
                        UserNameManager.deleteUser(currentUser);
                        DeviceManager.save(body.data());
                        refreshView();
                        CommandNotificationMessage commandNotificationMessage = CommandNotificationMessage.obtain("ContactRemove", Util.toJson(new SyncData(localUser.getUserId(), currentUser.getUserId())));
                        Rong.sendMessage(currentUser.getUserId(), commandNotificationMessage);
                    } else {
                        if ("Login First".equals(body.msg())) {
                            String msg = getString(R.string.please_login);
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new LoginOut(msg));
                            finish();
                        } else {
                            Toast.makeText(context, getString(R.string.delete_fail) + "：" + body.msg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<User>>> call, Throwable t) {
                dismissLoadingDialog();
                Toast.makeText(context, getString(R.string.delete_fail) + "：" + t.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The constant names are the strings passed in the "type" extra, so renaming a constant
     * changes what callers send.
     */
    public enum OperationType {
        voice, video, monitor, untying_equipment
    }
}

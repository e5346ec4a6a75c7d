/*
 * Shows the signed-in user's profile screen: an avatar chosen by role, the nickname or phone, the
 * app version or an update hint, and menu rows for the device list, unbinding a device and
 * checking for updates. onCreate loads the local user and the server API once, and initView
 * redraws from them on view creation and on every resume. EventBus delivers forced-logout,
 * role-change and download-progress events on the main thread between onViewCreated and onDestroy.
 * Retrofit callbacks finish each network action: a successful logout clears the login and opens
 * LoginActivity, and a successful role change stores the returned user and redraws. Update checks
 * use the cached Setting and only fetch from the server when none is cached.
 */
package cn.prisator.baby.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.prisator.baby.R;
import cn.prisator.baby.activity.DeviceListActivity;
import cn.prisator.baby.activity.LoginActivity;
import cn.prisator.baby.activity.SelectRoleActivity;
import cn.prisator.baby.dialog.LoadingDialog;
import cn.prisator.baby.dialog.UpdateDialog;
import cn.prisator.baby.event.LoginOut;
import cn.prisator.baby.event.RoleEvent;
import cn.prisator.baby.event.SeeklEvent;
import cn.prisator.baby.event.UpdateEvent;
import cn.prisator.baby.manager.ApiManager;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.manager.SpManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.Role;
import cn.prisator.baby.model.ServerApi;
import cn.prisator.baby.model.Setting;
import cn.prisator.baby.model.request.LogoutRequestBody;
import cn.prisator.baby.model.request.UploadBody;
import cn.prisator.baby.model.response.BaseResponse;
import cn.prisator.baby.util.GDLog;
import cn.prisator.baby.util.Tools;
import cn.prisator.baby.util.UpdateUtils;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends Fragment {
    /**
     * Request code handed to SelectRoleActivity.startForResult when the avatar is tapped.
     */
    private static final int REQUEST_SELECT_ROLE = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    private ImageView imageView;

    private ServerApi api;
    private LocalUser localUser;
    private LoadingDialog loadingDialog;
    private TextView nameTv;
    private TextView versionTv;
    private TextView updateHint;
    private UpdateDialog updateDialog;
    /**
     * One listener serves the three menu rows wired in findViews and dispatches on the tapped
     * view's id.
     */
    private View.OnClickListener onMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.device:
                    startActivity(DeviceListActivity.start(v.getContext()));
                    break;
                case R.id.untying_equipment:
                    startActivity(DeviceListActivity.start(v.getContext(), DeviceListActivity.OperationType.untying_equipment));
                    break;
                case R.id.version_code:
                    // With a cached Setting the server is not asked; the return below also skips
                    // the fetch when the cached version is not newer.
                    Setting mSetting = SpManager.getSetting();
                    if (mSetting != null) {
                        // The version string is parsed as a double and compared with the installed
                        // version: cached "12" against installed 11 opens the dialog, while equal
                        // or lower values open nothing.
                        if (Double.parseDouble(mSetting.getVersion()) > Tools.getVersion(getContext())) {
                            updateDialog(mSetting);
                        }
                        return;
                    }

                    // Reached only when nothing is cached; the body is saved before its null
                    // check, so later taps and initView read it from SpManager.
                    api.getSetting().enqueue(new Callback<Setting>() {
                        @Override
                        public void onResponse(@NotNull Call<Setting> call, @NotNull Response<Setting> response) {
                            Setting mSetting = response.body();
                            SpManager.saveSetting(mSetting);
                            // Once the fragment is detached it has no context or fragment manager,
                            // so the check waits for the next tap.
                            if (mSetting != null && isAdded()) {
                                if (Double.parseDouble(mSetting.getVersion()) > Tools.getVersion(getContext())) {
                                    updateDialog(mSetting);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NotNull Call<Setting> call, @NotNull Throwable t) {
                            // A failed fetch is only logged; no dialog or toast appears.
                            GDLog.e(LoginActivity.class.getName(), t.getLocalizedMessage());
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so localUser and api are set before initView or any click
        // listener reads them.
        initData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs again whenever the view is recreated on the same instance, and
        // EventBus throws if a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        findViews(view);
        initView();

        view.findViewById(R.id.logout).setOnClickListener(v -> logoutFromServer());
        // The avatar opens role selection; the chosen role comes back through the RoleEvent
        // handler below.
        view.findViewById(R.id.avatar).setOnClickListener(v -> SelectRoleActivity.startForResult((Activity) getContext(), REQUEST_SELECT_ROLE,"") );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginOut event) {
        // Shows the event's message, or the other_login text when it has none, and then always
        // runs the server logout.
        if (event.getMsg() != null) {
            Toast.makeText(this.getContext(), event.getMsg(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.getContext(), getString(R.string.other_login), Toast.LENGTH_SHORT).show();
        }
        logoutFromServer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RoleEvent roleEvent) {
        // The role code is mapped to a Role, whose name, code and portrait are sent with the
        // nickname from the event.
        Role role = Role.fromCode(roleEvent.getRole());
        updateRole(role.name, role.code, role.getPortrait(role.code), roleEvent.getNickName());
    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded registration in onViewCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    private void findViews(View view) {
        imageView = view.findViewById(R.id.avatar);
        nameTv = view.findViewById(R.id.name);
        versionTv = view.findViewById(R.id.version_tv);
        updateHint = view.findViewById(R.id.update_hint);
        view.findViewById(R.id.device).setOnClickListener(onMenuItemClickListener);
        view.findViewById(R.id.untying_equipment).setOnClickListener(onMenuItemClickListener);
        view.findViewById(R.id.version_code).setOnClickListener(onMenuItemClickListener);
    }

    /**
     * The avatar is set only when a user is loaded, and the name falls back to the phone when the
     * nickname is empty. Without a cached Setting the hint and version views keep their layout
     * visibility. When the cached version is not newer, the version text is shown and
     * UpdateUtils.deleteFileApk is called.
     */
    private void initView() {
        if (localUser != null) {
            Role role = Role.fromCode(localUser.getRole());
            this.imageView.setImageResource(role.resId);
            this.imageView.setSelected(true);
        }

        nameTv.setText(TextUtils.isEmpty(Objects.requireNonNull(localUser).getNickname()) ?
                localUser.getPhone() : localUser.getNickname());
        versionTv.setText(String.valueOf(Tools.getVersionName(getContext())));
        Setting mSetting = SpManager.getSetting();
        if (mSetting != null) {
            if (Double.parseDouble(mSetting.getVersion()) > Tools.getVersion(getContext())) {
                updateHint.setVisibility(View.VISIBLE);
                versionTv.setVisibility(View.GONE);
            } else {
                updateHint.setVisibility(View.GONE);
                versionTv.setVisibility(View.VISIBLE);
                UpdateUtils.deleteFileApk();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on resume picks up a Setting fetched by a tap or a user changed elsewhere.
        initView();
    }


    private void initData() {
        localUser = LoginManager.getInstance().getLocalUser();
        api = ApiManager.getInstance().getServerApi();
    }


    /**
     * Sends the stored cookie to the server; the local session is cleared only when the body
     * reports success, and a null body does nothing.
     */
    private void logoutFromServer() {
        api.logout(new LogoutRequestBody(LoginManager.getInstance().getLocalUser().getCookie()))
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<BaseResponse> call, @NotNull Response<BaseResponse> response) {
                        BaseResponse body = response.body();
                        if (body != null) {
                            if (body.success()) {
                                logout();
                            } else {
                                Toast.makeText(getContext(), "退出登录失败：" + body.msg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<BaseResponse> call, @NotNull Throwable t) {
                        Toast.makeText(getContext(), "退出登录失败：" + t.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void updateRole(final String roleName, String code, String portrait, String nickName) {
        // Re-read here because the stored user may have changed since onCreate loaded it.
        this.localUser = LoginManager.getInstance().getLocalUser();
        if (localUser != null) {
            showLoadingDialog();
            api.updateRole(new UploadBody(code, roleName, portrait, localUser.getUserId(), nickName))
                    .enqueue(new Callback<BaseResponse<LocalUser>>() {
                        @Override
                        public void onResponse(@NotNull Call<BaseResponse<LocalUser>> call, @NotNull Response<BaseResponse<LocalUser>> response) {
                            // Dismissed before parsing so the dialog closes on any response, as
                            // it does on failure.
                            dismissLoadingDialog();
                            BaseResponse<LocalUser> body = response.body();
                            if (body != null) {
                                if (body.success()) {
                                    localUser = body.data();
                                    LoginManager.getInstance().login(getContext(), localUser);
                                    initView();
                                } else {
                                    Toast.makeText(getContext(), "修改失败：" + body.msg(), Toast.LENGTH_SHORT).show();

                                }
                            }
                        }

                        @Override
                        public void onFailure(@NotNull Call<BaseResponse<LocalUser>> call, @NotNull Throwable t) {
                            dismissLoadingDialog();
                            Toast.makeText(getContext(), "修改失败：" + t.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }


    /**
     * LoginActivity is started before the host activity finishes, so leaving the login screen does
     * not return to this profile.
     */
    private void logout() {
        LoginManager.getInstance().logout();
        startActivity(new Intent(getContext(), LoginActivity.class));
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showLoadingDialog() {
        // A new dialog is created on each call, and dismissLoadingDialog clears the reference so
        // it is dismissed only once.
        loadingDialog = new LoadingDialog();
        loadingDialog.show(Objects.requireNonNull(getFragmentManager()), "");
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void updateDialog(Setting setting) {
        // The dialog is built once and reused on later taps, keeping the text and listener of the
        // first Setting; confirming posts an UpdateEvent carrying setting.getAndroid().
        if (updateDialog == null) {
            updateDialog = UpdateDialog.getInstance(setting.getVersion(), setting.getAndroid_content());
            updateDialog.setListener(() -> EventBus.getDefault().post(new UpdateEvent(setting.getAndroid())));
            updateDialog.show(Objects.requireNonNull(getFragmentManager()), "");
        } else {
            updateDialog.show(Objects.requireNonNull(getFragmentManager()), "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SeeklEvent event) {
        // A zero total is skipped, so the percentage never divides by zero: cur 512 of total 2048
        // sets progress 25. Progress is applied only while the dialog is resumed. When cur reaches
        // total, the dialog is dismissed and dropped, so the next update tap builds a fresh one.
        if (event.getTotal() > 0 && updateDialog != null) {
            if (updateDialog.isResumed()) {
                updateDialog.setMax(100);
                updateDialog.setProgress((int) (event.getCur() * 100.0 / event.getTotal()));
            }
            if (event.getCur() == event.getTotal()) {
                updateDialog.dismiss();
                updateDialog = null;
            }
        }

    }


}

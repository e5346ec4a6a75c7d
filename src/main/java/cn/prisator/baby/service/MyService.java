/*
 * Runs background jobs that fetch an IM token from the server and connect the Rong IM client with
 * it. Callers enqueue work through checkImToken or refreshToken, and onHandleWork dispatches on
 * the intent action. The check path first asks for the contact list, and only when the stored user
 * has no token; it requests a token only if that list is non-empty. The refresh path requests a
 * token directly. A successful token reply waits in tmpLocalUser until the IM connection succeeds,
 * and is then saved through LoginManager as the logged-in user.
 */
package cn.prisator.baby.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import cn.prisator.baby.manager.ApiManager;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.ServerApi;
import cn.prisator.baby.model.User;
import cn.prisator.baby.model.request.ContactRequestBody;
import cn.prisator.baby.model.request.TokenRequestBody;
import cn.prisator.baby.model.response.BaseResponse;
import cn.prisator.baby.util.GDLog;

import io.rong.imlib.RongIMClient;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 检查并刷新IM token，获取成功后连接IM并保存登录用户
 */
public class MyService extends JobIntentService {
    private static final String TAG = "MyService";
    private static final String ACTION_REFRESH_IM_TOKEN = "refreshImToken";
    public static final String ACTION_CHECK_IM_TOKEN = "checkImToken";
    private static final int JOB_ID = 1000;
    /**
     * Set to the service itself in onCreate and passed to LoginManager.login after a successful
     * connect.
     */
    private Context context;
    private ServerApi api;
    /**
     * Reloaded from LoginManager at the start of each path, so each job sees the current login
     * rather than the one present at creation.
     */
    private LocalUser localUser;
    /**
     * Holds the server's user reply between the token response and the connect callback. A newer
     * token reply overwrites it before an earlier connect finishes.
     */
    private LocalUser tmpLocalUser;

    /**
     * Both entry points use the same JOB_ID, because JobIntentService expects one id for all work
     * enqueued to a service class.
     */
    public static void checkImToken(Context context) {
        enqueueWork(context, MyService.class, JOB_ID, new Intent(ACTION_CHECK_IM_TOKEN));
    }

    public static void refreshToken(Context context) {
        enqueueWork(context, MyService.class, JOB_ID, new Intent(ACTION_REFRESH_IM_TOKEN));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        api = ApiManager.getInstance().getServerApi();
        localUser = LoginManager.getInstance().getLocalUser();
    }

    /**
     * Returns as soon as the network calls are enqueued. Their callbacks arrive asynchronously and
     * can run after the job itself has finished.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();
        // An intent without an action is dropped, and the switch ignores any action other than the
        // two constants.
        if (action == null) return;
        switch (action) {
            case ACTION_REFRESH_IM_TOKEN:
                getImToken();
                break;
            case ACTION_CHECK_IM_TOKEN:
                checkImTokenInternal();
                break;
        }
    }

    private void checkImTokenInternal() {
        localUser = LoginManager.getInstance().getLocalUser();
        // TextUtils.isEmpty treats a null token as empty as well, so a user with any non-empty
        // token skips the check entirely.
        if (localUser != null && TextUtils.isEmpty(localUser.getImToken())) {
            api.contact(new ContactRequestBody(localUser.getCookie()))
                    .enqueue(new Callback<BaseResponse<List<User>>>() {
                        @Override
                        public void onResponse(@NotNull Call<BaseResponse<List<User>>> call, @NotNull Response<BaseResponse<List<User>>> response) {
                            BaseResponse<List<User>> mBaseResponse = response.body();
                            if (mBaseResponse != null && mBaseResponse.success()) {
                                List<User> userList = mBaseResponse.data();
                                // A null or empty contact list leaves the token unfetched, and so
                                // does any reply whose code is not "ok".
                                if (userList != null && !userList.isEmpty()) {
                                    getImToken();
                                }
                            }
                        }

                        // A failed contact request ends the check with nothing logged and no
                        // further call.
                        @Override
                        public void onFailure(@NotNull Call<BaseResponse<List<User>>> call, @NotNull Throwable t) {

                        }
                    });
        }
    }

    private void getImToken() {
        localUser = LoginManager.getInstance().getLocalUser();
        if (localUser != null) {
            // The token request carries the stored cookie and user id. With no logged-in user,
            // nothing is sent.
            api.token(new TokenRequestBody(localUser.getCookie(), localUser.getUserId()))
                    .enqueue(new Callback<BaseResponse<LocalUser>>() {
                        @Override
                        public void onResponse(@NotNull Call<BaseResponse<LocalUser>> call, @NotNull Response<BaseResponse<LocalUser>> response) {
                            BaseResponse<LocalUser> mBaseResponse = response.body();
                            if (mBaseResponse != null && mBaseResponse.success()) {
                                // A null body or a code other than "ok" stops here, leaving both
                                // the stored user and tmpLocalUser as they were.
                                tmpLocalUser = mBaseResponse.data();
                                // Connects with the token from this fresh reply, not the stored
                                // one.
                                connectIM(tmpLocalUser.getImToken());
                            }
                        }

                        // A failed token request is dropped without logging or retry.
                        @Override
                        public void onFailure(@NotNull Call<BaseResponse<LocalUser>> call, @NotNull Throwable t) {

                        }
                    });
        }
    }

    private void connectIM(String token) {
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                // An incorrect token or a connect error is only logged, and the saved login stays
                // unchanged.
                GDLog.d(TAG, "onTokenIncorrect: ");
            }

            @Override
            public void onSuccess(String s) {
                // The new user is saved only after the IM connection succeeds. localUser is then
                // updated so the field matches what LoginManager now holds.
                LoginManager.getInstance().login(context, tmpLocalUser);
                localUser = tmpLocalUser;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                GDLog.d(TAG, "onError: " + errorCode);
            }
        });
    }
}

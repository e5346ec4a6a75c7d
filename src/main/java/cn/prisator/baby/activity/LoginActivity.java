/*
 * Shows the phone-and-code login screen, with a privacy-agreement checkbox whose label links to
 * the privacy policy. On creation it fetches server settings in the background and stores them
 * through SpManager. Tapping the code button sends an SMS request and, on success, locks the
 * button behind a 60-second countdown. Tapping login sends the phone and code, and on success
 * hands the user to LoginManager, opens the home screen and closes this one. All network calls go
 * through the shared ServerApi taken in initData, so initData must run before any of them.
 */
package cn.prisator.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import cn.prisator.baby.R;
import cn.prisator.baby.manager.ApiManager;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.manager.SpManager;
import cn.prisator.baby.model.LocalUser;
import cn.prisator.baby.model.Role;
import cn.prisator.baby.model.ServerApi;
import cn.prisator.baby.model.Setting;
import cn.prisator.baby.model.request.LoginRequestBody;
import cn.prisator.baby.model.request.SmsRequestBody;
import cn.prisator.baby.model.response.BaseResponse;
import cn.prisator.baby.model.response.SmsResponse;
import cn.prisator.baby.util.GDLog;
import cn.prisator.baby.util.StatusBarUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivty {
    /**
     * Intent extra key under which start stores the Role.
     */
    private static final String ROLE = "role";

    private Context context;
    private EditText phoneEt;
    private EditText captchaEt;
    private TextView getCaptchaTv;
    private AppCompatCheckBox agreement;
    /**
     * Set from a successful login response just before loginSuccess reads it.
     */
    private LocalUser localUser;

    /**
     * Replaced on each getCaptcha call; onDestroy cancels the latest one.
     */
    private CountDownTimer timer;
    private ServerApi serverApi;

    /**
     * Opens this screen from any Context, carrying the Role as an extra.
     */
    public static void start(Context context, Role role) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ROLE, role);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initData runs first because the settings call below and the click listeners both use
        // serverApi.
        initData();
        findViews();
        setOnClickListeners();

        // Runs in the background; login does not wait for it, and a failure is only logged.
        serverApi.getSetting().enqueue(new Callback<Setting>() {
            @Override
            public void onResponse(Call<Setting> call, Response<Setting> response) {
                SpManager.saveSetting(response.body());
            }

            @Override
            public void onFailure(Call<Setting> call, Throwable t) {
                GDLog.e(LoginActivity.class.getName(), t.getLocalizedMessage());
            }
        });
    }

    private void initData() {
        context = this;
        serverApi = ApiManager.getInstance().getServerApi();
    }

    private void findViews() {
        phoneEt = findViewById(R.id.phone_et);
        captchaEt = findViewById(R.id.captcha_et);
        getCaptchaTv = findViewById(R.id.get_captcha_tv);
        agreement = findViewById(R.id.agreement);

        Toolbar toolBar = findViewById(R.id.toolBar);
        StatusBarUtil.darkMode(this);
        StatusBarUtil.setPaddingSmart(this, toolBar);
    }

    private void setOnClickListeners() {
        // The code button checks only that the phone field is non-empty; no format check is made
        // here.
        getCaptchaTv.setOnClickListener(v -> {
            if (isPhoneValid()) {
                getCaptcha();
            } else {
                showPhoneHint();
            }
        });

        // The phone and code must both be non-empty before the agreement box is checked, so an
        // unticked box is reported only once both fields are filled.
        findViewById(R.id.login_tv).setOnClickListener(v -> {
            if (isValid()) {
                if (agreement.isChecked()) {
                    login();
                } else {
                    Toast.makeText(this, getString(R.string.check_agreement), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The agreement label gets an underline, a colour and a click span from character index 9
        // to its end, so the first nine characters stay plain; a 20-character label, for example,
        // is styled over indices 9 to 20.
        SpannableString spannableString = new SpannableString(agreement.getText().toString());
        spannableString.setSpan(new UnderlineSpan(), 9, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.splash_status_bar)), 9, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // A transparent highlight removes the background flash that a TextView draws over
                // a tapped link.
                if (widget instanceof TextView) {
                    ((TextView) widget).setHighlightColor(getResources().getColor(android.R.color.transparent));
                }

                // Cancels the view's queued input events, such as a pending click, so the link tap
                // opens the policy without also being handled as a tap on the checkbox.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    widget.cancelPendingInputEvents();
                }
                startActivity(new Intent(LoginActivity.this, PrivacyPolicyActivity.class));
            }

            // Left empty so the span adds no default link styling; the underline and colour spans
            // above decide how the text looks.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        }, 9, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With the template "^1" the result is the spannable string itself, spans included.
        CharSequence charSequence = TextUtils.expandTemplate("^1", spannableString);
        agreement.setText(charSequence);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
        agreement.setOnClickListener(v -> {

        });
    }

    /**
     * Only emptiness is checked, so a phone made of spaces counts as present.
     */
    private boolean isPhoneValid() {
        return !TextUtils.isEmpty(phoneEt.getText());
    }

    private boolean isCaptchaValid() {
        return !TextUtils.isEmpty(captchaEt.getText());
    }

    private void showPhoneHint() {
        Toast.makeText(this, getString(R.string.input_phone), Toast.LENGTH_SHORT).show();
    }

    private void showCaptchaHint() {
        Toast.makeText(this, getString(R.string.input_verification_code), Toast.LENGTH_SHORT).show();
    }

    /**
     * The phone is checked first, so if both fields are empty only the phone hint appears.
     */
    private boolean isValid() {
        if (!isPhoneValid()) {
            showPhoneHint();
            return false;
        } else if (!isCaptchaValid()) {
            showCaptchaHint();
            return false;
        }
        return true;
    }

    private void getCaptcha() {
        // Disabled before the request so repeated taps cannot send several SMS requests. onFinish
        // enables it again, and so does any answer that starts no countdown.
        getCaptchaTv.setEnabled(false);
        // Counts down 60 seconds in one-second ticks; each tick shows whole seconds, e.g. 59 400
        // ms left shows 59 because the division truncates.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCaptchaTv.setText(getString(R.string.second_time, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                getCaptchaTv.setText(getString(R.string.obtain));
                getCaptchaTv.setEnabled(true);
            }
        };

        // The phone text is sent as typed, with no trimming.
        serverApi.sms(new SmsRequestBody(phoneEt.getText().toString())).enqueue(new Callback<BaseResponse<SmsResponse>>() {
            @Override
            public void onResponse(Call<BaseResponse<SmsResponse>> call, Response<BaseResponse<SmsResponse>> response) {
                BaseResponse<SmsResponse> smsResponse = response.body();
                if (smsResponse != null) {
                    if (smsResponse.success()) {
                        SmsResponse smsData = smsResponse.data();
                        if (smsData.getReal() == 0) {
                            getCaptchaTv.setText(smsData.getVerify());
                        }
                        // The countdown runs only after a successful response. A null body or an
                        // unsuccessful response starts no timer and enables the button again.
                        timer.start();
                    } else {
                        Toast.makeText(context, smsResponse.msg(), Toast.LENGTH_SHORT).show();
                        getCaptchaTv.setEnabled(true);
                    }
                } else {
                    getCaptchaTv.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<SmsResponse>> call, Throwable t) {
                Toast.makeText(context, getString(R.string.verification_code_fail) + "：" + t.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
                // No countdown was started on this path, so the cancel stops nothing that is
                // running; the button is enabled again so the user can retry.
                timer.cancel();
                getCaptchaTv.setEnabled(true);
            }
        });
    }

    private void login() {
        // Both callbacks below dismiss this dialog, so it never stays up once the request ends.
        this.showLoadingDialog();
        final String phone = phoneEt.getText().toString();
        String captcha = captchaEt.getText().toString();
        LoginRequestBody loginRequestBody = new LoginRequestBody(phone, captcha);
        serverApi.login(loginRequestBody).enqueue(new Callback<BaseResponse<LocalUser>>() {
            @Override
            public void onResponse(Call<BaseResponse<LocalUser>> call, Response<BaseResponse<LocalUser>> response) {
                dismissLoadingDialog();
                BaseResponse<LocalUser> localUserBaseResponse = response.body();
                // A null body dismisses the dialog and shows nothing, leaving the user on this
                // screen.
                if (localUserBaseResponse != null) {
                    if (localUserBaseResponse.success()) {
                        localUser = localUserBaseResponse.data();
                        loginSuccess();
                    } else {
                        Toast.makeText(LoginActivity.this, getString(R.string.login_fail) + "：" + localUserBaseResponse.msg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<LocalUser>> call, Throwable t) {
                Toast.makeText(LoginActivity.this, getString(R.string.login_fail) + t.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Closing this screen after opening home keeps the back button from returning to login.
     */
    private void loginSuccess() {
        dismissLoadingDialog();
        LoginManager.getInstance().login(context, localUser);
        HomeActivity.start(context);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks or onFinish from writing to the button after the screen is
        // destroyed.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}

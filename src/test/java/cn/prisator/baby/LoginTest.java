/*
 * Drives LoginActivity under Robolectric through the helpers inherited from Flows, and checks the
 * captcha request, its countdown, the login that follows, the local checks that come before any
 * server call, the setting fetched at start and the privacy-policy link. Each test opens its own
 * screen with open(). Field input goes through type(). getCode() types a phone, hooks a watcher
 * onto the get-code button and taps it, so a test can read every text the button shows afterwards.
 * Server answers arrive later than the tap, so tests wait with waitFor or waitForToast before
 * asserting on them.
 */
package cn.prisator.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.prisator.baby.activity.HomeActivity;
import cn.prisator.baby.activity.LoginActivity;
import cn.prisator.baby.activity.PrivacyPolicyActivity;
import cn.prisator.baby.dialog.LoadingDialog;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.manager.SpManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Robolectric runner gives each test an application and a main looper whose clock only moves
 * when a test idles it; Flows supplies start, next, text, waitFor and the other shared helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Flows {

    /**
     * An empty intent is enough, since the screen takes all its input from the fields.
     */
    private LoginActivity open() {
        return start(LoginActivity.class, new Intent());
    }

    /**
     * setText fires the field's TextWatchers as typing would, so any validation the screen hangs
     * on the field still runs.
     */
    private static void type(LoginActivity login, int id, String value) {
        ((EditText) login.findViewById(id)).setText(value);
    }

    /**
     * Taps the get-code button and returns every text that the button showed.
     */
    private static List<String> getCode(LoginActivity login, String phone) {
        // The phone is typed before the watcher is added, so only texts the button shows after the
        // tap are recorded.
        type(login, R.id.phone_et, phone);
        TextView button = login.findViewById(R.id.get_captcha_tv);
        List<String> shown = new ArrayList<>();
        // Registered before performClick so that the very first change caused by the tap is
        // caught.
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Appends every text in order, so shown.get(0) is the first text the button took
                // after the tap.
                shown.add(s.toString());
            }
        });
        button.performClick();
        // Returned at once; the list may still be empty until the server's answer changes the
        // button.
        return shown;
    }

    @Test
    public void codeFromTheServerIsShownThenCountsDownAndLogsIn() {
        LoginActivity login = open();
        String phone = newPhone();
        List<String> shown = getCode(login, phone);
        waitFor(() -> !shown.isEmpty());
        String code = shown.get(0);
        // The first text the button shows is the six-digit code itself; the text is passed as the
        // failure message so a wrong value is printed.
        assertTrue(code, code.matches("\\d{6}"));
        assertFalse(login.findViewById(R.id.get_captcha_tv).isEnabled());
        // Moves the main looper clock 1.5 s: one one-second tick from 60 has passed, so the label
        // reads "59秒后重新获取" (retry after 59 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("59秒后重新获取", text(login, R.id.get_captcha_tv));
        // Another 60 s runs the countdown out, so the label goes back to "获取验证码" and the button is
        // enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(login, R.id.get_captcha_tv));
        assertTrue(login.findViewById(R.id.get_captcha_tv).isEnabled());

        // Logs in with the same code the button displayed, with the agreement box ticked so the
        // login request is sent.
        type(login, R.id.captcha_et, code);
        ((CheckBox) login.findViewById(R.id.agreement)).setChecked(true);
        login.findViewById(R.id.login_tv).performClick();
        // Login finishes the screen only after the server answers, hence the wait.
        waitFor(login::isFinishing);
        assertEquals(phone, LoginManager.getInstance().getLocalUser().getPhone());
        assertNotNull(LoginManager.getInstance().getLocalUser().getCookie());
        // The client's cookie must carry a clientId entry once login succeeds.
        assertTrue(LoginManager.getInstance().getCookie().toString().contains("clientId="));
        next(login, HomeActivity.class);
    }

    @Test
    public void codeRequestNeedsAPhoneAndShowsTheServersRefusal() {
        LoginActivity login = open();
        // An empty phone is refused locally: the toast is there at once without waiting, and the
        // button stays enabled with no countdown.
        getCode(login, "");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.get_captcha_tv).isEnabled());
        // "12" passes the local check, so the refusal comes from the server and has to be waited
        // for; the button must stay enabled after it too.
        getCode(login, "12");
        waitForToast("手机号格式错误");
        assertTrue(login.findViewById(R.id.get_captcha_tv).isEnabled());
    }

    @Test
    public void loginRefusesAWrongCodeAndAsksForCodeAndAgreement() {
        LoginActivity login = open();
        type(login, R.id.phone_et, newPhone());
        // The checks run in a fixed order: captcha first, then the agreement, and only then the
        // request.
        login.findViewById(R.id.login_tv).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.captcha_et, "000000");
        login.findViewById(R.id.login_tv).performClick();
        assertEquals("请先阅读并同意隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.agreement)).setChecked(true);
        login.findViewById(R.id.login_tv).performClick();
        // Runs the pending fragment transaction so the LoadingDialog is attached before it is
        // read; get(0) relies on it being the only fragment.
        login.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ((LoadingDialog) login.getSupportFragmentManager().getFragments().get(0)).getDialog();
        // Back must not dismiss the loading dialog while the login request is open.
        loading.onBackPressed();
        assertTrue(loading.isShowing());
        // "000000" reaches the server and is refused as a wrong code; the user stays logged out
        // and the screen stays open.
        waitForToast("登录失败：验证码错误");
        assertFalse(LoginManager.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void settingIsFetchedOnCreate() {
        open();
        // The setting is requested when the screen is created and arrives later; "1.1" is the
        // version the server returns.
        waitFor(() -> SpManager.getSetting() != null);
        assertEquals("1.1", SpManager.getSetting().getVersion());
    }

    @Test
    public void agreementLinkOpensThePrivacyPolicy() {
        LoginActivity login = open();
        TextView agreement = login.findViewById(R.id.agreement);
        Spanned label = (Spanned) agreement.getText();
        // The agreement label carries its link as a ClickableSpan; the first one must cover
        // exactly "《隐私政策》".
        ClickableSpan[] links = label.getSpans(0, label.length(), ClickableSpan.class);
        assertEquals("《隐私政策》", label.subSequence(label.getSpanStart(links[0]), label.getSpanEnd(links[0])).toString());
        // Calls the span directly instead of simulating a touch on the text.
        links[0].onClick(agreement);
        PrivacyPolicyActivity policy = next(login, PrivacyPolicyActivity.class);
        assertTrue(text(policy, R.id.web_view).contains("隐私政策"));
        policy.findViewById(R.id.back_iv).performClick();
        assertTrue(policy.isFinishing());
    }
}

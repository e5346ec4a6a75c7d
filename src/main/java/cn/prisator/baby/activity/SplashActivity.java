/*
 * Shows a splash image that fades in over three seconds beside a countdown label, then opens the
 * home screen if the user is logged in or the login screen otherwise. The route is taken by
 * endAnimi, reached from the animation's end, a tap on the countdown, or a broadcast whose
 * receiver the activity registers while showing; the endAnim flag makes every later call return at
 * once. finish unregisters that receiver.
 */
package cn.prisator.baby.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.prisator.baby.R;
import cn.prisator.baby.manager.LoginManager;
import cn.prisator.baby.util.StatusBarUtil;

public class SplashActivity extends AppCompatActivity {
    AlphaAnimation animation;

    TextView timeText;

    boolean endAnim = false;

    private MyBroadcastReceiver broadcastReceiver;

    /**
     * Ticks once a second for three seconds; integer division drops the fraction, so 2400 ms left
     * shows "2".
     */
    CountDownTimer timer = new CountDownTimer(3 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (timeText != null) {
                timeText.setText(millisUntilFinished / 1000 + "");
            }
        }

        @Override
        public void onFinish() {
            if (timeText != null) {
                timeText.setText(getString(R.string.jump));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and full-screen flags are set before super.onCreate and
        // setContentView, since a window feature must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        endAnim = false;
        StatusBarUtil.hideBottomUIMenu(this);
        setContentView(R.layout.splash_activity);
        // When this activity is not the root of its task it routes at once; no receiver is
        // registered on this path, so finish has nothing to unregister.
        if (!isTaskRoot()) {
            endAnimi();
            return;
        }

        ImageView page = findViewById(R.id.page);
        animation = new AlphaAnimation(0.3f, 1.0f);

        timeText = findViewById(R.id.splash_timer);
        timeText.setOnClickListener(v -> {
            endAnimi();
        });

        animation.setDuration(3000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                endAnimi();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        page.startAnimation(animation);

        timer.start();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("io.rong.push.intent.goHome");
        broadcastReceiver = new MyBroadcastReceiver();
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * synchronized together with the endAnim check lets only the first caller route.
     */
    synchronized private void endAnimi() {
        if (endAnim) {
            return;
        }
        endAnim = true;
        timer.cancel();
        // cancel stops further ticks, and calling onFinish directly sets the label to the jump
        // text.
        timer.onFinish();
        // Skips routing if the activity is already destroyed by the time a late callback arrives.
        if (!isDestroyed()) {
            if (LoginManager.getInstance().isLogin()) {
                toHome();
            } else {
                toLogin();
            }
        }
    }

    /**
     * Unregisters on finish. Clearing the field keeps a second finish from unregistering twice.
     */
    @Override
    public void finish() {
        super.finish();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * 没有登录情况去登录页面
     */
    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 已经登录，跳转主页面
     */
    private void toHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 接收融云拉活广播，跳转homeactivity
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Routes as the end of the splash does, with the login check and the endAnim flag.
            if ("io.rong.push.intent.goHome".equals(intent.getAction())) {
                endAnimi();
            }
        }
    }
}

/*
 * Builds the in-call control bar. It inflates five TextViews, gives each a 70dp top icon, and
 * routes their clicks by view id to one Listener. setMediaType switches which buttons show for a
 * video or an audio call. Construction also starts a Timer that, once a second, moves onto the UI
 * thread, adds one to the elapsed-second count and writes it into call_time. The timer keeps
 * running until cancelTimer is called.
 */
package cn.prisator.baby.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.prisator.baby.R;
import cn.prisator.baby.util.TextUtil;
import cn.prisator.baby.util.Util;

import io.rong.calllib.RongCallCommon;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectedButtonsView extends FrameLayout {
    private TextView speakerView;
    private TextView cameraView;
    private TextView callTime;
    private TextView muteView;
    private TextView mediaView;
    private TextView hangupView;
    private ConnectedButtonsView.Listener listener;
    /**
     * Created with the field and scheduled from findViews. The tick cancels it when timerLen
     * reaches recLen, and cancelTimer cancels and drops it.
     */
    Timer timer = new Timer();
    /**
     * Elapsed seconds shown in call_time. It starts at 0 and rises by one per tick, so the first
     * value shown is 1.
     */
    long timerLen;
    /**
     * Tick count at which the timer stops itself. init sets it to Integer.MAX_VALUE, which a
     * once-per-second count does not reach in practice.
     */
    long recLen;

    public ConnectedButtonsView(Context context) {
        super(context);
        init();
    }

    public ConnectedButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        timerLen = 0L;
        recLen = Integer.MAX_VALUE;
        inflate(getContext(), R.layout.connected_buttons_view, this);
        findViews();
    }

    private void findViews() {
        speakerView = findViewById(R.id.speaker);
        cameraView = findViewById(R.id.camera);
        callTime = findViewById(R.id.call_time);
        mediaView = findViewById(R.id.mediaType);
        muteView = findViewById(R.id.mute);
        hangupView = findViewById(R.id.hangup);
        cameraView.setOnClickListener(onClickListener);
        speakerView.setOnClickListener(onClickListener);
        muteView.setOnClickListener(onClickListener);
        mediaView.setOnClickListener(onClickListener);
        hangupView.setOnClickListener(onClickListener);
        setDrawableSize(R.drawable.rc_voip_mute_selector, muteView);
        setDrawableSize(R.drawable.icon_shipin_yuyinqiehuan, mediaView);
        setDrawableSize(R.drawable.rc_voip_hangup_selector, hangupView);
        setDrawableSize(R.drawable.rc_voip_camera, cameraView);
        setDrawableSize(R.drawable.rc_voip_speaker_selector, speakerView);
        // Field initializers run before the constructor body, so task and onClickListener already
        // exist here. The first tick fires after one second, then every second.
        timer.schedule(task, 1000, 1000);
    }

    /**
     * setCompoundDrawables draws with the drawable's own bounds, so the bounds are first set to a
     * 70dp square. The icon goes above the text.
     */
    private void setDrawableSize(int resId, TextView tv) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, Util.dp2px(70, getContext()), Util.dp2px(70, getContext()));
        tv.setCompoundDrawables(null, drawable, null, null);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) return;
            switch (v.getId()) {
                case R.id.camera:
                    listener.onCameraClick(v);
                    break;
                case R.id.mediaType:
                    listener.onMediaChange(v);
                    break;
                case R.id.speaker:
                    listener.onSpeakerClick(v);
                    break;
                case R.id.mute:
                    listener.onMuteClick(v);
                    break;
                case R.id.hangup:
                    listener.onHangupClick(v);
                    break;
            }

        }
    };

    /**
     * VIDEO hides speaker and mute and shows camera and the media switch, and AUDIO does the
     * reverse. Any other value leaves visibility and text as they are.
     */
    public void setMediaType(RongCallCommon.CallMediaType mediaType) {
        if (mediaType == RongCallCommon.CallMediaType.VIDEO) {
            speakerView.setVisibility(GONE);
            mediaView.setVisibility(VISIBLE);
            cameraView.setVisibility(VISIBLE);
            mediaView.setText("切换语音模式");
            muteView.setVisibility(GONE);
        } else if (mediaType == RongCallCommon.CallMediaType.AUDIO) {
            cameraView.setVisibility(GONE);
            mediaView.setVisibility(GONE);
            speakerView.setVisibility(VISIBLE);
            muteView.setVisibility(VISIBLE);
            mediaView.setText("切换视频模式");
        }
    }

    public void setListener(ConnectedButtonsView.Listener listener) {
        this.listener = listener;
    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // A TimerTask runs on the Timer's background thread, so view updates are posted to the
            // UI thread. This cast needs the view's context to be an Activity.
            Activity activity = (Activity) getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timerLen += 1;
                    // After 65 ticks timerLen is 65, which TextUtil.formatSeconds formats and the
                    // talk_time string wraps.
                    callTime.setText(getContext().getString(R.string.talk_time, TextUtil.formatSeconds(timerLen)));
                    callTime.setVisibility(VISIBLE);
                    if (timerLen >= recLen) {
                        timer.cancel();
                    }
                }
            });
        }
    };

    /**
     * The null checks make repeat calls harmless. Scheduling happens only in findViews, so a
     * cancelled view does not start counting again.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public interface Listener {
        void onMuteClick(View view);

        void onHangupClick(View view);

        void onSpeakerClick(View view);

        void onCameraClick(View view);

        void onMediaChange(View view);

    }
}

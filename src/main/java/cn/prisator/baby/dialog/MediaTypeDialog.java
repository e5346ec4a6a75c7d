/*
 * Presents a bottom sheet for choosing how to start a call: audio, video or monitor, plus cancel.
 * onCreateDialog inflates the layout, positions the window and attaches one click handler to each
 * button. Audio and video taps go to Listener with the matching call media type from the calling
 * library. Monitor taps go to the separate MonitorListener. Every button closes the sheet after
 * notifying, and with no listener set a tap only closes it.
 */
package cn.prisator.baby.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.prisator.baby.R;
import cn.prisator.baby.util.Util;

import io.rong.calllib.RongCallCommon;

import java.util.Objects;

public class MediaTypeDialog extends DialogFragment {


    private Listener listener;
    private MonitorListener monitorListener;

    public interface Listener {
        void onClick(RongCallCommon.CallMediaType type);
    }

    public interface MonitorListener {
        void onClick();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(Objects.requireNonNull(getContext()), R.style.BottomDialog);
        dialog.setContentView(R.layout.media_type_dialog);
        configWindow(dialog.getWindow());
        setOnClickListeners(dialog);
        return dialog;
    }

    /**
     * getWindow may return null, and in that case none of the gravity, size or animation settings
     * are applied.
     */
    private void configWindow(@Nullable Window window) {
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // A transparent background lets the layout's own shape show in place of the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With BOTTOM gravity the y offset is measured up from the bottom edge, so the sheet
            // sits 10 dp above it.
            window.getAttributes().y = Util.dp2px(10, Objects.requireNonNull(getContext()));
            window.setWindowAnimations(R.style.BottomDialogAnimation);
            // The width is the screen width minus 40 dp, e.g. 1080 px at density 3 gives 960 px.
            window.setLayout(Util.getScreenWidth() - Util.dp2px(40, getContext()), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Each of these ids must exist in media_type_dialog, or findViewById returns null and
     * attaching the listener throws.
     */
    private void setOnClickListeners(Dialog dialog) {
        dialog.findViewById(R.id.audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(RongCallCommon.CallMediaType.AUDIO);
                }
                dismiss();
            }
        });
        dialog.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(RongCallCommon.CallMediaType.VIDEO);
                }
                dismiss();
            }
        });
        // Monitor reports through its own interface because it carries no media type.
        dialog.findViewById(R.id.monitor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (monitorListener != null) {
                    monitorListener.onClick();
                }
                dismiss();
            }
        });
        // Cancel notifies neither listener.
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMonitorListener(MonitorListener monitorListener) {
        this.monitorListener = monitorListener;
    }
}

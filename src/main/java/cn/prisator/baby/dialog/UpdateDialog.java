/*
 * Shows an app update prompt with version text and release notes taken from the arguments set by
 * getInstance. Tapping the update button hides the notes, shows a progress bar and calls the
 * listener, which can then drive the bar through setMax and setProgress. Those two calls have an
 * effect only after onCreateDialog has created the views, and earlier calls are dropped. Close
 * dismisses the dialog.
 */
package cn.prisator.baby.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.prisator.baby.R;

import java.util.Objects;

public class UpdateDialog extends DialogFragment {


    RelativeLayout content;
    SeekBar seek_bar;
    TextView version_code;
    TextView update_content;
    public Listener listener;
    String versionCode;
    String updateContent;

    public interface Listener {
        void onUpdate();
    }

    public static UpdateDialog getInstance(String versionCode, String updateContent) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("versionCode", versionCode);
        bundle.putString("updateContent", updateContent);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The arguments are read here rather than in onCreate, so versionCode and updateContent
        // stay null until the dialog is built.
        if (getArguments() != null) {
            versionCode = getArguments().getString("versionCode");
            updateContent = getArguments().getString("updateContent");
        }

        final Dialog dialog = new Dialog(Objects.requireNonNull(getContext()), R.style.Dialog_FullScreen);
        dialog.setContentView(R.layout.update_version_layout);
        content = dialog.findViewById(R.id.content);
        seek_bar = dialog.findViewById(R.id.seek_bar);
        version_code = dialog.findViewById(R.id.version_code);
        update_content = dialog.findViewById(R.id.update_content);
        // versionCode is inserted into the formatted version string resource.
        version_code.setText(getString(R.string.version, versionCode));
        update_content.setText(updateContent);
        dialog.findViewById(R.id.close).setOnClickListener(view -> {
            dismiss();
        });
        // The panels are swapped before the listener is notified, so the bar is already visible
        // when progress updates start.
        dialog.findViewById(R.id.btnBackground).setOnClickListener(view -> {
            content.setVisibility(View.GONE);
            seek_bar.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onUpdate();
            }
        });
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;

    }

    /**
     * Call setMax before setProgress, because SeekBar clamps progress to its max: progress 150
     * against max 100 shows a full bar.
     */
    public void setMax(int max) {
        if (seek_bar != null) {
            seek_bar.setMax(max);
        }
    }

    /**
     * Applied only once seek_bar exists.
     */
    public void setProgress(int progress) {
        // Values above the current max are clamped, as noted at setMax.
        if (seek_bar != null) {
            seek_bar.setProgress(progress);
        }
    }
}

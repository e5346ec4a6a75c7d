/*
 * Builds a plain full-screen Dialog from a layout instead of an AlertDialog. The listener is read
 * only when OK is clicked, so setListener may be called before or after showing.
 */
package cn.prisator.baby.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.prisator.baby.R;

import java.util.Objects;

/**
 * Asks before a device is unbound; OK reports to the listener, both buttons close it.
 */
public class DeleteDeviceDialog extends DialogFragment {
    /**
     * Not kept in the fragment's saved state, so a dialog recreated by the system has none and OK
     * then only dismisses.
     */
    private Listener listener;

    public interface Listener {
        void onOkClick();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(Objects.requireNonNull(getContext()), R.style.Dialog_FullScreen);
        dialog.setContentView(R.layout.delete_device_dialog);
        dialog.findViewById(R.id.ok).setOnClickListener(v -> {
            if (listener != null) {
                listener.onOkClick();
            }
            dismiss();
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

/*
 * Shows a loading indicator that cannot be cancelled, with the fragment tag given to show as its
 * message. show ignores the IllegalStateException thrown when the host has already saved its
 * state. dismissDialog does nothing once the activity is gone or finishing, and otherwise
 * dismisses even after state has been saved.
 */
package cn.prisator.baby.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.prisator.baby.R;

import java.util.Objects;

public class LoadingDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(Objects.requireNonNull(getContext()));
        dialog.setContentView(R.layout.loading);
        ((TextView) dialog.findViewById(R.id.hint)).setText("" + getTag());
        // Back and outside taps cannot close it. Only dismissDialog does. The fragment's own flag is
        // cleared too, as it sets the dialog's again when shown.
        setCancelable(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // If the show is refused here, the dialog never appears and the caller gets no error.
            super.show(manager, tag);
        } catch (IllegalStateException ignored) {
        }
    }

    public void dismissDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        try {
            // Allowing state loss keeps a dismiss after onSaveInstanceState from throwing.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

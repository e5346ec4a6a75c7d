/*
 * Offers two actions on a device, rename and delete, and passes the tapped action to the
 * registered listener before closing. The device name given to getInstance is kept in the
 * arguments, read back in onCreate and handed over with the rename action, so the caller can use
 * it in the next step. Without a listener, either button only closes the dialog.
 */
package cn.prisator.baby.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.prisator.baby.R;

import java.util.Objects;

public class DeviceOptionsDialog extends DialogFragment {

    public Listener listener;
    String nickName;

    public interface Listener {
        void onDeleteDeviceClick();

        void onChangeNameClick(String nickName);
    }

    public static DeviceOptionsDialog getInstance(String deviceName) {
        DeviceOptionsDialog dialog = new DeviceOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(Objects.requireNonNull(getContext()), R.style.Dialog_FullScreen);
        dialog.setContentView(R.layout.device_options_dialog);


        dialog.findViewById(R.id.change_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // nickName is null when the dialog was created without arguments.
                    listener.onChangeNameClick(nickName);
                }
                dismiss();
            }
        });
        dialog.findViewById(R.id.delete_deivce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteDeviceClick();
                }
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so nickName is set before any button exists to be
        // tapped.
        if (getArguments() != null) {
            nickName = getArguments().getString("deviceName");
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

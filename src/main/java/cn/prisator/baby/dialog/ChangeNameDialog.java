/*
 * Shows a dialog with one text field and passes a non-empty entry to the registered listener when
 * OK is tapped. getInstance stores the current name in the arguments bundle, and onCreateDialog
 * reads it back, shows it as a hint and wires both buttons. setListener must be called before OK
 * is tapped, or the entry reaches no one. Both buttons close the dialog.
 */
package cn.prisator.baby.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.prisator.baby.R;

import java.util.Objects;

public class ChangeNameDialog extends DialogFragment {
    public Listener listener;
    String nickName;
    private EditText et;

    public interface Listener {
        void onNameEntered(String name);
    }

    /**
     * The name travels in the arguments rather than through a constructor, so it survives the
     * fragment being recreated.
     */
    public static ChangeNameDialog getInstance(String deviceName) {
        ChangeNameDialog dialog = new ChangeNameDialog();
        Bundle bundle = new Bundle();
        bundle.putString("deviceName", deviceName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(Objects.requireNonNull(getContext()), R.style.Dialog_FullScreen);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(R.drawable.rect_ffffff_10dp);
        dialog.setContentView(R.layout.change_name_dialog);

        // This must run before et is used below, since et stays null until findViews assigns it.
        findViews(dialog);
        if (getArguments() != null) {
            nickName = getArguments().getString("deviceName");
        }
        // The current name is only a hint, so the field itself starts empty.
        if (!TextUtils.isEmpty(nickName))
            et.setHint(nickName);
        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et.getText().toString();
                // Empty input is dropped without notice, yet the dialog still closes, so tapping
                // OK with nothing typed changes nothing.
                if (!TextUtils.isEmpty(name) && listener != null) {
                    listener.onNameEntered(name);
                }
                dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void findViews(Dialog dialog) {
        et = dialog.findViewById(R.id.et);

    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

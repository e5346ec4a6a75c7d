/*
 * Builds and shows a full-screen update dialog holding a SeekBar, and keeps that SeekBar in a
 * static field so other code can move it. While that field is non-null, showDownDiaLog returns
 * null instead of opening another dialog.
 */
package cn.prisator.baby.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import cn.prisator.baby.R;

import java.util.Objects;

public class UiUtil {
    /**
     * Shared progress bar of the open dialog; being non-null is what blocks further dialogs.
     */
    public static SeekBar mSeekBar;

    @SuppressLint("ClickableViewAccessibility")
    public static Dialog showDownDiaLog(Context mContext) {
        if (mSeekBar != null) {
            return null;
        }
        Dialog dialog = new Dialog(mContext, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.update_dialog_view);
        dialog.setCanceledOnTouchOutside(false);

        mSeekBar = dialog.findViewById(R.id.seek_bar);
        mSeekBar.setPressed(false);
        mSeekBar.setOnTouchListener((v, event) -> false);

        String version = Build.MODEL.toLowerCase();
        // Lower-cased models starting with mi, mx or m1 get a toast-type window; every other model
        // gets a system alert window.
        if (version.startsWith("mi") || version.startsWith("mx") || version.startsWith("m1")) {
            Objects.requireNonNull(dialog.getWindow()).setType(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            Objects.requireNonNull(dialog.getWindow()).setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Touching outside is disabled, so these two views are the dialog's own close controls.
        dialog.findViewById(R.id.btnBackground).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.close).setOnClickListener(view -> dialog.dismiss());

        Window dialogWindow = dialog.getWindow();

        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Both MATCH_PARENT values make the window fill the screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        dialog.show();
        return dialog;
    }
}

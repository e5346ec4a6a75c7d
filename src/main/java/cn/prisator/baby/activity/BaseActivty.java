package cn.prisator.baby.activity;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.prisator.baby.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: a loading dialog and the runtime permissions that calls, monitoring
 * and the update need.
 */
public class BaseActivty extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 100;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private LoadingDialog loadingDialog;

    protected void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager(), "");
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    /**
     * Asks for the permissions that are not granted yet; the answer is not waited for.
     */
    protected void checkPermission() {
        List<String> missing = missingPermissions(PERMISSIONS);
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    protected List<String> missingPermissions(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}

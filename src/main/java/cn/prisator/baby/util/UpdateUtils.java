/*
 * Downloads an APK over HTTP into a fixed file on external storage and hands it to the system
 * installer. A lazily created singleton keeps the application context and the progress counters.
 * startDownload blocks its thread while copying, and other threads can poll progress through the
 * getters, while isDownloadStart refuses a second download during a run. startUpdate checks that a
 * file exists, then opens the install screen, and deleteFileApk removes the file.
 */
package cn.prisator.baby.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateUtils {
    /**
     * Fixed download target, shared by download, install and delete.
     */
    public static final String APK_PATH = Environment.getExternalStorageDirectory() + "/baby.apk";
    /**
     * Content-Length of the download, or the bytes read when no length was sent, or 0 after an
     * IOException.
     */
    private int mTotalLength;
    private int mCurLength;

    /**
     * Volatile so a polling thread sees the flag the downloading thread writes.
     */
    private volatile boolean isDownloadStart = false;
    private Context mCtx;
    private static UpdateUtils sInstance;

    private UpdateUtils(Context context) {
        // Keeps the application context so the singleton holds no activity.
        mCtx = context.getApplicationContext();
    }

    /**
     * Only the first context passed is used; later ones are ignored.
     */
    public static UpdateUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateUtils(context);
        }
        return sInstance;
    }

    public int getCurLength() {
        return mCurLength;
    }

    public int getTotalLength() {
        return mTotalLength;
    }

    /**
     * Blocking network call, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException.
     */
    public void startDownload(String url) {
        if (isDownloadStart) return;
        isDownloadStart = true;
        try {
            // 读取资源
            mCurLength = mTotalLength = 0;
            HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(5000);
            httpConn.setRequestMethod("GET");
            // Returns -1 when the server sends no length.
            mTotalLength = httpConn.getContentLength();
            int responseCode = httpConn.getResponseCode();
            byte[] buf = new byte[4096 * 4];
            int length;
            // 写入到文件中
            File file = new File(APK_PATH);
            if (file.exists()) file.delete();
            // The file is created even for a non-200 reply, which leaves it empty.
            FileOutputStream fos = new FileOutputStream(file);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 获取网络输入流
                InputStream bis = httpConn.getInputStream();
                // read returns -1 at end of stream. Example: 40000 bytes arrive as 16384, 16384
                // and 7232, so mCurLength ends at 40000.
                while ((length = bis.read(buf)) > 0) {
                    fos.write(buf, 0, length);
                    mCurLength += length;
                }
                // Without a content length the total is known once the stream ends.
                if (mTotalLength <= 0) mTotalLength = mCurLength;
                bis.close();
                fos.flush();
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed download never counts as complete.
            mTotalLength = 0;
        }
        // Cleared after a finished run or an IOException, so a later call can start again.
        isDownloadStart = false;
    }

    public void startUpdate(String filePath) {
        try {
            // An empty path falls back to APK_PATH.
            File file = TextUtil.isEmpty(filePath) ? new File(APK_PATH) : new File(filePath);
            if (file.exists()) {
                update();
            } else {
                Toast.makeText(mCtx, "文件不存在", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDownloadStart() {
        return isDownloadStart;
    }

    /**
     * Always installs the file at APK_PATH.
     */
    private void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity starts from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider兼容安装apk
            Uri fileUri = FileProvider.getUriForFile(mCtx, mCtx.getPackageName() + ".fileProvider", new File(APK_PATH));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "baby.apk")), "application/vnd.android.package-archive");
        }
        mCtx.startActivity(intent);
    }

    public static void deleteFileApk() {
        File file = new File(APK_PATH);
        if (file.exists()) file.delete();
    }
}

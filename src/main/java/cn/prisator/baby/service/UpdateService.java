/*
 * Downloads an update file in response to an EventBus event and starts the install once the
 * download has completed. Each UpdateEvent starts the download on a new thread and schedules a
 * poll two seconds later. MyHandler reads progress from the shared UpdateUtils instance, posts a
 * SeeklEvent whenever the total length is known, and then starts the install, shows a failure
 * toast or polls again. onDestroy drops pending polls and unregisters from EventBus.
 */
package cn.prisator.baby.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.prisator.baby.event.SeeklEvent;
import cn.prisator.baby.event.UpdateEvent;
import cn.prisator.baby.util.GDLog;
import cn.prisator.baby.util.UpdateUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 升级服务
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";
    /**
     * The what code of the poll message. TIME is the delay between polls in milliseconds, so 2000
     * means every two seconds.
     */
    private static final int MSG_SHOW_TIME = 5;
    private static final int TIME = 2000;

    private MyHandler mHandler;
    @Override
    public void onCreate() {
        super.onCreate();
        // Registration is what delivers UpdateEvent to onEvent. onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Created on the main thread during onCreate, so the handler runs polls on the main
        // thread, where showing a Toast is allowed.
        mHandler = new MyHandler(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onEvent(UpdateEvent event){
        GDLog.e(TAG,"UpdateEvent event="+event.getFileUrl());
        // The download runs off the main thread, where this event is delivered, so it does not
        // block the UI.
        new Thread(()->{
            UpdateUtils.getInstance(this).startDownload(event.getFileUrl());
        }).start();
        // The first poll comes two seconds after the event, and whatever isDownloadStart reports
        // at that moment decides whether polling continues. Two events in quick succession start
        // two poll chains.
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_TIME,TIME);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service works only through being started and through
        // EventBus events.
        return null;
    }
    @Override
    public void onDestroy() {
        // Removing pending polls stops the handler from touching UpdateUtils or showing a toast
        // after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public static class MyHandler extends Handler{
        /**
         * A weak reference, so a delayed message in the queue does not keep a destroyed service
         * alive.
         */
        private WeakReference<UpdateService> weakReference;
        MyHandler(UpdateService service){
            this.weakReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UpdateService service = weakReference.get();
            switch (msg.what){
                case MSG_SHOW_TIME:
                    if (service != null){
                        // Read before the lengths, so a download that ends meanwhile is judged by
                        // its final lengths.
                        boolean downloading = UpdateUtils.getInstance(service).isDownloadStart();
                        int cur = UpdateUtils.getInstance(service).getCurLength();
                        int total = UpdateUtils.getInstance(service).getTotalLength();
                        // Progress is posted only once the total is known. For example, cur 512 of
                        // total 2048 posts SeeklEvent(512, 2048), while a total of 0 posts
                        // nothing.
                        if (total>0){
                            GDLog.e("UpdateEvent cur="+cur+",total="+total);
                            EventBus.getDefault().post(new SeeklEvent(cur,total));
                        }
                        // Updates once the download has stopped with cur equal to total; for
                        // example 2048 of 2048 triggers it, while 1024 of 2048 keeps polling as
                        // long as the download runs.
                        if (!downloading && cur == total && total > 0){
                            UpdateUtils.getInstance(service).startUpdate(UpdateUtils.APK_PATH);
                        }else if (!downloading){
                            // Stopped short of the total, or failed: polling ends and the user is
                            // told.
                            Toast.makeText(service, "下载失败", Toast.LENGTH_SHORT).show();
                        }else {
                            // Polls again while the download runs.
                            service.mHandler.sendEmptyMessageDelayed(MSG_SHOW_TIME,TIME);
                        }
                    }else {
                        // With the service collected, the poll chain ends here and nothing more is
                        // scheduled.
                        GDLog.e("service is null");
                    }

                    break;
                // Any other message code is ignored.
                default:
                    break;
            }


        }
    }
}

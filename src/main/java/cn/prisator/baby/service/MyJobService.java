package cn.prisator.baby.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * Keeps WorkService and RemoteService running: it starts them whenever it is started or run as a
 * job.
 */
public class MyJobService extends JobService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServices();
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        startServices();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private void startServices() {
        startService(new Intent(this, WorkService.class));
        startService(new Intent(this, RemoteService.class));
    }
}

package com.norvilin.bullet;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's job queue: besides recording the job, as Robolectric does, it keeps the
 * enqueued work, so a test can run it as JobScheduler would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    public static final List<JobWorkItem> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        WORK.add(work);
        return super.enqueue(job, work);
    }

    @Resetter
    public static void reset() {
        WORK.clear();
    }
}

/*
 * Job run by the dispatcher that only logs and reports its work as already finished.
 */
package com.melvabex.orderalert.library.firebase;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d(TAG, "Performing long running task in scheduled job");
        // Returning false tells the dispatcher the work completed synchronously and no later
        // completion call will follow.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false asks the dispatcher not to reschedule the job when it is stopped.
        return false;
    }

}

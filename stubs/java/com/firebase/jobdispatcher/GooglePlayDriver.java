// Stand-in for the Firebase JobDispatcher library (com.firebase.jobdispatcher), which no registry
// serves: runs a job at once by starting its service with the execute action and the tag.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE)
                .setClass(context, job.getService())
                .putExtra(JobService.EXTRA_TAG, job.getTag());
        // 0 is success; 1 when no such service is declared.
        return context.startService(intent) != null ? 0 : 1;
    }
}

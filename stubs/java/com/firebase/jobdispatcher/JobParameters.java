// Stand-in for the Firebase JobDispatcher library (com.firebase.jobdispatcher), which no registry
// serves: what a JobService is told about the job it runs.
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}

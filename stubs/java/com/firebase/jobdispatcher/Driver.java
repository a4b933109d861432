// Stand-in for the Firebase JobDispatcher library (com.firebase.jobdispatcher), which no registry
// serves: the backend a FirebaseJobDispatcher hands its jobs to.
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);
}

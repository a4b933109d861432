// Stand-in for the session-recording SDK's session settings, which no registry serves: keeps the tracking mode and how the last session ended.
package app.session.settings;

import com.smartlook.sdk.smartlook.analytics.event.annotations.EventTrackingMode;

public class SessionSettings {

    private EventTrackingMode trackingMode = EventTrackingMode.FULL_TRACKING;

    public String closeReason;
    public boolean closed;
    public boolean crashed;
    public String finishedSessionName;

    public void setTrackingMode(EventTrackingMode trackingMode) {
        this.trackingMode = trackingMode;
    }

    // FULL_TRACKING allows every check; any other mode refuses checks for FULL_TRACKING and for itself.
    public boolean isTrackingAllowed(EventTrackingMode mode) {
        return trackingMode == EventTrackingMode.FULL_TRACKING
                || (mode != EventTrackingMode.FULL_TRACKING && mode != trackingMode);
    }

    public void prepareNewSession() {
        closeReason = null;
        closed = false;
        crashed = false;
        finishedSessionName = null;
    }

    public void setCloseReason(String closeReason) {
        this.closeReason = closeReason;
    }

    public void finishSession(boolean closed, boolean crashed, String sessionName) {
        this.closed = closed;
        this.crashed = crashed;
        this.finishedSessionName = sessionName;
    }
}

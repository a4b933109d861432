// Stand-in for the session-recording SDK's session, which no registry serves: keeps what it is given in memory.
package app.session;

import app.api.model.SessionInfo;
import app.api.model.VisitorInfo;
import app.capture.model.SnapshotEvent;
import app.session.network.events.NetworkEvent;
import app.session.tracking.events.ActionEvent;
import app.session.tracking.events.CrashEvent;
import app.session.tracking.events.CustomEvent;
import app.session.tracking.events.ImageEvent;
import app.session.tracking.events.RageClickEvent;
import app.session.tracking.events.ScreenEvent;
import app.session.tracking.events.UserInteractionEvent;

import android.app.Activity;
import android.view.View;

import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewState;
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_CAPTURING = 1;
    public static final int STATE_SUSPENDED = 2;

    public static class TrackedView {
        public final String name;
        public final ViewType type;
        public final ViewState state;
        public final boolean trackVisits;

        TrackedView(String name, ViewType type, ViewState state, boolean trackVisits) {
            this.name = name;
            this.type = type;
            this.state = state;
            this.trackVisits = trackVisits;
        }
    }

    public final String name = UUID.randomUUID().toString();
    public final boolean storedData;
    public final List<Object> events = new ArrayList<>();
    public final List<TrackedView> trackedViews = new ArrayList<>();
    public final Map<Integer, Long> fragmentTimes = new HashMap<>();

    public int frameRate = 2;
    public long startTime;
    public long timestamp;
    public boolean recording;
    public Activity currentActivity;
    public String visitorKey;
    public VisitorInfo visitor;
    public SessionInfo sessionInfo;
    public String sessionId;
    public boolean scrollGrouped;
    public float scrollX;
    public float scrollY;

    public Session(boolean storedData) {
        this.storedData = storedData;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        recording = true;
    }

    public void onActivityStart(Activity activity) {
        currentActivity = activity;
    }

    public void onActivityStop(Activity activity, long time) {
        if (activity == currentActivity) currentActivity = null;
    }

    public View getCurrentView() {
        return currentActivity == null ? null : currentActivity.getWindow().getDecorView();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public int getFrameRate() {
        return frameRate;
    }

    // Milliseconds since start().
    public long getSessionLength() {
        return recording ? System.currentTimeMillis() - startTime : 0;
    }

    // Milliseconds from start() to the last setTimestamp, or to now when none was set.
    public long getSessionDuration() {
        if (!recording) return 0;
        return (timestamp > 0 ? timestamp : System.currentTimeMillis()) - startTime;
    }

    public String getSessionName() {
        return name;
    }

    public String getSessionUrl() {
        return sessionInfo == null ? null : sessionInfo.getPlayUrl();
    }

    // Capturing while an activity is in the foreground, suspended while none is.
    public int getRecordingState() {
        if (!recording) return STATE_STOPPED;
        return currentActivity != null ? STATE_CAPTURING : STATE_SUSPENDED;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isSuspended() {
        return getRecordingState() == STATE_SUSPENDED;
    }

    public boolean isCapturing() {
        return getRecordingState() == STATE_CAPTURING;
    }

    public boolean hasStoredData() {
        return storedData;
    }

    public VisitorInfo getVisitor() {
        return visitor;
    }

    public void setVisitorKey(String key) {
        visitorKey = key;
    }

    public void trackFragmentTime(Activity activity, int fragmentHashCode, long time) {
        fragmentTimes.put(fragmentHashCode, time);
    }

    public void recordInteraction(UserInteractionEvent e) {
        events.add(e);
    }

    public void recordEvent(UserInteractionEvent e) {
        events.add(e);
    }

    public void recordRageClick(RageClickEvent e) {
        events.add(e);
    }

    public void recordScreenEvent(UserInteractionEvent e) {
        events.add(e);
    }

    public void recordAction(ActionEvent e) {
        events.add(e);
    }

    public void recordCustomEvent(CustomEvent e) {
        events.add(e);
    }

    public void recordCrash(CrashEvent e) {
        events.add(e);
    }

    public void recordNetworkEvent(NetworkEvent e) {
        events.add(e);
    }

    public void recordScreen(ScreenEvent e) {
        events.add(e);
    }

    public void recordImage(ImageEvent e) {
        events.add(e);
    }

    public void recordSnapshot(SnapshotEvent e) {
        events.add(e);
    }

    public void trackView(String name, ViewType type, ViewState state, boolean trackVisits) {
        trackedViews.add(new TrackedView(name, type, state, trackVisits));
    }

    // Keys are session names, as in SessionManager.sessions.
    public boolean isEnabled(String key) {
        return recording && name.equals(key);
    }

    public SessionInfo getPlaybackInfo(String hash) {
        return hash != null && hash.equals(sessionId) ? sessionInfo : null;
    }

    public void setScrollPosition(boolean grouped, float x, float y) {
        scrollGrouped = grouped;
        scrollX = x;
        scrollY = y;
    }

    // There is no per-type configuration here: every event type and mode is enabled while recording.
    public boolean isEventEnabled(int type) {
        return recording;
    }

    public void onVisitorUpdated(VisitorInfo info) {
        visitor = info;
    }

    public void onSessionUpdated(SessionInfo info, String nextId) {
        sessionInfo = info;
        sessionId = nextId;
    }

    public boolean isModeEnabled(int mode) {
        return recording;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

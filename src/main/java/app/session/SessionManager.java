/*
 * Holds at most one current Session and forwards lifecycle callbacks, view tracking and recorded
 * events to it, doing nothing or returning a default when none is active, though several getters
 * dereference it directly and need startSession first. Each record and track method first asks the
 * settings captured at construction whether its EventTrackingMode is allowed. closeSession
 * finishes the session in settings, clears the stored play URL, moves the session into the
 * name-keyed map via cleanSession, notifies the session listener and stops the recorder and event
 * tracker. Alongside, it keeps weakly referenced masked and ignored views, a set of tracked view
 * classes, and the last play URLs pushed to an IntegrationListener so each is announced once.
 */
package app.session;

import app.api.model.SessionInfo;
import app.api.model.VisitorInfo;
import app.capture.model.SnapshotEvent;
import app.core.Recorder;
import app.core.SdkCore;
import app.session.network.events.NetworkEvent;
import app.session.settings.SessionSettings;
import app.session.tracking.events.ActionEvent;
import app.session.tracking.events.CrashEvent;
import app.session.tracking.events.CustomEvent;
import app.session.tracking.events.ImageEvent;
import app.session.tracking.events.RageClickEvent;
import app.session.tracking.events.ScreenEvent;
import app.session.tracking.events.UserInteractionEvent;
import app.session.tracking.views.ViewResolver;
import app.util.Logger;
import app.util.SessionStorage;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.smartlook.sdk.smartlook.IntegrationListener;
import com.smartlook.sdk.smartlook.analytics.event.annotations.EventTrackingMode;
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewState;
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewType;
import com.smartlook.sdk.smartlook.util.annotations.LogAspect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionManager {

  public final String tag = SessionManager.class.getSimpleName();

  public Session session;
  /**
   * Sessions moved out by cleanSession, keyed by their session name; a session with a repeated
   * name overwrites the earlier entry.
   */
  public HashMap<String, Session> sessions = new HashMap<>();

  /**
   * Last URLs handed to the listener: index 0 is the session play URL and index 1 the visitor URL.
   * They suppress repeat notifications and are reset whenever a listener is set.
   */
  public String[] lastUrls = new String[]{null, null};

  /**
   * Last frame rate read from a live session, so getFrameRate still has an answer once the session
   * is gone; 0 until the first read.
   */
  public int cachedFrameRate;

  public IntegrationListener listener = null;

  /**
   * Weak references so listing a view here does not keep it alive; entries whose view was
   * collected stay in the list, since nothing here prunes them.
   */
  public List<WeakReference<View>> ignoredViews = new ArrayList<>();
  public List<WeakReference<View>> maskedViews = new ArrayList<>();
  /**
   * Seeded with EditText and WebView by the instance initializer below; addTrackedClass and
   * removeTrackedClass edit it afterwards.
   */
  public Set<Class> trackedClasses = new HashSet<>();

  /**
   * Captured once when the manager is built; every record and track method checks its tracking
   * mode against this instance.
   */
  public SessionSettings settings = SdkCore.getSettings();

  public SessionManager() {
  }

  {
    trackedClasses.add(EditText.class);
    trackedClasses.add(WebView.class);
  }

  // lifecycle
  public void onActivityStart(final Activity activity) {
    if (session == null) return;
    session.onActivityStart(activity);
  }

  public void onActivityStop(final Activity activity) {
    if (session == null) return;
    session.onActivityStop(activity, System.currentTimeMillis());
  }

  public View getCurrentView() {
    return session.getCurrentView();
  }

  public Activity getCurrentActivity() {
    return session.getCurrentActivity();
  }

  /**
   * Refreshes the cache from the live session; with no session it returns the last cached value,
   * e.g. 30 if the previous session last reported 30.
   */
  public int getFrameRate() {
    int frameRate = cachedFrameRate;
    if (session != null) {
      frameRate = session.getFrameRate();
      cachedFrameRate = frameRate;
    }
    return frameRate;
  }

  public long getSessionLength() {
    return session == null ? 0 : session.getSessionLength();
  }

  public Session getSession() {
    return getSessionByKey("");
  }

  public int getRecordingState() {
    return session.getRecordingState();
  }

  public String getSessionName() {
    return session == null ? "" : session.getSessionName();
  }

  public String getSessionUrl() {
    return session == null ? null : session.getSessionUrl();
  }

  public long getSessionDuration() {
    return session == null ? -1 : session.getSessionDuration();
  }

  public List<WeakReference<View>> getMaskedViews() {
    return maskedViews;
  }

  public boolean isSessionActive() {
    return session != null;
  }

  public boolean isRecording() {
    return session == null ? false : session.isRecording();
  }

  /**
   * True if the current session has stored data or any session has already been moved into the map
   * by cleanSession.
   */
  public boolean hasStoredSessions() {
    return (session != null && session.hasStoredData()) || sessions.size() > 0;
  }

  public boolean hasCurrentSession() {
    return getSession() != null;
  }

  public boolean isSuspended() {
    return session == null ? false : session.isSuspended();
  }

  public boolean isCapturing() {
    return session == null ? false : session.isCapturing();
  }

  /**
   * Only one session at a time: a call while a session exists does nothing. Settings are prepared
   * for the new session before the Session is built and started.
   */
  public void startSession() {
    if (session == null) {
      SdkCore.getSettings().prepareNewSession();

      session = new Session(false);
      session.start();
    }
  }

  public VisitorInfo getVisitor() {
    if (session == null) return null;
    return session.getVisitor();
  }

  public void setVisitorKey(final String key) {
    session.setVisitorKey(key);
  }

  public void trackFragmentTime(Activity activity, int fragmentHashCode) {
    if (session == null) return;
    session.trackFragmentTime(activity, fragmentHashCode, System.currentTimeMillis());
  }

  public void recordInteraction(UserInteractionEvent e) {
    // Interactions need the IGNORE_USER_INTERACTION mode allowed; with no session the event is
    // dropped silently.
    if (session != null && settings.isTrackingAllowed(EventTrackingMode.IGNORE_USER_INTERACTION)) {
      session.recordInteraction(e);
    }
  }

  /**
   * No duplicate check: masking the same view twice adds two entries, and unmaskView removes only
   * one of them.
   */
  public void maskView(View v) {
    maskedViews.add(new WeakReference<>(v));
  }

  public void unmaskView(View v) {
    removeView(v, maskedViews);
  }

  public void unignoreView(View v) {
    removeView(v, ignoredViews);
  }

  public List<WeakReference<View>> getIgnoredViews() {
    return ignoredViews;
  }

  public boolean isEnabled(final String key) {
    return session == null ? false : session.isEnabled(key);
  }

  /**
   * Falls back to the current session when the key is not in the map, so the result is null only
   * if neither exists.
   */
  public Session getSessionByKey(String key) {
    Session s = sessions.get(key);
    return s == null ? session : s;
  }

  public void trackActivity(Activity activity, ViewState state, boolean trackVisits) {
    String name = ViewResolver.getName(activity);
    trackView(name, ViewType.ACTIVITY, state, trackVisits);
  }

  public void trackFragment(Fragment fragment, ViewState state, boolean trackVisits) {
    String name = ViewResolver.getName(fragment);
    trackView(name, ViewType.FRAGMENT, state, trackVisits);
  }

  public void ignoreView(View v) {
    ignoredViews.add(new WeakReference<>(v));
  }

  public void trackView(String name, ViewType type, ViewState state, boolean trackVisits) {
    // trackVisits true asks for FULL_TRACKING, false for IGNORE_NAVIGATION_INTERACTION; the same
    // flag is also passed on to the session.
    final EventTrackingMode trackingMode = (trackVisits) ? EventTrackingMode.FULL_TRACKING : EventTrackingMode.IGNORE_NAVIGATION_INTERACTION;
    if (session != null && settings.isTrackingAllowed(trackingMode)) {
      session.trackView(name, type, state, trackVisits);
    }
  }

  public void addTrackedClass(Class cls) {
    trackedClasses.add(cls);
  }

  public void removeTrackedClass(Class cls) {
    trackedClasses.remove(cls);
  }

  public List<Class> getTrackedClasses() {
    // Returns a copy, so callers can't change the tracked set through the returned list.
    return new ArrayList<>(trackedClasses);
  }

  public SessionInfo getPlaybackInfo(final String hash) {
    return session == null ? null : session.getPlaybackInfo(hash);
  }

  public void setScrollPosition(boolean grouped, float x, float y) {
    if (session == null) return;
    session.setScrollPosition(grouped, x, y);
  }

  public boolean isEventEnabled(int type) {
    return session.isEventEnabled(type);
  }

  public void recordEvent(UserInteractionEvent e) {
    if (session != null && settings.isTrackingAllowed(EventTrackingMode.IGNORE_USER_INTERACTION)) {
      session.recordEvent(e);
    }
  }

  public void recordRageClick(RageClickEvent e) {
    if (session != null && settings.isTrackingAllowed(EventTrackingMode.IGNORE_RAGE_CLICKS)) {
      session.recordRageClick(e);
    }
  }

  public void recordScreenEvent(UserInteractionEvent e) {
    if (session != null && settings.isTrackingAllowed(EventTrackingMode.IGNORE_USER_INTERACTION)) {
      session.recordScreenEvent(e);
    }
  }

  public void recordAction(ActionEvent e) {
    if (session != null && settings.isTrackingAllowed(EventTrackingMode.IGNORE_USER_INTERACTION)) {
      session.recordAction(e);
    }
  }

  public void recordCustomEvent(CustomEvent e) {
    if (session != null && settings.isTrackingAllowed(EventTrackingMode.IGNORE_USER_INTERACTION)) {
      session.recordCustomEvent(e);
    }
  }

  public void recordCrash(CrashEvent e) {
    if (session != null && settings.isTrackingAllowed(EventTrackingMode.IGNORE_USER_INTERACTION)) {
      session.recordCrash(e);
    }
  }

  /**
   * Network, screen, image and snapshot events require FULL_TRACKING, unlike the interaction,
   * action, custom and crash events above.
   */
  public void recordNetworkEvent(NetworkEvent e) {
    if (session != null && settings.isTrackingAllowed(EventTrackingMode.FULL_TRACKING)) {
      session.recordNetworkEvent(e);
    }
  }

  public void recordScreen(ScreenEvent e) {
    if (session != null && settings.isTrackingAllowed(EventTrackingMode.FULL_TRACKING)) {
      session.recordScreen(e);
    }
  }

  public void recordImage(ImageEvent e) {
    if (session != null && settings.isTrackingAllowed(EventTrackingMode.FULL_TRACKING)) {
      session.recordImage(e);
    }
  }

  public void recordSnapshot(SnapshotEvent e) {
    if (session != null && settings.isTrackingAllowed(EventTrackingMode.FULL_TRACKING)) {
      session.recordSnapshot(e);
    }
  }

  // move the current session to the stored sessions
  public void cleanSession() {
    // Expects a current session. Afterwards the session is reachable only through the map, so
    // isSessionActive turns false while hasStoredSessions stays true.
    sessions.put(session.getSessionName(), session);
    session = null;
    Logger.log(LogAspect.PRIVATE, tag, "Session cleaned");
    // print all sessions after clean
    for (final Map.Entry<String, Session> entry : sessions.entrySet()) {
      Logger.log(LogAspect.PRIVATE, tag, String.format("Session cleaned: hashmapObjects=[%s]",
          entry.getValue().toString()));
    }
  }

  public void onVisitorUpdated(VisitorInfo info) {
    if (session == null) return;
    String visitorPlayViewUrl = info.getVisitorUrl();
    // A visitor URL is announced only when present, not the literal text "null", and different
    // from the last one announced; lastUrls[1] is updated only when a listener received it, so
    // without a listener the same URL is offered again next time.
    if (visitorPlayViewUrl != null && !visitorPlayViewUrl.equals("null") && !visitorPlayViewUrl.equals(lastUrls[1])) {
      if (listener != null) {
        listener.onVisitorReady(visitorPlayViewUrl);
        lastUrls[1] = visitorPlayViewUrl;
      }
    }
    session.onVisitorUpdated(info);
  }

  public void onSessionUpdated(SessionInfo sessionInfo, String nextId) {
    if (session == null) return;
    String sessionPlayViewUrl = sessionInfo.getPlayUrl();
    // Same de-duplication as for visitor URLs but against lastUrls[0]; here there is no check for
    // the literal text "null".
    if (sessionPlayViewUrl != null && !sessionPlayViewUrl.equals(lastUrls[0])) {
      if (listener != null) {
        listener.onSessionReady(sessionPlayViewUrl);
        lastUrls[0] = sessionPlayViewUrl;
      }
    }
    session.onSessionUpdated(sessionInfo, nextId);
  }

  public boolean isModeEnabled(int mode) {
    return session.isModeEnabled(mode);
  }

  public void setTimestamp(long timestamp) {
    if (session == null) return;
    session.setTimestamp(timestamp);
  }

  public void closeSession(String reason) {
    Logger.log(LogAspect.PRIVATE, tag, "Closing session");

    // Read before cleanSession nulls the current session, after which getSessionName would no
    // longer return this name.
    final String sessionName = getSessionName();

    SdkCore.getSettings().setCloseReason(reason);

    // Only the exact reason "crash" marks the session crashed; reason must be non-null because
    // equals is called on it.
    final boolean isCrashed = reason.equals("crash");
    SdkCore.getSettings().finishSession(true, isCrashed, sessionName);

    // reset session url
    final SessionInfo s = SessionStorage.getSessionInfo();
    // Clearing the stored play URL keeps setIntegrationListener from replaying the closed
    // session's URL to a later listener.
    if (s != null) {
      s.setPlayUrl(null);
      SessionStorage.saveSessionInfo(s);
    }

    // Runs after finishSession and before the listener callback, which receives the name captured
    // above.
    cleanSession();

    SdkCore.getSessionListener().onSessionClosed(isCrashed, sessionName, true);

    Recorder.getInstance().stop();

    SdkCore.getEventTracker().reset();
  }

  public void setIntegrationListener(IntegrationListener listener) {
    // cleanup urls
    lastUrls[0] = null;
    lastUrls[1] = null;

    // set current listener
    this.listener = listener;

    // A null listener just detaches; nothing is replayed.
    if (listener == null) return;

    // try to send last session
    String sessionPlayViewUrl = null;
    final SessionInfo sessionInfo = SessionStorage.getSessionInfo();
    if (sessionInfo != null) sessionPlayViewUrl = sessionInfo.getPlayUrl();
    String visitorPlayViewUrl = SessionStorage.getVisitorUrl();

    // Replayed URLs are recorded in lastUrls, so later onSessionUpdated or onVisitorUpdated calls
    // carrying the same URLs don't notify twice.
    if (sessionPlayViewUrl != null) {
      listener.onSessionReady(sessionPlayViewUrl);
      lastUrls[0] = sessionPlayViewUrl;
    }

    if (visitorPlayViewUrl != null) {
      listener.onVisitorReady(visitorPlayViewUrl);
      lastUrls[1] = visitorPlayViewUrl;
    }
  }

  private void removeView(View v, List<WeakReference<View>> views) {
    // Compares live references with equals, removes the first match and stops; cleared references
    // are skipped and left in place.
    for (int i = 0; i < views.size(); i++) {
      View listedView = views.get(i).get();
      if (listedView != null && listedView.equals(v)) {
        views.remove(i);
        return;
      }
    }
  }
}

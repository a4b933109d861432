// Stand-in for the session-recording SDK's core, which no registry serves: holds one settings, listener, tracker and session manager.
package app.core;

import app.session.SessionManager;
import app.session.settings.SessionSettings;

public final class SdkCore {

    // Settings come first: SessionManager's field initialiser reads them.
    private static final SessionSettings settings = new SessionSettings();
    private static final SessionListener sessionListener = new SessionListener();
    private static final EventTracker eventTracker = new EventTracker();
    private static final SessionManager sessionManager = new SessionManager();

    private SdkCore() {
    }

    public static SessionSettings getSettings() {
        return settings;
    }

    public static SessionListener getSessionListener() {
        return sessionListener;
    }

    public static EventTracker getEventTracker() {
        return eventTracker;
    }

    public static SessionManager getSessionManager() {
        return sessionManager;
    }
}

// Stand-in for the session-recording SDK's session storage, which no registry serves: keeps the last session info and visitor URL in memory.
package app.util;

import app.api.model.SessionInfo;

public final class SessionStorage {

    private static SessionInfo sessionInfo;
    private static String visitorUrl;

    private SessionStorage() {
    }

    public static SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public static void saveSessionInfo(SessionInfo info) {
        sessionInfo = info;
    }

    public static String getVisitorUrl() {
        return visitorUrl;
    }

    public static void saveVisitorUrl(String url) {
        visitorUrl = url;
    }
}

// Stand-in for the session-recording SDK's integration listener, which no registry serves: told when session and visitor URLs are ready.
package com.smartlook.sdk.smartlook;

public interface IntegrationListener {

    void onSessionReady(String sessionUrl);

    void onVisitorReady(String visitorUrl);
}

/*
 * Checks the session manager of the session-recording SDK. It covers starting a session from the
 * API key in the manifest meta-data, which views and events a session keeps under each tracking
 * mode, what closing a session stores and resets, and which URLs the integration listener
 * receives. The manager and the SDK's settings, listener, recorder and storage are shared statics,
 * so each test begins from the state resetSdk restores.
 */
package com.melvabex.orderalert.woocommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melvabex.orderalert.library.fragments.TutorialPageFragment;
import com.smartlook.sdk.smartlook.IntegrationListener;
import com.smartlook.sdk.smartlook.analytics.event.annotations.EventTrackingMode;
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewState;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.model.SessionInfo;
import app.api.model.VisitorInfo;
import app.core.Recorder;
import app.core.SdkCore;
import app.session.Session;
import app.session.SessionManager;
import app.session.network.events.NetworkEvent;
import app.session.tracking.events.ActionEvent;
import app.session.tracking.events.RageClickEvent;
import app.util.SessionStorage;

/** app.session.SessionManager on the session-recording SDK's stand-in, whose state is static. */
public class SessionManagerTest extends AppTestCase {

    /**
     * Its state lives in the SDK's statics, so a new test instance does not bring new state;
     * resetSdk clears it before each test.
     */
    private final SessionManager manager = SdkCore.getSessionManager();

    @Before
    public void resetSdk() {
        // Clears every piece of state the tests below change: the active and stored sessions, the
        // listener, the saved session info and visitor URL, the tracking mode, the crash flag and
        // the recorder.
        manager.session = null;
        manager.sessions.clear();
        manager.setIntegrationListener(null);
        SessionStorage.saveSessionInfo(null);
        SessionStorage.saveVisitorUrl(null);
        SdkCore.getSettings().setTrackingMode(EventTrackingMode.FULL_TRACKING);
        SdkCore.getSessionListener().crashed = false;
        Recorder.getInstance().reset();
    }

    @Test
    public void appStartWithApiKeyInManifestStartsSession() {
        OrderAlertApp app = (OrderAlertApp) context();
        // The first onCreate runs with the manifest as built, without the API key meta-data, and
        // must leave no session.
        app.onCreate();
        assertFalse(manager.isSessionActive());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.smartlook.ApiKey", "rec-key");
        // The second run sees the key added to the mutable package info and must start a session
        // that is also recording.
        app.onCreate();
        assertTrue(manager.isSessionActive());
        assertTrue(manager.isRecording());
    }

    @Test
    public void sessionTracksByModeAndClosesUnderItsName() {
        // Under FULL_TRACKING the START view and a network event are offered first.
        manager.startSession();
        Session session = manager.session;
        TutorialPageFragment fragment = new TutorialPageFragment();
        manager.trackFragment(fragment, ViewState.START, true);
        manager.recordNetworkEvent(new NetworkEvent());

        // After the switch to IGNORE_USER_INTERACTION five more calls follow, yet the asserts
        // below keep only two views and two events in all, with the rage click last.
        SdkCore.getSettings().setTrackingMode(EventTrackingMode.IGNORE_USER_INTERACTION);
        manager.trackFragment(fragment, ViewState.STOP, true);
        manager.trackFragment(fragment, ViewState.STOP, false);
        manager.recordAction(new ActionEvent());
        manager.recordNetworkEvent(new NetworkEvent());
        RageClickEvent rageClick = new RageClickEvent();
        manager.recordRageClick(rageClick);

        assertEquals(2, session.trackedViews.size());
        // The second view can only come from one of the two STOP calls, and it is kept with
        // trackVisits false.
        assertEquals("TutorialPageFragment", session.trackedViews.get(1).name);
        assertFalse(session.trackedViews.get(1).trackVisits);
        assertEquals(2, session.events.size());
        assertSame(rageClick, session.events.get(1));

        // Puts an event in the tracker's queue so the test can see closeSession empty it.
        SdkCore.getEventTracker().events.add(rageClick);
        // Closing with "crash" ends the session, keeps it among the stored sessions under its own
        // name, hands that name and a set crash flag to the session listener, and stops the
        // recorder.
        manager.closeSession("crash");
        assertFalse(manager.isSessionActive());
        assertTrue(manager.hasStoredSessions());
        assertSame(session, manager.sessions.get(session.getSessionName()));
        assertEquals(session.getSessionName(), SdkCore.getSessionListener().sessionName);
        assertTrue(SdkCore.getSessionListener().crashed);
        assertTrue(Recorder.getInstance().isStopped());
        assertTrue(SdkCore.getEventTracker().events.isEmpty());
    }

    @Test
    public void integrationListenerGetsEachUrlOnce() {
        SessionInfo stored = new SessionInfo();
        stored.setPlayUrl("https://rec.example/s1");
        // The play URL is saved before the session starts and the listener is set only afterwards,
        // yet the first update carrying that same info still reaches the listener.
        SessionStorage.saveSessionInfo(stored);
        manager.startSession();
        final List<String> told = new ArrayList<>();
        manager.setIntegrationListener(new IntegrationListener() {
            @Override
            public void onSessionReady(String sessionUrl) {
                told.add(sessionUrl);
            }

            @Override
            public void onVisitorReady(String visitorUrl) {
                told.add(visitorUrl);
            }
        });
        manager.onSessionUpdated(stored, "1");
        SessionInfo next = new SessionInfo();
        next.setPlayUrl("https://rec.example/s2");
        manager.onSessionUpdated(next, "2");
        // A visitor URL that is the text "null" is not passed on, and the repeated visitor URL is
        // passed once. Three URLs therefore arrive in order, and the session URL follows the
        // latest update.
        manager.onVisitorUpdated(new VisitorInfo("null"));
        manager.onVisitorUpdated(new VisitorInfo("https://rec.example/v1"));
        manager.onVisitorUpdated(new VisitorInfo("https://rec.example/v1"));

        assertEquals(Arrays.asList("https://rec.example/s1", "https://rec.example/s2", "https://rec.example/v1"), told);
        assertEquals("https://rec.example/s2", manager.getSessionUrl());
    }
}

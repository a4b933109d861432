// Stand-in for the session-recording SDK's session listener, which no registry serves: remembers the last closed session.
package app.core;

public class SessionListener {

    public String sessionName;
    public boolean crashed;
    public boolean closed;

    public void onSessionClosed(boolean crashed, String sessionName, boolean closed) {
        this.crashed = crashed;
        this.sessionName = sessionName;
        this.closed = closed;
    }
}

// Stand-in for the session-recording SDK's recorder, which no registry serves: only remembers whether it was stopped.
package app.core;

public final class Recorder {

    private static final Recorder INSTANCE = new Recorder();

    private boolean stopped;

    private Recorder() {
    }

    public static Recorder getInstance() {
        return INSTANCE;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}

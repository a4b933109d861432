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

    // For tests: the recorder's state is static.
    public void reset() {
        stopped = false;
    }

    public boolean isStopped() {
        return stopped;
    }
}

// Stand-in for the session-recording SDK's event tracker, which no registry serves: a list of events that reset() clears.
package app.core;

import java.util.ArrayList;
import java.util.List;

public class EventTracker {

    public final List<Object> events = new ArrayList<>();

    public void reset() {
        events.clear();
    }
}

// Stand-in for the session-recording SDK's screen event, which no registry serves.
package app.session.tracking.events;

public class ScreenEvent {
}

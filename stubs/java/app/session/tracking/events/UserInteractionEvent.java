// Stand-in for the session-recording SDK's user interaction event, which no registry serves.
package app.session.tracking.events;

public class UserInteractionEvent {
}

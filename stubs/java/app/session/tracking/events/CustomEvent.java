// Stand-in for the session-recording SDK's custom event, which no registry serves.
package app.session.tracking.events;

public class CustomEvent {
}

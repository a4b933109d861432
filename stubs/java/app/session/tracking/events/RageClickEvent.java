// Stand-in for the session-recording SDK's rage click event, which no registry serves.
package app.session.tracking.events;

public class RageClickEvent {
}

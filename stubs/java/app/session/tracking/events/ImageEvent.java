// Stand-in for the session-recording SDK's image event, which no registry serves.
package app.session.tracking.events;

public class ImageEvent {
}

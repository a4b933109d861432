// Stand-in for the session-recording SDK's action event, which no registry serves.
package app.session.tracking.events;

public class ActionEvent {
}

// Stand-in for the session-recording SDK's session info, which no registry serves: holds a play URL.
package app.api.model;

public class SessionInfo {

    private String playUrl;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
}

package com.calviren.modules.signal.models;

/**
 * One user of the room as the peers message describes him. audio and video are the extra values 1
 * or 2, null when not sent. Serialized as the extra of updateExtra, so unset fields stay null and
 * are left out.
 */
public class MediaUser {
    private String id;
    private String name;
    private String icon;
    private Integer audio;
    private Integer video;
    private Integer terminal;
    private Boolean connected;
    private Boolean currentUser;

    /**
     * Takes every value of the given user.
     */
    public void copy(MediaUser mediaUser) {
        id = mediaUser.id;
        name = mediaUser.name;
        icon = mediaUser.icon;
        audio = mediaUser.audio;
        video = mediaUser.video;
        terminal = mediaUser.terminal;
        connected = mediaUser.connected;
        currentUser = mediaUser.currentUser;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getAudio() {
        return audio;
    }

    public void setAudio(Integer audio) {
        this.audio = audio;
    }

    public Integer getVideo() {
        return video;
    }

    public void setVideo(Integer video) {
        this.video = video;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public Boolean getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(Boolean currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public String toString() {
        return "MediaUser{id='" + id + "', terminal=" + terminal + ", connected=" + connected
                + ", audio=" + audio + ", video=" + video + "}";
    }
}

package com.calviren.data;

import java.io.Serializable;

/**
 * One member of a call as the views show him. audio and video hold the extra values (1 or 2) the
 * member's side sent.
 */
public class MemberBean implements Serializable {
    private String id;
    private String name;
    private String avatar;
    private int audio;
    private int video;
    private boolean connected;

    public MemberBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAudio() {
        return audio;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}

package com.lornevo.webrtc_conference.view;

/**
 * The extra a conference peer publishes about itself: its name and icon, and whether its audio
 * and video are on (1) or off (2).
 */
public class MemberBean {
    private String name;
    private String icon;
    private int audio;
    private int video;
}

/*
 * Payload listing a conference's participants. infos maps a string key to a PeerBean with
 * terminal, userId, connection state and a MemberBean extra. peers is a list of strings. main
 * builds a small instance and prints its JSON.
 */
package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;
import com.lornevo.Json;
import com.lornevo.webrtc_conference.view.MemberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConferencePeersContent extends Content {
    /**
     * This has no default, so it is null until setInfos runs or the JSON contains it.
     */
    private Map<String, PeerBean> infos;
    /**
     * This starts as an empty list, but setPeers or the JSON parse can replace it, including with
     * null.
     */
    private List<String> peers = new ArrayList<>();

    public Map<String, PeerBean> getInfos() {
        return infos;
    }

    public void setInfos(Map<String, PeerBean> infos) {
        this.infos = infos;
    }

    public List<String> getPeers() {
        return peers;
    }

    public void setPeers(List<String> peers) {
        this.peers = peers;
    }

    /**
     * The per-peer entry inside infos. Its extra field is a nested MemberBean object rather than a
     * string.
     */
    public static class PeerBean {
        private int terminal;
        private String userId;
        private int connectState;
        private MemberBean extra;

        public int getTerminal() {
            return terminal;
        }

        public void setTerminal(int terminal) {
            this.terminal = terminal;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getConnectState() {
            return connectState;
        }

        public void setConnectState(int connectState) {
            this.connectState = connectState;
        }

        public MemberBean getExtra() {
            return extra;
        }

        public void setExtra(MemberBean extra) {
            this.extra = extra;
        }
    }

    /**
     * Builds one PeerBean with connectState 12 and userId set, and one peer string, then prints
     * the JSON. terminal is never set, so it stays 0.
     */
    public static void main(String[] args) {
        ConferencePeersContent mContent = new ConferencePeersContent();
        HashMap<String, PeerBean> peerBeanHashMap = new HashMap<>();
        mContent.setInfos(peerBeanHashMap);
        PeerBean peerBean = new PeerBean();
        peerBean.setConnectState(12);
        peerBean.setUserId("fdsafsf");
        // The entry is added after setInfos, but it still appears in the output. setInfos keeps
        // the same map reference, so the map is not copied.
        peerBeanHashMap.put("dsafasfas", peerBean);
        ArrayList<String> strings = new ArrayList<>();
        strings.add("fdsaafasfdasf");
        mContent.setPeers(strings);
        System.out.println(Json.getInstance().toJson(mContent));
    }
}

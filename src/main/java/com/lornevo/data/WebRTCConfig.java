/*
 * Holds the settings for one WebRTC call session and fills them from a Gson JsonObject.
 * fromJsonObject reads each top-level key named by a FIELD_ constant and calls the matching
 * setter. Two keys are nested: the "ice" array becomes a list of IceServerConfig objects, each
 * parsed by its own fromJsonObject, and the "hosts" object becomes an inner Hosts instance. Keys
 * missing from the JSON leave the current values alone, so an instance can be filled from several
 * objects in turn. Everything else is getters and setters, plus toString for logging.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebRTCConfig implements Serializable {
    /**
     * FIELD_ constants are the exact JSON keys that fromJsonObject looks up. JsonObject.get
     * matches case-sensitively and the casing differs from key to key ("server" against
     * "SenderID"), so a key must be copied exactly or its value is silently skipped.
     */
    public final static String FIELD_SERVER = "server";
    public final static String FIELD_SERVERSFU = "serverSfu";
    public final static String FIELD_ICE = "ice";
    public final static String FIELD_SENDERID="SenderID";
    public final static String FIELD_SENDERDISPLAYNAME="SenderDisplayName";
    public final static String FIELD_TITLE="Title";
    public final static String FIELD_SESSIONID="SessionID";
    public final static String FIELD_TEID="teid";
    public final static String FIELD_EXPIRE="expire";
    public final static String FIELD_SIGNALRETRYWAIT="retryWait";
    public final static String FIELD_SIGNALMAXRETRY="signalMaxRetry";
    public final static String FIELD_HTTPMAXRETRY="httpMaxRetry";
    public final static String FIELD_WEBRCT_CONNECTTIMEOUT="timeout";
    public final static String FIELD_CALLTYPE="CallType";
    public final static String FIELD_VIDEOCALL="VideoCall";
    public final static String FIELD_RTCTYPE="RtcType";
    /**
     * Codes 0 to 4 for the callType field, which fromJsonObject reads from the "CallType" key.
     */
    public final static int CALLTYPE_VIDEO=0;
    public final static int CALLTYPE_AUDIO=1;
    public final static int CALLTYPE_VOICE=2;
    public final static int CALLTYPE_PTT_NORMAL=3;
    public final static int CALLTYPE_PTT_INTERACTIVE=4;
    /**
     * Note that the single-chat value is 1 and the group value is 0, which is the reverse of the
     * RTCTYPE_ pair below, so the two pairs cannot be swapped for each other.
     */
    public final static int SINGLECHAT_VIDEOCALL=1;
    public final static int GROUPCHAT_VIDEOCALL=0;

    /**
     * Codes for the rtcType field, which fromJsonObject reads from the "RtcType" key.
     */
    public final static int RTCTYPE_ONEPERSON=0;
    public final static int RTCTYPE_GROUP=1;
    public final static String  FIELD_VIDEOBANDWIDTH="videoBandwidth";
    public final static String  FIELD_AUDIOBANDWIDTH="audioBandwidth";
    public final static String  FIELD_RESOLUTION="resolution";
    public final static String  FIELD_HOSTS="hosts";
    public final static String  FIELD_FOCUSUSERJID="focusUserJid";
    public final static String  FIELD_MAXPARTICIPANTS="maxParticipants";
    public final static String  FIELD_MAXVIEWS="maxViews";
    private String server;
    private String serverSfu;
    private List<IceServerConfig> iceServerConfigs;
    private String senderId;
    private String senderDisplayName;
    private String title;
    private String sessionId;
    private String teId;
    /**
     * Starts at 60000 and is replaced only when the JSON has a non-null "expire" value.
     */
    private long expireTime=60000;
    private long webRtcConnectTimeout=30000;//30秒，通过WebRTC建立连接的超时时间
    /**
     * These three primitives stay 0 unless the JSON supplies "retryWait", "signalMaxRetry" or
     * "httpMaxRetry", so a caller should expect zero retries or zero wait by default.
     */
    private long retrywaitTime;
    private int signalMaxRetry;
    private int httpMaxRetry;
    /**
     * Boxed so that null can mean the key never arrived. Auto-unboxing a null value into an int
     * throws NullPointerException, so callers must check before comparing these with the CALLTYPE_
     * or RTCTYPE_ codes.
     */
    private Integer callType;
    private Integer videoCall;
    private Integer rtcType;
    private int videoBandwidth;
    private int audioBandwidth;
    private int resolution;
    private Hosts hosts;
    private String focusUserid;
    private String remoteLocalIconPath;
    /**
     * Math.random() lies in [0,1), so the expression covers [1,101) and the int cast truncates it
     * to 1..100. For example, 0.994 gives 100.4, which becomes 100. Each new instance draws its
     * own starting value. The field is public and writable.
     */
    public int sendIqId= (int) (Math.random()*100+1);
    private String jingleSid;
    private int maxParticipants;
    private int maxViews;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public Integer getCallType() {
        return callType;
    }

    public void setCallType(Integer callType) {
        this.callType = callType;
    }
    public Integer getVideoCall() {
        return videoCall;
    }
    public void setVideoCall(Integer videoCall) {
        this.videoCall = videoCall;
    }
    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderDisplayName() {
        return senderDisplayName;
    }

    public void setSenderDisplayName(String senderDisplayName) {
        this.senderDisplayName = senderDisplayName;
    }

    public String getRemoteLocalIconPath() {
        return remoteLocalIconPath;
    }

    public void setRemoteLocalIconPath(String remoteLocalIconPath) {
        this.remoteLocalIconPath = remoteLocalIconPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTeId() {
        return teId;
    }

    public void setTeId(String teId) {
        this.teId = teId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getRetrywaitTime() {
        return retrywaitTime;
    }

    public void setRetrywaitTime(long retrywaitTime) {
        this.retrywaitTime = retrywaitTime;
    }

    public int getSignalMaxRetry() {
        return signalMaxRetry;
    }

    public void setSignalMaxRetry(int signalMaxRetry) {
        this.signalMaxRetry = signalMaxRetry;
    }

    public int getHttpMaxRetry() {
        return httpMaxRetry;
    }

    public void setHttpMaxRetry(int httpMaxRetry) {
        this.httpMaxRetry = httpMaxRetry;
    }

    public long getWebRtcConnectTimeout() {
        return webRtcConnectTimeout;
    }

    public void setWebRtcConnectTimeout(long webRtcConnectTimeout) {
        this.webRtcConnectTimeout = webRtcConnectTimeout;
    }

    /**
     * Returns the list object itself, not a copy. The value is null until fromJsonObject has seen
     * a non-empty "ice" array or a caller has set a list.
     */
    public List<IceServerConfig> getIceServerConfigs() {
        return iceServerConfigs;
    }

    public void setIceServerConfigs(List<IceServerConfig> iceServerConfigs) {
        this.iceServerConfigs = iceServerConfigs;
    }
    public Integer getRtcType() {
        return rtcType;
    }

    public void setRtcType(Integer rtcType) {
        this.rtcType = rtcType;
    }
    public String getServerSfu() {
        return serverSfu;
    }

    public void setServerSfu(String serverSfu) {
        this.serverSfu = serverSfu;
    }
    public int getVideoBandwidth() {
        return videoBandwidth;
    }

    public void setVideoBandwidth(int videoBandwidth) {
        this.videoBandwidth = videoBandwidth;
    }

    public int getAudioBandwidth() {
        return audioBandwidth;
    }

    public void setAudioBandwidth(int audioBandwidth) {
        this.audioBandwidth = audioBandwidth;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public Hosts getHosts() {
        return hosts;
    }

    public void setHosts(Hosts hosts) {
        this.hosts = hosts;
    }

    public String getFocusUserid() {
        return focusUserid;
    }

    public void setFocusUserid(String focusUserid) {
        this.focusUserid = focusUserid;
    }
    public String getJingleSid() {
        return jingleSid;
    }

    public void setJingleSid(String jingleSid) {
        this.jingleSid = jingleSid;
    }

    public int getMaxParticipants() {
        return maxParticipants;
    }

    public void setMaxParticipants(int maxParticipants) {
        this.maxParticipants = maxParticipants;
    }

    public int getMaxViews() {
        return maxViews;
    }

    public void setMaxViews(int maxViews) {
        this.maxViews = maxViews;
    }

    /**
     * Merges rather than resets: every present, non-null key overwrites its field, and every other
     * field keeps its value. A JsonObject always reports isJsonObject() as true, so only a null
     * argument triggers the early return. If a value has the wrong shape, its getAs call throws
     * partway through, and the fields assigned before that point stay changed.
     */
    public void fromJsonObject(JsonObject jo){
        if(jo==null||!jo.isJsonObject())
            return;
        JsonElement j=jo.get(FIELD_SERVER);
        if(j!=null&&!j.isJsonNull()){
            setServer(j.getAsString());
        }
        j=jo.get(FIELD_SERVERSFU);
        if(j!=null&&!j.isJsonNull()){
            setServerSfu(j.getAsString());
        }
        // A new list replaces the old one only when "ice" is a non-empty array. An empty array, or
        // a non-array value, keeps the previous list, which may be null. Elements that are not
        // objects are skipped, so [{..},"x",{..}] yields a list of two entries.
        j=jo.get(FIELD_ICE);
        if(j!=null&&j.isJsonArray()){
            JsonArray ja=j.getAsJsonArray();
            if(ja!=null&&ja.size()>0){
                iceServerConfigs=new ArrayList<IceServerConfig>();
                for(int i=0;i<ja.size();i++){
                    JsonElement je=ja.get(i);
                    if(je!=null&&je.isJsonObject()){
                        IceServerConfig iceServerConfig=new IceServerConfig();
                        iceServerConfig.fromJsonObject(je.getAsJsonObject());
                        iceServerConfigs.add(iceServerConfig);
                    }
                }
            }
        }

        // getAsInt accepts a numeric JSON primitive or a numeric string, and the result is
        // autoboxed into the Integer field.
        j=jo.get(FIELD_CALLTYPE);
        if(j!=null&&!j.isJsonNull()){
            setCallType(j.getAsInt());
        }
        j=jo.get(FIELD_VIDEOCALL);
        if(j!=null&&!j.isJsonNull()){
            setVideoCall(j.getAsInt());
        }
        j=jo.get(FIELD_SENDERID);
        if(j!=null&&!j.isJsonNull()){
            setSenderId(j.getAsString());
        }
        j=jo.get(FIELD_SENDERDISPLAYNAME);
        if(j!=null&&!j.isJsonNull()){
            setSenderDisplayName(j.getAsString());
        }
        j=jo.get(FIELD_TITLE);
        if(j!=null&&!j.isJsonNull()){
            setTitle(j.getAsString());
        }
        j=jo.get(FIELD_SESSIONID);
        if(j!=null&&!j.isJsonNull()){
            setSessionId(j.getAsString());
        }
        j=jo.get(FIELD_TEID);
        if(j!=null&&!j.isJsonNull()){
            setTeId(j.getAsString());
        }
        // A present "expire" value overrides the 60000 default. Absence is the only way to keep
        // that default, because an explicit 0 is stored as 0.
        j=jo.get(FIELD_EXPIRE);
        if(j!=null&&!j.isJsonNull()){
            setExpireTime(j.getAsLong());
        }
        // The "retryWait" key fills retrywaitTime, and "signalMaxRetry" and "httpMaxRetry" below
        // fill the two retry counts.
        j=jo.get(FIELD_SIGNALRETRYWAIT);
        if(j!=null&&!j.isJsonNull()){
            setRetrywaitTime(j.getAsLong());
        }
        j=jo.get(FIELD_SIGNALMAXRETRY);
        if(j!=null&&!j.isJsonNull()){
            setSignalMaxRetry(j.getAsInt());
        }
        j=jo.get(FIELD_HTTPMAXRETRY);
        if(j!=null&&!j.isJsonNull()){
            setHttpMaxRetry(j.getAsInt());
        }

        // Like callType, this stays null when "RtcType" is absent or JSON null.
        j=jo.get(FIELD_RTCTYPE);
        if(j!=null&&!j.isJsonNull()){
            setRtcType(j.getAsInt());
        }
        // Bandwidth and resolution are stored as plain ints with no range check. An absent key
        // leaves 0.
        j=jo.get(FIELD_AUDIOBANDWIDTH);
        if(j!=null&&!j.isJsonNull()){
            setAudioBandwidth(j.getAsInt());
        }
        j=jo.get(FIELD_VIDEOBANDWIDTH);
        if(j!=null&&!j.isJsonNull()){
            setVideoBandwidth(j.getAsInt());
        }
        j=jo.get(FIELD_RESOLUTION);
        if(j!=null&&!j.isJsonNull()){
            setResolution(j.getAsInt());
        }
        // Only an object value is used, and a fresh Hosts replaces any earlier one completely
        // instead of being merged into it. Hosts is an inner class, so new Hosts() here is bound
        // to this WebRTCConfig.
        j=jo.get(FIELD_HOSTS);
        if(j!=null&&j.isJsonObject()){
            Hosts hosts=new Hosts();
            hosts.fromJsonObject(j.getAsJsonObject());
            setHosts(hosts);
        }
        // The JSON key is "focusUserJid", but the value goes into focusUserid.
        j=jo.get(FIELD_FOCUSUSERJID);
        if(j!=null&&!j.isJsonNull()){
            setFocusUserid(j.getAsString());
        }
        // maxParticipants and maxViews below are stored without validation and stay 0 when absent.
        j=jo.get(FIELD_MAXPARTICIPANTS);
        if(j!=null&&!j.isJsonNull()){
            setMaxParticipants(j.getAsInt());
        }
        j=jo.get(FIELD_MAXVIEWS);
        if(j!=null&&!j.isJsonNull()){
            setMaxViews(j.getAsInt());
        }
    }

    /**
     * Lists every field, including sendIqId. iceServerConfigs and hosts are rendered through their
     * own toString, and a null field prints as "null".
     */
    @Override
    public String toString() {
        return "WebRTCConfig{" +
                "server='" + server + '\'' +
                ", serverSfu='" + serverSfu + '\'' +
                ", iceServerConfigs=" + iceServerConfigs +
                ", senderId='" + senderId + '\'' +
                ", senderDisplayName='" + senderDisplayName + '\'' +
                ", title='" + title + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", teId='" + teId + '\'' +
                ", expireTime=" + expireTime +
                ", webRtcConnectTimeout=" + webRtcConnectTimeout +
                ", retrywaitTime=" + retrywaitTime +
                ", signalMaxRetry=" + signalMaxRetry +
                ", httpMaxRetry=" + httpMaxRetry +
                ", callType=" + callType +
                ", videoCall=" + videoCall +
                ", rtcType=" + rtcType +
                ", videoBandwidth=" + videoBandwidth +
                ", audioBandwidth=" + audioBandwidth +
                ", resolution=" + resolution +
                ", hosts=" + hosts +
                ", focusUserid='" + focusUserid + '\'' +
                ", remoteLocalIconPath='" + remoteLocalIconPath + '\'' +
                ", sendIqId=" + sendIqId +
                ", jingleSid='" + jingleSid + '\'' +
                ", maxParticipants=" + maxParticipants +
                ", maxViews=" + maxViews +
                '}';
    }

    /**
     * A non-static inner class, so each Hosts keeps a reference to its enclosing WebRTCConfig.
     * Serializing a Hosts therefore writes the outer object too, and a Hosts can only be created
     * through an existing WebRTCConfig.
     */
    public class Hosts implements Serializable{
        public final static String FIELD_BRIDGE="bridge";
        public final static String FIELD_DOMAIN="domain";
        public final static String FIELD_FOCUS="focus";
        public final static String FIELD_MUC="muc";
        private String bridge;
        private String domain;
        private String focus;
        private String muc;

        @Override
        public String toString() {
            return "Hosts{" +
                    "bridge='" + bridge + '\'' +
                    ", domain='" + domain + '\'' +
                    ", focus='" + focus + '\'' +
                    ", muc='" + muc + '\'' +
                    '}';
        }

        /**
         * Each key present in the JSON with a non-null value overwrites its field. Keys that are
         * absent or null keep the current value.
         */
        public void fromJsonObject(JsonObject jo){
            if(jo==null||!jo.isJsonObject())
                return;
            // Each of the four keys (bridge, domain, focus, muc) is read as a string. getAsString
            // throws if the value is an object or an array.
            JsonElement j=jo.get(FIELD_BRIDGE);
            if(j!=null&&!j.isJsonNull()){
                setBridge(j.getAsString());
            }
            j=jo.get(FIELD_DOMAIN);
            if(j!=null&&!j.isJsonNull()){
                setDomain(j.getAsString());
            }
            j=jo.get(FIELD_FOCUS);
            if(j!=null&&!j.isJsonNull()){
                setFocus(j.getAsString());
            }
            j=jo.get(FIELD_MUC);
            if(j!=null&&!j.isJsonNull()){
                setMuc(j.getAsString());
            }
        }
        public String getBridge() {
            return bridge;
        }

        public void setBridge(String bridge) {
            this.bridge = bridge;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getFocus() {
            return focus;
        }

        public void setFocus(String focus) {
            this.focus = focus;
        }

        public String getMuc() {
            return muc;
        }

        public void setMuc(String muc) {
            this.muc = muc;
        }
    }
    /**
     * A static accessor for the "server" key constant. It needs no instance.
     */
    public static String getFieldServer(){
        return FIELD_SERVER;
    }
}

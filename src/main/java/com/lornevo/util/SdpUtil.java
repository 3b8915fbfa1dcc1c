/*
 * Converts between WebRTC SDP text and Jingle XML. For SDP to Jingle, the `parse_*` methods strip
 * a fixed-length attribute prefix with `substring` and split the rest on spaces. `getLinesInLines`
 * and `getLineInSession` pick lines by prefix, falling back from media lines to session lines. The
 * `*_withBuffer` methods write transport, fingerprint, candidate and rtcp-fb elements into a
 * caller-owned `XmlSerializer`. For Jingle to SDP, `prototype_RtcpFbFromJingle` reads dom4j
 * elements and appends `a=rtcp-fb` lines to a `StringBuilder`. The parsers expect lines that
 * already start with the matching prefix.
 */
package com.lornevo.util;

import android.util.Log;

import com.lornevo.data.WebRtcSdp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.dom4j.Element;
import org.xmlpull.v1.XmlSerializer;

public class SdpUtil {

    private static final String TAG = "SdpUtil";

    /**
     * Keeps, in order, every element whose namespace URI equals `namespace`; `namespace` must be
     * non-null.
     */
    public static
    List<Element> getElements4NameSpace(List<Element> elements, String namespace) {
        List<Element> eles = new ArrayList<>();
        for (Element e : elements) {
            if (namespace.equals(e.getNamespaceURI())) {
                eles.add(e);
            }
        }
        return eles;
    }

    public static
    Element getEle4NameSpace(List<Element> elements, String namespace) {
        // The loop keeps overwriting `ele`, so the last matching element wins; null is returned
        // when none matches.
        Element ele = null;

        Log.d(TAG, "getEle4NameSpace: nameSpace == " + namespace);
        for (Element e : elements) {
            Log.d(TAG, "getEle4NameSpace: e.getNamespace() == " + e.getNamespace());
            if (namespace.equals(e.getNamespaceURI())) {
                ele = e;
            }
        }
        return ele;
    }


    public static
    void prototype_RtcpFbFromJingle(Element element, String payloadtype, StringBuilder stringBuilder) {
        // The trr-int interval is emitted before the per-payload feedback lines.
        Element trr = getEle4NameSpace(element.elements("rtcp-fb-trr-int"), "urn:xmpp:jingle:apps:rtp:rtcp-fb:0");
        if (trr != null) {
            String value = trr.attributeValue("value");
            if (value == null) {
                value =  "0";
            }
            // Written with `*` rather than the payload type; a missing value attribute becomes
            // "0".
            stringBuilder.append("a=rtcp-fb:" + "*" + " " + "trr-int" + " " +  value + "\r\n");
        }
        List<Element> fbs = getElements4NameSpace(element.elements("rtcp-fb"), "urn:xmpp:jingle:apps:rtp:rtcp-fb:0");
        for (Element fb : fbs) {
            // For example, `type="nack" subtype="pli"` with payload 100 appends "a=rtcp-fb:100
            // nack pli\r\n"; without a subtype only the type is written.
            stringBuilder.append("a=rtcp-fb:" + payloadtype + " " + fb.attributeValue("type"));
            String subtype = fb.attributeValue("subtype");
            if (subtype != null) {
                stringBuilder.append(" " + subtype);
            }
            stringBuilder.append("\r\n");
        }
    }

    /**
     * Trims, then drops the two-character "m=" prefix. For example, "m=audio 9 UDP/TLS/RTP/SAVPF
     * 111" gives [audio, 9, UDP/TLS/RTP/SAVPF, 111]. A null line gives null.
     */
    public static
    String[] parse_mline(String line) {
        if (line == null) {
            return null;
        }
        String trim = line.trim();
        return trim.substring(2).split(" ");
    }

    /**
     * Matches with `startsWith` and never returns null; no match yields an empty list.
     */
    public static
    List<String> getLinesInLines(String[] lines, String prefix) {
        List<String> iceList = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                iceList.add(line);
            }
        }
        return iceList;
    }

    /**
     * Returns the first line with the prefix, or null.
     */
    public static
    String getLineInLines(String[] lines, String prefix) {
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    /**
     * Media-level lines take priority; session lines are consulted only when the media section has
     * none.
     */
    public static
    List<String> getLineInSession(String[] lines, String prefix, String[] session) {
        List<String> list = getLinesInLines(lines, prefix);
        if (list == null || list.size() == 0) {
            list = getLinesInLines(session, prefix);
            return list;
        }
        return list;
    }

    public static
    List<String> parse_rtpmap(String line) {
        List<String> rtpdmap = new ArrayList<>();
        // 9 is the length of "a=rtpmap:". "a=rtpmap:111 opus/48000/2" gives [111, opus, 48000, 2],
        // and "a=rtpmap:100 VP8/90000" gives [100, VP8, 90000, 1].
        String[] parts = line.substring(9).split(" ");
        rtpdmap.add(parts[0]);

        String[] params = parts[1].split("/");
        if (params != null) {
            rtpdmap.add(params[0]);
            if (params.length >= 2) {
                rtpdmap.add(params[1]);
            }

            //没有通道数时默认为单通道
            if (params.length >= 3) {
                rtpdmap.add(params[2]);
            } else {
                rtpdmap.add("1");
            }
        }

        return rtpdmap;
    }

    public static
    List<String> parse_fmtp(String line) {
        List<String> fmtpList = new ArrayList<>();

        // 7 is the length of "a=fmtp:". "a=fmtp:111 minptime=10;useinbandfec=1" gives [111,
        // minptime=10, useinbandfec=1].
        String[] parts = line.substring(7).split(" ");
        if (parts != null) {
            fmtpList.add(parts[0]);
            // Only the single token after the payload type is split on semicolons; anything after
            // a further space is not included.
            if (parts.length > 1) {
                String[] fmtps = parts[1].split(";");
                if (fmtps != null) {
                    for (String f : fmtps) {
                        fmtpList.add(f);
                    }
                }
            }
        }
        return fmtpList;
    }

    public static
    String[] parse_rtcpfb(String line) {
        // 10 is the length of "a=rtcp-fb:". "a=rtcp-fb:100 nack pli" gives [100, nack, pli].
        String[] parts = line.substring(10).split(" ");
        return parts;
    }

    public static
    String[] parse_extmap(String line) {
        // 9 is the length of "a=extmap:".
        String[] parts = line.substring(9).split(" ");
        return parts;
    }

    public static
    List<String> iceparams(String[] sdp, String[] sessionpart) {
        // The result is either empty, when either attribute is missing, or exactly [ufrag, pwd]
        // taken from the first line of each.
        List<String> iceList = new ArrayList<>();
        List<String> ufragLines = getLineInSession(sdp, "a=ice-ufrag:", sessionpart);
        List<String> pwdLines = getLineInSession(sdp, "a=ice-pwd:", sessionpart);
        String ice_ufrag = ufragLines.isEmpty() ? null : ufragLines.get(0);
        String ice_pwd = pwdLines.isEmpty() ? null : pwdLines.get(0);
        if (ice_ufrag == null || ice_pwd == null) {
            return iceList;
        }
        ice_ufrag = parse_iceufrag(ice_ufrag);
        ice_pwd = parse_icepwd(ice_pwd);
        iceList.add(ice_ufrag);
        iceList.add(ice_pwd);
        return iceList;
    }

    public static
    String parse_iceufrag(String line) {
        // 12 is the length of "a=ice-ufrag:".
        return line.substring(12);
    }

    public static
    String parse_icepwd(String line) {
        // 10 is the length of "a=ice-pwd:".
        return line.substring(10);
    }

    public static
    String[] parse_sctpmap(String line) {
        // 10 is the length of "a=sctpmap:".
        return line.substring(10).split(" ");
    }

    public static
    String[] parse_fingerprint(String line) {
        // 14 is the length of "a=fingerprint:". "a=fingerprint:sha-256 AB:CD" gives [sha-256,
        // AB:CD].
        return line.substring(14).split(" ");
    }

    public static
    void ftcpFbToJingle_withBuffer(XmlSerializer xmlSerializer, String[] sdp, String payloadtype) throws IOException {
        // The prefix includes the payload type, so only this codec's feedback lines are converted.
        for (String fb : getLinesInLines(sdp, "a=rtcp-fb:" + payloadtype)) {
            String[] parts = parse_rtcpfb(fb);
            if (parts == null || parts.length < 2) {
                continue;
            }
            // A trr-int line becomes its own element, and only when it carries a value; every
            // other type becomes an rtcp-fb element, with a subtype if one is present.
            if (parts[1].equals("trr-int")) {
                if (parts.length > 2) {
                    xmlSerializer.startTag(null, "rtcp-fb-trr-int");
                    xmlSerializer.attribute(null, "xmlns", "urn:xmpp:jingle:apps:rtp:rtcp-fb:0");
                    xmlSerializer.attribute(null, "value", parts[2]);
                    xmlSerializer.endTag(null, "rtcp-fb-trr-int");
                }
            } else {
                xmlSerializer.startTag(null, "rtcp-fb");
                xmlSerializer.attribute(null, "xmlns", "urn:xmpp:jingle:apps:rtp:rtcp-fb:0");
                xmlSerializer.attribute(null, "type", parts[1]);
                if (parts.length > 2) {
                    xmlSerializer.attribute(null, "subtype", parts[2]);
                }
                xmlSerializer.endTag(null, "rtcp-fb");
            }
        }
    }

    public static
    void candidateToJingle_withBuffer(XmlSerializer xmlSerializer, String line) throws IOException {
        // A fresh random id is generated on each call, so repeated calls for the same line give
        // different ids.
        String id = UUID.randomUUID().toString();

        if (line.contains("candidate")) {
            // Restores the "a=" prefix so the 12-character "a=candidate:" offset used for the
            // foundation also fits bare "candidate:" strings.
            if (!line.startsWith("a=")) {
                line = "a=" + line;
            }
            if (line.contains("\r\n")) {
                // Strips a trailing CRLF so the last token carries no line break.
                line = line.substring(0, line.length() - 2);
            }
            String[] parts = line.split(" ");

            // Expected token layout: foundation, component, protocol, priority, ip, port, "typ",
            // type, then key/value pairs. At least eight tokens are assumed; a line whose seventh
            // token is not "typ" writes nothing.
            if (!"typ".equals(parts[6])) {
                return;
            }
            xmlSerializer.startTag(null, "candidate");

            xmlSerializer.attribute(null, "foundation", parts[0].substring(12));
            xmlSerializer.attribute(null, "component", parts[1]);
            // The protocol is lower-cased, so "UDP" is written as "udp".
            xmlSerializer.attribute(null, "protocol", parts[2].toLowerCase());
            xmlSerializer.attribute(null, "priority", parts[3]);
            xmlSerializer.attribute(null, "ip", parts[4]);
            xmlSerializer.attribute(null, "port", parts[5]);
            xmlSerializer.attribute(null, "type", parts[7]);
            String generation = "0";
            // Walks the key/value pairs from index 8 in steps of two; unknown keys are skipped
            // along with their values.
            for (int i = 8; i < parts.length; i += 2) {
                if ("raddr".equals(parts[i])) {
                    xmlSerializer.attribute(null, "rel-addr", parts[i + 1]);
                } else if ("rport".equals(parts[i])) {
                    xmlSerializer.attribute(null, "rel-port", parts[i + 1]);
                } else if ("generation".equals(parts[i])) {
                    generation = parts[i + 1];
                } else if ("tcptype".equals(parts[i])) {
                    xmlSerializer.attribute(null, "tcptype", parts[i + 1]);
                }
            }

            // The generation defaults to "0" when absent; network is always written as "1".
            xmlSerializer.attribute(null, "generation", generation);
            xmlSerializer.attribute(null, "network", "1");
            xmlSerializer.attribute(null, "id", id);
            xmlSerializer.endTag(null, "candidate");
        } else {
            Log.d(TAG, "candidateToJingle_withBuffer: parseCandidate called with a line that is not a candidate line");
        }
    }

    public static
    void transportToJingle_withBuffer(XmlSerializer xmlSerializer, String[] medialines, WebRtcSdp webrtcsdp) throws IOException {
        List<String> iceparams = iceparams(medialines, webrtcsdp.sdpSession);
        // Empty strings are written as ufrag and pwd when either ICE attribute is missing.
        String ufrag = "", pwd = "";
        if (iceparams != null && iceparams.size() > 0) {
            ufrag = iceparams.get(0);
            pwd = iceparams.get(1);
        }
        xmlSerializer.startTag(null, "transport");
        xmlSerializer.attribute(null, "xmlns", "urn:xmpp:jingle:transports:ice-udp:1");
        xmlSerializer.attribute(null, "ufrag", ufrag);
        xmlSerializer.attribute(null, "pwd", pwd);

        // Only the first sctpmap line is used. "a=sctpmap:5000 webrtc-datachannel 1024" writes
        // number 5000, protocol webrtc-datachannel and streams 1024.
        String sctpmaps = getLineInLines(medialines, "a=sctpmap:");
        if (sctpmaps != null) {
            String[] sctpmap = parse_sctpmap(sctpmaps);
            xmlSerializer.startTag(null, "sctpmap");
            xmlSerializer.attribute(null, "xmlns", "urn:xmpp:jingle:transports:dtls-sctp:1");
            xmlSerializer.attribute(null, "number", sctpmap[0]);
            xmlSerializer.attribute(null, "protocol", sctpmap[1]);
            if (sctpmap.length > 2) {
                xmlSerializer.attribute(null, "streams", sctpmap[2]);
            }
            xmlSerializer.endTag(null, "sctpmap");
        }

        // Passes `isinitiator=false`, so each fingerprint carries the media's setup role instead
        // of `required`.
        fingerprintsToJingle_withBuffer(xmlSerializer, medialines, webrtcsdp, false);
        // `iceparams` never returns null, so candidates are written even when no ufrag was found.
        if (iceparams != null) {
            List<String> candidates = getLineInSession(medialines, "a=candidate:", webrtcsdp.sdpSession);
            for (String c : candidates) {
                candidateToJingle_withBuffer(xmlSerializer, c);
            }
        }
        xmlSerializer.endTag(null, "transport");
    }

    public static
    void fingerprintsToJingle_withBuffer(XmlSerializer xmlSerializer, String[] medialines, WebRtcSdp webrtcsdp, boolean isinitiator) throws IOException {
        // Fingerprints come from the media lines, or from the session when the media has none;
        // each one becomes a fingerprint element whose text is the digest.
        List<String> fingerprints = getLineInSession(medialines, "a=fingerprint:", webrtcsdp.sdpSession);
        for (String f : fingerprints) {
            String[] fingerprint = parse_fingerprint(f);
            xmlSerializer.startTag(null, "fingerprint");
            xmlSerializer.attribute(null, "xmlns", "urn:xmpp:jingle:apps:dtls:0");
            xmlSerializer.attribute(null, "hash", fingerprint[0]);
            if (isinitiator) {
                xmlSerializer.attribute(null, "required", "true");
            } else {
                // The setup value comes from the media lines only; substring(8) strips "a=setup:",
                // leaving for example "actpass".
                String expectedSetup = getLineInLines(medialines, "a=setup:");
                if (expectedSetup != null) {
                    xmlSerializer.attribute(null, "setup", expectedSetup.substring(8));
                }
            }
            xmlSerializer.text(fingerprint[1]);
            xmlSerializer.endTag(null, "fingerprint");
        }
    }

    public static
    String[] mergeSetData(String[] arrays, List<String> set) {
        List<String> arrays1 = new ArrayList<>();
        arrays1.addAll(Arrays.asList(arrays));
        arrays1.addAll(set);
        String[] result = arrays1.toArray(new String[arrays1.size()]);
        return result;
    }

    public static
    String[] removePiontValueInArray(String[] strings, int position) {
        List<String> value = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            if (i != position) {
                value.add(strings[i]);
            }
        }

        String[] result = value.toArray(new String[value.size()]);
        return result;
    }

}

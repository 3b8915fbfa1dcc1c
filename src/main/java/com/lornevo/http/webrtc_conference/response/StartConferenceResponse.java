package com.lornevo.http.webrtc_conference.response;

import com.lornevo.http.webrtc_conference.request.EnterResponse;

/**
 * Reply of starting a conference: the same {"code":1,"classUrl":…,"conference":{…}} as entering one.
 */
public class StartConferenceResponse extends EnterResponse {
}

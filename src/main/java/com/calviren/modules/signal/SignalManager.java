package com.calviren.modules.signal;

import com.alibaba.fastjson.JSONObject;
import com.calviren.modules.signal.models.MediaUser;
import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.data.IMResult;
import com.calviren.tccore.promise.Promise;

import java.util.List;

/**
 * Signalling of one conference room: joins it with the enter code, keeps the list of its users
 * and carries messages to them. Users are reported as the events signal.data.UserAdded,
 * UserChanged and UserLeft; failures as signal.error.
 */
public interface SignalManager {
    /**
     * Resolves with the verify reply (userId, roomId, terminal, service, turnServers).
     */
    Promise<JSONObject> start();

    void stop();

    Promise<IMResult> sendData(IMData data);

    /**
     * 1 or 2, as the extra "video" value the other users see.
     */
    void switchVideo(int switchValue);

    /**
     * 1 or 2, as the extra "audio" value the other users see.
     */
    void switchAudio(int switchValue);

    List<MediaUser> getMediaUsers();
}

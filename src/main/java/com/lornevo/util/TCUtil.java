/*
 * Shows an incoming conference invitation by passing its session id, timeout, topic id and inviter
 * to the running HailStormService. When the runtime holds no service context, the invitation is
 * dropped.
 */
package com.lornevo.util;

import com.lornevo.data.SimpleUser;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.messagecenter.event.InvitedTCEvent;
import com.lornevo.runtime.Runtime;

public class TCUtil {
    private static final String TAG = "TCUtil";

    public static void dealWithNewVoipWhenCurNotWork(InvitedTCEvent config) {
        LogEx.d(TAG, "dealWithNewVoipWhenCurNotWork() called with: config = [" + config + "]");
        HailStormService service = (HailStormService) Runtime.getInstance().getServiceContext();
        if (service != null) {
            String sid = config.getSid();
            int timeout = config.getTimeout();
            String teid = config.getTeId();
            SimpleUser inviter = config.getInviter();
            service.showConference(sid, timeout, teid, inviter);
        }
    }
}

package com.lornevo.util;

import com.lornevo.data.LocationEntity;
import com.lornevo.runtime.Runtime;

import java.util.Iterator;

/**
 * The chats whose location requests are being answered, kept in
 * Runtime.getLocationEntityHashMap() and reported by HailStormService.
 */
public class ReportLocationHelper {
    private static final ReportLocationHelper instance = new ReportLocationHelper();

    private ReportLocationHelper() {
    }

    public static ReportLocationHelper getInstance() {
        return instance;
    }

    /**
     * Stops reporting the location to the chat teId.
     */
    public void removeTask(String teId) {
        if (teId == null) {
            return;
        }
        synchronized (Runtime.getInstance().getLocationEntityHashMap()) {
            Iterator<java.util.Map.Entry<String, LocationEntity>> it =
                    Runtime.getInstance().getLocationEntityHashMap().entrySet().iterator();
            while (it.hasNext()) {
                java.util.Map.Entry<String, LocationEntity> entry = it.next();
                if (teId.equals(entry.getKey()) || teId.equals(entry.getValue().getTeId())) {
                    it.remove();
                }
            }
        }
    }
}

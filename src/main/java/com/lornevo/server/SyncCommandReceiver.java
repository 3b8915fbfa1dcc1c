/*
 * Starts a sync whenever sync command events arrive: it collects entity data from AcuServerUtils
 * and runs the topic and URL sync command through CommandCenter. The event list's contents are
 * never read, so each delivery triggers exactly one sync whatever its size. An MException from the
 * command is printed and then dropped.
 */
package com.lornevo.server;

import com.lornevo.data.EntityData;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SyncCommandEvent;
import com.lornevo.util.AcuServerUtils;

import java.util.List;

import org.command.CommandCenter;
import org.exception.MException;

public class SyncCommandReceiver implements EventListener<SyncCommandEvent> {
    /**
     * Created eagerly at class load and returned by getInstance.
     */
    private static SyncCommandReceiver commandReceiver = new SyncCommandReceiver();

    public static SyncCommandReceiver getInstance() {
        return commandReceiver;
    }

    @Override
    public void onEvent(List<SyncCommandEvent> list) {
        EntityData[] syncEntityData = AcuServerUtils.getSyncEntityData();
        try {
            // The route string selects the session module's sync handler, and the collected entity
            // array is passed as its argument.
            CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/syncTopicEntitysAndUrlEntity",syncEntityData);
        } catch (MException e) {
            e.printStackTrace();
        }
    }
}

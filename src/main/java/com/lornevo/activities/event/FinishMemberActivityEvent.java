package com.lornevo.activities.event;

/**
 * Posted on the RxBus when the member chooser closes with a choice; the chosen members are in
 * Runtime.getSelectionList().
 */
public class FinishMemberActivityEvent {
}

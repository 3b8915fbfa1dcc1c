package com.lornevo.server;

import android.content.Context;

import com.lornevo.data.TCCallTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

import java.util.List;

/**
 * Decides per added topic whether to update unread state, notify, or only play sound and vibrate.
 */
public class NewMessageReceiver implements EventListener<AddTopicEvent>{
    private static final String TAG = "NewMessageReceiver";

    @Override
    public void onEvent(List<AddTopicEvent> events) {
        for (AddTopicEvent event : events) {
            Topic t = event.getTopic();
            LogEx.v(TAG, "NewMessageReceiver message");
            if (t == null || t.getId() == null) {
                LogEx.w(TAG, "recived msg is null");
                break;
            }

            // te stays null when the topic's entity is not in the runtime map.
            String teId = t.getTopicEntityId();
            TopicEntity te = null;
            if(Runtime.getInstance().getAllTopicEntity().containsKey(teId)){
                te = Runtime.getInstance().getAllTopicEntity().get(teId);
            }

            // Call topics set the assistant unread flag. Type-1 "call" topics set it from the
            // sequence comparison, and other content types clear it.
            if(t instanceof TCCallTopic){
                if("call".equals(t.getContentType())){
                    int callType = ((TCCallTopic) t).getType();
                    if(callType == 1){
                        if(t.getSequence() != null && te != null) {
                            // Strictly greater only. A sequence equal to the entity's current one
                            // counts as already read.
                            boolean isTransactionUnreadAfterLatest = t.getSequence() > te.getCurrentSequence() ? true : false;
                            te.setShowUnreadUseForAssistant(isTransactionUnreadAfterLatest);
                        }
                    }
                } else {
                    if(te != null){
                        te.setShowUnreadUseForAssistant(false);
                    }
                }
            }

            String selfUserId = null;
            if(Runtime.getInstance().getCurrentUser() != null){
                selfUserId = Runtime.getInstance().getCurrentUser().getId();
            }
            // A topic sent by the current user never notifies. It only clears any pending temp
            // unread on its entity.
            if(selfUserId != null && t.getUserId() != null && selfUserId.equals(t.getUserId())){
                if(te != null && te.getTempUnread() > 0){
                    ChatUtils.dealWithTempUnreadLogical(te.getId(), 0, false);
                } else{
                    //skip because tempUnread not exit for te
                }
                break;
            }

            // Full notification applies only when the user is not viewing this entity. It requires
            // the entity to exist, not be in do-not-disturb, and have both the entity and event
            // notify flags set.
            if(AppBuffer.curViewTopicEntity == null || !AppBuffer.curViewTopicEntity.getId().equals(t.getTopicEntityId())){
                if(!Runtime.getInstance().getDoNotDisturbSet().contains(t.getTopicEntityId())){
                    TopicEntity tp = Runtime.getInstance().getAllTopicEntity().get(teId);
                    if(tp == null){
                        break;
                    }
                    if(tp.isNeedNotify() == false) {
                        break;
                    }

                    if(!event.isNeedNotify()){
                        break;
                    }

                    notifyLogic(t);
                //topic is in do_not_disturb TE collection
                } else {
                    // Do-not-disturb topics get no notification and go through the separate unread
                    // handling.
                    DataUtil.dealWithUnreadLogic4DoNotDisturbTopic();
                }
            } else {
                // For the entity on screen, only sound and vibration are played, unless it is in
                // do-not-disturb.
                if(!Runtime.getInstance().getDoNotDisturbSet().contains(t.getTopicEntityId())){
                    Context context = Runtime.getInstance().getContext();
                    NotificationManagerCtl.getInstance().playAndVibrate(context);
                }
            }
        }
    }

    private void notifyLogic(Topic t) {
        if(t == null || t.getTopicEntityId() == null){
            return;
        }

        TopicEntity tp = Runtime.getInstance().getAllTopicEntity().get(t.getTopicEntityId());
        if(tp == null){
            return;
        }

        // A topic older than the entity's current sequence gives no notification. An equal
        // sequence still notifies.
        if(tp.getCurrentSequence() != null && tp.getCurrentSequence() > t.getSequence()){
            LogEx.d(TAG, "Recived the new msg seq is lower than te latestSeq so will not send notify ! topicSeq= " + t.getSequence() + " the teSeq= " + tp.getLastestSequence());
            return;
        }

        // Refreshes the entity title before the unread handling runs.
        tp.setTitle(DataUtil.getTeTileLogical(tp, Runtime.getInstance().getCurrentUser()));
        DataUtil.dealWithUnreadLogicNew(t, tp);
    }
}

/*
 * Passes each note call to the real method and hands the update time of what comes back to
 * NoteUtil. Timeline fetches pass true and other fetches false to
 * dealWithUpdateTimeAfterGetDataFromServer, while updateNote and sendNoteComment report through
 * dealWithUpdateTimeAfterSendDataFromLocal. Null or empty results are returned without recording a
 * time, and unknown names pass straight through.
 */
package com.lornevo.storage;

import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.intercepter.StorageIntercepter.AcuMethod;
import com.lornevo.util.NoteUtil;

import org.util.SortedMap;

public class NoteStorage implements Storage{
    private static final String TAG = NoteStorage.class.getName();
    @Override
    public Object handleCommand(Object proxy, AcuMethod method, Object[] args) throws Throwable {
        String operationName = method.getName();
        if(operationName.equals("getNoteTimeLineData")){
            SortedMap<Long, NoteMessage> resultNoteList =(SortedMap<Long, NoteMessage>) method.invoke(proxy, args);
            // The null and size checks mean get(0) runs only on a non-empty result.
            if(null != resultNoteList && resultNoteList.size() > 0){
                NoteUtil.dealWithUpdateTimeAfterGetDataFromServer(resultNoteList.get(0).getUpdateTime(), true);
            }
            return resultNoteList;
        }else if(operationName.equals("getNotes")){
            SortedMap<Long, NoteMessage> resultNoteList = (SortedMap<Long, NoteMessage>) method.invoke(proxy, args);
            if(null != resultNoteList && resultNoteList.size() > 0){
                NoteUtil.dealWithUpdateTimeAfterGetDataFromServer(resultNoteList.get(0).getUpdateTime(), false);
            }
            return resultNoteList;
            
        }else if(operationName.equals("getNote")){
            NoteMessage resultNoteMessage = (NoteMessage) method.invoke(proxy, args);
            if(null != resultNoteMessage){
                NoteUtil.dealWithUpdateTimeAfterGetDataFromServer(resultNoteMessage.getUpdateTime(), false);
            }
            return resultNoteMessage;
        }else if(operationName.equals("getNoteComments")){
            SortedMap<Long, NoteComment> resultNoteList = (SortedMap<Long, NoteComment>) method.invoke(proxy, args);
            if(null != resultNoteList && resultNoteList.size() > 0){
                NoteUtil.dealWithUpdateTimeAfterGetDataFromServer(resultNoteList.get(0).getUpdateTime(), false);
            }
            return resultNoteList;
        }else if(operationName.equals("updateNote")){
            NoteMessage resultNoteMessage = (NoteMessage) method.invoke(proxy, args);
            if(null != resultNoteMessage){
                // Results of local sends go to the send variant rather than the server-fetch one.
                NoteUtil.dealWithUpdateTimeAfterSendDataFromLocal(resultNoteMessage.getUpdateTime());
            }
            return resultNoteMessage;
        }else if(operationName.equals("sendNoteComment")){
            NoteComment resultNoteComment = (NoteComment) method.invoke(proxy, args);
            if(null != resultNoteComment){
                NoteUtil.dealWithUpdateTimeAfterSendDataFromLocal(resultNoteComment.getUpdateTime());
            }
            return resultNoteComment;
        }else{
            return method.invoke(proxy, args);
        }
    }

    /**
     * No state is held, so there is nothing to clear.
     */
    @Override
    public void reset() {

    }
}

/*
 * Fetches one page of a user's timeline between two times and converts each returned JSON object
 * into a NoteMessage. The notes are collected into a SortedMap keyed by note id and creation time.
 * A response code other than 1 becomes an HttpRuntimeException that carries the server's code and
 * description. When notes arrive, the first entry's update time is handed to NoteUtil.
 */
package com.lornevo.http.note;

import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.util.NoteUtil;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import org.util.SortedMap;

public class NoteModule {
    private static final String TAG = "NoteModule";

    public Observable<SortedMap<String,NoteMessage>> getTimeLineDatas(long start, long endTime, int limit, String uid) {
        INoteService noteService = NetClient.create(INoteService.class);
        return noteService.getTimeLineDatas(start, endTime, limit, uid)
                .compose(RxHelper.applySchedulers())
                .flatMap(new Function<GetTimeLineResult, ObservableSource<SortedMap<String,NoteMessage>>>() {
            @Override
            public ObservableSource<SortedMap<String,NoteMessage>> apply(GetTimeLineResult getTimeLineResult) throws Exception {
                // Only code 1 counts as success, and every other code ends the stream with an
                // error.
                if(getTimeLineResult.getCode()==1){
                    SortedMap<String,NoteMessage> datas=new SortedMap<>(0);
                    for(JsonObject jsonObject:getTimeLineResult.getNotebases()){
                        NoteMessage nm=new NoteMessage();
                        nm.fromTimeLineJsonObject(jsonObject);
                        // Keys join the id and creation time with an underscore, so id "n7"
                        // created at 1690 becomes "n7_1690".
                        datas.put(nm.getId()+"_"+nm.getCreateTime(),nm);
                    }
                    // The guard keeps NoteUtil from being called when the page came back empty.
                    if(datas.size()>0){
                        NoteUtil.dealWithUpdateTimeAfterGetDataFromServer(datas.get(0).getUpdateTime(),true);
                    }
                    return Observable.just(datas);
                }else{
                    return Observable.error(new HttpRuntimeException(getTimeLineResult.getCode(),getTimeLineResult.getDescription()));
                }
            }
        });
    }
}

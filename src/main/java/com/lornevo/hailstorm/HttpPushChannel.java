/*
 * Polls the chat server for events over HTTP until stopped. Each pass sends a GET with the stored
 * push code, the app version and a counter n. The reply is parsed into a push code, a quiet flag
 * and an event list, and the push code is saved. A leading sync-command event is handled as a sync
 * and its channel id is stored; otherwise the events go to handleEvents. Any error ends run, and
 * the catch blocks map it to a cause that getCause returns. stop clears the running flag and
 * closes the connections kept in httpclientList.
 */
package com.lornevo.hailstorm;

import android.content.Context;

import com.lornevo.ChatApplication;
import com.lornevo.hailstorm.data.PushMessage;
import com.lornevo.hailstorm.data.PushSortResult;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SyncCommandEvent;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class HttpPushChannel extends PushChannel {
	private final static String TAG = "HttpPushChannel";
	/**
	 * Checked at the top of each pass and again before events are handled; stop sets it to false.
	 */
	private boolean isRunning ;
	/**
	 * Time of the last event in the most recent non-empty batch.
	 */
	private long lastTime = 0;
	/**
	 * Passed to every doGetRequest call; stop closes each connection held in it.
	 */
	private List<HttpConnUtil.Connection> httpclientList = new ArrayList<HttpConnUtil.Connection>() ;
	
	public HttpPushChannel(Context context){
		super(context);
		cause = 0;
	}
	
	public void stop(){
		isRunning = false;
		try {
			for (HttpConnUtil.Connection httpClient :httpclientList ) {
               httpClient.close();
               LogEx.d("HailStormService","HttpPushChannel in stop ");
            }
		} catch (Throwable e) {
			e.printStackTrace();
		} 
	}
	
	public void run() {
	    try {
	        isRunning = true;
	        prepare();
	        while (isRunning) {
	            try{
	                // The version name is read once and cached in AppBuffer for every later
	                // request.
	                if(AppBuffer.appVersionCode == null){
	                    AppBuffer.appVersionCode = Utils.getCurVersionName(ChatApplication.getContext());
	                }

	                Long curPushCode = getLatestPushCode();	
	                if(com.lornevo.runtime.Runtime.getInstance().getChannelId() == null){
	                	com.lornevo.runtime.Runtime.getInstance().setChannelId(getChanelIdFromSp());
	                }
	                // In connect state 10, n is reset to 0 and the state is set to connecting at
	                // most once per 50 seconds. For example, with latestNTime 100000, a pass at
	                // 140000 only logs, while one at 160000 resets.
	                if(10 == AcuServerConstant.connet_state){
	                	long curNTime = System.currentTimeMillis();
	                	long latestNTime = AppBuffer.latestNTime;
	                	long sub = curNTime- latestNTime;
	                	if(sub < 50000){
	                		LogEx.d("HttpPushChannel","In idle < 50s time curNTime= "+curNTime+" latestNTime= "+latestNTime );
	                	}else{
	                		LogEx.d("HttpPushChannel","Reset N=0 ! curNTime= "+curNTime+" latestNTime= "+latestNTime );
	                		AppBuffer.latestNTime = curNTime;
	                		AppBuffer.conntN = 0;
		                	DataUtil.refreshConnectState(AcuServerConstant.CONNECT_STATE_CONNECTING);
	                	}
	                }
	                JsonObject eventJson = null;
	                // With a stored push code the query is c, v and n; without one it is v and n
	                // only. n is post-incremented, so each request sends the current count.
	                if(curPushCode != null){
	                    eventJson = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(Conf.getAcuChatServer()+"/rest/events?c="+curPushCode+"&v="+
	                            AppBuffer.appVersionCode+"&n="+AppBuffer.conntN++, httpclientList));
	                }else{
	                    eventJson = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(Conf.getAcuChatServer()+"/rest/events?"+
	                            "v="+AppBuffer.appVersionCode+"&n="+AppBuffer.conntN++, httpclientList));
	                }
                    LogEx.d("HailStormService","http_connected_result "+ eventJson.toString());
                    onerror = false;
	                PushSortResult pushResult = new PushSortResult();
                    pushResult.fromJsonObject(eventJson);
	                PushMessage pushMessage = new PushMessage();
	                // A failure to parse the events only loses those events: the finally block
	                // still saves the new push code and quiet flag, so the next request moves past
	                // them.
	                try{
	                	pushMessage.fromJsonObject(eventJson);
	                }catch(Throwable e){//解析事件错误
	                	LogEx.e(TAG,"analyze eventJson error, we will miss the event eventJson= "+eventJson+" the error is= "+e.getMessage());
	                }finally{
                        setPushCode2Sp(pushResult.getPushCode());
                        AppBuffer.isNeedQuietFromServer = pushResult.isNeedQuiet();
	                }
	                
	                List<Event> events = pushMessage.getEvents();
	                if(events != null && events.size()>0){
		                lastTime = events.get(events.size()-1).getTime();
	                    if(isRunning){
			                // Only the first event's type is checked. If it is a sync command, the
			                // batch is treated as a sync and none of its events go to
			                // handleEvents.
			                if(events.get(0) instanceof SyncCommandEvent){
			                	dealWithEntitySync(pushMessage.getHeartBeatTime());
                                SyncCommandEvent syncCommandEvent = (SyncCommandEvent)events.get(0);
                                LogEx.d("channelId","in HttpPushChannel channelId= "+syncCommandEvent.getChannelId());
                                if(syncCommandEvent != null && syncCommandEvent.getChannelId() != null){
                                    com.lornevo.runtime.Runtime.getInstance().setChannelId(syncCommandEvent.getChannelId());
                                    setChanelId2Sp(syncCommandEvent.getChannelId());
                                }
                            }else{
			                    handleEvents(events);
			                }
	                    }
	                }
	                
                }catch(IOException e){
                    // An I/O error whose message mentions 503 marks the channel for automatic
                    // re-login, then is rethrown to end the loop.
                    if(e.getMessage().contains("503")){
                        setCause(CAUSE_NEED2AUTOLOGIN);
                    }
	            	throw e;
                }catch(Throwable ex){
                    if(ex instanceof MException){
                        MException mex = (MException)ex;
                        // Codes from 4000 to 4999 also mean automatic re-login. The outer
                        // MException block excludes that range, so it leaves the cause set here.
                        if(mex.getCode() >= 4000 && mex.getCode() < 5000){//4000 范围内为服务器错误
        	            	setCause(CAUSE_NEED2AUTOLOGIN);
                        }
                        throw mex;
					}
					// Any other error is wrapped, so it reaches the final Throwable handler and
					// counts as a connection failure.
					throw new RuntimeException(ex);
				}    
	            
	        }
	    } catch (IOException e) {
	    	LogEx.d("HailStormService","HttpPushChanel run IOException"+e.getMessage());
	    	// A 503 keeps the re-login cause set inside the loop instead of replacing it with a
	    	// connection failure.
	    	if(e.getMessage() == null || !e.getMessage().contains("503")){
	    		setCause(CAUSE_CONNECT_FAILED);
	    	}
	    } catch (MException e) {
			// Codes 57, 1060 and 1220 map to their own causes. Other server exceptions outside
			// 4000 to 4999 count as a connection failure, and non-server exceptions leave the
			// cause unchanged.
			if(e != null && e.getCode() == 57){
				setCause(CAUSE_SERVER_NO_USER);
			}else if(e != null && e.getCode() == 1060){
				setCause(CAUSE_ERROR_LOGIN_OTER_DEVICE);
			}else if(e != null && e.getCode() == 1220){
				setCause(CAUSE_ERROR_PSWCHANGED);
			}else if(e.isServerException() && !(e.getCode() >= 4000 && e.getCode() < 5000)){

				setCause(CAUSE_CONNECT_FAILED);
			}
		}catch (Throwable e1) {
			LogEx.d("HailStormService","HttpPushChanel run Throwable"+e1.getMessage());
			setCause(CAUSE_CONNECT_FAILED);
		}
	}

	@Override
	public void terminated() {
	}
	
	private void dealWithReadSync(){
        Command command = Command.create("/acucom/ISessionModule/syncPartiesRead4TopicEntity", new ArrayList<Object>());
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            public void onCommandResult(CommandResult result) {
                CommandResult.ResultType type = result.getResultType();
                switch (type) {
                    case Failed:
                        LogEx.d("dealWithReadSync",result.getError().getMessage());
                        break;
                }
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
        }
	}


	
	public int getCause(){
		 return this.cause;
	}
}

/*
 * Reconciles server topic-entity events after a sync with the entities Runtime already holds, so
 * that a local sequence that is ahead is kept. dealWithServerTeAndLocalTeAfterSync walks the
 * events, and for each add or update event whose id exists locally it calls
 * compareServerTeWithLocalTe. When the local sequence wins, that call has already written it into
 * the server object, and the caller's updateCurSeqMap receives the entity id with the local
 * sequence. Events of other types are skipped.
 */
package com.lornevo.util;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.event.AddTopicEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.UpdateTopicEntityEvent;
import com.lornevo.runtime.Runtime;

import org.util.SortedMap;

public class AcuServerSyncUtils {
	 
	private static final String TAG = "com.lornevo.util.AcuServerSyncUtils";

	
	public static void dealWithServerTeAndLocalTeAfterSync(Event[] localCopyEvents,SortedMap<String, Long> updateCurSeqMap){
		

		SortedMap<String,TopicEntity> entityMap = Runtime.getInstance().getAllTopicEntity();
		for(Event event:localCopyEvents){
			
			
			// The type code must match the concrete class, since the event is cast without an
			// instanceof check and a mismatch throws ClassCastException. The two type tests are
			// separate ifs, but values 1 and 2 cannot both match one event.
			if(AcuConstant.TYPE_ADDTOPICENTITY == event.getType()){
				AddTopicEntityEvent aev = (AddTopicEntityEvent)event;
				TopicEntity serverTE = aev.getTopicEntity();

				if(entityMap.containsKey(serverTE.getId())){
					
					TopicEntity localTE = entityMap.get(serverTE.getId()) ;
					// The null check covers a key that is present but mapped to null. When the
					// comparison returns true, it has also overwritten the sequence on serverTE.
					boolean noNeedUpdate = localTE != null && AcuServerSyncUtils.compareServerTeWithLocalTe(localTE,serverTE);
					
					if(noNeedUpdate && localTE!= null){
						// Example: a local sequence of 12 against a server sequence of 9 returns
						// true, sets the server entity to 12 and puts id→12 into the map.
						updateCurSeqMap.put(localTE.getId(),localTE.getCurrentSequence()) ;	
					}

				}
				
			}
			
			
			if(AcuConstant.TYPE_UPDATETOPICENTITY == event.getType()){
				UpdateTopicEntityEvent updateEvent = (UpdateTopicEntityEvent)event;
				
				
				if(entityMap.containsKey(updateEvent.teId)){
					
					TopicEntity localTE = entityMap.get(updateEvent.teId);
					boolean noNeedUpdate = localTE != null && AcuServerSyncUtils.compareServerTeWithLocalTe(localTE,updateEvent);
					
					if(noNeedUpdate && localTE!= null){
						updateCurSeqMap.put(localTE.getId(),localTE.getCurrentSequence()) ;
					}
				}

			}
			
			
		}
		
	}
	
	
	
	public static boolean compareServerTeWithLocalTe(TopicEntity localTE,Object serverTE){
		
		
		if(serverTE instanceof TopicEntity){
			

			TopicEntity serverTe = (TopicEntity) serverTE;
			
			Long localSeq = localTE.getCurrentSequence();
			Long serverSeq = serverTe.getCurrentSequence();

			// The local sequence wins only when it is strictly greater, so equal values return
			// false, or when the server has none. A null local sequence always returns false.
			if(localSeq != null && serverSeq != null && localSeq>serverSeq){
				//本地te seq大于服务器的te seq 服务器不用更新该本地te
				serverTe.setCurrentSequence(localSeq);
				return true;
				
			}else  if(localSeq != null && (serverSeq == null)){
				serverTe.setCurrentSequence(localSeq);
				return true;
			}else{
				return false;
			}
			
		}else if(serverTE instanceof UpdateTopicEntityEvent){
			// Applies the same rule as the TopicEntity branch, but to the event's public
			// currentSequence field.
			UpdateTopicEntityEvent serverUTe = (UpdateTopicEntityEvent) serverTE;
			
			Long localSeq = localTE.getCurrentSequence();
			Long serverSeq = serverUTe.currentSequence;

			if(localSeq != null && serverSeq != null && localSeq>serverSeq){
				//本地te seq大于服务器的te seq 服务器不用更新该本地te
				serverUTe.currentSequence = localSeq;
				return true;
				
			}else  if(localSeq != null && (serverSeq == null)){
				serverUTe.currentSequence = localSeq;
				return true;
			}else{
				return false;
			}
			
		}
		
		
		// Any other type, including null, counts as no local win, so nothing is mutated.
		return false;
	}
	
}

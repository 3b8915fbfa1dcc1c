/*
 * Listens for download progress under a key the caller chooses in the shared callback registry. It
 * keeps the latest whole percent for each message id and passes changes on to the sticker suit
 * list notifier. getInstance returns one shared object, and registCallBack must run before
 * progress can arrive. Readers poll the percent by id, and entries stay until they are cleared by
 * id or, once they reach 100, by clearDoneData.
 */
package com.obralia.ui.event;

import com.lornevo.util.AcuServerUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcuDownloadUIManager implements DownLoadUICallBack{
    public static final String REGISTKEY_ACU = "acu";
    private static AcuDownloadUIManager instance = new AcuDownloadUIManager();
    /**
     * Maps a message id to its last stored percent, from 1 to 100.
     */
    private HashMap<String,Integer> acuMap = new  HashMap<String,Integer>();

    private String type_registkey;
    /**
     * Starts at construction time, so in the first second after creation only a value of 100 gets
     * sent.
     */
    private Long latestUpdateTime = System.currentTimeMillis();
    private NumberFormat numberFormat = NumberFormat.getInstance();
    public AcuDownloadUIManager(){
        // With zero fraction digits, format rounds the percent to a whole number string that
        // parseInt can read.
        numberFormat.setMaximumFractionDigits(0);
    }
    public static AcuDownloadUIManager getInstance(){
        return instance;
    }
    public void registCallBack(String type_registkey){
        // Registering twice under the same key does nothing more, because the registry skips a
        // callback already in that key's list.
        DownLoadUIManager.getInstace().registerDownLoadUICallBack(type_registkey, this);

    }
    public void unregistCallBack(String type_registkey){
        DownLoadUIManager.getInstace().unregisterDownLoadUICallBack(type_registkey, this);
    }

    public void clearDoneData(){
        // Keys are gathered first and removed afterwards, because removing from the map while
        // going through its entry set would throw ConcurrentModificationException.
        List<String> es = new ArrayList<>();
        for(Map.Entry<String,Integer> entry:acuMap.entrySet()){
            if(entry.getValue()!=null && entry.getValue().intValue()==100){
                es.add(entry.getKey());
            }
        }
        for(String key:es){
            acuMap.remove(key);
        }
    }

    /**
     * Returns null for an id that has had no nonzero progress yet, since 0 is never stored.
     */
    public Integer getProNumBySuitId(String suitId){
        if(acuMap.containsKey(suitId)){
            return acuMap.get(suitId);
        }
        return null;
    }
    public void clearProNumBySuitId(String suitId){
        if(acuMap.containsKey(suitId)){
            acuMap.remove(suitId);
        }
    }


    /**
     * A zero total size is skipped, so there is no division by zero. For example, 2 of 3 bytes is
     * 66.67 and formats as 67. A value that rounds to 0 is not stored. The one-second window is
     * shared by all messages, and updates inside it only change the map, except 100, which is
     * always sent.
     */
    @Override
    public void downloadProgress(String model, long contentDownloadSize,
                                 long contentDownloadedSize, String contentPath, String groupId, String messageId) {
        if(contentDownloadSize>0){
            float progress = (float)contentDownloadedSize / contentDownloadSize;
            int num =
                    Integer.parseInt(numberFormat.format((progress*100)));
            if(num>0){
                this.acuMap.put(messageId, num);
                if(num==100 || (System.currentTimeMillis()-this.latestUpdateTime)>1000){
                    this.latestUpdateTime = System.currentTimeMillis();
                    AcuServerUtils.notifyStickerSuitListChanged(groupId, messageId,
                            num);
                }

            }

        }


    }
}

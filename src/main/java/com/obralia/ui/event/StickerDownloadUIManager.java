/*
 * Works like the acu progress listener but is bound to the fixed sticker key, so registering and
 * unregistering take no argument. Stored percents are read back through getProNumBySuitId.
 * Notifications go to the same suit list notifier, passing the group id, message id and percent.
 */
package com.obralia.ui.event;

import com.lornevo.util.AcuServerUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks the whole percent per message id for the fixed sticker key and notifies at most once per
 * second, except that completion is always notified.
 */
public class StickerDownloadUIManager implements DownLoadUICallBack{
    public static final String REGISTKEY_STICKER = "sticker";
    private static StickerDownloadUIManager instance = new StickerDownloadUIManager();
    private HashMap<String,Integer> stickersMap = new  HashMap<String,Integer>();
    /**
     * The timer starts at construction, so early updates below 100 are held until a second has
     * passed.
     */
    private Long latestUpdateTime = System.currentTimeMillis();
    private NumberFormat numberFormat = NumberFormat.getInstance();
    public StickerDownloadUIManager(){
        // With zero fraction digits, the formatted percent is a whole number string that parseInt
        // can read.
        numberFormat.setMaximumFractionDigits(0);
    }
    public static StickerDownloadUIManager getInstance(){
        return instance;
    }
    public void registCallBack(){
        DownLoadUIManager.getInstace().registerDownLoadUICallBack(this.REGISTKEY_STICKER, this);

    }
    public void unregistCallBack(){
        DownLoadUIManager.getInstace().unregisterDownLoadUICallBack(this.REGISTKEY_STICKER, this);
    }

    public void clearDoneData(){
        // Matching keys are collected first, so the map is not changed while its entries are being
        // iterated.
        List<String> es = new ArrayList<>();
        for(Map.Entry<String,Integer> entry:stickersMap.entrySet()){
            if(entry.getValue()!=null && entry.getValue().intValue()==100){
                es.add(entry.getKey());
            }
        }
        for(String key:es){
            stickersMap.remove(key);
        }
    }

    /**
     * Returns null for an unknown id; stored values are always from 1 to 100.
     */
    public Integer getProNumBySuitId(String suitId){
        if(stickersMap.containsKey(suitId)){
            return stickersMap.get(suitId);
        }
        return null;
    }
    public void clearProNumBySuitId(String suitId){
        if(stickersMap.containsKey(suitId)){
            stickersMap.remove(suitId);
        }
    }


    @Override
    public void downloadProgress(String model, long contentDownloadSize,
                                 long contentDownloadedSize, String contentPath, String groupId, String messageId) {
        // A total size of zero or less is ignored, so the division never runs on zero.
        if(contentDownloadSize>0){
            float progress = (float)contentDownloadedSize / contentDownloadSize;
            // For example, 1 of 3 bytes is 33.33 and becomes 33, while 1 of 400 is 0.25, formats
            // as 0 and is dropped by the next check.
            int num =
                    Integer.parseInt(numberFormat.format((progress*100)));
            if(num>0){
                this.stickersMap.put(messageId, num);
                // The timer is shared across message ids, so downloads running together can crowd
                // each other out within a second. A value of 100 skips the timer but still resets
                // it.
                if(num==100 || (System.currentTimeMillis()-this.latestUpdateTime)>1000){
                    this.latestUpdateTime = System.currentTimeMillis();
                    AcuServerUtils.notifyStickerSuitListChanged(groupId, messageId,
                            num);
                }

            }

        }


    }
}

/*
 * Fetches specific topics of a chat by sequence number from the chat server, and copies a reply
 * target's content into a typed replied-message record on another topic. getReplyMsg and
 * getReplyMsgS build the same seqs query and walk the returned "topics" array from last to first,
 * creating each topic from its contentType. The first collects the topics in a list and logs
 * failures; the second keys them by sequence. processReplyMsg makes no network calls and works
 * only on the two topics it is given.
 */
package com.lornevo.modules.net.impl;

import android.util.Log;

import com.lornevo.data.RepliedMsg;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.msgs.LinkTopic;
import com.lornevo.data.msgs.LocationTopic;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.data.reply.VideoReplyContent;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

public class GetReplyMessage {

    /**
     * Log tag for the errors getReplyMsg writes before rethrowing.
     */
    private final static String TAG = "GetReplyMessage";

    public List<Topic> getReplyMsg(String topicEntityId, List<Long> seqs) throws IOException, MException {
        List<Topic> topics = new ArrayList<Topic>();
        StringBuilder builder = new StringBuilder();

        // Every sequence becomes a repeated seqs parameter, e.g. [5, 7] gives "?seqs=5&seqs=7". An
        // empty list adds no query at all, and unlike getReplyMsgS this method still sends the
        // request.
        for (int i = 0; i < seqs.size(); i++) {
            if (i == 0) {
                builder.append("?seqs=");
                builder.append(seqs.get(i));
            } else {
                builder.append("&seqs=");
                builder.append(seqs.get(i));
            }
        }
        String path = Conf.getAcuChatServer() + "/rest/apis/chat/" + topicEntityId + "/topicseqs" + builder.toString();
        String result ;
        try {
            result = HttpConnUtil.doGetRequest(
                    path);
        } catch (MException e) {
            e.printStackTrace();
            // The request URL is logged with the error, then the same exception is rethrown to the
            // caller.
            Log.e(TAG, "getReplyMsg: url:" + path, e);
            throw e;
        }
        try {
            JsonElement te = JsonUtil.parseResponseData(result).get("topics");
            if (te != null && te.isJsonArray()){
                JsonArray ts = te.getAsJsonArray();
                // 逆序处理服务端返回的消息
                for (int iIndex = ts.size() -1; iIndex >= 0; iIndex --){
                    JsonElement tepte = ts.get(iIndex);
                    // A malformed element or a missing contentType aborts the whole call with code
                    // 20203, discarding topics already parsed.
                    if (tepte == null || !tepte.isJsonObject()){
                        throw new MException(20203,"Invalid JSON");
                    }
                    JsonObject thisObj = tepte.getAsJsonObject();
                    JsonElement contentType = thisObj.get("contentType");
                    if (contentType == null){
                        throw new MException(20203,"Invalid JSON");
                    }
                    Topic thisTopic = Topic.createInstanceByContentType(contentType.getAsString());
                    //捕获可能存在的解析错误
                    try {
                        thisTopic.fromJsonObject(thisObj);
                        topics.add(thisTopic);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        System.out.println("Parse topic failed, "+ throwable.getMessage()+" Topic "+thisObj.toString());
                    }
                }
            }
            // A missing or non-array "topics" field yields an empty list rather than an error.
            return topics;
        } catch (MException e) {
            e.printStackTrace();
            Log.e(TAG, "getReplyMsg: url:" + path, e);
            throw e;
        }
    }

    /**
     * Returns topics keyed by their parsed sequence; it writes no log and lets request and parse
     * exceptions reach the caller unchanged.
     */
    SortedMap<Long,Topic> getReplyMsgS(String topicEntityId, List<Long> seqs) throws MException, IOException {
        SortedMap<Long,Topic> topicsMap = new SortedMap<Long,Topic>();
        // An empty seqs list returns an empty map without any request.
        if (seqs.size() == 0){
            return topicsMap;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < seqs.size(); i++) {
            if (i == 0) {
                builder.append("?seqs=");
                builder.append(seqs.get(i));
            } else {
                builder.append("&seqs=");
                builder.append(seqs.get(i));
            }
        }
        JsonElement te = JsonUtil.parseResponseData(
                HttpConnUtil.doGetRequest(
                        Conf.getAcuChatServer() + "/rest/apis/chat/" + topicEntityId + "/topicseqs" + builder.toString()
                )).get("topics");
        if (te != null && te.isJsonArray()){
            JsonArray ts = te.getAsJsonArray();
            // 逆序处理服务端返回的消息
            for (int iIndex = ts.size() -1; iIndex >= 0; iIndex --){
                JsonElement tepte = ts.get(iIndex);
                if (tepte == null || !tepte.isJsonObject()){
                    throw new MException(20203,"Invalid JSON");
                }
                JsonObject thisObj = tepte.getAsJsonObject();
                JsonElement contentType = thisObj.get("contentType");
                if (contentType == null){
                    throw new MException(20203,"Invalid JSON");
                }
                //根据内容类型实例化对应的内容对象
                Topic thisTopic = Topic.createInstanceByContentType(contentType.getAsString());
                try {
                    thisTopic.fromJsonObject(thisObj);
                    // Duplicate sequences overwrite each other; because of the reverse walk, the
                    // entry earliest in the server array is put last and wins.
                    topicsMap.put(thisTopic.getSequence(), thisTopic);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    System.out.println("Parse topic failed, "+ throwable.getMessage()+" Topic "+thisObj.toString());
                }
            }
        }
        return topicsMap;
    }

    /**
     * @Description 处理回复消息
     * @param  @param textMsg 受回复消息
     * @param  @param replyTopic 回复消息
     * @return void
     */
    public void  processReplyMsg(Topic textMsg, Topic replyTopic) {

        // The replied sequence is stored first, so it is set even when replyTopic matches none of
        // the handled types and no replied message is attached.
        textMsg.setRmsgL(replyTopic.getSequence());
        RepliedMsg repliedMsg = null;
        //不同消息处理
        if(replyTopic instanceof TextTopic) {
            repliedMsg = new TextReplyMsg();
            repliedMsg.setAts(replyTopic.getAts());
            repliedMsg.setReserve(replyTopic.getReserve());
            ((TextReplyMsg) repliedMsg).setContent(((TextTopic)replyTopic).getText());
        }
        String contentType = replyTopic.getContentType();
        // Media topics are split by contentType; a null value, or any value other than image,
        // video or file, builds nothing here.
        if (replyTopic instanceof MediaTopic && contentType != null){
            switch (contentType){
                case "image":{
                    repliedMsg = new ImageRepliedMsg();
                    ImageRepliedMsg.ImageReplyContent iContent = new ImageRepliedMsg.ImageReplyContent();
                    iContent.setBig(((MediaTopic)replyTopic).getBig());
                    iContent.setLength(((MediaTopic)replyTopic).getLength());
                    iContent.setName(((MediaTopic)replyTopic).getName());
                    iContent.setRid(((MediaTopic)replyTopic).getResourceId());
                    iContent.setSmall(((MediaTopic)replyTopic).getSmall());
                    iContent.setTrid(((MediaTopic)replyTopic).gettResourceId());
                    iContent.setCaption(((MediaTopic) replyTopic).getCaption());
                    ((ImageRepliedMsg) repliedMsg).setContent(iContent);
                    break;
                }
                case "video":{
                    repliedMsg = new VideoReplyMsg();
                    VideoReplyContent vContent = new VideoReplyContent();
                    vContent.setBig(((MediaTopic)replyTopic).getBig());
                    vContent.setLength(((MediaTopic)replyTopic).getLength());
                    vContent.setName(((MediaTopic)replyTopic).getName());
                    vContent.setRid(((MediaTopic)replyTopic).getResourceId());
                    vContent.setSmall(((MediaTopic) replyTopic).getSmall());
                    vContent.setTrid(((MediaTopic)replyTopic).gettResourceId());
                    ((VideoReplyMsg) repliedMsg).setContent(vContent);
                    break;
                }
                // File replies carry the local path and resource id but no big, small or trid
                // fields, unlike image and video replies.
                case "file":{
                    repliedMsg = new FileReplyMsg();
                    FileReplyMsg.FileReplyContent fContent = new FileReplyMsg.FileReplyContent();
                    fContent.setLength(((MediaTopic)replyTopic).getLength());
                    fContent.setLocalPath(((MediaTopic)replyTopic).getLocalPath());
                    fContent.setName(((MediaTopic)replyTopic).getName());
                    fContent.setCaption(((MediaTopic)replyTopic).getCaption());
                    fContent.setResourceId(((MediaTopic)replyTopic).getResourceId());
                    ((FileReplyMsg) repliedMsg).setContent(fContent);
                    break;
                }
            }
        }
        if (replyTopic instanceof LinkTopic){
            repliedMsg =new LinkReplyMsg();
            LinkReplyMsg.LinkReplyContent lContent = new LinkReplyMsg.LinkReplyContent();
            lContent.setDesp(((LinkTopic)replyTopic).getDesp());
            lContent.setIcon(((LinkTopic)replyTopic).getIcon());
            lContent.setTitle(((LinkTopic)replyTopic).getTitle());
            lContent.setUrl(((LinkTopic)replyTopic).getUrl());
            ((LinkReplyMsg) repliedMsg).setContent(lContent);
        }
        if (replyTopic instanceof LocationTopic){
            repliedMsg =new LocationReplyMsg();
            LocationReplyMsg.LocationReplyContent lContent = new LocationReplyMsg.LocationReplyContent();
            lContent.setAddress(((LocationTopic)replyTopic).getAddress());
            lContent.setLatitude(((LocationTopic)replyTopic).getLatitude());
            lContent.setLongitude(((LocationTopic)replyTopic).getLongitude());
            lContent.setCaption(((LocationTopic) replyTopic).getCaption());
            lContent.setName(((LocationTopic)replyTopic).getName());
            lContent.setZoom(((LocationTopic)replyTopic).getZoom());
            ((LocationReplyMsg) repliedMsg).setContent(lContent);
        }

        // Shared fields are filled only when one of the branches built a record; the sender is
        // copied into a new RepliedMsg.User only if replyTopic has one.
        if (repliedMsg != null){
            repliedMsg.setCreateTime(replyTopic.getCreateTime());
            repliedMsg.setTeid(replyTopic.getTopicEntityId());
            repliedMsg.setRecall(replyTopic.isRecalled());
            SimpleUser tepUser = replyTopic.getUser();
            if (tepUser != null){
                RepliedMsg.User repliedUser = new RepliedMsg.User();
                repliedUser.setId(tepUser.getId());
                repliedUser.setIcon(tepUser.getIcon());
                repliedUser.setName(tepUser.getName());
                repliedMsg.setUser(repliedUser);
            }
            repliedMsg.setId(replyTopic.getId());
            repliedMsg.setSeq(replyTopic.getSequence());
            // textMsg receives the record only after all of its fields are filled.
            textMsg.setRepliedMsg(repliedMsg);
        }
    }
}

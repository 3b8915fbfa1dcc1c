package com.lornevo.storage.dao;

import android.content.ContentValues;

import com.lornevo.data.msgs.TopicEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A chat row. The participant ids are kept for the read sync; the member lists themselves are
 * fetched from the server when a screen shows them.
 */
public class SessionDAOObject extends DAOObject {

    public void fromSession(TopicEntity te) {
        ContentValues v = getValues();
        setId(te.getId());
        v.put("TITLE", te.getTitle());
        v.put("ICON", te.getIcon());
        v.put("TYPE", te.getType());
        v.put("URL", te.getUrl());
        v.put("CREATOR", te.getCreatorUId());
        v.put("CREATETIME", te.getCreateTime());
        setUpdateTime(te.getUpdateTime());
        v.put("PERM", te.getPerm() == null ? null : te.getPerm().toJsonObject().toString());
        v.put("PIDS", toJson(te.getpIds()));
        v.put("RELATETYPE", te.getRelateType());
        v.put("RELATETEID", te.getRelateTeId());
        putBoolean("ISADMIN", te.getIsAdmin());
        putBoolean("MUTE", te.getMute());
        v.put("SHARELOCATION", te.getShareLocation());
        setLastestSequence(te.getLastestSequence());
        setCurrentSequence(te.getCurrentSequence());
        setUpdatedCurrentSequence(te.getUpdatedCurrentSequence());
        setLatestTextMessage(te.getLatestTextMessage());
        setLatestMessageType(te.getLatestMessageType());
        setLatestMessageTime(te.getLatestMessageTime());
        setLatestMessageUserId(te.getLatestMessageUserId());
        putBoolean("RECALLED", te.isLastMsgRecalled());
        v.put("RECALLEDSEQ", te.getRecalledSequence());
        setAtContent(te.getAtContent());
        v.put("TEMPUNREAD", te.getTempUnread());
        setMyReadCountSeq(te.getMyReadCountSeq());
        setRstime(te.getRstime());
        v.put("REDDOTSEQ", te.getLatestRedDotSeq());
    }

    public TopicEntity toSession() {
        ContentValues v = getValues();
        TopicEntity te = new TopicEntity();
        te.setId(getId());
        te.setTitle(v.getAsString("TITLE"));
        te.setIcon(v.getAsString("ICON"));
        te.setType(v.getAsString("TYPE"));
        te.setUrl(v.getAsString("URL"));
        te.setCreatorUId(v.getAsString("CREATOR"));
        te.setCreateTime(v.getAsLong("CREATETIME"));
        te.setUpdateTime(v.getAsLong("UPDATETIME"));
        String perm = v.getAsString("PERM");
        if (perm != null) {
            TopicEntity.Permission permission = new TopicEntity.Permission();
            permission.fromJsonObject((JsonObject) JsonParser.parseString(perm));
            te.setPerm(permission);
        }
        te.setpIds(toArray(v.getAsString("PIDS")));
        te.setRelateType(v.getAsString("RELATETYPE"));
        te.setRelateTeId(v.getAsString("RELATETEID"));
        te.setIsAdmin(getAsBoolean("ISADMIN"));
        te.setMute(getAsBoolean("MUTE"));
        Integer shareLocation = v.getAsInteger("SHARELOCATION");
        te.setShareLocation(shareLocation == null ? 0 : shareLocation);
        te.setLastestSequence(v.getAsLong("LATESTSEQ"));
        te.setCurrentSequence(v.getAsLong("CURSEQ"));
        te.setUpdatedCurrentSequence(v.getAsLong("UPDATEDCURSEQ"));
        te.setLatestTextMessage(getLatestTextMessage());
        te.setLatestMessageType(v.getAsString("LATESTMSGTYPE"));
        te.setLatestMessageTime(v.getAsLong("LATESTMSGTIME"));
        te.setLatestMessageUserId(v.getAsString("LATESTMSGUID"));
        te.setLastMsgRecalled(Boolean.TRUE.equals(getAsBoolean("RECALLED")));
        te.setRecalledSequence(v.getAsLong("RECALLEDSEQ"));
        te.setAtContent(v.getAsString("ATCONTENT"));
        Integer tempUnread = v.getAsInteger("TEMPUNREAD");
        te.setTempUnread(tempUnread == null ? 0 : tempUnread);
        Long myReadCountSeq = v.getAsLong("MYREADCOUNTSEQ");
        if (myReadCountSeq != null) {
            te.setMyReadCountSeq(myReadCountSeq);
        }
        Long rstime = v.getAsLong("RSTIME");
        if (rstime != null) {
            te.setRstime(rstime);
        }
        Long redDotSeq = v.getAsLong("REDDOTSEQ");
        te.setLatestRedDotSeq(redDotSeq == null ? 0 : redDotSeq);
        return te;
    }

    public void setUpdateTime(Long updateTime) {
        getValues().put("UPDATETIME", updateTime);
    }

    public void setLastestSequence(Long sequence) {
        getValues().put("LATESTSEQ", sequence);
    }

    public void setCurrentSequence(Long sequence) {
        getValues().put("CURSEQ", sequence);
    }

    public void setUpdatedCurrentSequence(Long sequence) {
        getValues().put("UPDATEDCURSEQ", sequence);
    }

    public String getLatestTextMessage() {
        return getValues().getAsString("LATESTMSG");
    }

    public void setLatestTextMessage(String message) {
        getValues().put("LATESTMSG", message);
    }

    public void setLatestMessageType(String type) {
        getValues().put("LATESTMSGTYPE", type);
    }

    public void setLatestMessageTime(Long time) {
        getValues().put("LATESTMSGTIME", time);
    }

    public void setLatestMessageUserId(String userId) {
        getValues().put("LATESTMSGUID", userId);
    }

    public void setAtContent(String atContent) {
        getValues().put("ATCONTENT", atContent);
    }

    public void setMyReadCountSeq(Long seq) {
        getValues().put("MYREADCOUNTSEQ", seq);
    }

    public void setRstime(Long rstime) {
        getValues().put("RSTIME", rstime);
    }
}

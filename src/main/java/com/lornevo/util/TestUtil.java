/*
 * Builds in-memory sample data for tests: fifty note messages and fifty comments, each filled with
 * fixed placeholder content and stored in a SortedMap keyed by a freshly generated random UUID
 * string. The two static methods share no state and create new objects on every call, so they can
 * be called in any order or repeatedly.
 */
package com.lornevo.util;

import com.lornevo.data.ImageNode;
import com.lornevo.data.LinkNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TextNode;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.util.SortedMap;

public class TestUtil {

    private static final String TAG = TestUtil.class.getName();
    
    /**
     * Each of the 50 notes gets a random id, a creator with its own random id, four image nodes
     * and two video nodes (each with its own random id and type string), one text, location and
     * link node, and a comment count of 5. The map size is logged before it is returned.
     */
    public static SortedMap<String, NoteMessage> getNoteList()
    {
        SortedMap<String, NoteMessage> list = new SortedMap();
        
        for (int i=0; i< 50; i++)
        {
            NoteMessage noteMsg = new NoteMessage();
            noteMsg.setId(UUID.randomUUID().toString());
            // Times come from the wall clock on each pass, so several notes can share one create
            // time; only the random ids keep the map keys distinct.
            noteMsg.setCreateTime(System.currentTimeMillis());
            
            SimpleUser creator = new SimpleUser();
            creator.setId(UUID.randomUUID().toString());
            creator.setName("Mr sample");
            noteMsg.setCreator(creator);
            

            List<ImageNode> imageList = new ArrayList();
            
            for (int j=0; j< 4; j++)
            {
                ImageNode node = new ImageNode();
                node.setType("image");
                node.setId(UUID.randomUUID().toString());
                imageList.add(node);
                
            }
            noteMsg.setImageList(imageList);
            
            List<VideoNode> videoList = new ArrayList();
            
            for (int j=0; j< 2; j++)
            {
            	VideoNode node = new VideoNode();
                node.setType("video");
                node.setId(UUID.randomUUID().toString());
                videoList.add(node);
                
            }
            noteMsg.setVideoList(videoList);
            
            TextNode textNode = new TextNode();
            textNode.setText("adfadfadfadsfassdfasdfadsfasdfasdfasdfasdfadsfasdfasdfadsfasdfasdfasd123456789101112131415161718192021222324");
            noteMsg.setTextNode(textNode);
            
            LocationNode locNode = new LocationNode();
            locNode.setName("示例市示例区示例路一号");
            noteMsg.setLocationNode(locNode);
            
            LinkNode linkNode = new LinkNode();
            linkNode.setLinkIcon("123");
            linkNode.setLinkTitle("百度一下，你就知道");
            linkNode.setLinkDesc("这是墙内不得不用的搜索引擎");
            noteMsg.setLinkNode(linkNode);
            
            // The count is fixed at 5 and does not depend on what getCommentList produces.
            noteMsg.setCommentNum(5);
            // Keyed by the note's own id, so looking up a note by getId() returns that same note.
            list.put(noteMsg.getId(), noteMsg);
        }
        
        LogEx.d(TAG, "list size = "+list.size());
        return list;
    }
    
    /**
     * Builds 50 comments, each with a random id, the same creator name and content, and the
     * current time; unlike the note creators, these creators get no id.
     */
    public static SortedMap<String, NoteComment> getCommentList()
    {
        SortedMap<String, NoteComment> comment_list = new SortedMap();
        
        for (int i=0; i< 50; i++)
        {
            NoteComment comment = new NoteComment();
            
            comment.setId(UUID.randomUUID().toString());
            SimpleUser creator = new SimpleUser();
            creator.setName("示例用户");
            comment.setCreator(creator);
            comment.setCreateTime(System.currentTimeMillis());
            comment.setContent("这是我的评论信息");
            comment_list.put(comment.getId(), comment);
        }
        
        return comment_list;
    }
    
    
}

package com.lornevo.data.msgs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.data.FileNode;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LinkNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.TextNode;
import com.lornevo.data.VideoNode;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Notes as the note board loads them from the server, as the timeline lists them, and as a new
 * note is posted.
 */
public class NoteMessageTest {

	private static JsonObject json(String s) {
		return new JsonParser().parse(s.replace('\'', '"')).getAsJsonObject();
	}

	@Test
	public void serverNoteBecomesItsParts() {
		NoteMessage note = new NoteMessage();
		note.fromJsonObject(json("{'id':'n1','teid':'te1','user':{'id':'u1','name':'Ann'},'createTime':100,"
				+ "'updateTime':200,'cNum':3,'desp':'Picnic',"
				+ "'elements':[{'type':'image','id':'e1','rid':'r1','trid':'t1','rw':640,'rh':480},"
				+ "{'type':'video','id':'e2','rid':'r2','trid':'t2'},"
				+ "{'type':'files','id':'e3','rid':'r3','rname':'plan.pdf','rsize':10},"
				+ "{'type':'location','lola':[116.4,39.9],'address':'Main St','locName':'Park'},"
				+ "{'type':'website','icon':'i','title':'Map','link':'http://m.example','desp':'d'},"
				+ "{'type':'poll','id':'e4'}]}"));
		assertEquals("n1", note.getId());
		assertEquals("te1", note.getTeId());
		assertEquals("Ann", note.getCreator().getName());
		assertEquals(Long.valueOf(200), note.getUpdateTime());
		assertEquals(3, note.getCommentNum());
		assertEquals(NoteMessage.TYPE_NOTE, note.getType());
		assertEquals("Picnic", note.getTextNode().getText());
		assertEquals("t1", note.getImageList().get(0).getThumbRid());
		assertEquals(640, note.getImageList().get(0).getRw());
		assertEquals("t2", note.getVideoList().get(0).getThumbRid());
		assertEquals("plan.pdf", note.getFileList().get(0).getName());
		assertEquals(Double.valueOf(116.4), note.getLocationNode().getLongitude());
		assertEquals("Park", note.getLocationNode().getName());
		assertEquals("http://m.example", note.getLinkNode().getLinkDetail());
	}

	@Test
	public void timelineCommentPointsAtItsNote() {
		NoteMessage entry = new NoteMessage();
		entry.fromTimeLineJsonObject(json("{'type':10,'id':'n1','cid':'c7','teid':'te1','title':'Team',"
				+ "'desp':'Nice','createTime':300,'content':{'content':'<em>Nice</em>','filename':'plan.pdf'}}"));
		assertEquals(NoteMessage.TYPE_COMMENT, entry.getType());
		assertEquals("n1", entry.getId());
		assertEquals("c7", entry.getcId());
		assertEquals("Team", entry.getTeTitle());
		assertEquals("Nice", entry.getTextNode().getText());
		assertEquals("<em>Nice</em>", entry.getSearchedHighLightContent());
		assertEquals("plan.pdf", entry.getFileName());
		assertNull(entry.getSearchedHighLightRName());
	}

	@Test
	public void postedNoteSendsItsPartsWithTheUploadedIds() {
		NoteMessage note = new NoteMessage();
		TextNode text = new TextNode();
		text.setText("Picnic");
		note.setTextNode(text);
		ImageNode image = new ImageNode();
		image.setId("e1");
		image.setType("image");
		image.setResourceId("local-1");
		image.setThumbRid("local-1t");
		image.setBig(new int[] {640, 480});
		note.setImageList(Arrays.asList(image));
		VideoNode video = new VideoNode();
		video.setId("e2");
		video.setResourceId("local-2");
		video.setThumbRid("local-2t");
		note.setVideoList(Arrays.asList(video));
		FileNode file = new FileNode();
		file.setId("e3");
		file.setType("files");
		file.setRid("local-3");
		file.setName("plan.pdf");
		file.setSize(10L);
		note.getFileList().add(file);
		LocationNode location = new LocationNode();
		location.setType("location");
		location.setLongitude(116.4);
		location.setLatitude(39.9);
		location.setName("Park");
		note.setLocationNode(location);
		LinkNode link = new LinkNode();
		link.setType("website");
		link.setLinkDetail("http://m.example");
		note.setLinkNode(link);

		HashMap<String, String> uploaded = new HashMap<>();
		uploaded.put("local-1", "r1");
		uploaded.put("local-1t", "t1");
		uploaded.put("local-2", "r2");
		uploaded.put("local-3", "r3");
		note.setUploadedResId(uploaded);

		assertEquals(json("{'elements':[{'type':'description','text':'Picnic'},"
						+ "{'src':'r1','type':'image','thumb':'t1','rw':640,'rh':480},"
						+ "{'src':'r2','type':'video','thumb':'local-2t'},"
						+ "{'src':'r3','type':'files','name':'plan.pdf','size':10},"
						+ "{'type':'location','la':39.9,'lo':116.4,'name':'Park'},"
						+ "{'type':'website','link':'http://m.example'}]}"),
				new JsonParser().parse(note.toPageJson()));
	}
}

package com.lornevo.data.msgs;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.data.TCCallTopic;
import com.lornevo.data.UploadDaoEx;
import com.lornevo.data.VideoNode;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.modules.net.impl.GetReplyMessage;
import com.lornevo.util.DataUtil;
import com.lornevo.util.TopicSendUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Messages of every content kind the server sends become the topic class their factory makes, and
 * go back out in the form the app sends or stores.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicKindsTest {

    private static JsonObject json(String s) {
        return new JsonParser().parse(s.replace('\'', '"')).getAsJsonObject();
    }

    /** As the message loaders do it: the factory picked by contentType, then fromJsonObject. */
    @SuppressWarnings("unchecked")
    private static <T extends Topic> T parse(JsonObject jo, Class<T> expected) {
        Topic t = Topic.createInstanceByContentType(jo.get("contentType").getAsString());
        assertEquals(jo.toString(), expected, t.getClass());
        t.fromJsonObject(jo);
        return (T) t;
    }

    private static <T extends Topic> T parse(String s, Class<T> expected) {
        return parse(json(s), expected);
    }

    @Test
    public void eachContentTypeMakesTheTopicClassOfItsKind() {
        Object[][] kinds = {{"text", TextTopic.class}, {"system", TextTopic.class},
                {"image", ThumbnailMediaTopic.class}, {"video", ThumbnailMediaTopic.class},
                {"file", MediaTopic.class}, {"audio", MediaTopic.class}, {"contact", ContactTopic.class},
                {"location", LocationTopic.class}, {"link", LinkTopic.class}, {"voicecall", VoipTopic.class},
                {"pttcall", VoipTopic.class}, {"audiocall", VoipTopic.class}, {"videocall", VoipTopic.class},
                {"videochat", VoipTopic.class}, {"sortrich", SortRichTopic.class}, {"tccall", TCTopic.class},
                {"sharelocation", ShareLocationTopic.class}, {"sticker", StickerTopic.class},
                {"call", TCCallTopic.class}, {"cancelcall", CancelcallTopic.class},
                {"endcall", EndcallTopic.class}, {"misscall", MiscallTopic.class},
                {"refusecall", MiscallTopic.class}};
        for (Object[] kind : kinds) {
            assertEquals((String) kind[0], kind[1], Topic.createInstanceByContentType((String) kind[0]).getClass());
        }
        // A kind this version does not know is shown as a notice text.
        Topic unknown = Topic.createInstanceByContentType("hologram");
        assertTrue(((TextTopic) unknown).getText().length() > 0);
    }

    @Test
    public void textWithMentionAndReplyGoesOutAndIsStoredWithTheQuote() {
        TextTopic t = parse("{'id':'5392f6ffc00c74435c50847a','contentType':'text','content':'@Ann hi',"
                + "'teid':'te1','seq':8,'cid':'c8','user':{'id':'u2','name':'Bob'},'at':['u1'],"
                + "'reserve':'{\\'textAtInfo\\':[{\\'start\\':0,\\'len\\':4,\\'userno\\':0}]}','rmsg':'3'}",
                TextTopic.class);
        assertEquals("@Ann hi", t.getText());
        assertEquals(Arrays.asList("u1"), t.getAts());
        Reserve.TextAtInfo at = t.getReserve().getTextAtInfo().get(0);
        assertEquals(Arrays.asList(0, 4, 0), Arrays.asList(at.getStart(), at.getLen(), at.getUserno()));
        assertEquals(Long.valueOf(3), t.getRmsgL());

        // The quoted message (seq 3, an image) is fetched and turned into the preview.
        ThumbnailMediaTopic quoted = parse("{'id':'5392f6ffc00c74435c50847b','contentType':'image','teid':'te1',"
                + "'seq':3,'createTime':1700,'user':{'id':'u1','name':'Ann'},"
                + "'content':{'rid':'r1','trid':'t1','small':[120,90]}}", ThumbnailMediaTopic.class);
        new GetReplyMessage().processReplyMsg(t, quoted);
        ImageRepliedMsg reply = (ImageRepliedMsg) t.getRepliedMsg();
        assertEquals("r1", reply.getContent().getRid());
        assertEquals("Ann", reply.getUser().getName());

        JsonObject sent = json(TopicSendUtil.getSendTopicJson(t)).getAsJsonObject("topic");
        assertEquals(json("{'cid':'c8','teid':'te1','type':'text','content':'@Ann hi','at':['u1'],"
                + "'reserve':'{\\'textAtInfo\\':[{\\'start\\':0,\\'len\\':4,\\'userno\\':0}]}','rmsg':'3'}"), sent);

        JsonObject stored = t.toJsonObject().getAsJsonObject("rmsg");
        assertEquals("image", stored.get("contentType").getAsString());
        assertEquals(3, stored.get("seq").getAsInt());
        assertEquals("r1", stored.getAsJsonObject("content").get("rid").getAsString());
        assertEquals(json("{'a':[120,90]}").get("a"), stored.getAsJsonObject("content").get("small"));
        assertEquals("image", json(t.toReplyMsg()).get("contentType").getAsString());
        // read back from the stored form, the quote gives its seq again
        TextTopic back = new TextTopic();
        back.fromJsonObject(t.toJsonObject());
        assertEquals(Long.valueOf(3), back.getRmsgL());
    }

    @Test
    public void mediaKeepTheirResourcesForUploadAndStorage() {
        ThumbnailMediaTopic image = parse("{'contentType':'image','content':{'rid':'r1','trid':'t1','name':'a.jpg',"
                + "'length':2048,'small':[120,90],'big':[640,480],'caption':'cat'}}", ThumbnailMediaTopic.class);
        assertEquals("cat", image.getCaption());
        JsonObject upload = image.toJsonObject4Upload().getAsJsonObject("content");
        assertEquals("{r1}", upload.get("rid").getAsString());
        assertEquals("{t1}", upload.get("trid").getAsString());

        // A file's content may come as a string; a Windows path keeps only the file name.
        JsonObject content = json("{'rid':'r2','length':10}");
        content.addProperty("name", "C:\\d\\a.pdf");
        JsonObject message = json("{'contentType':'file'}");
        message.addProperty("content", content.toString());
        MediaTopic file = parse(message, MediaTopic.class);
        assertEquals("a.pdf", file.getName());
        MediaTopic back = new MediaTopic();
        back.fromJsonObject(file.toJsonObject());
        assertEquals("r2", back.getResourceId());
        assertEquals(Long.valueOf(10), back.getLength());
    }

    @Test
    public void batchSendPostsTextOrTheUploadedMedia() {
        UploadDaoEx text = new UploadDaoEx();
        text.type = "text";
        text.id = "c1";
        text.content = "hello";
        assertEquals(json("{'cid':'c1','type':'text','content':'hello'}"),
                json(text.getContentJsonElement4Upload().get("topic")));

        UploadDaoEx image = new UploadDaoEx();
        image.type = "image";
        image.id = "c2";
        image.mediaTopic = parse("{'contentType':'image','content':{'rid':'r1','trid':'t1','caption':'cat'}}",
                ThumbnailMediaTopic.class);
        JsonObject content = json(image.getContentJsonElement4Upload().get("topic")).getAsJsonObject("content");
        assertEquals("r1", content.get("rid").getAsString());
        assertEquals("cat", content.get("caption").getAsString());
    }

    @Test
    public void objectContentKindsSendTheContentTheyGot() {
        String[] contents = {
                "{'contentType':'location','content':{'longitude':116.4,'latitude':39.9,'address':'Main St','name':'Cafe','zoom':13}}",
                "{'contentType':'link','content':{'url':'http://a.example','title':'A','desp':'d','icon':'i'}}",
                "{'contentType':'sticker','content':{'suitID':'s1','rid':'r1','name':'x.gif','width':64,'height':64}}",
                "{'contentType':'tccall','content':{'url':'http://a.example','title':'T','btnTitle':'Go'}}"};
        Class<?>[] classes = {LocationTopic.class, LinkTopic.class, StickerTopic.class, TCTopic.class};
        for (int i = 0; i < contents.length; i++) {
            Topic t = parse(contents[i], classes[i].asSubclass(Topic.class));
            assertEquals(contents[i], json(contents[i]).get("content"), t.toContentJsonElement());
        }
        // A contact card comes as a string holding its JSON.
        JsonObject card = json("{'contentType':'contact'}");
        card.addProperty("content", json("{'name':'Ann','phone':[['mobile','123']]}").toString());
        ContactTopic contact = parse(card, ContactTopic.class);
        assertEquals("Ann", contact.getSimpleContact().getName());
        assertEquals("123", contact.getSimpleContact().getPhones()[0].getValue());
    }

    @Test
    public void noticeKindsCarryTheirTextOrCallDetails() {
        VoipTopic voip = parse("{'contentType':'videocall','content':'Video call ended'}", VoipTopic.class);
        assertEquals("Video call ended", voip.toContentJsonElement().getAsString());
        ShareLocationTopic share = parse("{'contentType':'sharelocation','content':'Ann shares her location'}",
                ShareLocationTopic.class);
        assertEquals("Ann shares her location", share.getText());
        ShareLocationTopic stored = new ShareLocationTopic();
        stored.fromJsonObject(share.toJsonObject());
        assertEquals("Ann shares her location", stored.getText());

        MiscallTopic refused = parse("{'contentType':'refusecall','content':{'conferenceId':'c1','reason':'1',"
                + "'caller':{'id':'u1','name':'Ann'}}}", MiscallTopic.class);
        assertEquals(1, refused.getReason());
        assertEquals("Ann", refused.getCaller().getName());
        CancelcallTopic cancel = parse("{'contentType':'cancelcall','content':{'conferenceId':'c2','caller':{'id':'u1'}}}",
                CancelcallTopic.class);
        assertEquals("c2", cancel.getConferenceId());
        EndcallTopic end = parse("{'contentType':'endcall','content':{'conferenceId':'c3','duration':65}}",
                EndcallTopic.class);
        assertEquals(65, end.getDuration());
        TCCallTopic call = parse("{'contentType':'call','content':{'conferenceId':'c4','callerId':'u1','type':2}}",
                TCCallTopic.class);
        assertEquals("u1", call.getCallerId());
        assertEquals(2, call.getType());
    }

    @Test
    public void richMessageNodesSurviveTheStoredFormAndThePage() {
        SortRichTopic rich = (SortRichTopic) Topic.createInstanceByContentType("sortrich");
        rich.fromContentJsonElement(json("{'textNode':{'type':'description','desc':'Notice'},"
                + "'imageNodeList':[],'videoNodeList':[{'id':'v1','type':'video','rid':'r1','trid':'t1',"
                + "'localPath':'/v.mp4','thumblocalpath':'/v.jpg'}]}"));

        SortRichTopic stored = new SortRichTopic();
        stored.fromContentJsonElement(new JsonParser().parse(rich.toJsonObject().get("content").getAsString()));
        assertEquals("Notice", stored.getTextNode().getText());
        VideoNode video = stored.getVideoList().get(0);
        assertEquals("t1", video.getThumbRid());
        assertEquals("/v.jpg", rich.getMultiPartPathMap().get("t1"));

        assertEquals(new JsonParser().parse("[{'type':'description','text':'Notice'},"
                        + "{'src':'r1','type':'video','thumb':'t1'}]".replace('\'', '"')),
                new JsonParser().parse(rich.toPageJson()));
    }

    @Test
    public void contentWithNullFieldsStillGivesTheMessage() {
        ThumbnailMediaTopic image = parse("{'contentType':'image','content':{'rid':'r1','trid':'t1','caption':null}}",
                ThumbnailMediaTopic.class);
        assertEquals("r1", image.getResourceId());
        TextTopic text = parse("{'contentType':'text','content':{'caption':null,'content':'hi','filename':null}}",
                TextTopic.class);
        assertEquals("hi", text.getText());
        LinkTopic link = parse("{'contentType':'link','content':{'url':'https://a.example','title':'A','icon':null}}",
                LinkTopic.class);
        assertEquals("A", link.getTitle());
        // A sticker stored before its size was known comes back.
        StickerTopic sticker = parse("{'contentType':'sticker','content':{'suitID':'s1','rid':'r1','name':'x.gif'}}",
                StickerTopic.class);
        StickerTopic stored = new StickerTopic();
        stored.fromJsonObject(sticker.toJsonObject());
        assertEquals("r1", stored.getRid());
    }

    @Test
    public void aForwardedCallRecordKeepsItsCallerAndDuration() {
        TCCallTopic call = parse("{'contentType':'call','content':{'conferenceId':'c4','callerId':'u1','type':3,"
                + "'duration':65000,'reason':1}}", TCCallTopic.class);
        assertEquals(call.toContentJsonElement(), DataUtil.transform2ForwardTopic(call, null).toContentJsonElement());
    }
}

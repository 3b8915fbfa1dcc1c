package com.lornevo.util;

import android.app.Activity;
import android.location.Location;

import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.StickerCategory;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.ServicePerDao;
import com.lornevo.data.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.util.SortedMap;

/**
 * Process-wide buffer the screens share: local broadcast actions, display limits and the state
 * one screen leaves for the next.
 */
public class AppBuffer {

    // local broadcast actions
    public static final String SESSIONRECEIVER_ACTION = "com.lornevo.action.SESSIONRECEIVER";
    public static final String SESSIONINFORECEIVER_ACTION = "com.lornevo.action.SESSIONINFORECEIVER";
    public static final String FORWARDRECEIVER_ACTION = "com.lornevo.action.FORWARDRECEIVER";
    public static final String UERECIVER_ACTION = "com.lornevo.action.UERECIVER";
    public static final String CREATECHATGROUPRECEIVER_ACTION = "com.lornevo.action.CREATECHATGROUPRECEIVER";
    public static final String IMAGEPICKERRECEIVER_ACTION = "com.lornevo.action.IMAGEPICKERRECEIVER";
    public static final String NOTERECEIVER_ACTION = "com.lornevo.action.NOTERECEIVER";
    public static final String PICPAGER_SHOW_RECEIVER_ACTION = "com.lornevo.action.PICPAGER_SHOW_RECEIVER";
    public static final String SEARCHTOPICRESULT_RECEIVER_ACTION = "com.lornevo.action.SEARCHTOPICRESULT_RECEIVER";
    public static final String LOCATIONCHAT_RECEIVER_ACTION = "com.lornevo.action.LOCATIONCHAT_RECEIVER";
    public static final String POST_RECEIVER_ACTION = "com.lornevo.action.POST_RECEIVER";
    public static final String TOPICFORWARD_ACTION = "com.lornevo.action.TOPICFORWARD";
    public static final String HAILSTORMSERVICE_ACTION = "com.lornevo.action.HAILSTORMSERVICE";
    public static final String COMMONLOGIN_ACTION = "com.lornevo.action.COMMONLOGIN";
    public static final String VOIP_SHOWALERT_ACTION = "com.lornevo.action.VOIP_SHOWALERT";
    public static final String WEBRTC_SHOWALERT_ACTION = "com.lornevo.action.WEBRTC_SHOWALERT";
    public static final String WEBRTC_ACTIVITY_ACTION = "com.lornevo.action.WEBRTC_ACTIVITY";
    public static final String WEBRTC_FLOAT_SERVICE_ACTION = "com.lornevo.action.WEBRTC_FLOAT_SERVICE";
    /**
     * The tab host's badge broadcast. Its "type" extra tells the receivers what happened: 2 the
     * user logged out, 8 the notes' unread state changed, 10 a forced update, 13 links changed.
     */
    public static final String TABBADGE = "com.lornevo.action.TABBADGE";

    // "type" extras of the call alert broadcasts
    public static final int VOIP_NEED_CLOSE_4_CALLER_CANCELED = 1;
    public static final int VOIP_NEED_CLOSE_4_ANSWERYES_ONOTERDEVICE = 2;
    public static final int WEBRTC_NEED_CLOSE_4_CALLER_CANCELED = 3;
    public static final int WEBRTC_NEED_CLOSE_4_ANSWERED_ONOTERDEVICE = 4;
    public static final int MULTI_IMAGE_SEND = 5;

    // widest text in dp (Utils.setMaxTvLength)
    public static final int MAX_ME_CHATTEXT_LENGTH = 220;
    public static final int MAX_HE_CHATTEXT_LENGTH = 220;
    public static final int MAX_ME_FILENAME_LENGTH = 160;
    public static final int MAX_HE_FILENAME_LENGTH = 160;
    public static final int MAX_ME_CONTACTNAME_LENGTH = 160;
    public static final int MAX_HE_CONTACTNAME_LENGTH = 160;
    public static final int MAX_HE_LINKTITLE_LENGTH = 180;
    public static final int MAX_ME_VOIP_LENGTH = 200;
    public static final int MAX_HE_VOIP_LENGTH = 200;
    public static final int MAX_NICKNAME_LENGTH = 180;

    // chat picture bounds in pixels
    public static final int MAX_CHAT_IMAGE_WIDTH = 450;
    public static final int MAX_CHAT_IMAGE_HEIGHT = 450;
    public static final int MIN_CHAT_IMAGE_WIDTH = 150;
    public static final int MIN_CHAT_IMAGE_HEIGHT = 150;
    public static final int MIN_STICKER_LENGTH = 200;

    /** Screen height in pixels, set at start. */
    public static int DEVICE_HEIGHT = 0;
    public static boolean isSDCardExist = true;
    public static String curCountryCode = "";
    public static String appVersionCode = null;

    // screens and their stacks
    public static List<Activity> appStackList = new ArrayList<Activity>();
    public static List<Activity> ContactStackList = new ArrayList<Activity>();
    public static boolean isMainActivityAlive = false;
    public static TopicEntity curViewTopicEntity = null;

    // login and notifications
    public static boolean isFromUILogin = false;
    public static boolean isFromNotify = false;
    public static boolean isNeedQuietFromServer = false;
    public static boolean enableOffLine = false;

    // the older HTTP push channel
    public static int conntN = 0;
    public static long latestNTime = 0L;

    // members and contacts picked across the stacked choose screens
    public static SortedMap<String, Object> selectedMap = new SortedMap<String, Object>();
    public static SortedMap<String, Object> addressList = new SortedMap<String, Object>();
    public static long getAddressTime = 0L;
    public static String userGroupId = null;
    public static SortedMap<String, Contact.Node> contactMap = null;
    public static SortedMap<String, ContactUserGroup> groupMembers = new SortedMap<String, ContactUserGroup>();
    public static SortedMap<String, SimpleUser> groupAdmins = new SortedMap<String, SimpleUser>();
    /** Members added to a chat, by chat id. */
    public static HashMap<String, HashMap> addResutlMap = new HashMap<String, HashMap>();
    public static boolean createdSessionSucess = false;
    public static boolean isGroupInfoChanged = false;
    public static boolean sessionListChanged = false;
    public static int searchInCompanyRelation = 0;

    // notes, services, stickers, media
    public static SortedMap<String, NoteMessage> noteList = new SortedMap<String, NoteMessage>();
    public static SortedMap<String, NoteMessage> timeLineDataList = new SortedMap<String, NoteMessage>();
    public static List<ServicePerDao> servicePerDaos = new ArrayList<ServicePerDao>();
    public static SortedMap<String, StickerCategory> myCategoryList = new SortedMap<String, StickerCategory>();
    /** Sticker suits being downloaded, by suit id. */
    public static HashMap<String, Object> stickerDownloadMap = new HashMap<String, Object>();
    public static String photoPath = null;
    public static Location location = null;
    public static long textContentClickedTime = 0L;
    public static boolean curIsLongClickeEvent = false;
}

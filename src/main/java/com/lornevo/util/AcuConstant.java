/*
 * Holds shared constants: keys, file suffixes and type prefixes, terminal and share type names,
 * numeric codes for image sizes, events and requests, and storage paths. Most fields are
 * compile-time constants that Java copies into the calling code. productName and every path built
 * from it are different: they are computed when the class is first initialized, by reading the
 * product_name string through Runtime.
 */
package com.lornevo.util;


import com.lornevo.R;
import com.lornevo.runtime.Runtime;

public class AcuConstant {

	public static final String WHERE_FROM = "wherefrom";
	
	
	
	public static final String PREFIX_HTTP = "http://";
	public static final String PREFIX_HTTPS = "https://";

	public static final String UNKNOW_ERROR = "unknow error";
	
	public static final String SYSTEM_NAME = "System";
	
    public static final String service_action = "ServiceAction";
	public static final int PUSHCHANNEL_FORCESYNCTES_ACTION = 0;

    public static final String LORNEVO_APP_SP = "LornevoAppSp";

    public static final String KEY_SIDS = "unreadSids";
    public static final String KEY_AUIDS = "auids";
    public static final String KEY_TOTALUNREAD = "totalUnread";
    public static final String KEY_LORNEVO_PUSH_HOST = "lornevo_push_host";
    public static final String KEY_HADUNREADTEID = "teid";
    public static final String KEY_ISSHORTCUT = "isShortcut";
    public static final String SPFS_UNREADINFO = "spfsUnreadInfo";
    public static final String SORTEDLAUNCHER_KEY = "sortedLauncher";

	public static final String DEFAULT_LOADINGIMAGE_KEY = "default_loadingimage_key";
	
	
	public static final String GD_WEB_LOCATION_API_KEY = "YOUR_GD_WEB_LOCATION_API_KEY";
	
	/**
	 * Suffixes carry the leading dot, so they can be appended directly to a base file name.
	 */
	public static final String SUFFIX_PNG = ".png";
	public static final String SUFFIX_JPEG = ".jpg";
	public static final String SUFFIX_GIF = ".gif";
	
	public static final String SUFFIX_AUDIO = ".mp3";
	
	public static final String SUFFIX_VEDIO = ".mp4";
	
	public static final String PREFIX_PNG = "image";
	public static final String PREFIX_AUDIO = "audio";
	public static final String PREFIX_VIDEO = "video";
	
	public static final String SUFFIX_VEDIO_TEMP = ".acl";
	
	
	public static final String TERMINAL_PCCLIENT="pc";
	public static final String TERMINAL_IOS = "ios";
	public static final String TERMINAL_ANDROID = "android";
	public static final String TERMINAL_WEB = "web";
	public static final String TERMINAL_WINDOWSPHONE = "wp";
	
	
	
    /**
     * Evaluated in the static initializer. Runtime must therefore already hold a context the first
     * time any non-constant field here is read; if getAnyContext() gave null, class initialization
     * would fail with an ExceptionInInitializerError.
     */
    private static String productName = Runtime.getInstance().getAnyContext().getString(R.string.product_name);
    
    /**
     * With a product_name of "Foo", ROOT_PATH is "/Foo/", TEMP is "/Foo/temp/" and MEDIA is
     * "/Foo/media/".
     */
    public static final String ROOT_PATH="/"+productName+"/";
    public static final String TEMP = ROOT_PATH+"temp/";
    
    public static final String FILES=ROOT_PATH+"file/";
    public static final String LOGS=ROOT_PATH+"log/";
    public static final String DATABASE_PATH = ROOT_PATH+".database/";    
    public static final String MEDIA = ROOT_PATH+"media/";
    
    /**
     * Names beginning with a dot, such as ".icons/" and ".thumbnails/", are hidden entries by the
     * usual Unix naming convention.
     */
    public static final String AMIMENOJI_PATH = MEDIA+".amimenmoji/";
    
    /**
     * Continuing the "Foo" example, IMAGE_PATH is "/Foo/media/Foo Images/" and AUDIO_PATH is
     * "/Foo/media/Foo Audio/.nomedia/". Both contain a space.
     */
    public static final String IMAGE_PATH = MEDIA+productName+" Images/";
    public static final String AUDIO_PATH = MEDIA+productName+" Audio/.nomedia/";
    public static final String VIDEO_PATH = MEDIA+productName+" Video/";
    public static final String ICON_PATH = MEDIA+".icons/";
    public static final String THUMBNAIL_PATH = MEDIA+".thumbnails/";
    
    
    public static final String DOWNLOAD_CALLBACKKEY_TIMELINE = "timeLine";
	
	
	/**
	 * These reuse the product name as well, giving "Foo Images" and "Foo Videos". The video name
	 * is plural, unlike the "Foo Video/" directory in VIDEO_PATH.
	 */
	public static final String ImagesNameInGallery = productName+" Images";
	public static final String VideosNameInGallery = productName+" Videos";
	
	
	public static final int TOAST_LENGTH_MAX = 1;
	
	//图片尺寸
	public static final int TYPE_1000X1000 = 0;
	/**
	 * The image size codes run from 0 to 11 with no gaps; TYPE_STICKER and TYPE_SPECAIL sit in the
	 * same sequence although neither names a size.
	 */
	public static final int TYPE_200X200 = 1;
	public static final int TYPE_120X120 = 2;
	public static final int TYPE_100X100 = 3;
	public static final int TYPE_60X60 = 4;
	public static final int TYPE_30X30 = 5;
	public static final int TYPE_640X640 = 6;
    public static final int TYPE_STICKER = 7;
    public static final int TYPE_300X300 = 8;
    public static final int TYPE_400X400 = 9;
    public static final int TYPE_2000X2000 = 10;

	
	public static final int TYPE_SPECAIL = 11;
	
	public static final int ICON_LUNCHER_HEIGHT = 60;
	public static final int ICON_LUNCHER_WIDTH = 60;
	
	
	
	
	public static final int ICON_MIDDLE_HEIGHT = 200;
	public static final int ICON_MIDDLE_WIDTH = 200;
	
	
	public static final int ICON_DEFAULT_HEIGHT = 200;
	public static final int ICON_DEFAULT_WIDTH = 200;
	
	public static final int ICON_DEFAULT_HEIGHT_1000 = 1000;
	public static final int ICON_DEFAULT_WIDTH_1000 = 1000;
	
	
	public static final int THUMBNAIL_HEIGHT = 200;
	public static final int THUMBNAIL_WIDTH = 200;
	
	//其他
	public static final int TYPE_DELETEURLENTITY = 53;
	public static final int TYPE_UPDATEURLENTITY = 52;
	
	public static final int TYPE_ADDURLENTITY = 51;
	
	public static final int TYPE_USERGROUP = 41;
	public static final int TYPE_PARTICIPANT = 31;
	
	public static final int TYPE_COMMAND = 61;
	
    //TE UE
    public static final int TYPE_TE = 0;
    /**
     * TYPE_TE and TYPE_UE reuse 0 and 1, the same values as TYPE_1000X1000 and TYPE_200X200, and 1
     * also equals TYPE_ADDTOPICENTITY. A code is only meaningful next to the field or parameter it
     * is compared with.
     */
    public static final int TYPE_UE = 1;

    //TopicRead
    public static final int TYPE_TOPICREAD = 21;
    //TopicEntity
    public static final int TYPE_ADDTOPICENTITY = 1;
    /**
     * TYPE_ADDTOPICENTITY (1) and TYPE_UPDATETOPICENTITY (2) are the values AcuServerSyncUtils
     * compares with Event.getType() to decide which event class to cast to.
     */
    public static final int TYPE_UPDATETOPICENTITY = 2;
    public static final int TYPE_DELETETOPICENTITY = 3;
    //Topic
    public static final int TYPE_ADDTOPIC = 11;
    public static final int TYPE_DELETETOPIC = 12;

    //RequestCode
    public static final int FROM_SESSIONLIST = 101;
    public static final int FROM_TE_ADDPARTIES = 102;
    public static final int FROM_TOPICFORWARD = 103;
    public static final int FROM_UE_ADDPARTIES = 104;
    public static final int FROM_VOIPCALL = 105;



    public static final int ACTION_UPDATESENDLIST= 100;


    public static final int LIMIT_GETTOPICS = 50;

    public static final String NTag = "noteTag";


    public static final String SERVICEACTION_REQUESTLOCATION="requestlocation";

    public static final String TYPE_SHARE_TEXT = "text";
    public static final String TYPE_SHARE_PICTURE = "picture";
    public static final String TYPE_SHARE_PICTURE_MULTY = "picture_multy";
    public static final String TYPE_SHARE_FILE = "file";
    public static final String TYPE_SHARE_FILE_MULTY = "file_multy";
    public static final String TYPE_SHARE_SMS = "sms";
    public static final String TYPE_SHARE_LOCATION = "location";
    public static final String TYPE_SHARE_ACCOUNT = "account";


    /**
     * These strings equal the Android manifest permission names, so they can be passed wherever a
     * permission name is expected, such as a runtime permission check.
     */
    public static final String PERMISSION_CAMERA= "android.permission.CAMERA";

    public static final String PERMISSION_RECORD_AUDIO= "android.permission.RECORD_AUDIO";
    public static final String PERMISSION_ACCESS_FINE_LOCATION= "android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_ACCESS_COARSE_LOCATION= "android.permission.ACCESS_COARSE_LOCATION";




    public static final String DTYPE_AMIMENOJI = "amimenoji";
    public static final String DTYPE_NORMAILFILE = "normalfile";

	/**
	 * SHOW_BIGPIC_MODEL and SHOW_BIGPIC_GLIDE both equal 0, so a value compared against either one
	 * gives the same result.
	 */
	public static final int SHOW_BIGPIC_MODEL=0;
	public static final int SHOW_BIGPIC_UN=1;
	public static final int SHOW_BIGPIC_GLIDE=0;

    //OEM_TYPE
    public static final String OEM_AUCLEARN = "aculearn";

    public static final String OEM_GCHAT = "gchat";

    public static final String OEM_CAT = "cat";

    public static final String OEM_MIXIN = "mixin";

    public static final String OEM_DGA="dga";
    public static final String PERMISSION_READ_CONTACTS="android.permission.READ_CONTACTS";

	public static final String SURVEY_PATHBODY="/ujs/app/pageDesigner/ui/survey/";
	public static final String PERMISSION_READ_EXTERNAL_STORAGE="android.permission.READ_EXTERNAL_STORAGE";

    public static final String OEM_MILITARY = "military";

}

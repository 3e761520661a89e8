/*
 * Holds app-wide constants shared by other classes: storage folder and database names, broadcast
 * intent action strings, message result and type codes, and siren grade and alarm-mode codes. A
 * few fields are non-final statics (the video and photo limits, the debug and custom-version
 * flags, customId), so any code can change them at run time and every class in the process sees
 * the new value.
 */
package com.ixroto.util;

public class BaseConst {

    public static final String RECORD_DIR = "DoorbellRec";

    public static final String PICTURE_DIR = "DoorbellPic";

    public static final String SNAP_PIC = "recordPic";

    /**
     * Not final, unlike most fields here, so this limit and MAX_PHOTOS can be reassigned at run
     * time.
     */
    public static int MAX_VIDEOS = 50;

    public static int MAX_PHOTOS = 100;

    public static final String DB_NAME = "doorbell.db";

    /**
     * Intent action strings: a sender and its receiver match only when both use the identical
     * string.
     */
    public static final String ACTION_SERVICE_INIT_ANYCHAT_SDK = "com.ixroto.backservice.INIT_ANYCHAT_SDK";

    public static final String ACTION_BACK_EQUESTSESSION = "com.ixroto.activity.backrequestsession";

    public static final String ACTION_BACK_CANCELSESSION = "com.ixroto.activity.backcancelsession";

    public static final String ACTION_BACK_CANCELNOTIFYTION = "com.ixroto.activity.backcancelnotifytion";

    public static final String ACTION_NOTICE_COMING = "com.ixroto.activity.noticecome";

    public static final String ACTION_BACKSERVICE = "com.ixroto.activity.backserveric";

    //4个档次
    public static final int SIREN_ALARM_SOUNDS_GRADE_1 = 0;
    /**
     * Grades are zero-based: grade 1 is 0 and grade 4 is 3.
     */
    public static final int SIREN_ALARM_SOUNDS_GRADE_2 = 1;
    public static final int SIREN_ALARM_SOUNDS_GRADE_3 = 2;
    public static final int SIREN_ALARM_SOUNDS_GRADE_4 = 3;
    //上次打开的tag
    public static final String PREFERENCES_TAG_STRING = "LastTag";

    //    调试标志位
    public static boolean isDebug = false;
    //定制版本标志位
    public static boolean isCustomVer = false;
    //定制标志位，默认为0
    public static int customId = 0;

    public static final String USER_SERVER_FILE_NAME = "server.txt";
    /**
     * Result codes share values with the message type codes (MESSAGE_SUCCEED and
     * MESSAGE_TYPE_REQUEST_SIREN are both 2, MESSAGE_FAILE and MESSAGE_TYPE_STOPALARM are both 1),
     * so only the field a value came from tells which meaning it has.
     */
    public static final int MESSAGE_FAILE = 1;
    public static final int MESSAGE_SUCCEED = 2;
    public static final int MESSAGE_TYPE_REQUEST_SIREN = 2;
    public static final int MESSAGE_TYPE_STOPALARM = 1;
    public static final int MESSAGE_TYPE_REQUEST_ATHOMESTATE = 3;
    public static final int MESSAGE_TYPE_UPDATA_THOMESTATE = 4;
    public static final int MESSAGE_TYPE_REQUEST_BIND = 5;
    public static final int MESSAGE_TYPE_REQUEST_LOCKRECORD = 6;
    public static final int MESSAGE_NO_MORE_DATA = 7;

    //1：单灯闪烁(light) 2：双音报警(sounds) 3.灯与声同时报警(light & sounds)
    public final static int SIRENLINK_ALARMMODE_LIGHT = 1;
    public final static int SIRENLINK_ALARMMODE_SOUNDS = 2;
    public final static int SIRENLINK_ALARMMODE_SOUNDS_LIGHT = 3;

    /**
     * Same string as Android's system locale-change broadcast action,
     * Intent.ACTION_LOCALE_CHANGED.
     */
    public static final String ACTION_LANGUAGE_CHANGE = "android.intent.action.LOCALE_CHANGED";

}

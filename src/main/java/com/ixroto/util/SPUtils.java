/*
 * Reads and writes single app settings as typed key/value pairs. Each setter opens an editor, puts
 * one value and commits it before returning, and each getter returns a fixed default when the key
 * was never written. Most settings live in the file returned by getSharedPreferences, but the
 * auto-login and menu-exit flags use a separate private "USERINFO" file, so the two groups never
 * share keys. Methods need a Context only to reach these files and keep no state of their own.
 */
package com.ixroto.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    /**
     * Name of the file behind getSharedPreferences; renaming it leaves values saved under the old
     * name unread.
     */
    private static final String SHARED_PREFS_FILE = "phoneRollup_preferences";

    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_MULTI_PROCESS asks Android to reload the file when it changed on disk, so values
        // committed by another process of the app can be seen. No instance is cached, so each
        // getter and setter calls this again.
        return context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_MULTI_PROCESS);
    }


    public static void setPrivacyAgree(Context context, boolean isAgree) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean("agree_privacy", isAgree);
        // commit writes synchronously on the calling thread before returning, so a read right
        // after this call sees the new value.
        editor.commit();
    }

    public static boolean getPrivacyAgree(Context context) {
        // False until setPrivacyAgree has stored a value, so a fresh install counts as not agreed.
        return getSharedPreferences(context).getBoolean("agree_privacy", false);
    }


    public static void setHasShowFlowViewPermission(Context context, boolean isAgree) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean("has_show_flowview_permission", isAgree);
        editor.commit();
    }

    public static boolean getHasShowFlowViewPermission(Context context) {
        return getSharedPreferences(context).getBoolean("has_show_flowview_permission", false);
    }

    public static void setAutoAnswer(Context context, boolean isOpen) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean("auto_answer", isOpen);
        editor.commit();
    }

    public static boolean getAutoAnserState(Context context) {
        return getSharedPreferences(context).getBoolean("auto_answer", false);
    }

    public static void setTalkTime(Context context, int time) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt("talk_time", time);
        editor.commit();
    }

    public static int getTalkTimeState(Context context) {
        // Reads 10 when no talk time has been saved; values are stored and returned as given, with
        // no range check.
        return getSharedPreferences(context).getInt("talk_time", 10);
    }


    public static void setAtHomeState(Context context, boolean isOpen) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean("athome_state", isOpen);
        editor.commit();
    }

    public static boolean getAtHomeState(Context context) {
        return getSharedPreferences(context).getBoolean("athome_state", false);
    }

    public static void setSirenAlarmMode(Context context, int mode) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt("siren_alarm_mode", mode);
        editor.commit();
    }

    public static int getSirenAlarmMode(Context context) {
        // Defaults to 3 until setSirenAlarmMode stores a mode; any int written comes back
        // unchanged.
        return getSharedPreferences(context).getInt("siren_alarm_mode", 3);
    }

    public static void setSirenAlarmTime(Context context, int time) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt("siren_alarm_time", time);
        editor.commit();
    }

    public static int getSirenAlarmTime(Context context) {
        // Defaults to 5 when setSirenAlarmTime was never called.
        return getSharedPreferences(context).getInt("siren_alarm_time", 5);
    }

    public static void setSirenSoundGrade(Context context, int grade) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt("siren_sound_grade", grade);
        editor.commit();
    }

    public static int getSirenSoundGrade(Context context) {
        // Defaults to 1 when setSirenSoundGrade was never called.
        return getSharedPreferences(context).getInt("siren_sound_grade", 1);
    }

    public static boolean getIsAutoLogin(Context context) {
        // Reads the private USERINFO file, not the shared preferences file above; this class only
        // reads AUTOLOGIN, which is false until something stores it.
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getBoolean("AUTOLOGIN", false);
    }


    public static boolean getIsMenuExit(Context context) {
        return context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getBoolean("MENU_EXIT", false);
    }

    public static int get433Type(Context context) {
        // Default 1 when unset; set433Type below writes the same key in the same file.
        return getSharedPreferences(context).getInt("433_type", 1);
    }

    public static void set433Type(Context context, int type) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt("433_type", type);
        editor.commit();
    }

    public static void setIsMenuExit(Context context, boolean isMenuExit) {
        // Writes the same USERINFO key that getIsMenuExit reads, chaining edit, put and a
        // synchronous commit in one expression.
        context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putBoolean("MENU_EXIT", isMenuExit).commit();
    }

}

/*
 * Creates and versions the local SQLite file doorbell.db, which holds the device info, alarm
 * history, broken recorded video and password history tables. onCreate builds all four tables on a
 * fresh install. onUpgrade drops existing tables and calls onCreate again, so a schema change is
 * applied by rebuilding the tables rather than migrating their rows.
 */
package com.ixroto.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**数据库名称*/
    private static final String DATABASE_NAME = "doorbell.db";
    /**数据库版本*/
    private static final int VERSION = 10;
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表 doorbell
        db.execSQL("create table deviceinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", device_id INTEGER,device_name varchar(64),device_name_other varchar(64)," +
                "user_id varchar(64),device_version varchar(64))");
        // 报警history
        db.execSQL("create table history(_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", tag varchar(64), msg_content varchar(64), msg_device varchar(64), msg_time varchar(64))");
        // 录制坏了的视频
        db.execSQL("create table video_bad (_id INTEGER PRIMARY KEY AUTOINCREMENT, path varchar(1024), tag varchar(64), status int)");
        // 密码历史
        db.execSQL("create table pw_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, name varchar(64), duration INTEGER, validcount INTEGER, " +
                "interimpw  varchar(64), starttime  varchar(64), endtime  varchar(64), createtime varchar(64))");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old version picks which tables are dropped; for example, going from 8 to 10 drops
        // deviceinfo, history and video_bad, then onCreate creates all four again, so stored rows
        // are not kept.
        if (oldVersion != newVersion) {
            if (oldVersion <= 3) {
                db.execSQL("drop table deviceinfo");
            } else if (oldVersion >= 4 && oldVersion < 8) {
                db.execSQL("drop table deviceinfo");
                db.execSQL("drop table history");
            } else if (oldVersion == 8) {
                db.execSQL("drop table deviceinfo");
                db.execSQL("drop table history");
                db.execSQL("drop table video_bad");
            } else if (oldVersion >= 9) {
                db.execSQL("drop table deviceinfo");
                db.execSQL("drop table history");
                db.execSQL("drop table video_bad");
                db.execSQL("drop table pw_history");
            }
            onCreate(db);
        }
    }
}

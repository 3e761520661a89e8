/*
 * Exposes the deviceinfo table of the DBHelper database to other components through a
 * ContentProvider under the authority com.ixroto.database.DBProvider. URI_MATCHER maps the
 * deviceinfo path to the whole-table code USERS and userinfo/<id> to the single-row code USER.
 * Every operation matches the URI, gets a database from helper, stores it in the shared db field
 * and runs the matching statement on deviceinfo. A URI that matches neither code gets 0 or null
 * back.
 */
package com.ixroto.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DBProvider extends ContentProvider {
    private static final int USER = 1;
    private static final int USERS = 2;
    private DBHelper helper = new DBHelper(getContext());
    private SQLiteDatabase db;
    /**
     * NO_MATCH makes match() return -1 for any URI not added below, and -1 falls through every
     * switch in this class.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH) ;

    static {
        // 如果match()方法匹配deviceinfo路径，返回匹配码为2
        URI_MATCHER.addURI("com.ixroto.database.DBProvider", "deviceinfo", 2);//添加需要匹配uri，如果匹配就会返回匹配码
        // 如果match()方法匹配userinfo/#路径，返回匹配码为1
        URI_MATCHER.addURI("com.ixroto.database.DBProvider", "userinfo/#", 1);//添加需要匹配uri，如果匹配就会返回匹配码
    }

    @Override
    public boolean onCreate() {
        helper = new DBHelper(getContext());
        helper.getWritableDatabase();// 建表，推送消息(DBUtils)在登录前就会写 history
        return false;
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int delete = 0;
        int code = URI_MATCHER.match(uri);
        db = helper.getWritableDatabase();
        switch (code) {
            case USER:
                long id = ContentUris.parseId(uri);
                // A single-row URI such as userinfo/5 with selection device_id=? yields the clause
                // _id=5 AND (device_id=?); the caller's selection is parenthesised so that an OR
                // inside it cannot widen the match beyond that row.
                String where = "_id=" + id;
                if (selection != null && !selection.equals("")) {
                    where += " AND (" + selection + ")";
                }
                delete = db.delete("deviceinfo", where, selectionArgs);
                break;
            case USERS:
                // For the whole-table URI the selection is passed through unchanged, so a null
                // selection deletes every row of deviceinfo.
                delete = db.delete("deviceinfo", selection, selectionArgs);
                break;
        }
        return delete;
    }

    @Override
    public String getType(Uri uri) {
        // The item and dir MIME types follow the single-row versus whole-table split of the
        // matcher codes.
        switch (URI_MATCHER.match(uri)) {
            case USER:
                return "vnd.android.cursor.item/deviceinfo";
            case USERS:
                return "vnd.android.cursor.dir/deviceinfo";
        }
        return null;
    }
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;
        int code = URI_MATCHER.match(uri);
        db = helper.getWritableDatabase();
        long rowid;
        // Only the whole-table URI accepts inserts; the new row id is appended to that URI, so
        // deviceinfo becomes deviceinfo/7.
        if (code == USERS) {
            rowid = db.insert("deviceinfo", null, values);
            insertUri = ContentUris.withAppendedId(uri, rowid);//得到代表新增记录的Uri
        }
        return insertUri;
    }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        int code = URI_MATCHER.match(uri);
        // Queries open a readable database while writes open a writable one; an unmatched URI
        // returns a null cursor.
        db = helper.getReadableDatabase();
        switch (code) {
            case USER:
                long id = ContentUris.parseId(uri);
                String where = "_id=" + id;
                if (selection != null && !selection.equals("")) {
                    where += " AND (" + selection + ")";
                }
                cursor = db.query("deviceinfo", projection, where, selectionArgs, null, null, null);
                break;
            case USERS:
                cursor = db.query("deviceinfo", projection, selection, selectionArgs, null, null, null);
                break;
        }
        return cursor;
    }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int update = 0;
        int code = URI_MATCHER.match(uri);
        db = helper.getWritableDatabase();
        switch (code) {
            case USER:
                long id = ContentUris.parseId(uri);
                String where = "_id=" + id;
                if (selection != null && !selection.equals("")) {
                    where += " AND (" + selection + ")";
                }
                update = db.update("deviceinfo", values, where, selectionArgs);
                break;
            case USERS:
                update = db.update("deviceinfo", values, selection, selectionArgs);
                break;
        }
        return update;
    }
}

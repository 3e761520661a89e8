/*
 * Persists and restores an ETInfo together with a list of ETGroup objects. save writes the info
 * fields to the FBRSInfo preferences, then asks ETXML to write this page to mPath. load reads them
 * back in the same two steps. Groups are held newest first, because AddGroup inserts at the front.
 */
package com.eltezo.app.bean.ir;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ETPage implements ISave {
    private ETInfo mInfo;

    private String mPath;

    private List<ETGroup> mGroupList;

    private SharedPreferences mSave;

    private ETXML mXml;

    public ETPage(Activity activity, ETInfo info, String path) {
        mGroupList = null;
        if (mGroupList == null) {
            mGroupList = new ArrayList<ETGroup>();
        }
        mSave = activity.getSharedPreferences("FBRSInfo", Activity.MODE_PRIVATE);
        mInfo = info;
        mPath = path;
        if (mXml == null) {
            mXml = new ETXML();
        }
    }

    public ETInfo getInfo() {
        return mInfo;
    }

    @Override
    public void save() {
        SharedPreferences.Editor editor = mSave.edit();
        editor.putString("dir", mInfo.getDir());
        editor.putString("item", mInfo.getItem());
        editor.putString("com", mInfo.getCom());
        editor.putString("addr", mInfo.getAddress());
        editor.putInt("group", mInfo.GetGroupIndex());
        editor.putInt("device", mInfo.GetDeviceIndex());

        // commit是以同步方式提交到文件，而apply是以异步方式提交到文件
        editor.apply();

        // Exceptions from the XML step are printed and swallowed, so the preference values already
        // applied stay written even when the file save fails.
        try {
            mXml.save(mPath, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        mInfo.setDir(mSave.getString("dir", ""));
        mInfo.setItem(mSave.getString("item", ""));
        mInfo.setCom(mSave.getString("com", ""));
        mInfo.setAddress(mSave.getString("addr", ""));
        // Missing keys fall back to empty strings and -1, matching the defaults in ETInfo's
        // constructor.
        mInfo.SetGroupIndex(mSave.getInt("group", -1));
        mInfo.SetDeviceIndex(mSave.getInt("device", -1));

        try {
            mXml.load(mPath, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void AddGroup(ETGroup group) {
        // Inserting at index 0 moves every existing group up by one, so positions read earlier
        // through GetGroup become stale.
        this.mGroupList.add(0, group);
    }

    public void RemoveGroup(ETGroup group) {
        this.mGroupList.remove(group);
    }

    public ETGroup GetGroup(int position) {
        return this.mGroupList.get(position);
    }

    public int GetGroupCount() {
        return this.mGroupList.size();
    }

    public List<ETGroup> GetGroupList() {
        return this.mGroupList;
    }
}

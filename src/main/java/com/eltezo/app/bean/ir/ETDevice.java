/*
 * Models one device: its name, type and brand indices, a learning state, and an ordered list of
 * ETKey entries that can be searched by key id or by key code. Both lookups walk the list from the
 * start and return the first match, so a duplicate further along is never found.
 */
package com.eltezo.app.bean.ir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ETDevice implements Serializable {
    /**
     * State codes share 0x03 in the top byte; a new device starts at ETDEVICE_STATE_NONE.
     */
    public static final int ETDEVICE_STATE = 0x03000000;

    public static final int ETDEVICE_STATE_STUDYING = 0x03000001;

    public static final int ETDEVICE_STATE_STUDY = 0x03000002;

    public static final int ETDEVICE_STATE_KNOWN = 0x03000003;

    public static final int ETDEVICE_STATE_NONE = 0x030000FF;

    private String mName;

    private int mType;

    private int mResId;

    private int mCodeGroupIndex = 0;

    private int mBrandIndex;

    private int mBrandPos;

    private int mState = ETDEVICE_STATE_NONE;

    private List<ETKey> mKeyList;

    private String mCmdData;

    public ETDevice() {
        mKeyList = new ArrayList<ETKey>();
    }

    public void SetDeviceName(String name) {
        this.mName = name;
    }

    public String GetDeviceName() {
        return this.mName;
    }

    public void SetDeviceType(int type) {
        this.mType = type;
    }

    public int GetDeviceType() {
        return this.mType;
    }

    public void SetDeviceRes(int res) {
        this.mResId = res;
    }

    public int GetDeviceRes() {
        return this.mResId;
    }

    public void SetDeviceState(int state) {
        this.mState = state;
    }

    public int GetDeviceState() {
        return this.mState;
    }

    public void AddKey(ETKey key) {
        this.mKeyList.add(key);
    }

    /**
     * List.add with an index shifts later keys right, and throws IndexOutOfBoundsException when
     * the index is below 0 or above the current count.
     */
    public void AddKey(int index, ETKey key) {
        this.mKeyList.add(index, key);
    }

    /**
     * ETKey does not override equals, so this removes only the same instance, not a key with equal
     * fields.
     */
    public void RemoveKey(ETKey key) {
        this.mKeyList.remove(key);
    }

    /**
     * Linear search by the long id; returns null when no key matches, for example on an empty
     * list.
     */
    public ETKey FoundById(long keyId) {
        int size = this.getKeyList().size();
        for (int i = 0; i < size; i++) {
            ETKey key = this.getKeyList().get(i);
            if (key.GetKeyId() == keyId) {
                return key;
            }
        }

        return null;
    }

    /**
     * Does nothing when the id is absent, so a second call with the same id has no effect.
     */
    public void RemoveKeyById(long keyId) {
        ETKey key = FoundById(keyId);
        if (key != null) {
            this.RemoveKey(key);
        }
    }

    public int GetKeyCount() {
        return this.mKeyList.size();
    }

    public void SetBrandIndex(int index) {
        this.mBrandIndex = index;
    }

    public void SetBrandPos(int pos) {
        this.mBrandPos = pos;
    }

    public int GetBrandIndex() {
        return this.mBrandIndex;
    }

    public int GetBrandPos() {
        return this.mBrandPos;
    }

    /**
     * Returns the live list, so additions and removals by callers change this device directly.
     */
    public List<ETKey> getKeyList() {
        return this.mKeyList;
    }

    /**
     * Like FoundById, but compares the int key code set through SetKey; returns null when none
     * matches.
     */
    public ETKey Found(int key) {
        int size = this.getKeyList().size();
        for (int i = 0; i < size; i++) {
            ETKey etKey = this.getKeyList().get(i);
            if (etKey.GetKey() == key) {
                return etKey;
            }
        }
        return null;
    }

    public void SetCodeGroupIndex(int index) {
        this.mCodeGroupIndex = index;
    }

    public int GetCodeGroupIndex() {
        return this.mCodeGroupIndex;
    }

    public void SetCmdData(String cmddata) {
        this.mCmdData = cmddata;
    }

    public String GetCmdData() {
        return this.mCmdData;
    }
}

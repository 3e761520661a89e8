/*
 * Describes one key of a device: its id, a text label or image resource, position and size, grid
 * column and row, view ids, the key code and the raw value bytes. Two flags mark whether the label
 * is an image and whether the key is in use.
 */
package com.eltezo.app.bean.ir;

public class ETKey {

    private long mID;

    private String mName;

    private int mResId;

    private int mWidth;

    private int mHeight;

    private float mX;

    private float mY;

    private int mKey;

    /**
     * Stored as the caller's array reference, so later edits to that array show through here.
     */
    private byte[] mKeyValue;

    private int mCol;

    private int mRow;

    private int mButtonId;

    private int mTableRowId;

    private boolean mIsImage;

    private boolean mIsUsed;

    /**
     * Column and row start at 0 and both flags start false; position, size and key code keep
     * Java's default of 0.
     */
    public ETKey() {
        mCol = 0;
        mRow = 0;
        mIsImage = false;
        mIsUsed = false;
    }

    public boolean isImage() {
        return this.mIsImage;
    }

    public boolean isUsed() {
        return this.mIsUsed;
    }

    public void SetUse() {
        this.mIsUsed = true;
    }

    public void SetNotUse() {
        this.mIsUsed = false;
    }

    public void SetKeyId(long id) {
        this.mID = id;
    }

    public long GetKeyId() {
        return this.mID;
    }

    /**
     * Setting a name clears the image flag and SetKeyRes sets it, so whichever of the two ran last
     * decides isImage; for example, SetKeyRes followed by SetKeyName leaves isImage false.
     */
    public void SetKeyName(String name) {
        this.mName = name;
        this.mIsImage = false;
    }

    public String GetKeyName() {
        return this.mName;
    }

    public void SetKeyRes(int res) {
        this.mResId = res;
        this.mIsImage = true;
    }

    public int GetKeyRes() {
        return this.mResId;
    }

    public void SetX(float x) {
        this.mX = x;
    }

    public void SetY(float y) {
        this.mY = y;
    }

    public void SetPos(float x, float y) {
        this.mX = x;
        this.mY = y;
    }
    public float GetX() {
        return this.mX;
    }

    public float GetY() {
        return this.mY;
    }

    /**
     * ETDevice.Found compares this int code, while FoundById compares the long id.
     */
    public void SetKey(int key) {
        this.mKey = key;
    }

    public int GetKey() {
        return this.mKey;
    }

    public void SetKeyValue(byte[] value) {
        this.mKeyValue = value;
    }

    public byte[] GetKeyValue() {
        return this.mKeyValue;
    }

    public void SetCol(int col) {
        this.mCol = col;
    }

    public void SetRow(int row) {
        this.mRow = row;
    }

    public int GetCol() {
        return this.mCol;
    }

    public int GetRow() {
        return this.mRow;
    }

    public int GetWidth() {
        return this.mWidth;
    }

    public int GetHeight() {
        return this.mHeight;
    }

    public int getButtonId() {
        return mButtonId;
    }

    public void setButtonId(int mButtonId) {
        this.mButtonId = mButtonId;
    }

    public int getTableRowId() {
        return mTableRowId;
    }

    public void setTableRowId(int mRowId) {
        this.mTableRowId = mRowId;
    }

    public void SetWidth(int width) {
        this.mWidth = width;
    }

    public void SetHeight(int height) {
        this.mHeight = height;
    }
}

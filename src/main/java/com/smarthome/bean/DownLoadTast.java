/*
 * Holds one download task's file name, user name, user and task ids, transfer status, progress and
 * bit rate as public fields. toString builds a one-line summary of them.
 */
package com.smarthome.bean;

import com.ixroto.util.MyLog;

/**
 * 下载任务信息
 */
public class DownLoadTast {
    public String fileName;
    public String userName;
    public int dwUserId;
    public int dwTaskId;
    public int transStatus;
    public int transProgress;
    public int bitRate;
    private final String TAG="DownLoadTast";
    @Override
    public String toString()
    {
        String s="fileName="+fileName+",userName="+userName+",dwUserId="+dwUserId+",dwTaskId="+dwTaskId+",transStatus="+transStatus+",transProgress="+transProgress+",bitRate="+bitRate;
        // Every toString call also writes the summary to the info log, so string concatenation of
        // this object produces a log entry as a side effect.
        MyLog.i(TAG,s);
        return s;
    }
}

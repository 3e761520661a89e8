/*
 * Callback that reports a download's start, cancellation or completion, keyed by request code and
 * path.
 */
package com.ixroto.custominterface;

/**
 * 下载结果回调
 *
 */
public interface DownLoadCallBack {
    void downloadCancle(int requestCode, String path);
    void downloadComplete(int requestCode, String path, String internalPath);
    void downloadStart(int requestCode, String path);

}

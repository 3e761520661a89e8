/*
 * Asks the system media scanner to index files, keeping one shared instance that queues each
 * request until the scanner connection is up. scanFile adds an entry and either connects or scans
 * directly. Once connected, the client callback scans every queued entry and removes entries as
 * each scan completes, disconnecting when the queue empties. disconnect drops the queue and the
 * shared instance, so the next getInstanc call builds a fresh one.
 */
package com.ixroto.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;

public class MediaScanner {

	private static String TAG = "MediaScanner";
	private static MediaScanner mediaScanner = null;
	private MediaScannerConnection mediaScanConn = null;
	private PhotoSannerClient client = null;
	private ArrayList<ScannerBean> scannerBeanList = null;
	
	private MediaScanner(Context context) {
		if(client == null) {
			client = new PhotoSannerClient();
		}
		if(mediaScanConn == null) {
			mediaScanConn = new MediaScannerConnection(context,client);
		}
		if(scannerBeanList == null) {
			scannerBeanList = new ArrayList<ScannerBean>();
		}
	}
	
	
	public static MediaScanner getInstanc(Context context) {
		if(mediaScanner == null) {
			mediaScanner = new MediaScanner(context);
		}
		return mediaScanner;
	}
	
	public void scanFile(String filePath, String fileType) {
		ScannerBean bean = new ScannerBean();
		bean.filePath = filePath;
		bean.fileType = fileType;
		scannerBeanList.add(bean);
		// Until the connection is up, the scan waits for onMediaScannerConnected, which scans every
		// queued entry.
		if(mediaScanConn.isConnected() == false)
			mediaScanConn.connect();
		else 
			mediaScanConn.scanFile(filePath, fileType);
	}
	
	public void disconnect() {
		if(mediaScanConn != null)
			mediaScanConn.disconnect();
		if(scannerBeanList != null){
			scannerBeanList.clear();
			scannerBeanList = null;
		}
		
		mediaScanner = null;
	}
	
	private class ScannerBean {
		public String filePath;
		public String fileType;
	}
	
	private class PhotoSannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

		@Override
		public void onMediaScannerConnected() {
			// Iterates over a copy, so completion callbacks that remove entries cannot disturb
			// this loop.
			for(ScannerBean bean : new ArrayList<ScannerBean>(scannerBeanList)) {
				mediaScanConn.scanFile(bean.filePath, bean.fileType);
			}
		
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			for(int i = 0; i < scannerBeanList.size(); i++){
				// Only the first entry with the completed path is removed, so a path queued twice
				// needs two completions before the connection is closed.
				if(scannerBeanList.get(i).filePath.contentEquals(path)){
					scannerBeanList.remove(i);
					break;
				}
			}
			
			if(scannerBeanList.size() <= 0){
				mediaScanConn.disconnect();
			}
		}
		
	}

}

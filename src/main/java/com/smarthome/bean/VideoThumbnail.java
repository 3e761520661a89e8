/*
 * Holds a video thumbnail's path, which is fixed at construction, plus a selection state and an
 * integer download flag that can both be changed later.
 */
package com.smarthome.bean;

public class VideoThumbnail {
	private String path;
	private boolean isSelected;
	private int downLoadFlag;
	public VideoThumbnail(String path, int downLoadFlag, boolean isSelected) {
		this.path = path;
		this.downLoadFlag = downLoadFlag;
		this.isSelected = isSelected;
	}
	public void setDownLoadFlag(int state){
		this.downLoadFlag = state;
	}
	public void setIsSeclected(boolean isSelected){
		this.isSelected = isSelected;		
	}
	public boolean getIsSelected(){
		return isSelected;
	}
	public String getPath(){
		return path;
	}
	public int getDownLoadFlag(){
		return downLoadFlag;
	}
}

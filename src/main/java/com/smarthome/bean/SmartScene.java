/*
 * Plain holder for one scene's name and id, set and read through paired accessors with no checks
 * on the values.
 */
package com.smarthome.bean;

/**
 * 智能家居网关中的一个场景
 */
public class SmartScene {
	private String sceneName;
	private String sceneId;

	public String getSceneName() {
		return sceneName;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public String getSceneId() {
		return sceneId;
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}
}

/*
 * Builds the byte payloads of commands sent to a server, each a JSON object of the form
 * {"command":{"type":...}} with any parameters added as string fields. The JSON is assembled by
 * concatenation, with each caller-supplied value passed through escape, and encoded with
 * getBytes() in the platform default charset.
 */
package com.ixroto.util;

/**  
 * 类名: RequestSmart <br/>  
 * 描述: 返回字节码，上传给后台的命令
 */
public class RequestSmart {

	// 转义JSON字符串中的引号和反斜杠，null 仍按 "null" 拼接
	private static String escape(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslash inserted before a
		// quote is not doubled again: for the input a"b the result is a\"b, while the reverse
		// order would give a\\"b and end the JSON string at the quote.
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
	}

	// 只请求场景分类
	public static byte[] requestScene() {
		String temp = "{\"command\":{\"type\":\"requestScene\"}}";
		return temp.getBytes();
	}

	public static byte[] requestArea() {
		String temp = "{\"command\":{\"type\":\"requestArea\"}}";
		return temp.getBytes();
	}

	// 监听当前设备的改动
	public static byte[] requestRefresh() {
		String temp = "{\"command\":{\"type\":\"requestRefresh\"}}";
		return temp.getBytes();
	}

	// 请求设备的状态
	public static byte[] requestdevice(String dvindex) {
		// For dvindex "7" this yields {"command":{"type":"requestDevice","dvindex":"7"}}.
		String temp = "{\"command\":{\"type\":\"requestDevice\",\"dvindex\":\""
				+ escape(dvindex) + "\"}}";
		return temp.getBytes();
	}

	// 根据指定的区域号,返回该区域的设备
	public static byte[] requestAreaDevice(String areaId) {
		String temp = "{\"command\":{\"type\":\"requestAreaDevice\",\"areaId\":\""
				+ escape(areaId) + "\"}}";
		return temp.getBytes();
	}

	// 根据指定的场景号,返回该场景的设备
	public static byte[] requestSceneDevice(String sceneId) {
		String temp = "{\"command\":{\"type\":\"requestSceneDevice\",\"sceneId\":\""
				+ escape(sceneId) + "\"}}";
		return temp.getBytes();
	}

	// 请求传感器的提醒信息
	public static byte[] requestSensorMessage(String deviceUid) {
		// The type sent is "alarm", not a name matching the method; the device uid goes under
		// requestDeviceUid.
		String temp = "{\"command\":{\"type\":\"alarm\",\"requestDeviceUid\":\""
				+ escape(deviceUid) + "\"}}";
		return temp.getBytes();
	}

	// 推送打开
	public static byte[] requestPushOn(String deviceUid) {
		String temp = "{\"command\":{\"type\":\"requestPushOn\",\"requestDeviceUid\":\""
				+ escape(deviceUid) + "\"}}";
		return temp.getBytes();
	}

	// 推送关闭
	public static byte[] requestPushOff(String deviceUid) {
		String temp = "{\"command\":{\"type\":\"requestPushOff\",\"requestDeviceUid\":\""
				+ escape(deviceUid) + "\"}}";
		return temp.getBytes();
	}

	// 改变设备的状态
	public static byte[] requestAlterDevice(String modifyUid, String modifyState) {
		// The uid and state are wrapped in a one-element modifyDevice array, and the state is sent
		// as a JSON string, not a number.
		String temp = "{\"command\":{\"type\":\"requestAlterDevice\",\"modifyDevice\":"
				+ "[{\"modifyUid\":\""
				+ escape(modifyUid)
				+ "\",\"modifyState\":\""
				+ escape(modifyState) + "\"}]}}";
		return temp.getBytes();
	}

	// 修改该场景的名称
	public static byte[] requestAlterScene(String modifyId, String modifyName) {
		// Same shape as requestAlterDevice, with a one-element modifyScene array holding the id
		// and name.
		String temp = "{\"command\":{\"type\":\"requestAlterScene\",\"modifyScene\":"
				+ "[{\"modifyId\":\""
				+ escape(modifyId)
				+ "\",\"modifyName\":\""
				+ escape(modifyName) + "\"}]}}";
		return temp.getBytes();
	}

	// 获取红外设备
	public static byte[] requestIrDevices(String irTransDeviceUid) {
		// The type sent is requestIrTranspDevice.
		String temp = "{\"command\":{\"type\":\"requestIrTranspDevice\",\"irTransDeviceUid\":\""
				+ escape(irTransDeviceUid) + "\"}}";
		return temp.getBytes();
	}

	public static byte[] requestIrDevice(String irIndexValue) {
		String temp = "{\"command\":{\"type\":\"requestIrDevice\",\"irIndexValue\":\""
				+ escape(irIndexValue) + "\"}}";
		return temp.getBytes();
	}

	public static byte[] requestIrDeviceKey(String irDeviceKey) {
		// The type sent is requestIrDeviceCode, although the parameter field is named irDeviceKey.
		String temp = "{\"command\":{\"type\":\"requestIrDeviceCode\",\"irDeviceKey\":\""
				+ escape(irDeviceKey) + "\"}}";
		return temp.getBytes();
	}

	public static byte[] requestAddUser(String userName, String device,
			String otherName) {
		// Sends type requestAddOtherUserDevice with all three values as escaped string fields.
		String temp = "{\"command\":{\"type\":\"requestAddOtherUserDevice\",\"userName\":\""
				+ escape(userName)
				+ "\",\"device\":\""
				+ escape(device)
				+ "\",\"otherName\":\""
				+ escape(otherName) + "\"}}";
		return temp.getBytes();
	}

}

/*
 * Builds the command messages for the hub as byte arrays of JSON text, each shaped as an outer
 * object holding a "command" object with a "type" name and, where needed, extra fields. Every
 * parameter value is written as a quoted JSON string, including numbers and booleans. The two
 * password builders read their fields from an InterimPwHistory and pass the text ones through
 * escapeJson. The other builders append their argument directly. No method keeps state, so calls
 * can be made in any order.
 */
package com.alvovo.other;

import com.peldarel.InterimPwHistory;

public class RequestIotDevice
{
	/**
	 * 请求所有绑定的IoT设备数量数据数据
	 * 
	 */
	public static byte[] requestBindedCount()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("{\"command\":{\"type\":\"request433BindDeviceCount\"}}");

		// getBytes() with no charset argument encodes with the platform default charset, so the
		// receiving side has to decode with the same one.
		return sb.toString().getBytes();
	}

	/**
	 * 请求所有绑定的IoT设备数据
	 * 
	 */
	public static byte[] requestAllBinded(int deviceindex)
	{
		StringBuffer sb = new StringBuffer();

		// The index is appended as decimal text inside quotes, so deviceindex 3 produces
		// "deindex":"3".
		sb.append("{\"command\":{\"type\":\"request433Device\",\"deindex\":\"")
				.append(deviceindex).append("\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 请求在家模式状态
	 * 
	 */
	public static byte[] requestAtHomeState()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("{\"command\":{\"type\":\"request433AtHomeState\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 请求Siren的设置值
	 * 
	 */
	public static byte[] requestSirenSetting(String sirenId)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(
				"{\"command\":{\"type\":\"request433SirenSetting\",\"sirenid\":\"")
				.append(sirenId).append("\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 请求报警记录
	 * 
	 * @param deviceId
	 *            设备ID
	 */
	public static byte[] requestAlarmRecord(String deviceId)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(
				"{\"command\":{\"type\":\"request433AlarmRecord\",\"requestDeviceId\":\"")
				.append(deviceId).append("\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 推送在家模式设定指令
	 * 
	 * @param athome
	 *            true:在家模式, false:离家模式
	 */
	public static byte[] requestSetAthomeState(boolean athome)
	{
		StringBuffer sb = new StringBuffer();

		// Appending a boolean writes the text true or false, so the field arrives as the quoted
		// string "true" or "false", not as a JSON boolean.
		sb.append(
				"{\"command\":{\"type\":\"request433UpdateAtHomeState\",\"atHomeModeState\":\"")
				.append(athome).append("\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 发送停止报警指令
	 */
	public static byte[] requestStopAlarming()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("{\"command\":{\"type\":\"request433StopAlarm\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 请求开门记录
	 */
	public static byte[] requestLockRecord()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("{\"command\":{\"type\":\"requestLockRecord\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 请求设备类型
	 */
	public static byte[] request433DeviceType()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("{\"command\":{\"type\":\"request433DeviceType\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 设置临时密码
	 * 
	 * @param history
	 *            临时密码信息
	 */
	public static byte[] requestSetInterimPw(InterimPwHistory history)
	{
		// Name, admin password and temporary password go through escapeJson. Count, times and
		// duration are appended as their getters return them.
		StringBuilder sb = new StringBuilder();

		sb.append("{\"command\":{\"type\":\"requestLockInterimPw\",");
		sb.append("\"interimPwName\":\"").append(escapeJson(history.getName()))
				.append("\",");
		sb.append("\"adminPw\":\"").append(escapeJson(history.getAdminPw())).append("\",");
		sb.append("\"interimPw\":\"").append(escapeJson(history.getInterimPw()))
				.append("\",");
		sb.append("\"validCount\":\"").append(history.getValidCount())
				.append("\",");
		sb.append("\"startTime\":\"").append(history.getStartTime())
				.append("\",");
		sb.append("\"endTime\":\"").append(history.getEndTiem()).append("\",");
		sb.append("\"duration\":\"").append(history.getDuration()).append("\",");
		// The closing pair of braces ends both the inner command object and the outer object.
		sb.append("\"createTime\":\"").append(history.getTime()).append("\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 请求另一版本的开门记录
	 */
	public static byte[] requestLockRecordYH()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("{\"command\":{\"type\":\"requestLockRecordHY\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 请求分页查询开锁记录
	 * 
	 * @param pageIndex 页数
	 */
	public static byte[] requestByPartLockRecord(int pageIndex)
	{
		StringBuffer sb = new StringBuffer();

		// A pageIndex of 2 produces "pageIndex":"2".
		sb.append(
				"{\"command\":{\"type\":\"requestByPartLockRecord\",\"pageIndex\":\"")
				.append(pageIndex).append("\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 设置动态密码
	 * 
	 * @param history 动态密码信息
	 */
	public static byte[] requestSetDynamicPw(InterimPwHistory history)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("{\"command\":{\"type\":\"requestLockDynamicPw\",");
		sb.append("\"dynamicPwName\":\"").append(escapeJson(history.getName()))
				.append("\",");
		// The dynamic password value comes from getInterimPw. Unlike the temporary password
		// message, this one carries no admin password, start time or end time.
		sb.append("\"dynamicPw\":\"").append(escapeJson(history.getInterimPw()))
				.append("\",");
		sb.append("\"validCount\":\"").append(history.getValidCount())
				.append("\",");
		sb.append("\"duration\":\"").append(history.getDuration()).append("\",");
		sb.append("\"createTime\":\"").append(history.getTime()).append("\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * 动态密码开门
	 * 
	 * @param password 门锁密码
	 */
	public static byte[] requestPwOpenLock(String password)
	{
		StringBuffer sb = new StringBuffer();

		sb.append(
				"{\"command\":{\"type\":\"requestPwOpenLock\",\"pw\":\"")
				.append(password).append("\"}}");

		return sb.toString().getBytes();
	}

	/**
	 * Escapes a value for use inside a quoted JSON string.
	 */
	private static String escapeJson(Object value)
	{
		// String.valueOf turns a null into the four letters null, so a missing value is sent as
		// that text instead of throwing.
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// A quote or backslash gets a backslash in front, so the text a"b becomes a\"b and
			// keeps the surrounding quoted string intact.
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.toString();
	}

}

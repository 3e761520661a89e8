/*
 * Holds one siren's settings as a plain mutable bean: an identifier string and three integer
 * values. Each value is reachable both as a public field and through a getter and setter pair, and
 * toString prints all four for logging.
 */
package com.alvovo.bean;

public class SirenSetting
{
	public String	sirenID;

	public int		alarmMode;

	public int		alarmTimeLong;

	public int		soundGrade;

	@Override
	public String toString()
	{
		return "SirenSetting [sirenID=" + sirenID + ", alarmMode=" + alarmMode
				+ ", alarmTimeLong=" + alarmTimeLong + ", soundGrade="
				+ soundGrade + "]";
	}

	public String getSirenID()
	{
		return sirenID;
	}

	public void setSirenID(String sirenID)
	{
		this.sirenID = sirenID;
	}

	public int getAlarmMode()
	{
		return alarmMode;
	}

	public void setAlarmMode(int alarmMode)
	{
		this.alarmMode = alarmMode;
	}

	public int getAlarmTimeLong()
	{
		return alarmTimeLong;
	}

	public void setAlarmTimeLong(int alarmTimeLong)
	{
		this.alarmTimeLong = alarmTimeLong;
	}

	public int getSoundGrade()
	{
		return soundGrade;
	}

	public void setSoundGrade(int soundGrade)
	{
		this.soundGrade = soundGrade;
	}
}

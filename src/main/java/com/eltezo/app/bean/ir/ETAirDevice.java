/*
 * Wraps an AIR object as an ETDevice so it can be stored wherever an ETDevice is; each getter and
 * SetState delegates to the wrapped object.
 */
package com.eltezo.app.bean.ir;

import com.eltezo.ir.etclass.AIR;

public class ETAirDevice extends ETDevice {
	private AIR mAir;

	/**
	 * No null check is made, so the AIR passed here must be non-null before any getter is called.
	 */
	public ETAirDevice(AIR air) {
		this.mAir = air;
	}

	public AIR GetAir() {
		return this.mAir;
	}

	public byte GetTemp() {
		return this.mAir.getTemp();
	}

	public byte GetWindRate() {
		return this.mAir.getWindRate();
	}

	public byte GetWindDir() {
		return this.mAir.getWindDir();
	}

	public byte GetAutoWindDir() {
		return this.mAir.getAutoWindDir();
	}

	public byte GetMode() {
		return this.mAir.getMode();
	}

	public byte GetPower() {
		return this.mAir.getPower();
	}

	public void SetState(int _state) {
		this.mAir.setState(_state);
	}

	public byte GetState() {
		return this.mAir.getState();
	}
}

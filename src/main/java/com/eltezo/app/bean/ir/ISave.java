/*
 * Declares parameterless save and load operations for implementers.
 */
package com.eltezo.app.bean.ir;

public interface ISave
{
	void save();
	void load();
}

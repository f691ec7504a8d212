/*
 * Serializable game snapshot holding the state, timer value, code engine and attempts. It is
 * tagged with a format string that checkVersion compares with the current one.
 */
package com.talrelin.timebomb.lib;

import java.io.Serializable;

public class InstanceData implements Serializable 
{
	private static final long serialVersionUID = 2453019019564586329L;
	
	private static final String FILE_VERSION = "V1.0";
	protected String mVersion = FILE_VERSION;
	protected int mState;
	protected int mTimerValue;
	
	protected CodeEngine mCodeEng; // Engine for the game
	protected Attempts mAttempts;
	
	public boolean checkVersion()
	{
		return FILE_VERSION.equals(mVersion);
	}
}

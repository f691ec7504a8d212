// Stand-in for the Google ads SDK, which can't be had here: a request for one ad.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		NETWORK_ERROR
	}

	private final Set<String> mTestDevices = new HashSet<String>();

	public void addTestDevice(String device) {
		mTestDevices.add(device);
	}
}

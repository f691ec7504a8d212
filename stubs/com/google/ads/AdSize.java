// Stand-in for the Google ads SDK, which can't be had here: the size of a banner.
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}

// Stand-in for the Google ads SDK, which can't be had here: an ad, as its listener sees it.
package com.google.ads;

public interface Ad {
}

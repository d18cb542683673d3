/*
 * App-supplied settings; an empty Flurry key skips Flurry agent setup.
 */
package com.allatra.commons;

public interface CommonDefaults {
	String getFlurryApiKey();
}

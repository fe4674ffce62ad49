/*
 * Names two ad kinds, rewarded and interstitial, with no data or behaviour.
 */
package com.lanmenix.RSEngine;

public enum eOfferwallAdType {
	AD_REWARDED,
	AD_INTERSTITIAL
}

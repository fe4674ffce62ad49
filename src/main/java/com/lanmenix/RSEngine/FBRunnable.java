/*
 * Base Runnable holding int and string arguments, set before posting, that subclasses read in run.
 */
package com.lanmenix.RSEngine;

public class FBRunnable implements Runnable {
	protected int mIntParams[];
	protected String mStringParams[];
	
	public void setIntParams(int aIntParams[]) {
		mIntParams = aIntParams;
	}
	
	public void setStringParams(String []  aStringParams) {
		mStringParams = aStringParams;
	}
	
	public void run() {
	}
}

package com.lanmenix.RSEngine;

/**
 * Carries a photo buffer, its delegate id and the w and h values to the UI thread. run itself does
 * nothing.
 */
public class FBPhotoRunnable implements Runnable {
	
	public byte[] aPhotoByte;
	public int aDelegate;
	public int w;
	public int h;
	
	public void run() {
		
	}
}

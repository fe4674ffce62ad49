/*
 * A GLSurfaceView that hosts the engine renderer and forwards touches, hardware keys and
 * soft-keyboard text to native code. Coordinates are divided by a scale factor of 1 below 320 dpi
 * and 2 otherwise, so native code sees reduced units, and the visible window frame is reported in
 * the same units on each layout pass. Touch, key and character calls are made while holding
 * NativeMutex, taken with a timeout; when the lock is not obtained in time that input is dropped.
 * The inner RSEngineInputConnection routes IME key events, commits and composing text into
 * onKeyboardEvent, onTextEvent and onComposingTextEvent.
 */
package com.lanmenix.RSEngine;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class RSEngineSurface extends GLSurfaceView{
	
	private static String TAG = "RSEngineSurface";

	// input delay
	private static final long inputDecayTimeout = 400; // ms
	private static final float keyUpTimeoutModif = 10;
	/**
	 * Longest wait in milliseconds for NativeMutex before ordinary input is dropped.
	 */
	private static final long mutexInputTimeout = 200; // ms
	/**
	 * Static count of delivered downs minus delivered ups, shared by all instances; while above 0
	 * an up event skips the age check and waits longer for the lock.
	 */
	private static int actionDownCounter = 0;
	
	// Specific game keys
	private static int GK_BACK = 8; // KEYCODE_DEL (backspace)
	private static int GK_RETURN = 13; // KEYCODE_ENTER
	
	/**
	 * Set by each constructor, so it points to the most recently created surface.
	 */
	public static RSEngineSurface shareGLSurface;

	RSEngineRenderer mRenderer = null;

	/**
	 * Divisor applied to every coordinate sent to native code.
	 */
	int	mScaleFactor = 1;
	
	public RSEngineSurface(Context context, ResourceContainerInfo[] resourceContainerInfoArray) {
		super(context);

        // Example: on a 480 dpi screen a touch at x = 1000 reaches native code as 500; on a 240
        // dpi screen it stays 1000.
        if (context.getResources().getDisplayMetrics().densityDpi < 320) {
            mScaleFactor = 1;
        } else {
            mScaleFactor = 2;
        }

        mRenderer = new RSEngineRenderer(resourceContainerInfoArray, mScaleFactor);

		setRenderer(mRenderer);

		shareGLSurface = this;

        setFocusable(false);
        setFocusableInTouchMode(false);
        
		// Asks GLSurfaceView to keep the EGL context across onPause, so GL resources can survive a
		// pause when the device allows it.
		setPreserveEGLContextOnPause(true);

		final ViewTreeObserver observer = this.getViewTreeObserver();
		
		// Runs on every layout pass, including when a soft keyboard changes the visible frame; a
		// frame bottom of 1600 at factor 2 is sent as 800. The listener is never removed.
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				getWindowVisibleDisplayFrame(r);
				NativeInterface.nativeSetWindowVisibleDisplayFrame(r.left / mScaleFactor, r.top / mScaleFactor, r.right / mScaleFactor, r.bottom / mScaleFactor);
			}
		};
		
		observer.addOnGlobalLayoutListener(listener);
	}

	public  RSEngineRenderer getRender()
	{
		return mRenderer;
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int action = event.getActionMasked();

    	if (action == MotionEvent.ACTION_DOWN ||
    		action == MotionEvent.ACTION_MOVE ||
    		action == MotionEvent.ACTION_UP ||
    		action == MotionEvent.ACTION_CANCEL) {

    		// Get event mode
    		int multiTouchMode = 0;
    		if (action == MotionEvent.ACTION_DOWN)
    			multiTouchMode = NativeInterface.Touch_Begin;
    		else if (action == MotionEvent.ACTION_MOVE)
    			multiTouchMode = NativeInterface.Touch_Move;
    		else if (action == MotionEvent.ACTION_UP)
    			multiTouchMode = NativeInterface.Touch_End;
    		else if (action == MotionEvent.ACTION_CANCEL)
    			multiTouchMode = NativeInterface.Touch_Cancel;

    		if(multiTouchMode != 0)
    		{
		    	int pointerCount = event.getPointerCount();
		    	
		    	// Every pointer in the event is sent with the same mode, so a move reports all
		    	// fingers; index 0 is flagged as primary.
		    	for (int i = 0; i < pointerCount; i++) {
		    		
		    		int pointerId = event.getPointerId(i);
		    		int x = (int) event.getX(i);
		    		int y = (int) event.getY(i);
		    		boolean isPrimary = i == 0;

                    x /= mScaleFactor;
                    y /= mScaleFactor;

		    		boolean waitLonger = false;
		    		// Example: a finger went down and was delivered, so the counter is 1; its up
		    		// skips the age check, may wait 2000 ms for the lock and, if that fails, still
		    		// returns true so the gesture is kept.
		    		if (action == MotionEvent.ACTION_UP && actionDownCounter > 0)
		    			waitLonger = true;
		    		
		    		// Check event age for getting rid of previously belated events
		    		if (!waitLonger)
		    		{
		    			long currentUptime = SystemClock.uptimeMillis();
		    			long eventUptime = event.getEventTime();
		    			long eventAge = currentUptime - eventUptime;
		    			// Events older than 400 ms abort the whole call, so later pointers in the
		    			// same event are not sent. Example: event time 1000, now 1450, age 450,
		    			// dropped; returning false on a down also tells Android not to send the
		    			// rest of that gesture.
		    			if (eventAge > inputDecayTimeout)
		    				return false;
		    		}
		    		
		    		// Get mutex
		    		if (!NativeMutex.tryLock(waitLonger?2000:mutexInputTimeout)) // Wait for mutex for shorter interval
		    			return waitLonger;

		    		// The counter changes only after the lock is held, so it counts deliveries,
		    		// not raw events.
		    		if (action == MotionEvent.ACTION_DOWN)
		    		{
		    			actionDownCounter += 1;
		    		}
		    		else if (action == MotionEvent.ACTION_UP)
		    		{
		    			actionDownCounter = Math.max(0, actionDownCounter - 1);
		    		}
		    		
		    		NativeInterface.nativeTouch(pointerId, multiTouchMode, x, y, isPrimary);
		    		
		    		// Release mutex
		    		NativeMutex.unlock();
		    	}
    		}
    	} else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {

    		// secondary touch events.(a touch after a 'first' touch)
    		
    		// Get event mode
    		int multiTouchMode = 0;
    		if (action == MotionEvent.ACTION_POINTER_DOWN) // The key difference between ACTION_DOWN & ACTION_POINTER_DOWN
    			multiTouchMode = NativeInterface.Touch_Begin;
    		else if (action == MotionEvent.ACTION_POINTER_UP)
    			multiTouchMode = NativeInterface.Touch_End;

            if(multiTouchMode != 0)
    		{
		    	// getActionIndex gives the single pointer that went down or up; the other pointers
		    	// in the event are not sent.
		    	int pointerIndex = event.getActionIndex();
		    	int pointerId = event.getPointerId(pointerIndex);
		    	int x = (int)event.getX(pointerIndex); 
		    	int y = (int)event.getY(pointerIndex); 
			    	
                x /= mScaleFactor;
                y /= mScaleFactor;

            // Check event age for getting rid of previously belated events
			long currentUptime = SystemClock.uptimeMillis();
			long eventUptime = event.getEventTime();
			long eventAge = currentUptime - eventUptime;
			// Same age rule as above but with no longer wait, and a failed lock returns false.
			if (eventAge > inputDecayTimeout)
				return false;

			// Get mutex
			if (!NativeMutex.tryLock(mutexInputTimeout))
				return false;
			NativeInterface.nativeTouch(pointerId, multiTouchMode, x, y, false);
			NativeMutex.unlock();
    		}
    	}

        // Also reached for actions not handled above, which are consumed without reaching native
        // code.
        return true; 
    }

    /**
     * getUnicodeChar returns 0 for keys with no character, such as Delete. Ordinary characters go
     * to native code once, on release. Enter and Delete send a key-down on press, then the
     * character 13 or 8 and a key-up on release. Other non-character keys end with utfChar 0 and
     * send nothing.
     */
    public void onKeyboardEvent(KeyEvent event) {
    	boolean isHandled = false;
    	char utfChar = (char)event.getUnicodeChar(); // 0(for non-character keys such as the arrow keys) or The character value of the key (if one exists)
    	int gameKey = 0;
        if (utfChar == 0 || utfChar == '\r' || utfChar == '\n') {	// HW keyboard has "just hit" some char
        	isHandled = true;
        	
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				gameKey = GK_RETURN;
				utfChar = 13; // \r
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				gameKey = GK_BACK;
				utfChar = 8; // \b (backspace)
			} else utfChar = 0; // If it's unknown key
        }

		if (!isHandled) // If it is just a regular char
		{
			// But lets process it only if a key has been just released
			if (event.getAction() ==  KeyEvent.ACTION_UP) {
				// A failed lock loses that character.
				if (NativeMutex.tryLock(mutexInputTimeout)) {
					NativeInterface.nativeCharacter(utfChar);
					NativeMutex.unlock();
				}
			}
		} else if(gameKey > 0 && utfChar != 0) {
			// Let game process specific keys if it has already been pressed or released (They are handled in Java only, UNICODE ones go to nativeText)
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (NativeMutex.tryLock(mutexInputTimeout)) {
					NativeInterface.nativeKey(gameKey, true);
					NativeMutex.unlock();
				}
			} else if (event.getAction() ==  KeyEvent.ACTION_UP) {
				if (NativeMutex.tryLock(mutexInputTimeout)) {
					NativeInterface.nativeCharacter(utfChar);
					NativeInterface.nativeKey(gameKey, false);				
					NativeMutex.unlock();
				}
			}
		}
    }

	/**
	 * Takes the lock once per character, so a failed lock drops only that character. Example:
	 * "hi\n" sends 'h' and 'i', then Return down, '\r' and Return up under one lock.
	 */
	public void onTextEvent(CharSequence text) {
		for(int i = 0; i < text.length(); ++i) {
            char utfChar = text.charAt(i);

	        if(utfChar == '\r' || utfChar == '\n')
	        { // HW keyboard has "just hit" ENTER
	        	if (NativeMutex.tryLock(mutexInputTimeout))
	        	{
	        		NativeInterface.nativeKey(GK_RETURN, true);
	        		NativeInterface.nativeCharacter((char)13); // \r
	        		NativeInterface.nativeKey(GK_RETURN, false);
	        		NativeMutex.unlock();
	        	}
	        }
	        else
	        {
                if (NativeMutex.tryLock(mutexInputTimeout))
                {
            		NativeInterface.nativeCharacter(utfChar);
	        		NativeMutex.unlock();
	        	}
	        }
		}
	}

	/**
	 * Sent without NativeMutex, unlike the other input paths; an empty string clears the
	 * composition on the native side.
	 */
	public void onComposingTextEvent(String composingText) {
		NativeInterface.nativeComposingText(composingText);
	}
	
	/**
	 * Passes fullEditor true to BaseInputConnection but keeps no editable buffer; every IME call
	 * is turned into calls on the surface.
	 */
	class RSEngineInputConnection extends BaseInputConnection {
		private RSEngineSurface inputReceiverView;
		public RSEngineInputConnection(RSEngineSurface targetView) {
			super(targetView, true);
			this.inputReceiverView = targetView;
		}
		
		/**
		 * Holds the IME's current composition between setComposingText and commitText or
		 * finishComposingText.
		 */
		private String composingText = new String();
		
		@Override
		public Editable getEditable() {
			return null;
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			inputReceiverView.onKeyboardEvent(event);
			return false;
		}
		
	    @Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			// Reset composing mode
			composingText = "";
			// The composition is cleared on the native side before the committed characters are
			// sent.
			inputReceiverView.onComposingTextEvent(composingText);

			// Process all the characters and send as keyboard events
			inputReceiverView.onTextEvent(text);
	        return true;
		}

		@Override
		public boolean setComposingText(CharSequence text, int newCursorPosition) {
			// mark the update for composing text
			composingText = text.toString();
			// Native code gets the whole composing string on each update, not the change since the
			// last one.
			inputReceiverView.onComposingTextEvent(composingText);
			return true;
		}

		// Removes setComposingText's highlighting, stops editing the text
		@Override
		public boolean finishComposingText() {
			// Process the ready composing text into standard keypresses
			inputReceiverView.onTextEvent(composingText);
			
			// Reset composing mode
			composingText = "";
			// Cleared only after onTextEvent has sent the composed characters; clearing first
			// would send nothing.
			inputReceiverView.onComposingTextEvent(composingText);
			
			return true;
		}
		
		@Override
		public CharSequence getTextBeforeCursor (int n, int flags)
		{
			// Always reports one space before the cursor, whatever has been typed.
			return " ";
		}
	}
	
    @Override
    public boolean onCheckIsTextEditor()
    {
    	Log.i(TAG, "onCheckIsTextEditor");
        // Returning true lets an input method attach to this view.
        return true;
    }
    
    @Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		Log.i(TAG, "onCreateInputConnection");
		outAttrs.actionLabel = null;
    	// No action button and no fullscreen or extract UI keep the keyboard over the game.
    	// TYPE_NULL tells the IME no rich editing is available, so input can arrive as key events
    	// or as committed text, and both are handled.
    	outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
    	outAttrs.inputType = EditorInfo.TYPE_NULL;
    	return new RSEngineInputConnection(this);
    }
}

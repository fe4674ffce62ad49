/*
 * Static entry points, named for native callers, that forward each call unchanged to the
 * FacebookHelper held by the current MainActivityBase. Each one dereferences
 * MainActivityBase.shared() and its helper, so both must exist, which means onCreate has run. The
 * integer callback and function ids are passed through untouched for the helper to use. Float
 * results are returned exactly as the helper gives them.
 */
package com.lanmenix.RSEngine;

public class NativeFacebookHelper 
{    
	public static void nativeInitWithSessionDelegate(String appId, final int cppClassFunc)
	{    
		// The app id and the native callback id go straight to the helper. No session state is
		// kept in this class.
		MainActivityBase.shared().getFacebook().initWithSessionDelegate(appId, cppClassFunc);
	}
	
    public static void nativeAuthorize(String permissions)
    {
    	MainActivityBase.shared().getFacebook().authorize(permissions);
    }
    
    public static void nativeLogout()
    {
    	MainActivityBase.shared().getFacebook().logout();
    }
    
    public static void nativePostOGObject(String actionType, String ogObjectData, int cppFuncId) 
    {
    	MainActivityBase.shared().getFacebook().postOGObject(actionType, ogObjectData, cppFuncId);	
    }
    
    public static void nativeLogEvent(int type, String eventName)
    {
    	MainActivityBase.shared().getFacebook().logEvent(type, eventName);	
    }
    
    public static String nativeGetToken()
    {
    	return MainActivityBase.shared().getFacebook().getToken();    	
    }
    
    /**
     * Returns the helper's 1 or 0 as a float.
     */
    public static float nativeIsSessionValid()
    {
    	return MainActivityBase.shared().getFacebook().isSessionValid();
    }
    
    public static void nativeDialog(String action, int cppClassFunc)
    {
    	MainActivityBase.shared().getFacebook().dialog(action, cppClassFunc);
    }
    
    public static void nativeDialog(String action, String params, int cppClassFunc)
    {
    	MainActivityBase.shared().getFacebook().dialog(action, params, cppClassFunc);
    }
    
    public static void nativePostPhoto(byte[] data, int width, int height, int callback)
    {
    	// The helper takes the callback before width and height, so the argument order changes
    	// here.
    	MainActivityBase.shared().getFacebook().postPhoto(data, callback, width, height);
    }
    
    public static float nativeRequestWithGraphPath(String graphPath, int callback)
    {
    	// The helper's float result is returned as is for native code to interpret.
    	return MainActivityBase.shared().getFacebook().requestWithGraphPath(graphPath, callback);
    }
    
    public static float nativeRequestWithGraphPath(String graphPath, String params, String httpMethod, int callback)
    {
    	// This overload also carries the request parameters and HTTP method to the helper.
    	return MainActivityBase.shared().getFacebook().requestWithGraphPath(graphPath, params, httpMethod, callback);
    }
    
    public static float nativeRequestWithMethodName(String graphPath, String params, String httpMethod, int callback)
    {
    	// Same shape as the graph-path overload, but routed to the helper's method-name request.
    	return MainActivityBase.shared().getFacebook().requestWithMethodName(graphPath, params, httpMethod, callback);
    }
    
    public static void nativeInviteFriends()
    {
    	MainActivityBase.shared().getFacebook().inviteFriends();
    }
}

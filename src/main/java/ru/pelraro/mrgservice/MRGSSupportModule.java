/*
 * A support module that creates a shared MRGSMyComSupport in init and fills it from the SDK
 * options. It looks up the sub-bundle keyed by that object's SDK name and copies each entry into
 * it with setParam. init returns true only when both the options and that sub-bundle are non-null
 * and non-empty. The static field is read by isInitialized and getMyComSupport.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Bundle;

class MRGSSupportModule implements MRGSModule {
    
    /**
     * Static, so every instance shares it, and each init call replaces it.
     */
    static MRGSMyComSupport myComSupport = null;
    
    @Override
    public String getVersionString() {
        // Joins the version and the build with a colon, giving "4.0.7:11190".
        return getVersion() + ":" + getBuild();
    }

    @Override
    public String getBuild() {
        return "11190";
    }

    @Override
    public String getName() {
        return "MRGSSupportModule";
    }

    @Override
    public String getVersion() {
        return "4.0.7";
    }

    @Override
    public boolean init(MRGService service, Bundle moduleParams,
            Bundle sdkOptions) {
        
        // Created before the options are checked, so isInitialized is true even when init returns
        // false.
        myComSupport = new MRGSMyComSupport();
        
        return updateSdkOptions(sdkOptions);
    }

    private boolean updateSdkOptions(Bundle sdkOptions) {
        if (null!=sdkOptions && !sdkOptions.isEmpty()) {
            Bundle params = sdkOptions.getBundle(myComSupport.getSdkName());
            
            if (null!=params && !params.isEmpty()) {   
                for (String key : params.keySet()) {
                    // Bundle.getString yields null for a value that is not a String, so such
                    // entries are passed to setParam as null.
                    myComSupport.setParam(key, params.getString(key));
                }
                
                return true;
            }
            else
                MRGSLog.error("MRGSSupportModule updateSdkOptions MyComSupport params is null or empty");                
        }
        else
            MRGSLog.error("MRGSSupportModule updateSdkOptions sdkParams is null or empty");
                
        return false;
    }
    
    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onAppStart(Activity activity) {

    }

    @Override
    public void onAppStop(Activity activity) {

    }
    
    static boolean isInitialized() {
        return (myComSupport!=null);
    }
    
    static MRGSMyComSupport getMyComSupport() {
        // Before init this only logs the error and still returns null to the caller.
        if (myComSupport==null)
            MRGSLog.error("MRGSMyComSupport getMyComSupport() called before init!!!");
        
        return myComSupport;
    }
}

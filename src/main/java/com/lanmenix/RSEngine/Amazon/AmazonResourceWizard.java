/*
 * Implements IResourceWizard by passing archive registration, the erase list, initialization and
 * resource preparation on to one DefaultResourceUnpacker. It keeps its own activity and client
 * references, which onDestroy clears. onStart and onStop do nothing here.
 */
package com.lanmenix.RSEngine.Amazon;

import android.app.Activity;

import com.lanmenix.RSEngine.DefaultResourceUnpacker;
import com.lanmenix.RSEngine.IResourceWizard;
import com.lanmenix.RSEngine.IResourceWizardClient;

public class AmazonResourceWizard implements IResourceWizard {
    private static String TAG = AmazonResourceWizard.class.getSimpleName();
    
    private Activity activity = null;
    private IResourceWizardClient client = null;
    
    private DefaultResourceUnpacker resourceUnpacker = new DefaultResourceUnpacker();

    @Override
    public void AddBuiltInResourceArchive(String subDirectoryName, boolean runInclude) {
        resourceUnpacker.AddBuiltInResourceArchive(subDirectoryName, runInclude);
    }

    @Override
    public void AddExtensionResourceArchive(String archiveName, boolean runInclude) {
        resourceUnpacker.AddExtensionResourceArchive(archiveName, runInclude);
    }

    @Override
    public void AddDirectoryToErase(String path) {
        resourceUnpacker.AddDirectoryToErase(path);
    }

    @Override
    public void init(Activity activity, IResourceWizardClient client) {
        this.activity = activity;
        this.client = client;
        
        // The same activity and client are passed to the unpacker, which does the actual
        // preparation work.
        resourceUnpacker.init(activity, client);
    }

    @Override
    public void PrepareResources() {
        resourceUnpacker.PrepareResources();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy() {
        // onStop runs only when an activity is set. Both references are then cleared, so a second
        // onDestroy skips onStop.
        if(activity != null) {
            onStop(activity);
        }
        
        activity = null;
        client = null;
    }
}

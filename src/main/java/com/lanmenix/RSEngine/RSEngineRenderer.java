/*
 * Forwards each GLSurfaceView callback to NativeInterface. Frame drawing and resource-container
 * registration hold NativeMutex around each native call, while resizing and the context-created
 * notice do not. On surface creation the native side is told about the new GL context. It then
 * registers a default container at index -1 with no file, followed by each ResourceContainerInfo
 * at indices from 0 in array order.
 */
package com.lanmenix.RSEngine;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RSEngineRenderer implements GLSurfaceView.Renderer {
    private int mScaleFactor;
    private ResourceContainerInfo[] mResourceContainerInfoArray;
    private static String TAG = "RSEngineRenderer";

    public RSEngineRenderer(ResourceContainerInfo[] resourceContainerInfoArray, int scaleFactor) {
        mResourceContainerInfoArray = resourceContainerInfoArray;
        mScaleFactor = scaleFactor;
    }
    @Override
    public void onDrawFrame(GL10 gl) {
        NativeMutex.lock();
        NativeInterface.nativeRender();
        NativeMutex.unlock();
    }

    @Override
    public void onSurfaceChanged (GL10 gl, int w, int h) {
        // Integer-divides the size by the scale factor and passes the factor too. For example,
        // 1920 by 1080 with factor 2 gives 960 by 540. A factor of 0 throws ArithmeticException.
        NativeInterface.nativeResize(w / mScaleFactor, h / mScaleFactor, mScaleFactor);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Notify the native side that the GL context has been created
        NativeInterface.nativeOGLCreated();

        // Register the default resource container
        NativeMutex.lock();
        NativeInterface.nativeAddResourceContainer(-1, null, 0, 0);
        NativeMutex.unlock();
        int idx = 0;
        // A null array leaves only the default container registered.
        if (mResourceContainerInfoArray == null) {
            Log.e(TAG, "ResourceContainerInfoArray is null!");
            return;
        }
        for (ResourceContainerInfo info : mResourceContainerInfoArray) {
            NativeMutex.lock();
            NativeInterface.nativeAddResourceContainer(idx++, info.getContainerFileName(), info.getContainerStartOffset(),
                    info.getContainerSize());
            NativeMutex.unlock();
        }
    }
}

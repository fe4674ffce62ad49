/*
 * Serializes access to native code with one process-wide permit. A single-permit semaphore backs
 * lock, tryLock and unlock, and constructing an instance takes the permit.
 */
package com.lanmenix.RSEngine;

import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class NativeMutex {

    /**
     * Blocks until the permit is free; the caller then holds it until it calls unlock.
     */
    public NativeMutex()
    {
        NativeMutex.lock();
    }

    public static void lock()
    {
        try
        {
            nativeSemaphore.acquireUninterruptibly();
        }
        catch (Exception ex)
        {
            Log.d("NativeMutex", "NativeMutex::lock exception: " + ex.getMessage());
        }
    }

    /**
     * Waits up to the given milliseconds. Returns false on timeout or if the wait is interrupted.
     */
    public static Boolean tryLock(long milliseconds)
    {
        try
        {
            if (nativeSemaphore.tryAcquire(milliseconds, TimeUnit.MILLISECONDS))
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            Log.d("NativeMutex", "NativeMutex::tryLock exception: " + ex.getMessage());
        }
        return false;
    }

    /**
     * A semaphore has no owner, so any thread may release. Pair each release with one successful
     * acquire.
     */
    public static void unlock()
    {
        try
        {
            nativeSemaphore.release();
        }
        catch (Exception ex)
        {
            Log.d("NativeMutex", "NativeMutex::unlock exception: " + ex.getMessage());
        }
    }

    private static Semaphore nativeSemaphore = new Semaphore(1);
}

/*
 * Polls, on a repeating main-thread Timer, whether the application's process is listed with
 * foreground importance, and posts a notification carrying TRUE or FALSE each time that state
 * differs from the last one seen. start() records the initial state and schedules the timer, and
 * stop(), suspend() and resume() forward to it. The application context is held only weakly, and a
 * tick that finds it gone stops the checker. The public control methods are synchronized on the
 * checker instance.
 */
package com.bradero.crosspromotion.implementation.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.bradero.crosspromotion.implementation.timers.Timer;
import com.bradero.crosspromotion.implementation.utils.observing.NotificationService;

import java.lang.ref.WeakReference;
import java.util.List;

public class ForegroundChecker
{
    private long delayMillis;

    private boolean runsInForeground;

    /* store the context into the reference (to prevent memory leak) */
    private WeakReference<Context> contextRef;

    /**
     * Null until start() and again after stop(); the control methods do nothing while it is null.
     */
    private Timer timer;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructor

    public ForegroundChecker(Context context, long delayMillis)
    {
        /* check context */
        if (context == null)
            throw new NullPointerException("context is null");

        this.delayMillis = delayMillis;
        // The application context is kept instead of the one passed in, and only through a weak
        // reference.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    // -----------------------------------------------------------------------------------------------------------------
    // public methods

    public synchronized void start()
    {
        Context context = getContext();
        if (context == null)
        {
            Log.w("Unable to start foreground checker: context is lost");
        }
        else
        {
            Debug.assertNull(timer, "timer");
            if (timer == null)
            {
                // The state at start becomes the baseline, so the first tick posts only if it has
                // changed since then.
                runsInForeground = isAppOnForeground(context.getApplicationContext());

                // Repeating, and ticking while suspended, so time spent suspended counts toward
                // the next poll after resume.
                timer = new Timer(delayMillis, createTarget(), true, null, true);
                timer.schedule();

                Log.d("Foreground checker started");
            }
            else
            {
                Log.w("Foreground checker already started");
            }
        }
    }

    public synchronized void stop()
    {
        if (timer != null)
        {
            Log.d("Foreground checker stopped");
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void suspend()
    {
        if (timer != null)
        {
            Log.d("Foreground checker suspended");
            timer.suspend();
        }
    }

    public synchronized void resume()
    {
        if (timer != null)
        {
            Log.d("Foreground checker resumed");
            timer.resume();
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // private methods

    private Runnable createTarget()
    {
        return new Runnable()
        {
            public void run()
            {
                Context context = getContext();
                if (context != null)
                {
                    boolean isForeground = isAppOnForeground(context);

                    // XOR is true only when the old and new states differ; for example, foreground
                    // before and background now posts FALSE once, and later ticks that find the
                    // same state post nothing.
                    if (runsInForeground ^ isForeground)
                    {
                        runsInForeground = isForeground;
                        notifyChange(runsInForeground);
                    }
                }
                else
                {
                    Log.w("Stop foreground checker: context is lost");
                    // Because this runs inside the timer's own tick, cancel() sets its canceled
                    // flag and the wrapper then skips re-posting.
                    stop();
                }
            }
        };
    }

    private void notifyChange(boolean foreground)
    {
        NotificationService service = NotificationService.instance();

        service.postNotification("com.bradero.SuspendResumeNotification", foreground ? Boolean.TRUE : Boolean.FALSE);
    }

    private boolean isAppOnForeground(Context context)
    {
        try
        {
            ActivityManager activityManager = ServiceUtils.getActivityManager(context);
            if (activityManager != null)
            {
                List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses != null)
                {
                    final String packageName = context.getPackageName();

                    for (RunningAppProcessInfo appProcess : appProcesses)
                    {
                        // A process counts only if its name equals the package name and its
                        // importance is exactly IMPORTANCE_FOREGROUND; other processes are
                        // ignored.
                        if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName))
                            return true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // A thrown exception is logged and, like a null manager or process list, yields false,
            // which is treated as background.
            Log.logException(ex, "Unable to detect application foreground state");
        }
        return false;
    }

    /**
     * Retrieve the context itself or null if the context is lost
     *
     * @return either valid context or null
     */
    private Context getContext()
    {
        return (contextRef != null ? contextRef.get() : null);
    }
}

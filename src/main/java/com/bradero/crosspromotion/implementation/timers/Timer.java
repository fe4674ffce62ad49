/*
 * Runs a Runnable once or repeatedly after a fixed delay by posting a wrapper runnable to a
 * Handler on the main looper, and reports each state change to an optional TimerListener.
 * schedule() creates the handler and the wrapper. cancel(), suspend() and resume() remove or
 * re-post that same wrapper, and after each run the wrapper re-posts itself if the timer repeats.
 * Every flag change goes through one private mutex, and listener callbacks run while that lock is
 * held. A timer that finishes or is cancelled leaves its TimerGroup through setGroup(null).
 */
package com.bradero.crosspromotion.implementation.timers;

import android.os.Handler;
import android.os.Looper;

import com.bradero.crosspromotion.implementation.utils.Debug;

public class Timer
{
    /**
     * Lock for the flags and handler, taken by the public control methods and by the wrapper
     * runnable when it fires on the main thread.
     */
    private final Object mutex = new Object();

    private TimerListener listener;

    private Runnable target;

    private TimerGroup group;

    private int id;

    private boolean suspended;

    private boolean scheduled;

    private boolean canceled;

    private boolean repeated;

    private boolean ticksWhenSuspended;

    private String name;

    /**
     * Period of each run; a negative value passed to the constructor is stored as 0.
     */
    private final long delayMillis;

    /**
     * Time left when suspend() was called, which resume() uses unless the timer ticks while
     * suspended.
     */
    private long remainAfterSuspendMillis;

    /**
     * Delay and wall-clock time of the latest post; getRemainingMillis() measures against these
     * two fields.
     */
    private long currentDelayMillis;

    private long scheduledTimestamp;

    private Handler handler;

    /**
     * The single runnable posted to the handler, created once and reused so removeCallbacks can
     * find every pending post.
     */
    private Runnable wrapperRunnable;

    // ------------------------------------------------------
    // Constructor

    public Timer(long delayMillis, Runnable target, boolean repeated, String name)
    {
        this(delayMillis, target, repeated, name, false);
    }

    public Timer(final long delayMillis, Runnable target, boolean repeated, String name, boolean ticksWhenSuspended)
    {
        if (target == null)
            throw new IllegalArgumentException("Target is null");

        this.target = target;
        this.delayMillis = delayMillis < 0 ? 0 : delayMillis;
        this.repeated = repeated;

        // Ids come from a static counter starting at 0, so the first timer created without a name
        // is called Timer-0.
        this.id = getNextTimerId();
        this.name = (name == null ? "Timer-" + this.id : name);

        this.ticksWhenSuspended = ticksWhenSuspended;
    }


    // ------------------------------------------------------
    // Own methods

    private static int nextTimerId;

    private int getNextTimerId()
    {
        return nextTimerId++;
    }

    /**
     * Schedule the timer if it has not been already scheduled
     */
    public void schedule()
    {
        synchronized (mutex)
        {
            if (!scheduled)
            {
                // A new main-looper handler is made on each schedule, so the target runs on the
                // main thread whatever thread calls this.
                handler = new Handler(Looper.getMainLooper());
                // The scheduled notification is sent only when the wrapper is first created;
                // scheduling again after a cancel reuses the wrapper and sends nothing.
                if (wrapperRunnable == null)
                {
                    wrapperRunnable = createRunnable();
                    notifyScheduled();
                }

                /* schedule timer */
                schedule(wrapperRunnable, delayMillis);
            }
        }
    }

    private Runnable createRunnable()
    {
        return new Runnable()
        {
            public void run()
            {
                synchronized (mutex)
                {
                    /* reset scheduled flag; a suspended timer stays scheduled for resume() */
                    scheduled = suspended;

                    // Because scheduled was cleared above for a timer that is not suspended, a
                    // cancel() called from inside target skips its own cancelled notification, and
                    // the branch below sends it instead.
                    if (!canceled && !suspended)
                    {
                        /* run user code */
                        target.run();

                        /* notification fired */
                        notifyFired();

                        if (canceled)
                        {
                            setGroup(null);

                            /* notification cancelled */
                            notifyCancelled();
                        }
                        else if (!repeated)
                        {
                            setGroup(null);

                            /* notification finished */
                            notifyFinished();
                        }
                        else if (!suspended)
                        {
                            // Repeating timers re-post the same wrapper with the full delay, which
                            // also resets the timestamp behind getRemainingMillis().
                            schedule(wrapperRunnable, delayMillis);
                        }
                    }
                }

            }
        };
    }

    /**
     * Cancel the timer if it has been scheduled
     */
    public void cancel()
    {
        synchronized (mutex)
        {
            // Cancelled is reported only for a timer that is currently posted or suspended; the
            // flags are reset either way.
            if (scheduled)
                notifyCancelled();

            canceled = true;
            scheduled = false;
            suspended = false;
            setGroup(null);
            removeCallback(wrapperRunnable);
        }
    }

    /**
     * Suspend the timer if it has been scheduled
     */
    public void suspend()
    {
        synchronized (mutex)
        {
            if (scheduled && !suspended)
            {
                suspended = true;
                // The remaining time is saved before the post is removed; for example, a 5000 ms
                // timer suspended 2000 ms after posting stores 3000.
                remainAfterSuspendMillis = getRemainingMillis();
                removeCallback(wrapperRunnable);
                notifySuspended();
            }
        }
    }

    /**
     * Resume the timer if it has been scheduled
     */
    public void resume()
    {
        synchronized (mutex)
        {
            if (scheduled && suspended)
            {
                suspended = false;

                // With ticksWhenSuspended the time is still measured from the original post, so in
                // the example above a resume 1000 ms later posts 2000 ms; otherwise the saved 3000
                // ms is used. A result of 0 posts at once.
                final long time = ticksWhenSuspended ? getRemainingMillis() : remainAfterSuspendMillis;

                /* resume posting */
                postCallback(wrapperRunnable, time);

                /* notification resumed */
                notifyResumed();
            }
        }
    }


    // ------------------------------------------------------
    // Properties

    protected TimerListener getListener()
    {
        return listener;
    }

    protected void setListener(TimerListener listener)
    {
        this.listener = listener;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public boolean isSuspended()
    {
        return suspended;
    }

    public boolean isScheduled()
    {
        return scheduled;
    }

    public boolean isTicksWhenSuspended()
    {
        return ticksWhenSuspended;
    }

    public float getRemaining()
    {
        return getRemainingMillis() * .001F;
    }

    public long getRemainingMillis()
    {
        // Elapsed time since the last post is subtracted from that post's delay and clamped at
        // zero; before any post both fields are 0, so this returns 0.
        final long remains = currentDelayMillis - (System.currentTimeMillis() - scheduledTimestamp);
        return remains <= 0 ? 0 : remains;
    }

    public float getDelay()
    {
        return getDelayMillis() * .001F;
    }

    public long getDelayMillis()
    {
        return this.delayMillis;
    }


    // ------------------------------------------------------
    // Timer group related

    public void setGroup(TimerGroup group)
    {
        // The old group removes this timer and the new group adds it only when the group actually
        // changes; assigning the same group again touches neither.
        if (this.group != group)
        {
            if (this.group != null)
                this.group.remove(this);

            if (group != null)
                group.add(this);
        }

        this.group = group;
    }

    public TimerGroup getGroup()
    {
        return group;
    }


    // ------------------------------------------------------
    // Handler related

    private void schedule(final Runnable runnable, long delayMillis)
    {
        // The post result is passed to Debug.assertion and not checked here.
        final boolean posted = postCallback(runnable, delayMillis);

        Debug.assertion(posted, "Unable to queue runnable object");

        // Resets canceled so that a timer cancelled earlier can be scheduled again.
        canceled = false;
        scheduled = true;
    }

    private boolean postCallback(final Runnable runnable, long delayMillis)
    {
        // Without a handler, which exists only after schedule(), nothing is posted and false is
        // returned.
        if (handler != null)
        {
            currentDelayMillis = delayMillis;
            scheduledTimestamp = System.currentTimeMillis();
            return handler.postDelayed(runnable, delayMillis);
        }
        return false;
    }

    private void removeCallback(final Runnable runnable)
    {
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }


    // ------------------------------------------------------
    // Listener related

    private void notifyScheduled()
    {
        // Each notifier reads the listener once into a local, so the null check and the call use
        // the same reference even if setListener runs on another thread.
        final TimerListener listener = this.listener;
        if (listener != null)
            listener.onTimerScheduled(this);
    }

    private void notifyFired()
    {
        final TimerListener listener = this.listener;
        if (listener != null)
            listener.onTimerFired(this);
    }

    private void notifyCancelled()
    {
        final TimerListener listener = this.listener;
        if (listener != null)
            listener.onTimerCancelled(this);
    }

    private void notifyFinished()
    {
        final TimerListener listener = this.listener;
        if (listener != null)
            listener.onTimerFinished(this);
    }

    private void notifySuspended()
    {
        final TimerListener listener = this.listener;
        if (listener != null)
            listener.onTimerSuspended(this);
    }

    private void notifyResumed()
    {
        final TimerListener listener = this.listener;
        if (listener != null)
            listener.onTimerResumed(this);
    }
}

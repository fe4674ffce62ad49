/*
 * Holds a set of timers so they can be suspended, resumed or cancelled together, or looked up and
 * cancelled by name. Adding skips duplicates.
 */
package com.bradero.crosspromotion.implementation.timers;

import java.util.ArrayList;
import java.util.List;

public class TimerGroup {

	private List<Timer> timers;

	public TimerGroup() {
		timers = new ArrayList<Timer>();
	}

	public TimerGroup(int sizeHint) {
		timers = new ArrayList<Timer>(sizeHint);
	}

	public void setSuspended(boolean suspended) {
		if(suspended) {
			suspend();
		} else {
			resume();
		}
	}

	/**
	 * Only scheduled timers are suspended, and resume touches only suspended ones, so idle or
	 * cancelled timers keep their state.
	 */
	public void suspend() {
		for(Timer timer : timers) {
			if(timer.isScheduled()) {
				timer.suspend();
			}
		}
	}

	public void resume() {
		for(Timer timer : timers) {
			if(timer.isSuspended()) {
				timer.resume();
			}
		}
	}

	public void cancel() {
		// iterate over a copy: cancelInLoop removes the timer from this group
		for(Timer timer : new ArrayList<Timer>(timers)) {
			cancelInLoop(timer);
		}

		this.timers.clear();
	}

	/**
	 * Clears the timer's group before cancelling it; cancel() then empties the whole list.
	 */
	protected void cancelInLoop(Timer timer) {
		timer.setGroup(null);
		timer.cancel();
	}

	/**
	 * Cancels only the first timer with this name. A null name makes find throw
	 * IllegalArgumentException.
	 */
	public void cancel(String name) {
		Timer timer = find(name);
		if(timer != null) {
			timer.cancel();
		}
	}

	protected void add(Timer timer) {
		if(!contains(timer)) {
			timers.add(timer);
		}
	}

	protected boolean remove(Timer timer) {
		return timers.remove(timer);
	}

	public boolean contains(String name) {
		return find(name) != null;
	}

	public boolean contains(Timer timer) {
		return timer != null && timers.contains(timer);
	}

	private Timer find(String name) {
		if(name == null) {
			throw new IllegalArgumentException("Name is null");
		}

		for(Timer timer : timers) {
			if(timer != null && name.equals(timer.getName())) {
				return timer;
			}
		}

		return null;
	}

	protected List<Timer> getTimers() {
		return timers;
	}

}

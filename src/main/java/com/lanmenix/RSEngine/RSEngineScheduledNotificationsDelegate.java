/*
 * Abstract source of Android resource ids: RSEngineScheduledNotifications resolves the channel
 * name, description and id to strings and hands the small icon to its builder.
 */
package com.lanmenix.RSEngine;

public abstract class RSEngineScheduledNotificationsDelegate {

    public abstract int getSmallIconDrawable();

    public abstract int getLargeIconDrawable();

    public abstract int getNotificationsDefaultChannelName();

    public abstract int getNotificationsDefaultChannelDescription();

    public abstract int getNotificationsDefaultChannelID();
}

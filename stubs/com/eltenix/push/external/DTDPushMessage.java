package com.eltenix.push.external;

import android.content.Context;

/**
 * Stand-in for the eltenix push API's received message: title and body.
 */
public class DTDPushMessage {
    private final String title;
    private final String body;

    public DTDPushMessage(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle(Context context) {
        return title;
    }

    public String getBody() {
        return body;
    }
}

package com.eltenix.push.external;

import java.util.Map;

/**
 * Stand-in for the eltenix push API's listener: registration result and incoming messages.
 */
public interface DTDPushListener {
    void onPushNotificationOpened(DTDPushMessage pushMessage, DTDActionButton actionButton);
    void onPushNotificationReceived(Map<String, String> data);
    void onPushServiceRegistrationFailed(String error);
    void onPushServiceRegistrationSuccessful(String token);
}

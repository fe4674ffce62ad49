package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for the Facebook SDK's GraphRequest. No server can be reached: a request is recorded in
 * SENT and answered "no network", unless a test gave an answer for its graph path with answer().
 * The callback runs on the main thread, as the real SDK's does.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** What the project sent, one line each: "METHOD path {key=value, ...}" (byte[] as len:N). */
    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, LinkedList<String>> ANSWERS = new HashMap<String, LinkedList<String>>();

    /** Test hook: the next request to graphPath gets this JSON body (each answer is used once). */
    public static synchronized void answer(String graphPath, String json) {
        LinkedList<String> queue = ANSWERS.get(graphPath);
        if (queue == null) {
            queue = new LinkedList<String>();
            ANSWERS.put(graphPath, queue);
        }
        queue.add(json);
    }

    /** Test hook: forget the recorded requests and the answers not yet used. */
    public static synchronized void reset() {
        SENT.clear();
        ANSWERS.clear();
    }

    private static synchronized String takeAnswer(String graphPath) {
        LinkedList<String> queue = ANSWERS.get(graphPath);
        return queue == null ? null : queue.poll();
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        // The token is kept but never sent.
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /**
     * This returns nothing, where the SDK returns a GraphRequestAsyncTask; nothing goes over the
     * network, so the answer is the next one queued with answer() for this graph path, or else a
     * -1 "no network" error.
     */
    public void executeAsync() {
        StringBuilder line = new StringBuilder(httpMethod + " " + graphPath + " {");
        String sep = "";
        for (String key : new TreeSet<String>(parameters.keySet())) {
            Object value = parameters.get(key);
            line.append(sep).append(key).append('=')
                .append(value instanceof byte[] ? "len:" + ((byte[]) value).length : String.valueOf(value));
            sep = ", ";
        }
        SENT.add(line.append('}').toString());

        String body = takeAnswer(graphPath);
        final GraphResponse response = body != null ? new GraphResponse(body, null)
                : new GraphResponse(null, new FacebookRequestError(-1, "network", "no network"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}

package ru.pelraro.mrgservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MRGService SDK's transfer manager, which queues requests for its servers.
 * There is no server here: requests stay in the buffer, where a test can read them.
 */
public class MRGSTransferManager {
    private static final List<Map<String, String>> sendingBuffer = new ArrayList<>();

    public static synchronized void addToSendingBuffer(Map<String, String> request) {
        sendingBuffer.add(request);
    }

    /** The requests queued so far, oldest first (the live list, so a test may clear it). */
    public static synchronized List<Map<String, String>> getSendingBuffer() {
        return sendingBuffer;
    }
}

package ru.pelraro.mrgservice.showcase.internal.history;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the MRGService showcase's history: remembers, in memory, which rollers were shown. */
public class HistoryManager {
    private static HistoryManager instance;
    private final List<String> rollers = new ArrayList<>();

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public synchronized void saveRoller(String rollerId) {
        rollers.add(rollerId);
    }
}

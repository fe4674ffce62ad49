/*
 * Gives tests read access to the engine call log file named by the RSENGINE_STUB_LOG environment
 * variable. clear deletes the file before a test, lines, calls and contains read it back, and
 * waitFor polls a condition over it while running the main looper.
 */
package com.lanmenix;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Reads what the engine stand-in received (one line a call, in $RSENGINE_STUB_LOG). */
public final class EngineLog {
    private static Path path() {
        // Without the environment variable, getenv returns null and Paths.get throws, so every
        // method here needs the variable set.
        return Paths.get(System.getenv("RSENGINE_STUB_LOG"));
    }

    public static void clear() {
        try {
            Files.deleteIfExists(path());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static List<String> lines() {
        try {
            // A missing file reads as no calls, so a cleared log with no engine activity gives an
            // empty list.
            return Files.exists(path()) ? Files.readAllLines(path(), StandardCharsets.UTF_8) : new ArrayList<>();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lines that start with the given text, e.g. "nativeTouch(". */
    public static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        for (String line : lines()) {
            if (line.startsWith(prefix)) found.add(line);
        }
        return found;
    }

    public static boolean contains(String text) {
        for (String line : lines()) {
            if (line.contains(text)) return true;
        }
        return false;
    }

    /** Runs the main looper (and lets other threads work) until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms from the call. The condition is tested after each looper pass,
        // so one last check can happen just past the deadline before the method fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            try {
                // The 5 ms pause between passes lets other threads write to the log.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

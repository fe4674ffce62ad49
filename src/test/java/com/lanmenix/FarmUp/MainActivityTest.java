/*
 * Runs MainActivity under Robolectric through resource preparation. The first test covers a clean
 * start: it unpacks resources, shows the game fragment and creates the engine. The second covers a
 * blocked data path: it shows the failure, and a retry erases the old copy and unpacks. The third
 * checks that a toast appears only from the third creation on. Engine calls are checked through
 * EngineLog, and the tests wait with EngineLog.waitFor because preparation finishes
 * asynchronously.
 */
package com.lanmenix.FarmUp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.text.Editable;
import android.text.TextWatcher;

import com.lanmenix.EngineLog;
import com.lanmenix.RSEngine.DefaultResourceWizard;
import com.lanmenix.RSEngine.GameViewFragment;
import com.lanmenix.RSEngine.NativeMutex;
import com.lanmenix.RSEngine.PrepareResourcesHelper;
import com.lanmenix.RSEngine.RSEngineRenderer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The game fragment's presence under its tag shows that preparation has ended and the game is
     * on screen.
     */
    private static boolean hasGameView(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(GameViewFragment.FRAGMENT_TAG) != null;
    }

    @Test
    public void startPreparesResourcesThenShowsTheGameAndCreatesTheEngine() throws Exception {
        EngineLog.clear();
        List<String> failures = new ArrayList<>();
        // Every broadcast that carries a failed bundle is recorded, so the empty-list check below
        // shows that no preparation step failed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (PrepareResourcesHelper.getFailedBundle(intent) != null) failures.add(intent.toString());
            }
        }, new IntentFilter(PrepareResourcesHelper.BROADCAST_INTENT_FILTER));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EngineLog.waitFor(() -> hasGameView(activity));
        assertEquals(new ArrayList<String>(), failures);

        String dataPath = DefaultResourceWizard.getUnpackedDataPath(activity);
        assertTrue(new File(dataPath, "README.txt").exists());
        // The engine must be created with the unpacked data path and the asset base address as its
        // last two arguments.
        assertTrue(EngineLog.contains("nativeCreate(obj,obj,obj," + dataPath + ",file:///android_asset/)"));
        assertTrue(EngineLog.contains("initFMOD(obj)"));

        // The GL thread registers the default container only while no other native call holds the lock.
        NativeMutex.lock();
        Thread gl = new Thread(() -> new RSEngineRenderer(null, 1).onSurfaceCreated(null, null));
        gl.start();
        gl.join(300);
        assertFalse(EngineLog.contains("nativeAddResourceContainer(-1,null,0,0)"));
        NativeMutex.unlock();
        gl.join();
        assertTrue(EngineLog.contains("nativeAddResourceContainer(-1,null,0,0)"));
    }

    @Test
    public void failedPreparationShowsTheReasonAndTryAgainErasesAndUnpacks() throws Exception {
        // the data path is a link into a plain file, so its folder cannot be created
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File plain = new File(files, "plain");
        assertTrue(plain.createNewFile());
        // plain is a regular file, so plain/data can never become a folder. The link makes the
        // data path lead there, so creating it fails.
        Path link = Files.createSymbolicLink(new File(files, "data").toPath(), new File(plain, "data").toPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String dataPath = DefaultResourceWizard.getUnpackedDataPath(activity);
        TextView status = activity.findViewById(R.id.tvProgress);
        EngineLog.waitFor(() -> status.getText().toString().contains("Cannot create " + dataPath));
        Button tryAgain = activity.findViewById(R.id.btTryAgain);
        assertTrue(status.getText().toString().startsWith(activity.getString(R.string.string_rwiz_failed)));
        assertEquals(View.VISIBLE, tryAgain.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(GameViewFragment.FRAGMENT_TAG));

        List<String> shown = new ArrayList<>();
        ProgressBar bar = activity.findViewById(R.id.pbProgress);
        // The listener is attached after the failure, so shown holds only the retry's texts: the
        // erase message first, then the unpack message.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        // In the link's place lies a copy that another version left: the new pass erases it first.
        Files.delete(link);
        // Deleting the link frees the path. The old folder is leftover data that the retry must
        // erase before it unpacks.
        assertTrue(new File(dataPath, "old").mkdirs());
        tryAgain.performClick();
        EngineLog.waitFor(() -> hasGameView(activity));

        assertEquals(activity.getString(R.string.string_rwiz_erasing_old_resources) + " (" + dataPath + ")", shown.get(0));
        assertEquals(activity.getString(R.string.string_rwiz_unpacking_resources), shown.get(1));
        assertEquals(100, bar.getProgress());
        assertTrue(new File(dataPath, "config/settings.json").exists());
    }

    @Test
    public void firstRunToastAppearsFromTheThirdStartOn() {
        String text = "Скaчано с www.mirror-site.example.";
        // Each pass creates a new activity without resetting app state, so the third creation is
        // the first one that must show the toast. Toasts are reset on each pass, so only that
        // pass's toast is checked.
        for (int start = 1; start <= 3; start++) {
            ShadowToast.reset();
            Robolectric.buildActivity(MainActivity.class).create();
            assertEquals(start == 3, ShadowToast.showedToast(text));
        }
    }
}

/*
 * Hosts the showcase screen. start() launches it with an optional orientation, and onCreate
 * applies that orientation, builds the fragment, creates a presenter that wires itself into the
 * fragment, then adds the fragment to the content frame. Fullscreen mode is reapplied to the
 * window 250 ms after creation and after every focus change.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import ru.pelraro.mrgservice.showcase.MRGSShowcase;
import ru.pelraro.mrgservice.showcase.MRGSShowcaseImpl;
import ru.pelraro.mrgservice.showcase.R;
import ru.pelraro.mrgservice.showcase.internal.utils.UiUtils;

public class ShowcaseActivity extends AppCompatActivity {
    private static final String EXTRA_REQUESTED_ORIENTATION = "requested_orientation";
    /**
     * Main-looper handler, so the delayed fullscreen runnable runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static void start(Context context, int requestedOrientation) {
        Intent intent = new Intent(context, ShowcaseActivity.class);
        intent.putExtra(EXTRA_REQUESTED_ORIENTATION, requestedOrientation);
        // NEW_TASK lets a non-Activity context, such as the application context, start this
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyScreenOrientation();
        settingWindow();

        setContentView(R.layout.mrgs_activity_showcase);
        ShowcaseFragment fragment = ShowcaseFragment.newInstance();
        // The presenter's constructor calls fragment.setPresenter, so the returned reference is
        // not kept here and the fragment holds it. This runs before the commit so the presenter is
        // in place when the fragment's view is created.
        ShowcasePresenter.newInstance(fragment, (MRGSShowcaseImpl) MRGSShowcase.getInstance());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment, ShowcaseFragment.TAG)
                .commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        settingWindow();
    }

    private void applyScreenOrientation() {
        // UNSPECIFIED (-1) means the caller passed no orientation, and the system default is kept.
        int requestedOrientation = getIntent().getIntExtra(EXTRA_REQUESTED_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            return;
        }

        int currentOrientation = getRequestedOrientation();
        // Orientation is only changed when it differs from the one already requested.
        if (requestedOrientation != currentOrientation) {
            setRequestedOrientation(requestedOrientation);
        }
    }

    private void settingWindow() {
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UiUtils.applyFullScreenMode(getWindow());
                                }
                            },250
        );
    }
}

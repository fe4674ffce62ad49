/*
 * Robolectric tests drive ShowcaseActivity end to end. Each test puts a RollerAds answer into the
 * MRGSShowcase singleton, or null to stand for a failed load. It then starts the activity through
 * ShowcaseActivity.start, rebuilds it from the intent that call recorded and advances the main
 * looper. setUp empties the MRGSTransferManager sending buffer and counts completion broadcasts in
 * completed, so the click-event and closing assertions see only the current test. The tests cover
 * the campaign cards, the delayed close button, the delayed link click, the empty-list dialog and
 * the error dialog's retry and cancel buttons.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.showcase.MRGSShowcase;
import ru.pelraro.mrgservice.showcase.MRGSShowcaseImpl;
import ru.pelraro.mrgservice.showcase.R;
import ru.pelraro.mrgservice.showcase.internal.data.Campaign;
import ru.pelraro.mrgservice.showcase.internal.data.RollerAds;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseActivityTest {
    /**
     * Shared answer with two campaigns; the tests expect card 0 to read "Farm Story" and a late
     * click on card 1 to open c2's link and log campaignId c2.
     */
    private static final RollerAds TWO = new RollerAds("roller1", 5, 2, Arrays.asList(
            new Campaign("c1", "Farm Story", "https://example.com/c1"),
            new Campaign("c2", "Zoo Story", "https://example.com/c2")));

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented only by the receiver registered in setUp, once per SHOW_COMPLETED broadcast
     * delivered on the main looper.
     */
    private int completed;

    @Before
    public void setUp() {
        // Cleared so that checks for "advertisingClicked" cannot match events left by an earlier
        // test.
        MRGSTransferManager.getSendingBuffer().clear();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed++;
            }
        }, new IntentFilter("ru.pelraro.mrgservice.showcase.action.SHOW_COMPLETED"));
    }

    /**
     * The content must be set before start, because the activity reads it while it loads; passing
     * null gives the load-failure path.
     */
    private ShowcaseActivity open(RollerAds answer) {
        ((MRGSShowcaseImpl) MRGSShowcase.getInstance()).setContent(answer);
        ShowcaseActivity.start(app, -1);
        // getNextStartedActivity takes the intent that start recorded, so the activity is built
        // with whatever extras start put in it; setup() then runs it through create, start and
        // resume.
        ShowcaseActivity activity = Robolectric.buildActivity(ShowcaseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Runs the work posted during start-up, such as loading and laying out the carousel, so
        // the cards or dialogs exist before any assertion.
        idle(Duration.ofMillis(100));
        return activity;
    }

    private static void idle(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
    }

    private static String cardText(RecyclerView carousel, int position) {
        // Assumes the card at that position is laid out and its item view is itself a TextView;
        // otherwise the holder is null or the cast fails.
        return ((TextView) carousel.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void showsTheCampaignsAndClosesAfterTheSkipTimeWithTheCompletionBroadcast() {
        ShowcaseActivity activity = open(TWO);
        RecyclerView carousel = activity.findViewById(R.id.recycler_view);
        View close = activity.findViewById(R.id.close_button);

        assertEquals(2, carousel.getChildCount());
        assertEquals("Farm Story", cardText(carousel, 0));
        assertEquals("Zoo Story", cardText(carousel, 1));
        assertEquals(View.INVISIBLE, close.getVisibility());
        // The close button is expected to show only once the looper has run for 5 seconds, the
        // first number given to TWO.
        idle(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        // LocalBroadcastManager delivers through the main looper, so completed stays 0 until tasks
        // due now are run.
        idle(Duration.ZERO);
        assertEquals(1, completed);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClickOpensTheCampaignLinkOnlyAfterTheClickDelay() throws InterruptedException {
        ShowcaseActivity activity = open(TWO);
        RecyclerView carousel = activity.findViewById(R.id.recycler_view);

        // This click comes right after opening, inside the click delay, so it must neither start
        // an activity nor log a click event.
        carousel.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(MRGSTransferManager.getSendingBuffer().toString().contains("advertisingClicked"));

        Thread.sleep(2100); // the presenter times the click delay by the wall clock
        carousel.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/c2", link.getDataString());
        // The buffer's text form has to contain the logged event map, with the campaign id of the
        // card clicked at position 1.
        assertTrue(MRGSTransferManager.getSendingBuffer().toString().contains("{action=advertisingClicked, campaignId=c2}"));
    }

    @Test
    public void noCampaignsShowsTheEmptyDialog() {
        ShowcaseActivity activity = open(new RollerAds("roller0", 5, 2, Collections.<Campaign>emptyList()));

        // getLatestDialog returns the most recently shown dialog, here the one the activity raised
        // for an empty campaign list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.mrgs_showcase_collections_empty_desc),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aLoadFailureShowsTheErrorDialogWhoseRetryLoadsAgainAndWhoseCancelCloses() {
        ShowcaseActivity activity = open(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((MRGSShowcaseImpl) MRGSShowcase.getInstance()).setContent(TWO);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ofMillis(100));
        assertFalse(dialog.isShowing());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount());

        // A second activity gets a fresh failure; completed is still 0 here because nothing has
        // closed yet, so the cancel click must raise it to exactly 1.
        activity = open(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertEquals(1, completed);
        assertTrue(activity.isFinishing());
    }
}

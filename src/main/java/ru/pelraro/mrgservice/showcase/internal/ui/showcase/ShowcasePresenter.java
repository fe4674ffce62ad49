/*
 * Drives the showcase screen. loadContent registers this object as the showcase's load delegate
 * and starts a load, and the result either fills the view with a campaign adapter or shows an
 * empty or error dialog. Once ads are loaded it reports the roller show, reports each carousel
 * page once when snapped to, gates store-opening clicks behind a delay and a per-resume flag, and
 * may hide the close button for a skip period. The view reference is cleared on detach, so every
 * call into it is null-checked.
 */
package ru.pelraro.mrgservice.showcase.internal.ui.showcase;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.showcase.MRGSShowcaseImpl;
import ru.pelraro.mrgservice.showcase.internal.common.ClickableRecyclerAdapter;
import ru.pelraro.mrgservice.showcase.internal.data.Campaign;
import ru.pelraro.mrgservice.showcase.internal.data.CampaignAdapter;
import ru.pelraro.mrgservice.showcase.internal.data.DataSource;
import ru.pelraro.mrgservice.showcase.internal.data.RollerAds;
import ru.pelraro.mrgservice.showcase.internal.history.HistoryManager;
import ru.pelraro.mrgservice.showcase.internal.metrics.AdsEvents;
import ru.pelraro.mrgservice.showcase.internal.requests.AdevertisingShowRollerRequest;
import ru.pelraro.mrgservice.showcase.internal.utils.AdsImageUtils;

public class ShowcasePresenter implements Contract.Presenter, ClickableRecyclerAdapter.OnItemClickListener, MRGSShowcaseImpl.LoadDelegate {
    private static final String TAG = ShowcasePresenter.class.getSimpleName();
    /**
     * Positions whose slider-show event was already sent, so each page is reported at most once
     * per presenter.
     */
    private final SparseBooleanArray showed = new SparseBooleanArray();
    /**
     * One AdsEvents per campaign id, created on first use by getAdsEvent.
     */
    private final HashMap<String, AdsEvents> adsEvents = new HashMap<>();

    private MRGSShowcaseImpl showcase;
    private RollerAds rollerAds;
    private CampaignAdapter adapter;
    private Contract.View view;

    /**
     * Set true on every resume and false after a click, so at most one store link opens per
     * resume.
     */
    private boolean bannerClickEnabled;
    /**
     * Wall-clock time in ms before which clicks are ignored; 0 until ads load.
     */
    private long disableClicksUntil;
    private CountDownTimer timer;

    private ShowcasePresenter(Contract.View view, MRGSShowcaseImpl showcase) {
        this.view = view;
        this.showcase = showcase;
        // Registers itself with the view so the view can forward lifecycle and UI events.
        view.setPresenter(this);
    }

    public static Contract.Presenter newInstance(Contract.View view, MRGSShowcaseImpl showcase) {
        return new ShowcasePresenter(view, showcase);
    }

    @Override
    public void loadContent() {
        // The delegate is set before the load starts so onAdvertisingLoaded or
        // onAdvertisingLoadingError reaches this presenter.
        showcase.setLoadDelegate(this);
        showcase.loadContent(true);
    }

    @Override
    public void onStart() {
        if (adapter != null) {
            adapter.onStart();
        }
    }

    @Override
    public void onResume() {
        bannerClickEnabled = true;
    }

    @Override
    public void onStop() {
        if (adapter != null) {
            adapter.onStop();
        }
    }

    @Override
    public void onDetach() {
        view = null;
        showcase.setLoadDelegate(null);
    }

    @Override
    public void onClose() {
        // Cancelling the skip timer keeps onFinish from touching the view after closing.
        if (timer != null) {
            timer.cancel();
        }
        Intent intent = new Intent("ru.pelraro.mrgservice.showcase.action.SHOW_COMPLETED");
        // The completion broadcast goes through LocalBroadcastManager, so only receivers in this
        // app process get it.
        LocalBroadcastManager.getInstance(MRGService.getAppContext()).sendBroadcast(intent);

        if (view != null) {
            view.dismiss();
        }
    }

    private AdsEvents getAdsEvent(Campaign campaign) {
        AdsEvents adsEvent = adsEvents.get(campaign.getId());
        if (adsEvent == null) {
            adsEvent = new AdsEvents(campaign);
            adsEvents.put(campaign.getId(), adsEvent);
        }
        return adsEvent;
    }

    @Override
    public void onSnapToPosition(int position) {
        onShowSliderAtPosition(position);
    }

    private void onShowSliderAtPosition(int position) {
        if (rollerAds != null) {
            List<Campaign> campaigns = rollerAds.getCampaigns();
            // Skips repeat positions and positions past the end; for example, with 3 campaigns
            // position 3 is ignored.
            if (showed.get(position, false) || position >= campaigns.size()) {
                return;
            }
            showed.put(position, true);

            getAdsEvent(campaigns.get(position)).sendShowCampaignInSliderEvent(rollerAds.getId());
        }
    }
    @Override
    public void onItemClick(View view, int position) {
        // Example: with getClickInSeconds() of 3, clicks in the first 3000 ms after load are
        // ignored.
        if (rollerAds != null && System.currentTimeMillis() >= disableClicksUntil && bannerClickEnabled) {
            Campaign campaign = rollerAds.getCampaigns().get(position);
            openStoreLink(campaign);
            bannerClickEnabled = false;
        }
    }

    private void openStoreLink(Campaign campaign) {
        try {
            MRGSLog.vp(TAG + " openStoreLink: " + campaign.getLink());
            Context ctx = MRGService.getAppContext();
            // The click event is sent before the launch, so it is recorded even if no app can open
            // the link.
            getAdsEvent(campaign).sendAdvertisingClicked(ctx);
            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getLink()));
            // NEW_TASK is needed because the application context, not an activity, starts the
            // intent.
            navigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(navigation);
        } catch (ActivityNotFoundException e) {
            MRGSLog.vp(TAG + " openStoreLink error: browser not found");
        }
    }

    @Override
    public void onAdvertisingLoaded(RollerAds rollerAds) {
        // An empty roller only triggers the no-ads dialog; no adapter, timer or show events are
        // created.
        if (rollerAds.getCampaignsSize() == 0) {
            if (view != null) {
                view.onNoAds();
            }
            return;
        }

        this.rollerAds = rollerAds;
        File cache = AdsImageUtils.getCacheDir(MRGService.getAppContext());
        DataSource dataSource = new DataSource(this.rollerAds, cache);
        adapter = new CampaignAdapter(MRGService.getAppContext(), dataSource, showcase.isDebugModeEnabled());
        adapter.setItemClickListener(this);
        disableClicksUntil = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(this.rollerAds.getClickInSeconds());

        hideCloseButtonIfNeeded();

        sendSliderShowAction(this.rollerAds.getId());
        // Page 0 is reported directly as the page shown first; later pages come through
        // onSnapToPosition.
        onShowSliderAtPosition(0);

        if (view != null) {
            view.showContent(adapter);
        }
    }

    private void hideCloseButtonIfNeeded() {
        if (view != null && rollerAds != null && rollerAds.getSkipSeconds() > 0) {
            view.hideCloseButton();

            long millis = TimeUnit.SECONDS.toMillis(rollerAds.getSkipSeconds());
            // The interval equals the total, so the ticks do nothing and only onFinish matters;
            // for example, 5 skip seconds give one 5000 ms wait before the button reappears.
            timer = new CountDownTimer(millis, millis) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    if (view != null) {
                        view.showCloseButton();
                    }
                }
            };

            timer.start();
        }
    }

    private void sendSliderShowAction(String slideId) {
        MRGSLog.function();
        // The roller id is saved in history and a show request is queued in the transfer buffer.
        HistoryManager.getInstance().saveRoller(slideId);
        MRGSTransferManager.addToSendingBuffer(AdevertisingShowRollerRequest.createRequest(slideId));
    }

    @Override
    public void onAdvertisingLoadingError() {
        MRGSLog.vp(TAG+" onAdvertisingLoadingError, close showcase.");
        if (view != null) {
            view.onLoadFailedAds();
        }
    }
}

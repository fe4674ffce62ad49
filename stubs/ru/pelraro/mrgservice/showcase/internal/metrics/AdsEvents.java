package ru.pelraro.mrgservice.showcase.internal.metrics;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSTransferManager;
import ru.pelraro.mrgservice.showcase.internal.data.Campaign;

/**
 * Stand-in for the MRGService showcase's campaign metrics: queues a "shown in slider" or a
 * "clicked" event for one campaign with the transfer manager.
 */
public class AdsEvents {
    private final Campaign campaign;

    public AdsEvents(Campaign campaign) {
        this.campaign = campaign;
    }

    public void sendShowCampaignInSliderEvent(String rollerId) {
        Map<String, String> event = event("showCampaignInSlider");
        event.put("rollerId", rollerId);
        MRGSTransferManager.addToSendingBuffer(event);
    }

    public void sendAdvertisingClicked(Context context) {
        MRGSTransferManager.addToSendingBuffer(event("advertisingClicked"));
    }

    private Map<String, String> event(String action) {
        Map<String, String> event = new LinkedHashMap<>();
        event.put("action", action);
        event.put("campaignId", campaign.getId());
        return event;
    }
}

package ru.pelraro.mrgservice.showcase.internal.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MRGService showcase's roller: the campaigns of one showcase, with the seconds
 * before it may be skipped and before its campaigns may be clicked.
 */
public class RollerAds {
    private final String id;
    private final int skipSeconds;
    private final int clickInSeconds;
    private final List<Campaign> campaigns;

    public RollerAds(String id, int skipSeconds, int clickInSeconds, List<Campaign> campaigns) {
        this.id = id;
        this.skipSeconds = skipSeconds;
        this.clickInSeconds = clickInSeconds;
        this.campaigns = new ArrayList<>(campaigns);
    }

    public String getId() {
        return id;
    }

    public int getSkipSeconds() {
        return skipSeconds;
    }

    public int getClickInSeconds() {
        return clickInSeconds;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }

    public int getCampaignsSize() {
        return campaigns.size();
    }
}

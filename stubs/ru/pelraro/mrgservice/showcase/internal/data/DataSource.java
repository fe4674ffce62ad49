package ru.pelraro.mrgservice.showcase.internal.data;

import java.io.File;

/**
 * Stand-in for the MRGService showcase's data source: the roller's campaigns, in order, for the
 * adapter. The campaigns here carry no images, so the image cache is not read.
 */
public class DataSource {
    private final RollerAds rollerAds;

    public DataSource(RollerAds rollerAds, File cacheDir) {
        this.rollerAds = rollerAds;
    }

    public int getCount() {
        return rollerAds.getCampaignsSize();
    }

    public Campaign getCampaign(int position) {
        return rollerAds.getCampaigns().get(position);
    }
}

/*
 * Uses the default prepare-resources screen with this game's prepare_resources layout.
 */
package com.lanmenix.FarmUp;

import com.lanmenix.RSEngine.PrepareResourcesDefaultFragment;

public class PrepareResourcesFragment extends PrepareResourcesDefaultFragment {
    @Override
    public int getContentViewId() {
        return R.layout.prepare_resources;
    }
}

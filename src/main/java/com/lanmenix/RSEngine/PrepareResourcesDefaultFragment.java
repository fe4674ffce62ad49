/*
 * Shows the progress of preparing resources and lets the user retry after a failure. A subclass
 * supplies the layout, and createContentView finds its btTryAgain, tvProgress and pbProgress views
 * by resource name. Broadcasts from the preparation work are decoded through
 * PrepareResourcesHelper into unpacking, failure and erasing updates. Each update becomes a
 * localized status line, a progress value and a Try Again visibility, which setProgress applies on
 * the UI thread. The Try Again button asks the ResourceWizardBase fragment to run PrepareResources
 * again.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public abstract class PrepareResourcesDefaultFragment extends PrepareResourcesFragmentBase implements View.OnClickListener
{
    private static String TAG = "PrepareResourcesDefaultFragment";

    // STRINGS IDS
    public enum ENUM_STRING_IDS
    {
        STRING_RWIZ_START,
        STRING_RWIZ_UNPACKING_RESOURCES,
        STRING_RWIZ_ERASING_OLD_RESOURCES,
        STRING_RWIZ_FAILED,
        STRING_RWIZ_RESOURCES_READY,
        STRING_RWIZ_DOWNLOAD_START,
        STRING_RWIZ_DOWNLOAD_PROGRESS_FORMAT,
        STRING_RWIZ_TRY_AGAIN
    }

    /**
     * The layout resource to inflate; it must contain views named btTryAgain, tvProgress and
     * pbProgress.
     */
    public abstract int getContentViewId();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false, so the caller attaches the returned view.
        View view = inflater.inflate(getContentViewId(), container, false);

        Resources res = getActivity().getResources();
        String packageName = getActivity().getPackageName();

        // The lookups run in order and stop at the first missing view. The exception is only
        // logged, so a missing button also leaves the text and bar fields null, and the view is
        // still returned. setProgress then logs an error for each null field instead of updating
        // it.
        try
        {
            // Initializing the 'Try Again' button
            mTryAgainButtonId = res.getIdentifier("btTryAgain", "id", packageName);
            if(mTryAgainButtonId != 0)
            {
                mTryAgainButton = view.findViewById(mTryAgainButtonId);
                mTryAgainButton.setOnClickListener(this);
            }
            if ((mTryAgainButtonId == 0) || (mTryAgainButton == null))
            {
                throw new Exception("PrepareResourcesView MUST contain Button with btTryAgain identifier!");
            }
            // Initializing the ProgressText TextView
            mProgressTextId = res.getIdentifier("tvProgress", "id", packageName);
            if(mProgressTextId != 0)
                mProgressText = view.findViewById(mProgressTextId);
            if ((mProgressTextId == 0) || (mProgressText == null))
            {
                throw new Exception("PrepareResourcesView MUST contain TextView with tvProgress identifier!");
            }
            // Initializing the ProgressBar view
            mProgressBarId = res.getIdentifier("pbProgress", "id", packageName);
            if(mProgressBarId != 0)
                mProgressBarView = view.findViewById(mProgressBarId);
            if ((mProgressBarId == 0) || (mProgressBarView == null))
            {
                throw new Exception("PrepareResourcesView MUST contain ProgressBar with pbProgress identifier!");
            }

        } catch(Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }

        return view;
    }

    /**
     * Checks one intent for all three kinds of update independently. If it carries several, each
     * posts its own UI update in order, and the last one posted is what remains on screen.
     */
    @Override
    protected void onBroadcastReceived(Context context, Intent intent)
    {
        // Unpacking resources status message handling
        Bundle unpackingProgressBundle = PrepareResourcesHelper.getUnpackingProgressBundle(intent);
        if(unpackingProgressBundle != null)
        {
            // Progress is a fraction that setProgress multiplies by 100; unpacking keeps the Try
            // Again button hidden.
            float progress = unpackingProgressBundle.getFloat(PrepareResourcesHelper.UP_PROGRESS_ID);

            setProgress(ENUM_STRING_IDS.STRING_RWIZ_UNPACKING_RESOURCES, progress, false);
        }
        // Failed status message handling
        Bundle failedBundle = PrepareResourcesHelper.getFailedBundle(intent);
        if(failedBundle != null)
        {
            String errorReason = failedBundle.getString(PrepareResourcesHelper.F_ERROR_REASON_ID);
            if (errorReason == null)
            {
                // Without a reason only the localized failure text is shown. Both branches zero
                // the bar and show Try Again.
                setProgress(getLocalizedStatusString(ENUM_STRING_IDS.STRING_RWIZ_FAILED), 0.0f, true);
            }
            else
            {
                // The reason goes on its own line in parentheses after the localized failure text.
                setProgress(getLocalizedStatusString(ENUM_STRING_IDS.STRING_RWIZ_FAILED) + "\r\n(" + errorReason + ")", 0.0f, true);
            }
        }
        // Old resources erasing progress status message handling
        Bundle erasingProgressBundle = PrepareResourcesHelper.getErasingProgressBundle(intent);
        if(erasingProgressBundle != null)
        {
            String directory = erasingProgressBundle.getString(PrepareResourcesHelper.EP_DIRECTORY_ID);
            // Shows which directory is being erased. Progress resets to 0 and Try Again stays
            // hidden.
            setProgress(getLocalizedStatusString(ENUM_STRING_IDS.STRING_RWIZ_ERASING_OLD_RESOURCES) + " (" + directory + ")", 0.0f, false);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the Try Again button triggers a retry. The fragment registered under
        // ResourceWizardBase.FRAGMENT_TAG must be a ResourceWizardBase, since it is cast and
        // called directly.
        if(v == mTryAgainButton)
        {
            FragmentActivity activity = getActivity();
            if(activity != null)
            {
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(ResourceWizardBase.FRAGMENT_TAG);
                ((ResourceWizardBase)fragment).PrepareResources();
            }
        }
    }

    // Progress methods
    protected void setProgress(PrepareResourcesDefaultFragment.ENUM_STRING_IDS statusTextId, final float progress, final boolean showTryAgain)
    {
        // Resolves the enum to its localized text, then applies it like the string overload.
        setProgress(getLocalizedStatusString(statusTextId), progress, showTryAgain);
    }

    /**
     * Drops the update when the fragment has no activity. Otherwise the update runs later on the
     * UI thread, which is why status text, progress and the button flag are captured as final.
     */
    protected void setProgress(final String statusText, final float progress, final boolean showTryAgain)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mProgressText != null)
                    {
                        mProgressText.setText(statusText);
                    }
                    else
                    {
                        Log.e(TAG, "TextView with id=tvProgress not found in PrepareResourcesView");
                    }

                    if(mProgressBarView != null)
                    {
                        // Converts the fraction to a whole percent, truncating: 0.426 becomes 42
                        // and 1.0 becomes 100.
                        mProgressBarView.setProgress((int) (progress * 100.0f));
                    }
                    else
                    {
                        Log.e(TAG, "ProgressBar with id=pbProgress not found in PrepareResourcesView");
                    }

                    if(mTryAgainButton != null)
                    {
                        // INVISIBLE keeps the button's layout space, so the other views do not
                        // shift when it appears.
                        mTryAgainButton.setVisibility((showTryAgain ? View.VISIBLE : View.INVISIBLE));
                    }
                    else
                    {
                        Log.e(TAG, "Button with id=btTryAgain not found in PrepareResourcesView");
                    }
                }
            });
        }
    }

    /**
     * Each of the eight constants maps to its own string resource; none of them reaches the
     * default branch.
     */
    protected String getLocalizedStatusString(ENUM_STRING_IDS stringId)
    {
        switch(stringId)
        {
            case STRING_RWIZ_START: return getString(R.string.string_rwiz_start);
            case STRING_RWIZ_UNPACKING_RESOURCES: return getString(R.string.string_rwiz_unpacking_resources);
            case STRING_RWIZ_ERASING_OLD_RESOURCES: return getString(R.string.string_rwiz_erasing_old_resources);
            case STRING_RWIZ_FAILED: return getString(R.string.string_rwiz_failed);
            case STRING_RWIZ_RESOURCES_READY: return getString(R.string.string_rwiz_resources_ready);
            case STRING_RWIZ_DOWNLOAD_START: return getString(R.string.string_rwiz_download_start);
            case STRING_RWIZ_DOWNLOAD_PROGRESS_FORMAT:  return getString(R.string.string_rwiz_download_progress_format);
            case STRING_RWIZ_TRY_AGAIN: return getString(R.string.string_rwiz_try_again);
            default: return "??";
        }
    }

    // 'Try again' button
    private int mTryAgainButtonId = 0;
    // 'Progress text'
    private int mProgressTextId = 0;
    // 'Progress bar'
    private int mProgressBarId = 0;

    /**
     * These stay null when the lookup in createContentView fails or stops early, and setProgress
     * checks each one before use.
     */
    private Button mTryAgainButton = null;
    private TextView mProgressText = null;
    private ProgressBar mProgressBarView = null;
}

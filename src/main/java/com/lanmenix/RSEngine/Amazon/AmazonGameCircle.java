/*
 * Connects Amazon GameCircle to the engine's IGameCenter interface. The constructor loads the
 * native library and records which features to request. initialize starts the SDK asynchronously,
 * and the callback stores the ready AmazonGamesClient, or clears it when the service is not ready.
 * Every leaderboard and achievement call checks both AmazonGamesClient.isInitialized() and a
 * non-null agsClient, and does nothing otherwise. requestRank chains two asynchronous requests,
 * first the local player and then that player's score, and each branch reports back through
 * NativeInterfaceHelper.onGameCenterRank.
 */
package com.lanmenix.RSEngine.Amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.amazon.ags.constants.LeaderboardFilter;
import com.lanmenix.RSEngine.IGameCenter;
import com.lanmenix.RSEngine.NativeInterfaceHelper;

import java.util.EnumSet;

public class AmazonGameCircle implements IGameCenter {
    private static String TAG = "AmazonGameCircle";

    // The game client to use for all operations
    private AmazonGamesClient agsClient = null;

    // Callback handler for initialization of Games Client
    AmazonGamesCallback callback = new AmazonGamesCallback() {
        @Override
        public void onServiceNotReady(AmazonGamesStatus status) {
            Log.e(TAG, "Unable to use AmazonGameCircle: received onServiceNotReady event!");
            // We were unable to connect to the service, so future calls to AmazonGamesClient will fail
            agsClient = null;
        }
        
        @Override
        public void onServiceReady(AmazonGamesClient amazonGamesClient) {
            // This is the only place agsClient becomes non-null, so every call before this
            // callback runs does nothing.
            agsClient = amazonGamesClient;
        }
    };

    /**
     * Built once in the constructor and passed to AmazonGamesClient.initialize, so only the
     * features chosen at construction are requested.
     */
    private EnumSet<AmazonGamesFeature> myGameFeatures = null;
    
    /**
     * Loads the native library on construction, so a missing library fails here with an
     * UnsatisfiedLinkError. For example, (true, false) gives a feature set of {Achievements}.
     */
    public AmazonGameCircle(boolean achievements, boolean leaderboards) {
        System.loadLibrary("AmazonGamesJni");

        // Starts from an empty set, so passing false for both flags requests no features.
        myGameFeatures = EnumSet.noneOf(AmazonGamesFeature.class);
        if(achievements) myGameFeatures.add(AmazonGamesFeature.Achievements);
        if(leaderboards) myGameFeatures.add(AmazonGamesFeature.Leaderboards);
    }

    @Override
    public void initialize(Activity activity) {
        // Initialize the Amazon Games Client
        AmazonGamesClient.initialize(activity, callback, myGameFeatures);
    }
    
    @Override
    public void release(Activity activity) {
        AmazonGamesClient.release();        
    }

    @Override
    public void destroy(Activity activity) {
        AmazonGamesClient.shutdown();                
    }

    @Override
    public boolean isAuth(Activity activity) {
        // Reports only whether the SDK finished initializing. It does not check that
        // onServiceReady delivered a client.
        return AmazonGamesClient.isInitialized();                
    }

    @Override
    public void submitScore(Activity activity, long score, String leaderboardId) {
        // When the client is not ready, the score is dropped without any report. No callback is
        // attached, so the outcome of the submit is not observed.
        if(AmazonGamesClient.isInitialized() && agsClient != null) {
            agsClient.getLeaderboardsClient().submitScore(leaderboardId, score);
        }
    }

    @Override
    public void showScores(Activity activity, String leaderboardId) {
        if(AmazonGamesClient.isInitialized() && agsClient != null) {
            // Show this leaderboard
            agsClient.getLeaderboardsClient().showLeaderboardOverlay(leaderboardId);
        }
    }

    @Override
    public void submitAchievement(Activity activity, int percent, String achievementId, boolean bShowBanner) {
        if(AmazonGamesClient.isInitialized() && agsClient != null) {
            // The percent value is passed straight through as the achievement's progress.
            agsClient.getAchievementsClient().updateProgress(achievementId, percent);
        }
    }

    @Override
    public void showAchievements(Activity activity) {
        if(AmazonGamesClient.isInitialized() && agsClient != null) {
            agsClient.getAchievementsClient().showAchievementsOverlay();
        }
    }

    /**
     * A single exit point for rank results, used by both the asynchronous callbacks and the
     * synchronous not-connected branch.
     */
    private void postRequestRankResponse(boolean success, String leaderboardId, String player, long score, int rank) {
        NativeInterfaceHelper.onGameCenterRank(success, leaderboardId, player, score, rank);
    }
    
    @Override
    public void requestRank(Activity activity, final String leaderboardId) {
        if(AmazonGamesClient.isInitialized() && agsClient != null) {
            // Get the local Player
            agsClient.getPlayerClient().getLocalPlayer().setCallback(
                new AGResponseCallback<RequestPlayerResponse>() {
                    @Override
                    public void onComplete(RequestPlayerResponse playerResult) {

                        // always good practice to verify the request was successful before
                        // attempting to retrieve the data
                        if (!(playerResult.isError())) { 
                            // Retrieve the local player.
                            final String player = playerResult.getPlayer().getPlayerId();

                            // Retrieve the local players score for a leaderboard
                            agsClient.getLeaderboardsClient().getLocalPlayerScore(leaderboardId, LeaderboardFilter.GLOBAL_ALL_TIME)
                                .setCallback(new AGResponseCallback<GetPlayerScoreResponse>() {
                                    @Override
                                    public void onComplete(GetPlayerScoreResponse scoreResult) {
                                        if (!(scoreResult.isError())) { 
                                            // On success the native side receives the player id,
                                            // the score value and the rank.
                                            postRequestRankResponse(true, leaderboardId, player, scoreResult.getScoreValue(), scoreResult.getRank());
                                        }
                                        else {
                                            // On failure the message goes in the player argument,
                                            // with score 0 and rank -1. The other failure branches
                                            // below use the same pattern.
                                            postRequestRankResponse(false, leaderboardId, "Cannot retrieve score", 0, -1);
                                        }
                                    }
                                });
                        } else {
                            postRequestRankResponse(false, leaderboardId, "Cannot retrieve local user", 0, -1);
                        }
                    }
                });
        } else {
            // Reported synchronously, before requestRank returns, unlike the two callback paths.
            postRequestRankResponse(false, leaderboardId, "Not connected to Game Circle", 0, -1);
        }
    }
}

/*
 * Defines Facebook operations as subclasses of ShareFacebookRequest, each run through
 * performRequest with an Activity and a ShareFacebookObject. Graph-style requests pass a method,
 * path and parameters to the base constructor. They override requestDidLoad to turn the JSON reply
 * into a string of quoted values joined by colons or commas, then pass that string to the base
 * version. Dialog and download requests override performRequest and report through the
 * ShareFacebookObject's handleExternalRequest methods. Some requests chain: a photo upload can
 * queue a feed post, a picture lookup queues a download, and a like check asks for the next page
 * until the object is found or the pages run out.
 */
package com.lanmenix.RSEngine;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSEngineFacebookRequests {

    // photo upload

    public static class RSFacebookUploadPictureWithFeedRequest extends ShareFacebookRequest {

        /**
         * Feed to post once the upload succeeds; when null, the upload reports the photo id
         * directly.
         */
        private ShareFacebookFeed mPendingFeed;

        public RSFacebookUploadPictureWithFeedRequest(String requestGUID, String msg, byte[] picture,
                                               boolean noStory, ShareFacebookFeed pendingFeed) {
            super(requestGUID, "POST", "me/photos", null);

            final Bundle uploadPictureParams = new Bundle();
            uploadPictureParams.putByteArray("object_attachment", picture);
            uploadPictureParams.putString("caption", msg);
            uploadPictureParams.putBoolean("no_story", noStory);
            setRequestParameters(uploadPictureParams);

            mPendingFeed = pendingFeed;
        }

        /**
         * Checks the current token on the UI thread. Without publish_actions it starts a login
         * asking for that permission and returns without sending this request. With no current
         * token nothing is sent at all. Only when the permission is present does
         * performOriginalRequest run the base request.
         */
        @Override
        public void performRequest(final Activity activity, final ShareFacebookObject fbo) {
            final RSFacebookUploadPictureWithFeedRequest originalRequest = this;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        Set<String> permissions = accessToken.getPermissions();
                        Log.i("RSFacebookUploadPictureWithFeedRequest", "permissions " + permissions.toString());
                        if (!permissions.contains("publish_actions")) {
                            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
                            return;
                        }
                        originalRequest.performOriginalRequest(activity, fbo);
                    }
                }
            });
        }

        /**
         * Lets the Runnable above reach the base performRequest, because super written inside an
         * anonymous class would refer to that class's own superclass.
         */
        public void performOriginalRequest(final Activity activity, final ShareFacebookObject fbo) {
            super.performRequest(activity, fbo);
        }

        @Override
        public void requestDidLoad(String responseString,
                                      ShareFacebookObject fbo,
                                      JSONObject response,
                                      JSONArray responseArray) {
            try {
                // A reply without an id throws JSONException, which is reported as a parse error
                // through requestDidFail.
                String photoId = response.getString("id");

                // Start a posting of feed based on uploaded image
                if (mPendingFeed != null) {
                    // The feed's appLink is replaced by the Facebook page address built from the
                    // new photo id, so the post points at the uploaded image.
                    mPendingFeed.appLink = "https://www.facebook.com/" + photoId;

                    // The feed post takes over this request's id, so its outcome is reported under
                    // the caller's id. This request's id then gets a prefix so it no longer
                    // matches.
                    ShareFacebookRequest request = new RSFacebookPostFeedRequest(mRequestId, mPendingFeed);
                    mRequestId = "dismissing-request:" + mRequestId;
                    fbo.addRequestToQueue(request);
                } else {
                    // callback imediately if not chained with upload img
                    super.requestDidLoad(photoId, fbo, response, responseArray);
                }
            } catch (final JSONException e) {
                super.requestDidFail(new FacebookRequestError(-1, "Parse error", "RSFacebookUploadPictureWithFeedRequest: Failed to read photo id"), fbo);
            }
        }
    }

    // post link

    public static class RSFacebookPublishLinkViaDialogRequest extends ShareFacebookRequest {
        /**
         * Its own ShareFacebookFeed built from inFeed, read only when the dialog is shown.
         */
        ShareFacebookFeed mFeed;

        RSFacebookPublishLinkViaDialogRequest(String requestGUID, ShareFacebookFeed inFeed) {
            // performRequest below never calls the base version, so this GET method and path are
            // not sent by this class.
            super(requestGUID, "GET", "NA", null);
            mFeed = new ShareFacebookFeed(inFeed);
        }

        @Override
        public void performRequest(final Activity activity, final ShareFacebookObject fbo) {
            // Captured so every callback path reports under the id this request had when the
            // dialog was set up.
            final String requestId = mRequestId;
            ShareDialog shareDialog = new ShareDialog(activity);

            // result info goes through callback
            shareDialog.registerCallback(fbo.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // A success with a null or empty post id is reported as a cancellation rather
                    // than a load.
                    boolean postIdIsEmpty = (result.getPostId() == null || result.getPostId().isEmpty());

                    if (postIdIsEmpty) {
                        fbo.handleExternalRequestCancelled(requestId);
                    } else {
                        String message = result.getPostId();
                        fbo.handleExternalRequestLoaded(requestId, message, null, null);
                    }
                }

                @Override
                public void onCancel() {
                    fbo.handleExternalRequestCancelled(requestId);
                }

                @Override
                public void onError(FacebookException error) {
                    fbo.handleExternalRequestFailed(requestId,
                            new FacebookRequestError(-1, error.getMessage(), "PublishLinkViaDialog failed"));
                }
            });

            // The callback is registered on the calling thread, but the dialog is shown on the UI
            // thread. The link comes from appLink and the quote from postDescription.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(mFeed.appLink))
                            .setQuote(mFeed.postDescription).build());
                }
            });
        }
    }

    // post feed

    public static class RSFacebookPostFeedRequest extends ShareFacebookRequest {
        /**
         * Builds the me/feed parameters from the feed with a fixed caption. picture is added only
         * when postImg is set, while link, name and message are put even if null.
         */
        public RSFacebookPostFeedRequest(String requestId, ShareFacebookFeed feed) {
            super(requestId, "POST", "me/feed", null);
            Map<String, String> postFeedParams = new HashMap<String, String>();

            postFeedParams.put("link", feed.appLink);
            postFeedParams.put("name", feed.appName);
            postFeedParams.put("caption", "by Sample Games");
            postFeedParams.put("message", feed.postDescription);
            if (feed.postImg != null) {
                postFeedParams.put("picture", feed.postImg);
            }
            setRequestParameters(postFeedParams);
        }

        /**
         * Same reason as in the photo upload: gives the Runnable in performRequest a way to call
         * the base performRequest.
         */
        public void performOriginalRequest(final Activity activity, final ShareFacebookObject fbo) {
            super.performRequest(activity, fbo);
        }

        /**
         * Same permission gate as the photo upload: without publish_actions a login is started and
         * the post is not sent in this call.
         */
        @Override
        public void performRequest(final Activity activity, final ShareFacebookObject fbo) {
            final RSFacebookPostFeedRequest originalRequest = this;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("RSFacebookPostFeedRequest", "performRequest.run()");
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        Set<String> permissions = accessToken.getPermissions();
                        Log.i("RSFacebookPostFeedRequest", "permissions " + permissions.toString());
                        if (!permissions.contains("publish_actions")) {
                            LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList("publish_actions"));
                            return;
                        }
                        originalRequest.performOriginalRequest(activity, fbo);
                    }
                }
            });
        }
    }

    // post send request to user

    public static class RSFacebookSendRequestToUserDialogRequest extends ShareFacebookRequest {
        String to, filter, title;
        String message;

        /**
         * Argument order differs from the other request constructors here: message comes first and
         * requestId last.
         */
        RSFacebookSendRequestToUserDialogRequest(String message, String to, String filter, String title, String requestId) {
            super(requestId, "GET", "NA", null);
            this.message = message;
            this.to = to;
            this.filter = filter;
            this.title = title;
        }

        @Override
        public void performRequest(final Activity activity, final ShareFacebookObject fbo) {
            final String requestId = mRequestId;
            final GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
            // A success with no recipients counts as a cancellation. Otherwise the load is
            // reported with no payload.
            gameRequestDialog.registerCallback(fbo.getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    List<String> recipients = result.getRequestRecipients();
                    if (recipients.isEmpty()) {
                        fbo.handleExternalRequestCancelled(requestId);
                    } else {
                        fbo.handleExternalRequestLoaded(requestId, null, null, null);
                    }
                }

                @Override
                public void onCancel() {
                    fbo.handleExternalRequestCancelled(requestId);
                }

                @Override
                public void onError(FacebookException error) {
                    fbo.handleExternalRequestFailed(requestId,
                            new FacebookRequestError(-1, error.getMessage(), "RequestToUserDialog failed"));
                }
            });


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle params = new Bundle();

                    if (filter != null) {
                        params.putString("filters", filter);
                    }

                    GameRequestContent.Builder gameRequestBuilder = new GameRequestContent.Builder();
                    gameRequestBuilder.setMessage(message);

                    if (title != null) {
                        gameRequestBuilder.setTitle(title);
                    }

                    // An explicit recipient takes priority over filter. filter is matched without
                    // regard to case, and any value other than app_users or app_non_users sets no
                    // filter.
                    if (to != null && !to.isEmpty()) {
                        gameRequestBuilder.setTo(to);
                    } else if (filter != null && filter.equalsIgnoreCase("app_users")) {
                        gameRequestBuilder.setFilters(GameRequestContent.Filters.APP_USERS);
                    } else if (filter != null && filter.equalsIgnoreCase("app_non_users")) {
                        gameRequestBuilder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                    }

                    gameRequestDialog.show(gameRequestBuilder.build());
                }
            });
        }
    }

    // get friend's picture

    public static class RSFacebookGetFriendPictureRequest extends ShareFacebookRequest {

        String mPath;
        String mFriendId;

        RSFacebookGetFriendPictureRequest(String friendId, String path, int width, int height, String requestId) {
            // The Graph path is the friend id followed by /picture.
            super(requestId, "GET", "" + friendId + "/picture", null);

            // query parameters
            final Bundle getFriendPictureParams = new Bundle();
            // Size is sent only when both values are positive, so a zero or negative width or
            // height leaves both out.
            if (width > 0 && height > 0) {
                getFriendPictureParams.putString("width", String.format(Locale.US, "%d", width));
                getFriendPictureParams.putString("height", String.format(Locale.US, "%d", height));
            }

            // With redirect off, the reply is JSON whose data object holds the picture url, which
            // requestDidLoad reads.
            getFriendPictureParams.putString("redirect", "false");
            setRequestParameters(getFriendPictureParams);

            mPath = path;
            mFriendId = friendId;
        }

        @Override
        public void requestDidLoad(String responseString, ShareFacebookObject fbo, JSONObject response, JSONArray responseArray) {
            // parse picture url
            try {
                Object oData = response.get("data");
                if (oData instanceof JSONObject) {
                    // get url to selected resolution image
                    String dataUrl = ((JSONObject) oData).getString("url");
                    // Drops the query before looking for an extension, so a url ending in
                    // name.jpg?size=1 yields jpg.
                    int queryParamsIdx = dataUrl.indexOf('?');
                    String dataUrlNoQuery = queryParamsIdx >= 0 ? dataUrl.substring(0, queryParamsIdx) : dataUrl;
                    int extIdx = dataUrlNoQuery.lastIndexOf('.');
                    // A dot counts as an extension only if it follows the last slash and
                    // backslash, so a dot in a folder name is ignored.
                    if (extIdx >= 0 && extIdx > dataUrlNoQuery.lastIndexOf('/') &&
                            extIdx > dataUrlNoQuery.lastIndexOf('\\')) {
                        // append proper extension to dest file
                        String newExt = dataUrlNoQuery.substring(extIdx + 1);
                        // The same test on the target path: with newExt jpg, /dir/pic.png becomes
                        // /dir/pic.jpg and /dir/pic becomes /dir/pic.jpg.
                        extIdx = mPath.lastIndexOf('.');
                        if (extIdx >= 0 && extIdx > mPath.lastIndexOf('/') &&
                                extIdx > mPath.lastIndexOf('\\')) {
                            // replace extension
                            mPath = mPath.substring(0, extIdx + 1) + newExt;
                        } else {
                            // add extension
                            mPath += "." + newExt;
                        }
                    }
                    // Result for the caller: the quoted friend id and path joined by a colon, for
                    // example "42":"/dir/pic.jpg". The download request reports it on success.
                    String friendEntry = String.format("\"%s\":\"%s\"", mFriendId, mPath);

                    // The download takes over this request's id, and this request's id gets a
                    // prefix so it no longer matches.
                    ShareFacebookRequest request = new RSFacebookDownloadFriendPictureRequest(dataUrl, mPath, friendEntry, mRequestId);
                    mRequestId = "dismissing-request:" + mRequestId;
                    fbo.addRequestToQueue(request);
                    return;
                }
            } catch (final JSONException e) {
            }
            // Reached when data is not an object or its url is missing. The failure goes through
            // requestDidFailSilent.
            super.requestDidFailSilent(new FacebookRequestError(-1, "facebook", "failed to save picture"), fbo);
        }
    }

    public static class RSFacebookDownloadFriendPictureRequest extends ShareFacebookRequest {

        String path;
        String url;
        String resultStr;

        RSFacebookDownloadFriendPictureRequest(String url, String path, String resultStr, String requestId) {
            super(requestId, "GET", "NA", null);
            this.url = url;
            this.path = path;
            this.resultStr = resultStr;
        }

        /**
         * Downloads off the UI thread and reports back on it. params must hold the url and then
         * the destination path.
         */
        class DownloadFriendPictureHttpRequest extends AsyncTask<String, Void, Boolean> {
            private final String requestId;
            private final ShareFacebookObject refFbo;

            public DownloadFriendPictureHttpRequest(String requestId, ShareFacebookObject fbo) {
                this.requestId = requestId;
                this.refFbo = fbo;
            }

            @Override
            protected Boolean doInBackground(String... params) {
                boolean result = false;

                // Setup client and timeouts
                BasicHttpParams httpParams = new BasicHttpParams();
                // Connect and read timeouts of 10000 ms each.
                HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
                HttpConnectionParams.setSoTimeout(httpParams, 10000);
                HttpClient client = new DefaultHttpClient(httpParams);
                try {
                    String url = params[0];
                    String path = params[1];
                    HttpResponse response = client.execute(new HttpGet(url));
                    StatusLine statusLine = response.getStatusLine();
                    int statusCode = statusLine.getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        // create the reqesuated file
                        File file = new File(path);
                        // Creates any missing parent folders before the file is opened.
                        file.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(file);
                        // The finally block closes the file even if writing the body fails. The
                        // resulting IOException is caught below and leaves result false.
                        try {
                            response.getEntity().writeTo(fos);
                        } finally {
                            fos.close();
                        }
                        result = true;
                    } else {
                        // Closes the connection; a 204 or 304 has no body to close.
                        if (response.getEntity() != null)
                            response.getEntity().getContent().close();
                        // Turns any status other than 200 into an IOException, caught below, so
                        // the task yields false.
                        throw new IOException(statusLine.getReasonPhrase());
                    }
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                }

                return Boolean.valueOf(result);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result.booleanValue()) {
                    refFbo.handleExternalRequestLoaded(requestId, resultStr, null, null);
                } else {
                    refFbo.handleExternalRequestFailed(requestId, new FacebookRequestError(-1, "facebbok", "Failed to download friend's picture"));
                }
            }
        }


        @Override
        public void performRequest(final Activity activity, final ShareFacebookObject fbo) {
            final ShareFacebookRequest originalRequest = this;

            // execute is called on the UI thread, as AsyncTask requires, with url and path in the
            // order doInBackground reads them.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // execute download in separate thread
                    try {
                        new DownloadFriendPictureHttpRequest(mRequestId, fbo).execute(RSFacebookDownloadFriendPictureRequest.this.url,
                                RSFacebookDownloadFriendPictureRequest.this.path);
                    } catch (Exception e) {
                        // Any exception from starting the task is reported silently.
                        originalRequest.requestDidFailSilent(new FacebookRequestError(-1, "facebook", "failed to load picture"), fbo);
                    }
                }
            });
        }
    }

    // get current user credentials

    public static class RSFacebookGetMyCredentialsRequest extends ShareFacebookRequest {

        RSFacebookGetMyCredentialsRequest(final String requestId) {
            // Asks the me endpoint for id, name, birthday, age_range and gender.
            super(requestId, "GET", "me", null);

            // query parameters
            final Bundle getCredentialsParams = new Bundle();
            // request all allowed fields
            getCredentialsParams.putString("fields", "id,name,birthday,age_range,gender");
            setRequestParameters(getCredentialsParams);
        }

        @Override
        public void requestDidLoad(String responseString, ShareFacebookObject fbo, JSONObject response, JSONArray responseArray) {
            // Built up as "id":"token":"name":"gender":"age". Each step that fails passes on what
            // has been built so far.
            String merged = "";
            // get user id
            try {
                merged = "\"" + response.get("id") + "\":\"" +
                        fbo.getAccessToken().getToken() + "\"";
            } catch (final Exception e) {
                // Without an id, an empty string is passed on.
                super.requestDidLoad(merged, fbo, response, responseArray);
                return;
            }
            try {
                // get name
                merged += ":\"" + (response.has("name") ? (String) response.get("name") : "") + "\"";
            } catch (final Exception e) {
                // If name is present but not a string, only the id and token part is passed on.
                super.requestDidLoad(merged, fbo, response, responseArray);
                return;
            }
            try {
                // get gender
                merged += ":\"" + (response.has("gender") ? ((String) response.get("gender")).toLowerCase() : "?") + "\"";
                // get age
                int age = -1;
                // Age starts at -1. A birthday in MM/dd/yyyy form gives whole years through
                // getDiffYears, and a parse failure leaves -1.
                if (response.has("birthday")) {
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                    try {
                        Date birthdayDate = format.parse((String) response.get("birthday"));
                        System.out.println(birthdayDate);
                        Date today = new Date();
                        age = getDiffYears(birthdayDate, today);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A zero or negative age falls back to the lower bound of age_range. If that
                // lookup also fails, age stays as it was.
                if (age <= 0 && response.has("age_range")) {
                    try {
                        age = ((JSONObject) response.get("age_range")).getInt("min");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // For example, id 42, gender male and an age_range min of 18 with no birthday give
                // "42":"token":"name":"male":"18".
                merged += ":\"" + age + "\"";
            } catch (Exception e) {
                // no need exit, response will have at least id and name
            }
            super.requestDidLoad(merged, fbo, response, responseArray);
        }
    }

    // helpers

    public static int getDiffYears(Date first, Date last) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(last);
        // Counts calendar years, then subtracts one if the later date has not yet reached the
        // earlier date's month and day. For example, month and day 5/10 against 5/9 with a year
        // gap of 24 gives 23.
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    // get list of friends

    public static class RSFacebookGetFriendsRequest extends ShareFacebookRequest {

        RSFacebookGetFriendsRequest(final String requestId) {
            // Adds no fields parameter; requestDidLoad reads id and name from each data entry.
            super(requestId, "GET", "me/friends", null);
        }

        @Override
        public void requestDidLoad(String responseString, ShareFacebookObject fbo, JSONObject response, JSONArray responseArray) {
            // get friends ids and names
            String merged = "";
            try {
                Object oData = response.get("data");
                if (oData instanceof JSONArray) {
                    JSONArray container = (JSONArray) oData;
                    // Entries that are not objects, or that lack id or name, are skipped. The rest
                    // are joined with commas.
                    for (int i = 0; i < container.length(); ++i) {
                        try {
                            Object oObj = container.get(i);
                            if (oObj instanceof JSONObject) {
                                JSONObject friend = (JSONObject) oObj;
                                // For example, two friends give "1":"A","2":"B".
                                String pair = "\"" + friend.getString("id") + "\":\"" + friend.getString("name") + "\"";
                                if (merged.length() > 0) {
                                    merged += ",";
                                }
                                merged += pair;
                            }
                        } catch (final JSONException e) {
                        }
                    }
                }
            } catch (final Exception e) {
            }
            // Passes merged on in every case. It is empty when data is missing or holds no usable
            // friend.
            super.requestDidLoad(merged, fbo, response, responseArray);
        }
    }

    // Check if user liked an object

    public static class RSFacebookCheckLikeRequest extends ShareFacebookRequest {

        String likeObject;

        RSFacebookCheckLikeRequest(final String likeId, final String requestId, Map<String, String> parameters) {
            super(requestId, "GET", "me/likes", parameters);
            likeObject = likeId;
        }

        @Override
        public void requestDidLoad(String responseString, ShareFacebookObject fbo, JSONObject response, JSONArray responseArray) {
            // look for the liked object in the current page
            try {
                Object oData = response.get("data");
                if (oData instanceof JSONArray) {
                    JSONArray container = (JSONArray) oData;
                    for (int i = 0; i < container.length(); ++i) {
                        try {
                            Object oObj = container.get(i);
                            if (oObj instanceof JSONObject &&
                                    ((JSONObject) oObj).getString("id").equalsIgnoreCase(likeObject)) {
                                super.requestDidLoad(likeObject, fbo, response, responseArray);
                                return;
                            }
                        } catch (final JSONException e) {
                        }
                    }
                }
            } catch (final Exception e) {
            }

            // request next set of likes if any
            boolean requestAnotherPage = false;
            try {
                Object oPaging = response.get("paging");
                if (oPaging != null && oPaging instanceof JSONObject &&
                        !((JSONObject) oPaging).getString("next").isEmpty()) {
                    Object oCursors = ((JSONObject) oPaging).get("cursors");
                    if (oCursors instanceof JSONObject) {
                        final String afterCursor = ((JSONObject) oCursors).getString("after");
                        if (!afterCursor.isEmpty()) {
                            Map<String, String> likeParams = new HashMap<String, String>();
                            // Asks for the next 25 likes after the cursor.
                            likeParams.put("limit", "25");
                            likeParams.put("after", afterCursor);

                            // The next page goes out through NativeInterface under the same
                            // request id, and this request reports nothing further.
                            NativeInterface.getFacebook().checkLike(likeObject, mRequestId, likeParams);
                            requestAnotherPage = true;
                        }
                    }
                }
            } catch (final JSONException e) {
            }

            if (!requestAnotherPage) {
                // When the object is not on this page and no further page was requested, the
                // outcome goes through requestDidCancelLogin.
                super.requestDidCancelLogin(fbo);
            }
        }
    }

    // Like an object by dialog

    public static class RSFacebookLikeDialogRequest extends ShareFacebookRequest {

        String likeObject;

        RSFacebookLikeDialogRequest(final String likeId, final String requestId) {
            super(requestId, "GET", "NA", null);
            likeObject = likeId;
        }

        @Override
        public void performRequest(final Activity activity, final ShareFacebookObject fbo) {
            fbo.handleExternalRequestFailed(mRequestId, new FacebookRequestError(-1, "Not implemented", "Like via dialog failed"));
        }
    }
}

package com.lanmenix.RSEngine;

import com.facebook.GraphRequest;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanmenix.EngineLog;
import com.lanmenix.FarmUp.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.lanmenix.RSEngine.FacebookSessionTest.signIn;
import static com.lanmenix.RSEngine.FacebookSessionTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Share bridge: NativeInterface.facebook* -> ShareFacebook -> nativeGameOnShareDoneResult. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    @After
    public void close() {
        GameScreen.close();
    }

    private static final String DONE = "nativeGameOnShareDoneResult(";

    private static ShareFacebookFeed feed() {
        ShareFacebookFeed feed = new ShareFacebookFeed();
        feed.appLink = "https://example.com/farm";
        feed.appName = "Farm";
        feed.postDescription = "My farm";
        return feed;
    }

    /** Waits for the request's report, lets the rest settle, and returns its only report. */
    private static String reportOf(String requestId) {
        EngineLog.waitFor(() -> EngineLog.contains(DONE + requestId + ","));
        long settled = System.currentTimeMillis() + 300;
        EngineLog.waitFor(() -> System.currentTimeMillis() > settled);
        List<String> reports = EngineLog.calls(DONE);
        assertEquals(reports.toString(), 1, reports.size());
        return reports.get(0);
    }

    @Test
    public void feedPostReportsTheGraphAnswer() {
        start();
        signIn("publish_actions");
        GraphRequest.answer("me/feed", "{\"id\":\"1_2\"}");
        NativeInterface.facebookShareFeed(feed(), "r1");
        assertEquals(DONE + "r1,{\"id\":\"1_2\"},1,0,null)", reportOf("r1"));
        assertEquals("POST me/feed {caption=by Sample Games, link=https://example.com/farm, message=My farm, name=Farm}",
                GraphRequest.SENT.get(0));
    }

    @Test
    public void dialogsEndAsTheUserLeavesThem() {
        start();
        signIn("user_friends");
        NativeInterface.facebookPublishLinkViaDialog(feed(), "r2");
        assertEquals(DONE + "r2,null,0,1,null)", reportOf("r2"));
        assertEquals("link=https://example.com/farm, quote=My farm", ShareDialog.SHOWN.get(ShareDialog.SHOWN.size() - 1));

        EngineLog.clear();
        GameRequestDialog.setNextResult("req1", "5");
        NativeInterface.facebookSendRequestToUsers("Hi", "5", "Come", "gift", "r7");
        assertEquals(DONE + "r7,null,1,0,null)", reportOf("r7"));
        assertEquals("message=Hi, to=5, title=Come, filters=null",
                GameRequestDialog.SHOWN.get(GameRequestDialog.SHOWN.size() - 1));
    }

    @Test
    public void uploadChainedIntoAFeedReportsOnceWithTheFeedResult() {
        start();
        signIn("publish_actions");
        GraphRequest.answer("me/photos", "{\"id\":\"777\"}");
        GraphRequest.answer("me/feed", "{\"id\":\"1_3\"}");
        NativeInterface.facebookUploadPictureWithFeed("cap", new byte[] {1, 2}, false, feed(), "r3");
        assertEquals(DONE + "r3,{\"id\":\"1_3\"},1,0,null)", reportOf("r3"));
        assertEquals("POST me/photos {caption=cap, no_story=true, object_attachment=len:2}", GraphRequest.SENT.get(0));
        assertTrue(GraphRequest.SENT.get(1).contains("link=https://www.facebook.com/777"));
    }

    @Test
    public void friendsAndMyCredentialsAreReportedInTheEnginesFormat() {
        start();
        signIn("user_friends");
        GraphRequest.answer("me/friends", "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\"},{\"id\":\"2\",\"name\":\"Bob\"}]}");
        NativeInterface.facebookRequestFriends("r4");
        assertEquals(DONE + "r4,\"1\":\"Ann\",\"2\":\"Bob\",1,0,null)", reportOf("r4"));

        EngineLog.clear();
        GraphRequest.answer("me", "{\"id\":\"9\",\"name\":\"Ann\",\"gender\":\"Female\",\"age_range\":{\"min\":21}}");
        NativeInterface.facebookRequestMyCredentials("r5");
        assertEquals(DONE + "r5,\"9\":\"tok\":\"Ann\":\"female\":\"21\",1,0,null)", reportOf("r5"));
    }

    @Test
    public void friendPictureIsWrittenToTheFileReported() throws Exception {
        MainActivity activity = start();
        signIn("user_friends");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        server.createContext("/p.jpg", exchange -> {
            asked.countDown();
            try {
                answer.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("JPG".getBytes());
            exchange.close();
        });
        server.createContext("/none.jpg", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            GraphRequest.answer("f1/picture", "{\"data\":{\"url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/p.jpg?x=1\"}}");
            NativeInterface.facebookRequestFriendPicture("f1", "square", 50, 50, "r6");
            // the download runs off the main thread: it is not done while the server holds the picture
            EngineLog.waitFor(() -> asked.getCount() == 0);
            assertFalse(EngineLog.contains(DONE + "r6,"));
            answer.countDown();
            String path = new File(activity.getCacheDir(), "facebook/f1_square.jpg").getPath();
            assertEquals(DONE + "r6,\"f1\":\"" + path + "\",1,0,null)", reportOf("r6"));
            assertEquals("JPG", new String(Files.readAllBytes(new File(path).toPath())));

            // a picture answered without a body fails instead of crashing the download
            EngineLog.clear();
            GraphRequest.answer("f2/picture", "{\"data\":{\"url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/none.jpg\"}}");
            NativeInterface.facebookRequestFriendPicture("f2", "square", 50, 50, "r8");
            assertEquals(DONE + "r8,null,0,0,Failed to download friend's picture)", reportOf("r8"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void checkLikeFollowsTheNextPageUnderTheCallersId() {
        start();
        signIn("user_likes");
        GraphRequest.answer("me/likes", "{\"data\":[{\"id\":\"other\"}],"
                + "\"paging\":{\"next\":\"https://graph/next\",\"cursors\":{\"after\":\"c1\"}}}");
        GraphRequest.answer("me/likes", "{\"data\":[{\"id\":\"OBJ\"}]}");
        NativeInterface.facebookCheckLike("obj", "r8");
        assertEquals(DONE + "r8,obj,1,0,null)", reportOf("r8"));
        assertEquals("GET me/likes {after=c1, limit=25}", GraphRequest.SENT.get(1));
    }

    @Test
    public void aRequestWhileSignedOutFailsCleanly() {
        start();
        NativeInterface.facebookRequestFriends("r9");
        assertEquals(DONE + "r9,null,0,0,Not logged in)", reportOf("r9"));
        assertTrue(GraphRequest.SENT.isEmpty());
    }
}

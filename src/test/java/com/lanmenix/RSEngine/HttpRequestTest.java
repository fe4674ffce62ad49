package com.lanmenix.RSEngine;

import com.lanmenix.EngineLog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;

    @After
    public void close() {
        if (server != null) server.stop(0);
        GameScreen.close();
    }

    /** Answers "METHOD body|X-Extra", with a reply header; /missing answers 404, /empty 204, /short cuts its body. */
    private String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String extra = exchange.getRequestHeaders().getFirst("X-Extra");
            byte[] answer = (exchange.getRequestMethod() + " " + body + "|" + extra).getBytes(StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            int status = path.equals("/missing") ? 404 : path.equals("/empty") ? 204 : 200;
            exchange.getResponseHeaders().add("X-Reply", "yes");
            exchange.sendResponseHeaders(status, status == 204 ? -1 : path.equals("/short") ? answer.length + 10 : answer.length);
            if (status != 204) exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String result(String requestId) {
        String prefix = "nativeHttpRequestHandler(";
        EngineLog.waitFor(() -> EngineLog.contains(prefix + "1," + requestId + ",") || EngineLog.contains(prefix + "0," + requestId + ","));
        return String.join("\n", EngineLog.lines());
    }

    @Test
    public void dataRequestsReachTheEngineWithStatusBodyAndHeaders() throws Exception {
        GameScreen.start();
        String url = serve();

        NativeInterface.performHttpDataRequest("GET", url + "/a", null, null, "get1");
        assertTrue(result("get1").contains("nativeHttpRequestHandler(1,get1,200,null,9:GET |null,"));
        assertTrue(result("get1").contains("X-reply:yes"));

        NativeInterface.performHttpDataRequest("POST", url + "/a", "X-Extra: Tue, 15 Nov 1994 08:12:31 GMT\r\nX-Other: 2", "hello".getBytes(), "post1");
        assertTrue(result("post1").contains("nativeHttpRequestHandler(1,post1,200,null,40:POST hello|Tue, 15 Nov 1994 08:12:31 GMT,"));

        NativeInterface.performHttpDataRequest("DELETE", url + "/a", null, null, "del1");
        assertTrue(result("del1").contains("nativeHttpRequestHandler(1,del1,200,null,12:DELETE |null,"));

        NativeInterface.performHttpDataRequest("DELETE", url + "/empty", null, null, "del2");
        assertTrue(result("del2").contains("nativeHttpRequestHandler(0,del2,204,null,0:,"));
        NativeInterface.performHttpDataRequest("GET", url + "/short", null, null, "short");
        assertTrue(result("short").contains("nativeHttpRequestHandler(0,short,200,null,null,null)"));

        int closedPort = server.getAddress().getPort();
        server.stop(0);
        server = null;
        NativeInterface.performHttpDataRequest("GET", "http://127.0.0.1:" + closedPort + "/a", null, null, "refused");
        assertTrue(result("refused").contains("nativeHttpRequestHandler(0,refused,0,null,null,null)"));
    }

    @Test
    public void fileRequestSavesA200AnswerAndReportsA404AndA204() throws Exception {
        GameScreen.start();
        String url = serve();

        NativeInterface.performHttpFileRequest("GET", url + "/file", "file1");
        result("file1");
        List<String> calls = EngineLog.calls("nativeHttpRequestHandler(1,file1,200,");
        String path = calls.get(0).split(",")[3];
        assertTrue(path.startsWith(NativeInterface.GetTempPath()));
        assertEquals("GET |null", new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));

        NativeInterface.performHttpFileRequest("GET", url + "/missing", "file2");
        assertTrue(result("file2").contains("nativeHttpRequestHandler(0,file2,404,null,null,null)"));
        NativeInterface.performHttpFileRequest("GET", url + "/empty", "file3");
        assertTrue(result("file3").contains("nativeHttpRequestHandler(0,file3,204,null,null,null)"));
    }
}

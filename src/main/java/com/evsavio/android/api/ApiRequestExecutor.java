/*
 * Builds and runs JSON API calls over Apache HttpClient, on tasks that a subclass schedules. A
 * caller hands submitAPIRequest a RequestBuilder, and a first task builds the request; the builder
 * may use constructAPIRequest, which adds the Accept and Basic Authorization headers and puts
 * params in a form body or a query string. submitHTTPRequest then schedules a second task that
 * executes the request and passes the response to ApiHttpResponseHandler. That handler parses the
 * body as a JSON object, turns any non-200 status into an HttpResponseException, and otherwise
 * gives the object to the JsonResponseHandler. The static addParams helpers fill in device and app
 * parameters before a request is built, and every task shares one HttpClient until shutdown closes
 * its connection manager.
 */
package com.evsavio.android.api;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evsavio.android.Util;
import com.evsavio.android.content.ContextUtils;
import com.evsavio.android.http.HttpClientFactory;
import com.evsavio.android.net.UriUtils;
import com.evsavio.android.util.Base64Coder;
import com.evsavio.android.util.CollectionUtils;
import com.evsavio.android.util.IoUtils;
import com.evsavio.android.util.TelephonyUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Subclasses supply only submitTask, which decides on which thread or pool each request task runs.
 */
public abstract class ApiRequestExecutor {
    public static final String PARAM_SDK_VERSION = "sdk_version";
    public static final String PARAM_APPLICATION_VERSION_NAME = "app_version_name";
    public static final String PARAM_APPLICATION_VERSION_CODE = "app_version_code";
    public static final String PARAM_API_KEY = "api_key";
    public static final String PARAM_DEVICE = "device";
    public static final String PARAM_DEVICE_USER_KEY = "device_user_key";

    /**
     * Six characters; used to strip the scheme word and its space from an Authorization header
     * value before the rest is decoded for the debug log.
     */
    private static final int AUTHORIZATION_PREFIX_LENGTH = "Basic ".length();

    private static final String TAG_API_REQUEST = "PCAPIRequest";
    private static final String TAG_HTTP_REQUEST = "PCHTTPRequest";

    /**
     * The three sets nest: ANONYMOUS_PARAMS holds sdk_version and device, STANDARD_PARAMS adds the
     * two app version names for four in all, and ALL_PARAMS adds device_user_key for five. Each is
     * unmodifiable, so callers must copy one before changing it. PARAM_API_KEY is in none of them.
     */
    public static final Set<String> ANONYMOUS_PARAMS;
    public static final Set<String> STANDARD_PARAMS;
    public static final Set<String> ALL_PARAMS;

    static {
        ANONYMOUS_PARAMS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
            PARAM_SDK_VERSION,
            PARAM_DEVICE
        )));
        // Each wider set starts as a copy of the narrower one, so the nesting still holds if a
        // name is added to an inner set.
        Set<String> standardParams = new HashSet<String>(ANONYMOUS_PARAMS);
        standardParams.addAll(Arrays.asList(
            PARAM_APPLICATION_VERSION_NAME,
            PARAM_APPLICATION_VERSION_CODE
        ));
        STANDARD_PARAMS = Collections.unmodifiableSet(standardParams);
        Set<String> allParams = new HashSet<String>(STANDARD_PARAMS);
        allParams.addAll(Arrays.asList(
            PARAM_DEVICE_USER_KEY
        ));
        ALL_PARAMS = Collections.unmodifiableSet(allParams);
    }

    /**
     * Shared by every task this executor schedules, so it must tolerate concurrent execute calls;
     * the default client built below uses a thread-safe connection manager for this.
     */
    protected final HttpClient httpClient;
    protected final boolean debug;

    /**
     * A null httpClient means a default one is built here; a client supplied by the caller is used
     * as it is.
     */
    public ApiRequestExecutor(HttpClient httpClient, boolean debug) {
        if (httpClient == null) {
            HttpParams params = HttpClientFactory.createClientParams();
            // Connect timeout of 30 seconds, socket read timeout of 60 seconds, and at most 10
            // pooled connections across all routes.
            HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
            HttpConnectionParams.setSoTimeout(params, 60 * 1000);
            ConnManagerParams.setMaxTotalConnections(params, 10);
            ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(params, HttpClientFactory.createSchemeRegistry());
            httpClient = new DefaultHttpClient(connectionManager, params);
        }
        this.httpClient = httpClient;
        this.debug = debug;
    }

    //-----------------//
    // EXECUTORS
    //-----------------//

    /**
     * Note: the json response handler will be called from an arbitrary thread, so it's
     * recommended that you not do anything too GUI related that isn't thread-safe.
     */
    public void submitAPIRequest(final RequestBuilder request, final JsonResponseHandler jsonHandler, final ExceptionHandler exceptionHandler, final Runnable completionHandler) {
        // The request is built inside the task, so RequestBuilder.buildRequest runs on whatever
        // thread submitTask picks, not on the caller's thread.
        submitTask(new Runnable() {
            @Override
            public void run() {
                HttpUriRequest httpRequest = null;
                try {
                    httpRequest = request.buildRequest();
                    // A null request is turned into an exception here so that it follows the same
                    // logging and completion path as a failed build.
                    if (httpRequest == null) {
                        throw new NullPointerException("Request builder returned null request");
                    }

                    if (debug) {
                        Log.d(TAG_API_REQUEST, httpRequest.getMethod() + " " + httpRequest.getURI().toString());
                        {
                            // The header value is assumed to start with the six-character scheme
                            // prefix; the rest is Base64-decoded and logged, and only when debug
                            // is on.
                            Header[] auth = httpRequest.getHeaders("Authorization");
                            if (auth.length > 0) {
                                Log.v(TAG_API_REQUEST, "\tApp ID: " + Base64Coder.decodeString(auth[0].getValue().substring(AUTHORIZATION_PREFIX_LENGTH)));
                            }
                        }
                        if (httpRequest instanceof HttpEntityEnclosingRequest) {
                            HttpEntity entity = ((HttpEntityEnclosingRequest) httpRequest).getEntity();
                            // Only repeatable entities are logged, because reading a
                            // non-repeatable one here would leave nothing to send.
                            if (entity != null && entity.isRepeatable()) {
                                // Form-encoded bodies are logged as parsed name=value pairs; any
                                // other body is logged as UTF-8 text.
                                if (URLEncodedUtils.isEncoded(entity)) {
                                    Log.v(TAG_API_REQUEST, "\tParams: " + CollectionUtils.join(URLEncodedUtils.parse(entity), ", "));
                                } else {
                                    Log.v(TAG_API_REQUEST, "\tBody: " + EntityUtils.toString(entity, "UTF-8"));
                                }
                            }
                        }
                    }

                    // The URL is captured as a string now so that the handler can name it in its
                    // logs after the request has run.
                    ApiHttpResponseHandler httpHandler = new ApiHttpResponseHandler(httpRequest.getURI().toString(), jsonHandler, debug);
                    // On this path completionHandler is passed on, and the second task runs it
                    // once the response has been handled.
                    submitHTTPRequest(httpClient, httpRequest, httpHandler, exceptionHandler, completionHandler);
                } catch (Throwable ex) {
                    try {
                        // A null httpRequest means the failure happened while building.
                        // RequestGenerationException counts as an expected outcome and is logged
                        // at info level, only in debug mode; any other failure is logged as an
                        // error whatever the debug flag. exceptionHandler is not called on this
                        // path.
                        if (httpRequest == null) {
                            if (ex instanceof RequestGenerationException) {
                                if (debug) {
                                    Log.i(TAG_API_REQUEST, "Error building request", ex);
                                }
                            } else {
                                Log.e(TAG_API_REQUEST, "Error building request", ex);
                            }
                        } else {
                            Log.e(TAG_API_REQUEST, "Error submitting request for URL [" + httpRequest.getURI().toString() + "]", ex);
                        }
                    } finally {
                        if (completionHandler != null) { completionHandler.run(); }
                    }
                }
            }
        });
    }

    /**
     * Runs one request on the given client in its own task; responseHandler, exceptionHandler and
     * completionHandler may each be null.
     */
    protected void submitHTTPRequest(final HttpClient httpClient, final HttpUriRequest httpRequest, final HttpResponseHandler responseHandler, final ExceptionHandler exceptionHandler, final Runnable completionHandler) {
        submitTask(new Runnable() {
            public void run() {
                try {
                    String url = httpRequest.getURI().toString();
                    if (debug) { Log.d(TAG_HTTP_REQUEST, "Making a " + httpRequest.getMethod() + " request to: " + url); }
                    try {
                        // The response handler runs inside this try, so an IOException it throws
                        // is treated like a network failure; this includes the
                        // HttpResponseException raised for a non-200 status.
                        HttpResponse response = httpClient.execute(httpRequest);
                        if (responseHandler != null) {
                            responseHandler.handleResponse(response);
                        }
                    } catch (Throwable ex) {
                        Log.e(TAG_HTTP_REQUEST, "Error requesting URL [" + url + "]" + (ex instanceof UnknownHostException ? ": Host not found" : ""), ex);
                        // Only IOExceptions reach exceptionHandler; runtime errors are logged and
                        // then dropped. For example, a 401 reply becomes an HttpResponseException,
                        // which is an IOException, so exceptionHandler receives it with status
                        // 401.
                        if ((ex instanceof IOException) && (exceptionHandler != null)) {
                            exceptionHandler.handleException((IOException)ex);
                        }
                    }
                } finally {
                    // Runs after the handlers above, whether the request succeeded or failed.
                    if (completionHandler != null) { completionHandler.run(); }
                }
            }
        });
    }

    /**
     * Both submit methods rely on this, so a request from submitAPIRequest takes two scheduled
     * tasks: one to build and one to execute. The returned Future is not used by this class.
     */
    protected abstract Future<?> submitTask(Runnable task);

    /**
     * Closes the connection manager of the shared client, including one supplied by the caller, so
     * the executor should not be used afterwards.
     */
    public void shutdown() {
        httpClient.getConnectionManager().shutdown();
    }

    //-------------//
    // BUILDERS
    //-------------//

    public static <T extends Collection<NameValuePair>> T addStandardParams(Context context, T params) {
        // identified is true here, so the device parameter carries the hardware and network
        // identifiers.
        return addParams(context, params, STANDARD_PARAMS, null, true);
    }

    /**
     * Adds a pair for each name in names that is not already present in params, changes params in
     * place and returns the same instance. Names already present are left alone, so a caller can
     * override any standard value by adding it first.
     */
    public static <T extends Collection<NameValuePair>> T addParams(Context context, T params, Set<String> names, Map<String, String> defaultValues, boolean identified) {
        int currentSize = params.size();
        // An empty params needs no lookup set; null then means every requested name is added.
        Set<String> currentKeys = (currentSize == 0 ? null : new HashSet<String>(currentSize));
        if (currentKeys != null) {
            for (NameValuePair pair : params) {
                currentKeys.add(pair.getName());
            }
        }

        for (String name : names) {
            if ((currentKeys == null) || !currentKeys.contains(name)) {
                String value = null;

                // sdk_version is a fixed literal; the app version values come from the context and
                // may be null.
                if (name.equals(ApiRequestExecutor.PARAM_SDK_VERSION)) {
                    value = "6.0.6";
                } else if (name.equals(ApiRequestExecutor.PARAM_APPLICATION_VERSION_NAME)) {
                    value = ContextUtils.getApplicationVersionName(context);
                } else if (name.equals(ApiRequestExecutor.PARAM_APPLICATION_VERSION_CODE)) {
                    Integer appVersionCode = ContextUtils.getApplicationVersionCode(context);
                    if (appVersionCode == null) {
                        value = null;
                    } else {
                        value = appVersionCode.toString();
                    }
                } else if (name.equals(ApiRequestExecutor.PARAM_DEVICE)) {
                    // The device value is a JSON object serialized to a string. Anonymous requests
                    // carry only type, language, country and a system_info object holding the
                    // Android SDK level; identified requests add hardware, network and platform
                    // identifiers and build details.
                    JSONObject deviceJson = new JSONObject();
                    try {
                        deviceJson.put("type", "android");

                        // With org.json, putting a null value removes the key, so any identifier
                        // that could not be read is left out of the object.
                        if (identified) {
                            deviceJson.put("mac_address", ContextUtils.getMacAddress(context));

                            String serialNumber = null;
                            {
                                try {
                                    // Levels above FROYO read the Build field; older levels fall
                                    // back to the system property. Any failure is logged and
                                    // leaves the serial null.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                                        // Build.SERIAL is read through reflection so the SDK still
                                        // runs on versions that predate the field.
                                        Field serialField = Build.class.getField("SERIAL");
                                        serialNumber = (String) serialField.get(null);
                                    } else {
                                        serialNumber = Util.getSystemProperty("ro.serialno");
                                    }
                                } catch (Throwable ex) { Log.e(TAG_API_REQUEST, "Error retrieving device serial number", ex); }
                            }
                            deviceJson.put("serial_number", serialNumber);

                            // The telephony fields are added only when a TelephonyManager is
                            // available; otherwise all three keys are absent.
                            TelephonyManager telephonyManager = ContextUtils.getTelephonyManager(context);
                            if (telephonyManager != null) {
                                deviceJson.put("phone_radio_type", TelephonyUtils.phoneTypeToString(telephonyManager.getPhoneType()));
                                deviceJson.put("network_operator_code", TelephonyUtils.operatorStringToCode(telephonyManager.getNetworkOperator()));
                                deviceJson.put("sim_operator_code", TelephonyUtils.operatorStringToCode(telephonyManager.getSimOperator()));
                            }

                            JSONObject platformIdJson = new JSONObject();
                            platformIdJson.put("telephony_device_id", ContextUtils.getTelephonyDeviceId(context));
                            platformIdJson.put("android_id", ContextUtils.getAndroidId(context));
                            platformIdJson.put("legacy_id", ContextUtils.getLegacyDeviceId(context));
                            deviceJson.put("platform_specific_id", platformIdJson);
                        }

                        // Language and country come from the default Locale at call time, in both
                        // anonymous and identified mode.
                        Locale locale = Locale.getDefault();
                        deviceJson.put("language", locale.getLanguage());
                        deviceJson.put("country", locale.getCountry());

                        JSONObject systemInfoJson = new JSONObject();
                        systemInfoJson.put("android_version", Build.VERSION.SDK_INT);
                        if (identified) {
                            systemInfoJson.put("android_device_name", Build.DEVICE);
                            systemInfoJson.put("android_build_id", Build.ID);
                            systemInfoJson.put("android_product_id", Build.PRODUCT);
                            systemInfoJson.put("android_manufacturer", Build.MANUFACTURER);
                            systemInfoJson.put("android_model", Build.MODEL);
                        }
                        deviceJson.put("system_info", systemInfoJson);
                    } catch (JSONException ex) {
                        Log.e(TAG_API_REQUEST, "Error constructing device parameter object", ex);
                    }
                    value = deviceJson.toString();
                } else if (name.equals(ApiRequestExecutor.PARAM_DEVICE_USER_KEY)) {
                    // Identified requests get an empty placeholder, or the value from
                    // defaultValues when one is given. Asking for this name with identified false
                    // throws IllegalArgumentException, as does any name not handled above,
                    // including PARAM_API_KEY.
                    if (identified) {
                        value = null;
                    } else {
                        throw new IllegalArgumentException("De-identified requests cannot contain the parameter [" + PARAM_DEVICE_USER_KEY + "]");
                    }
                } else {
                    throw new IllegalArgumentException("Unrecognized parameter name [" + name + "]");
                }

                // Default values apply only to names whose computed value is null; a map that
                // lacks the name still yields an empty string.
                if ((value == null) && (defaultValues != null)) {
                    value = defaultValues.get(name);
                    if (value == null) {
                        value = "";
                    }
                }

                // Every added pair therefore has a non-null value. For example, a missing app
                // version code with no defaults becomes app_version_code with an empty value.
                if (value == null) {
                    value = "";
                }

                params.add(new BasicNameValuePair(name, value));
            }
        }

        return params;
    }

    /**
     * Selects the HTTP verb in constructAPIRequest.
     */
    public static enum RequestMethod {
        DELETE,
        GET,
        POST,
        PUT
    }

    /**
     * Builds an unsent request with an Accept header for JSON. When apiKey is non-null it also
     * sets a Basic Authorization header whose value is the Base64 of the key encoded as UTF-8. Any
     * method other than DELETE, GET or PUT, including null, yields a POST.
     */
    public static HttpUriRequest constructAPIRequest(RequestMethod method, String apiKey, String url, List<? extends NameValuePair> params) {
        HttpRequestBase request = null;
        if (method == RequestMethod.DELETE) {
            request = new HttpDelete(url);
        } else if (method == RequestMethod.GET) {
            request = new HttpGet(url);
        } else if (method == RequestMethod.PUT) {
            request = new HttpPut(url);
        } else {
            request = new HttpPost(url);
        }

        request.setHeader("Accept", "application/json");
        try {
            if (apiKey != null) {
                request.setHeader("Authorization", "Basic " + Base64Coder.encodeString(apiKey, "UTF-8"));
            }

            // POST and PUT carry the params as a UTF-8 form body, while DELETE and GET append them
            // to the URL's query. A null params list adds neither.
            if (params != null) {
                if (request instanceof HttpEntityEnclosingRequestBase) {
                    HttpEntityEnclosingRequestBase entityRequest = ((HttpEntityEnclosingRequestBase) request);
                    entityRequest.setEntity(new UrlEncodedFormEntity((List)params, "utf-8"));
                } else {
                    String query = UriUtils.buildQuery(params, true);
                    // buildQuery can return null, and in that case the URI is left unchanged.
                    if (query != null) {
                        request.setURI(UriUtils.appendQuery(request.getURI(), query));
                    }
                }
            }

            return request;
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Implementations may throw RequestGenerationException to abandon a call; submitAPIRequest
     * then logs it quietly and runs the completion handler without calling the exception handler.
     */
    public static interface RequestBuilder {
        public HttpUriRequest buildRequest() throws RequestGenerationException;
    }

    //-----------------//
    // HANDLERS
    //-----------------//

    protected static class ApiHttpResponseHandler implements HttpResponseHandler {
        /**
         * The URL appears only in log and exception messages; the handler does not hold the
         * request itself.
         */
        private final String url;
        private final JsonResponseHandler jsonHandler;
        private final boolean debug;

        protected ApiHttpResponseHandler(String url, JsonResponseHandler jsonHandler, boolean debug) {
            this.url = url;
            this.jsonHandler = jsonHandler;
            this.debug = debug;
        }

        @Override
        public void handleResponse(HttpResponse response) throws IOException {
            // JSONExceptions raised while parsing are handled in the inner block. This outer catch
            // logs any raised after parsing and does not rethrow them, so neither jsonHandler nor
            // exceptionHandler hears of them.
            try {
                // Attempt to extract the JSON (if any) from the response
                JSONObject json = null;
                {
                    HttpEntity entity = response.getEntity();
                    // A response with no entity or no content leaves json null and skips the read.
                    InputStream responseStream = (entity == null ? null : entity.getContent());
                    String data = null;
                    if (responseStream != null) {
                        try {
                            String charset = null;
                            try {
                                charset = EntityUtils.getContentCharSet(entity);
                            } catch (Throwable ignore) {
                                Log.w(TAG_API_REQUEST, "Error determining character set from response for URL [" + url + "]", ignore);
                            }

                            // A charset that is undeclared or empty falls back to UTF-8.
                            if ((charset == null) || charset.equals("")) {
                                charset = "UTF-8";
                            }
                            data = IoUtils.inputStreamToString(responseStream, charset);

                            // An empty body is not parsed, so json stays null; a body that is not
                            // a JSON object is logged and also leaves json null, without failing
                            // the call.
                            if (!data.equals("")) {
                                try {
                                    JSONTokener tokener = new JSONTokener(data);
                                    json = new JSONObject(tokener);

                                    if (debug) {
                                        Log.d(TAG_API_REQUEST, "JSON response for URL [" + url + "]: " + json);
                                    }
                                } catch (JSONException ex) {
                                    Log.e(TAG_API_REQUEST, "Server returned invalid JSON for URL [" + url + "]", ex);
                                }
                            }
                        } finally {
                            // Closed in finally so the connection can be released even when
                            // reading or parsing fails.
                            responseStream.close();
                        }
                    }

                    if (debug && ((data == null) || data.equals(""))) {
                        Log.d(TAG_API_REQUEST, "Server returned empty response for URL [" + url + "]");
                    }
                }

                // The status is checked only after the body has been read, so a server message in
                // the JSON can be added to the error.
                int status = response.getStatusLine().getStatusCode();
                // Any status other than 200 counts as a failure, including other 2xx codes. For a
                // 400 with body {"message":"x"}, the text becomes REQUEST FOR URL [...] FAILED
                // WITH STATUS: 400 (MISSING REQUIRED PARAM). SERVER MESSAGE: x.
                if (status != HttpStatus.SC_OK) {
                    String errorMessage = "REQUEST FOR URL [" + url + "] FAILED WITH STATUS: " + status;
                    switch (status) {
                        case HttpStatus.SC_BAD_REQUEST: errorMessage += " (MISSING REQUIRED PARAM)"; break;
                        case HttpStatus.SC_UNAUTHORIZED: errorMessage += " (MISSING APP ID)"; break;
                    }
                    if ((json != null) && json.has("message")) {
                        errorMessage += ". SERVER MESSAGE: " + json.getString("message");
                    }
                    throw new HttpResponseException(status, errorMessage);
                }

                // On success jsonHandler may receive null when the body was empty or was not a
                // JSON object, so handlers must check for it.
                if (jsonHandler != null) {
                    jsonHandler.handleResponse(json);
                }
            } catch (JSONException ex) {
                Log.e(TAG_API_REQUEST, "Unexpected error processing JSON for URL [" + url + "]", ex);
            }
        }

        /**
         * Gets the URL associated with the handler.
         */
        protected String getURL() {
            return url;
        }

        /**
         * Gets the internally-referenced JSON response handler.
         */
        protected JsonResponseHandler getJsonResponseHandler() {
            return jsonHandler;
        }

        /**
         * Gets whether or not debug logging is enabled for the handler.
         */
        protected boolean getDebug() {
            return debug;
        }
    }

    //-----------------//
    // EXCEPTIONS
    //-----------------//

    public static class RequestGenerationException extends RuntimeException {
        /**
         * Message-only form; the cause is null.
         */
        public RequestGenerationException(String message) {
            this(message, null);
        }

        /**
         * Cause-only form; the message passed to super is null, so getMessage returns null rather
         * than the cause's text.
         */
        public RequestGenerationException(Throwable cause) {
            this(null, cause);
        }

        public RequestGenerationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}

/*
 * Talks to the backend in two phases. getActiveNode asks the balancer for configuration, turns the
 * reply into a NetworkStorage and hands it to the callback on the main thread. sendMetrics then
 * posts queued MetricsStorage objects to the worker URL held in that storage. Sending is
 * sequential: each successful response triggers the next pop. The first non-200 response stops the
 * chain and persists the failed storage together with all unsent ones through SDKClient.
 */
package com.eltenix.core.logic;

import android.content.Context;
import android.os.Handler;

import com.eltenix.core.data.WorkerServerPost;
import com.eltenix.core.network.CoreAsyncTask;
import com.eltenix.core.network.OnActiveNodeRequest;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.OnGetAdUdid;
import com.eltenix.core.utils.OnGetIDs;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.core.utils.network.RequestAssistance;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKRequests {
	public static final String TAG = "SDKRequests";

	public static void getActiveNode(final Context context, final OnActiveNodeRequest callback) {
		// The config request starts only after the advertiser ID lookup has called back, and the
		// ID values it returns are not passed on.
		DeviceUtils.getAdvertiserID(context, new OnGetAdUdid() {
			
			@Override
			public void onGet(String adUdid, boolean isLat) {
				makeConfigRequest(context, callback);
			}
		});
	}

	private static void makeConfigRequest(final Context context, final OnActiveNodeRequest callback) {
        // Cached configuration, possibly null. Its config version is sent in the POST body, and
        // result codes 0 and 2 reuse this object.
        final NetworkStorage localStorage = IOUtils.loadStorage(context, NetworkStorage.class, NetworkStorage.NAME, true);

		Request request = new Request("https://balancer.eltenix.com/web");
		request.addParameter("f", "get_worker_server_url_v3");
		request.addParameter("id", SDKClient.getInstance().getApplicationKey());
		request.setNeedSigned(true);

        WorkerServerPost workerServerPost = new WorkerServerPost(context,
                localStorage != null ? localStorage.getConfigVersion() : null);
        request.setPostData(workerServerPost.toJSON().toString().getBytes());

		CoreAsyncTask asyncTask = new CoreAsyncTask(new OnRequestSend() {
			@Override
			public void OnSend(Response response) {
				NetworkStorage networkStorage = null;

				try {
					String responseMessage = response.getResponseMessage();
					if (responseMessage != null && !responseMessage.equals("")) {
						JSONObject jsonObject = new JSONObject(response.getResponseMessage());
						// A missing or non-numeric result defaults to -1, which takes the else
						// branch and builds storage from the whole reply.
						int result = jsonObject.optInt("result", -1);
						String worker = jsonObject.optString("worker");
						int timeForRequest = jsonObject.optInt("timeForRequest");
						int countForRequest = jsonObject.optInt("countForRequest");
						int customEventParamsCount = jsonObject.optInt("eventParamsCount");

						if (result >= 0) {
	                        // Code 0 keeps the cached storage and 1 rebuilds it from the reply.
	                        // Code 2 keeps it but clears excluded metrics and config version. Any
	                        // other non-negative code, e.g. 3, leaves null and falls to a fresh
	                        // default below.
	                        switch (result){
	                            case 0:
	                                networkStorage = localStorage;
	                                break;
	                            case 1:
	                                networkStorage = new NetworkStorage(jsonObject);
	                                break;
	                            case 2:
	                                networkStorage = localStorage;
	                                if(networkStorage != null){
	                                    networkStorage.clearExcludeMetrics();
	                                    networkStorage.clearConfigVersion();
	                                }
	                                break;
	                        }

	                        // Whichever branch chose the storage, worker URL, send time, send
	                        // count, custom event parameter count and custom-UDID flag are all
	                        // overwritten from this reply.
	                        if(networkStorage == null) networkStorage = new NetworkStorage();
							networkStorage.setActiveNode(worker);
							networkStorage.setSendTime(timeForRequest);
							networkStorage.setSendCount(countForRequest);
							networkStorage.setCustomEventParamsCount(customEventParamsCount);
	                        networkStorage.setIsUseCUID(jsonObject.optBoolean("useCustomUDID", false));
						} else {
							networkStorage = new NetworkStorage(jsonObject);
						}
					}
				} catch (JSONException e) {
					CoreLog.e("ElteNix", "", e);
				}
				
				// Empty or null replies and JSON parse errors end here, so a non-null callback
				// always receives a non-null storage.
				if (networkStorage == null) {
					networkStorage = new NetworkStorage();
				}

				if (callback != null) {
					executeConfigResult(context, callback, networkStorage);
				}
			}
		});
		asyncTask.execute(request);
	}

	private static void executeConfigResult(Context context,
			final OnActiveNodeRequest callback,
			final NetworkStorage networkStorage) {
		// Posting to the main looper runs the callback on the main thread, whichever thread
		// delivered the response.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.OnRequest(networkStorage);
			}
		});
	}

	static void sendMetrics(final Context context, final NetworkStorage networkStorage, final ArrayList<MetricsStorage> metricsStorages) {
		// Without a worker URL nothing is sent, and the storages are persisted for a later
		// attempt.
		if (networkStorage == null || networkStorage.getActiveNodeUrl().length() == 0) {
			CoreLog.i(TAG, "Not active node server. Save ...");
			saveFailedMetricsStorages(metricsStorages);
			return;
		}

		DeviceUtils.getDeviceIDs(context, new OnGetIDs() {

			@Override
			public void onGetIDs(String uId, String prevId) {
				RequestAssistance requestAssistance = new RequestAssistance();

				requestAssistance.setDeviceId(uId);
				requestAssistance.setDevicePrevId(prevId);
				requestAssistance.setNetworkStorage(networkStorage);
				requestAssistance.setMetricsStoragesList(metricsStorages);

				// Both merges run over the full list before any storage is popped for sending.
				requestAssistance.mergePlayerData();
				requestAssistance.mergeIdentifiers();

				startSend(requestAssistance);
			}
			
		});
	}

	private static void startSend(final RequestAssistance requestAssistance) {

		// Popping drives the loop: a null pop means the queue is empty and the chain ends.
		MetricsStorage metricsStorage = requestAssistance.popMetricsStorage();
		final NetworkStorage networkStorage = requestAssistance.getNetworkStorage();

		if (metricsStorage == null) {
			return;
		}

        final boolean useCustomIds = networkStorage.isUseCUID();

		String postMetrics = metricsStorage.toJSON().toString();

		Request request = new Request(networkStorage.getActiveNodeUrl() + "/core");
		request.addParameter("id", SDKClient.getInstance().getApplicationKey());
		request.addParameter("uid", requestAssistance.getDeviceId());
		request.addParameter("prev", requestAssistance.getDevicePrevId());

        // Custom user IDs go into the query only when the configuration enabled them.
        if(useCustomIds){
            request.addParameter("cuid", metricsStorage.getUserId());
            request.addParameter("pcuid", metricsStorage.getPrevUserId());
        }

		request.setNeedSigned(true);
		request.setPostData(postMetrics.getBytes());

		CoreAsyncTask sendRequest = new CoreAsyncTask(new OnRequestSend() {

			@Override
			public void OnSend(Response response) {
				// Success recurses to send the next storage, so requests go out one at a time,
				// never in parallel.
				if(response.getResponseCode() == HttpURLConnection.HTTP_OK) {
					CoreLog.i("ElteNix", "Metric storage" + " has been send successfully");
					startSend(requestAssistance);
				} else {
					ArrayList<MetricsStorage> metricsStorages = requestAssistance.getMetricsStoragesList();
					// The failed storage is put back at index 0 so it stays ahead of the unsent
					// ones when saved.
					metricsStorages.add(0, metricsStorage);
					saveFailedMetricsStorages(metricsStorages);
				}
			}
		});
		sendRequest.execute(request);
	}

	private static void saveFailedMetricsStorages(final ArrayList<MetricsStorage> metricsStorages) {
		// Storages are handed over before saveStorages so that the save includes them.
		SDKClient.getInstance().getUsersStorages().storeFailedStorages(metricsStorages);
		SDKClient.getInstance().saveStorages();	
	}
}

/*
 * Runs one HTTP GET, POST or DELETE as an AsyncTask and hands the whole result to native code. The
 * method and url come from the execute arguments. Extra request headers and a POST body come from
 * the constructor. doInBackground sends the request, then fills the status, body and header
 * fields. onPostExecute reads those fields and passes them, with the request id, to
 * NativeInterface.nativeHttpRequestHandler. Each run builds its own client and shuts it down
 * afterwards.
 */
package com.lanmenix.RSEngine;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class HttpDataRequest extends AsyncTask<String, Void, Integer> 
{
	/**
	 * Reset to null at the start of each run and set only after the whole body is read. If the
	 * request throws, it stays null, and onPostExecute then reports failure.
	 */
	private byte[] mResponseData = null;
	/**
	 * Response headers joined by CRLF as Name:value, or just Name when the value is empty. This is
	 * the same line format the extra request headers are parsed from.
	 */
	private String mResponseHeaders;
	private String mRequestId;
	/**
	 * Stays 0 unless a status line is received.
	 */
	private int mStatusCode;
	
	/**
	 * CRLF-separated "Name: value" lines to add to the request, or null for none.
	 */
	private String mExtraHeaders;
	/**
	 * Request body, attached only for POST.
	 */
	private byte[] mExtraData;
	
    public HttpDataRequest(String requestId, String extraHeaders, byte[] extraData)
    {
    	mRequestId = requestId;
    	mExtraHeaders = extraHeaders;
    	mExtraData = extraData;
    	
    	mStatusCode = 0;
    }    

    @Override
    protected Integer doInBackground(String... params)
    {
         HttpParams httpParameters = new BasicHttpParams();
         // Both the connect timeout and the socket read timeout are 60000 ms.
         int timeoutConnection = 60000;
         HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
         int timeoutSocket = 60000;
         HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

         HttpClient httpClient  = new DefaultHttpClient(httpParameters);
         mResponseData = null;
    	    	
    	 try 
    	 {
    		 HttpUriRequest httpRequest = null;
    		 // params[0] is the method, matched without regard to case, and params[1] is the url.
    		 String method = params[0];
    		 String url = params[1];
    		 if(method.compareToIgnoreCase("GET") == 0)
    		 {
    			 httpRequest = new HttpGet(url);
    		 }
    		 else if(method.compareToIgnoreCase("POST") == 0)
    		 {
    			 httpRequest = new HttpPost(url);
    			 if(mExtraData != null)
				 {
    				 ((HttpPost)httpRequest).setEntity(new ByteArrayEntity(mExtraData));
				 }    				 
    		 }
    		 else if(method.compareToIgnoreCase("DELETE") == 0)
    		 {
    			 httpRequest = new HttpDelete(url);
    		 }
    		 
    		 if(mExtraHeaders != null)
    		 {
    			 String[] headers = mExtraHeaders.split("\r\n");    			 
    			 for(String s : headers)
    			 {
    				 String name = null;
    				 String value = null;
    				 try
    				 {
    					// The limit of 2 keeps later colons in the value: "X-A: b:c" gives name
    					// "X-A" and value "b:c", both trimmed.
    					String[] nameValue = s.split(":", 2);    				
	    				name = nameValue[0].trim();
	    				value = "";
	    				// a header without a value is sent with an empty one
	    				try
	    				{
							value = nameValue[1].trim();
	    				}
	    				catch(Exception e)
	    				{
	    				}
    					httpRequest.addHeader(new BasicHeader(name, value));
    				 }
					 catch(Exception e)
					 {					 
						// A line that fails to parse or to be added is logged and skipped, and the
						// remaining lines are still sent.
						Log.e(TAG, String.format("Error in extra headers: header ignored %s:%s", name, value));
					 }
    			 }
    		 }
    		 // If execute or the body read throws a protocol or IO error, the catches below leave
    		 // the body null. The status stays 0 unless the status line was already read.
    		 HttpResponse response =  httpClient.execute(httpRequest);
 		 
    		 mStatusCode = response.getStatusLine().getStatusCode();
    		
    		 ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		 // The whole body is buffered in memory. A response without one (204, 304) gives an
    		 // empty body.
    		 if(response.getEntity() != null)
    			 response.getEntity().writeTo(bos);
    		 bos.close();
    		 mResponseData = bos.toByteArray();    		 
    		 try
    		 {
        		 mResponseHeaders = "";
        		 // For example, headers "A: 1" and "B" with an empty value produce "A:1", CRLF,
        		 // "B".
        		 for (Header header : response.getAllHeaders())
        		 {
        		     if(!mResponseHeaders.isEmpty())
        		     {
        		    	 mResponseHeaders += "\r\n";
        		     }
        		     mResponseHeaders += header.getName();
        		     if(!header.getValue().isEmpty())
        		     {
        		    	 mResponseHeaders += ":";
        		    	 mResponseHeaders += header.getValue();
        		     }
        		     
        		 }
    		 }
    		 catch(Exception e)
    		 {
    			 // A failure while joining keeps the body and status, but the header string may be
    			 // partial.
    			 Log.e(TAG, "Error parsing responseHeaders: " + e.getMessage());
    		 }
    	 } 
    	 catch (ClientProtocolException e) 
    	 {
    	 } 
    	 catch (IOException e) 
    	 {
    	 }         	
     
    	 // Each run creates its own client, so its connections are released here before the status
    	 // is returned.
    	 httpClient.getConnectionManager().shutdown();
    	 return mStatusCode;
    }
    
    @Override
    protected void onPostExecute(Integer statusCode)
    {
        super.onPostExecute(statusCode);
        // Success means exactly 200 with its body read. Other statuses report false but still pass
        // the body and headers. This runs on the UI thread.
        NativeInterface.nativeHttpRequestHandler((statusCode == HttpURLConnection.HTTP_OK && mResponseData != null), mRequestId, statusCode, null, mResponseData, mResponseHeaders);
    }
    
    private static String TAG = HttpDataRequest.class.getSimpleName();
}

/*
 * Downloads the body of one HTTP GET, POST or DELETE into a new temp file as an AsyncTask, then
 * reports the result to native code. doInBackground takes the method and url from the execute
 * arguments and sends no headers or body. Only a 200 response is written to disk, and the file's
 * absolute path becomes the task result. onPostExecute passes that path, or a failure, to
 * NativeInterface.nativeHttpRequestHandler with the request id and status.
 */
package com.lanmenix.RSEngine;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class HttpFileRequest extends AsyncTask<String, Void, String> 
{
	private String requestId;
	/**
	 * The last status code, 0 when no response arrived. It is reported for both success and
	 * failure.
	 */
	private int mStatusCode;
	
    public HttpFileRequest(String requestId)
    {
    	this.requestId = requestId;
    	mStatusCode = 0;
    }    

    @Override
    protected String doInBackground(String... params)
    {
         HttpParams httpParameters = new BasicHttpParams();
         int timeoutConnection = 60000;
         HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
         int timeoutSocket = 60000;
         HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

         HttpClient httpClient  = new DefaultHttpClient(httpParameters);
    	    	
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
    		 }
    		 else if(method.compareToIgnoreCase("DELETE") == 0)
    		 {
    			 httpRequest = new HttpDelete(url);
    		 }
    		 
    			 
    		 HttpResponse response =  httpClient.execute(httpRequest);
 		 
    		 StatusLine statusLine = response.getStatusLine();     		 
    		 mStatusCode = statusLine.getStatusCode();
    		 // Only status 200 is saved. The file is named with a random UUID under
    		 // NativeInterface.GetTempPath(), and that directory is created if missing.
    		 if(mStatusCode == HttpURLConnection.HTTP_OK)
    		 {
    			 //open local storage
        		 File outputFile = new File(NativeInterface.GetTempPath(), UUID.randomUUID().toString());
        		 outputFile.getParentFile().mkdirs();
        		 try (FileOutputStream fos = new FileOutputStream(outputFile))
        		 {
        			 response.getEntity().writeTo(fos);
        		 }

        		 // This absolute path is the task result and reaches the handler as the local url.
        		 return outputFile.getAbsolutePath();
    		 }
    		 else
    		 {
    			 //close the connection; a 204 or 304 has no body to close
    			 if(response.getEntity() != null)
    				 response.getEntity().getContent().close();
    			 // A non-200 status becomes an IOException, so it ends in the same null result as
    			 // a network error. The status is kept in mStatusCode.
    			 throw new IOException(statusLine.getReasonPhrase());
    		 }    		    		 
    	 } 
    	 catch (ClientProtocolException e) 
    	 {
    	 } 
    	 catch (IOException e) 
    	 {
    	 }
    	 finally
    	 {
    		 // Runs on every exit, including the early return with the file path.
    		 httpClient.getConnectionManager().shutdown();
    	 }
     
    	 return null;
    }
    
    @Override
    protected void onPostExecute(String localUrl)
    {
        super.onPostExecute(localUrl);
        // A null path reports failure with only the status. Otherwise the path is passed in place
        // of data and headers.
        if(localUrl == null)
        {
        	NativeInterface.nativeHttpRequestHandler(false, requestId, mStatusCode, null, null, null);
        }
        else
        {
        	NativeInterface.nativeHttpRequestHandler(true, requestId, mStatusCode, localUrl, null, null);
        }        
    }
}

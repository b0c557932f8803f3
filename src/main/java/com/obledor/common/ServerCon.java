/*
 * Fetches JSON from the server path held by MemberCon over HTTP GET, then pulls single string
 * fields out of a nested reply. execUrl downloads the body and parses it into the "catalogs"
 * array. getResult and getValue then read the first element's "catalog" string, parse it as its
 * own JSON object and return one key, so they must be given execUrl's output. Every failure is
 * logged and becomes a null return rather than a thrown exception.
 */
package com.obledor.common;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCon     {
	
	private JSONArray jArray;
	private String result = null;
	private InputStream is = null;
	private StringBuilder sb = null;
    private MemberCon mcon;

	public ServerCon(Context context) {
		mcon=new MemberCon(context);
	}
	
	public void onCreate()
	{
	
	}
	
	
	
	/**
	 * Runs synchronously on the calling thread. If the request throws, result stays null, so the
	 * conversion and parse steps each log an error and the method returns null.
	 */
	public JSONArray execUrl(String url){
	
		//http get
		JSONArray jb = null ;
		result = null;
		try{
	    	HttpClient httpclient = new DefaultHttpClient();  
            // The relative url is appended to the server path as it is, so callers must encode
            // query values themselves, as SendValidCode does.
            HttpGet httpget = new HttpGet(mcon.getServerPath()+url);  
	    	HttpResponse response = httpclient.execute(httpget);
		    HttpEntity entity = response.getEntity();
		    is = entity.getContent();
		}catch(Exception e){
	    		Log.e("log_http_tag", "Error in http connection "+e.toString());
				Log.e("log_http_tag", "HTTP:"+mcon.getServerPath());
				Log.e("log_http_tag", "HTTP:"+url);
	    	}
		
		//convert response to string
		try{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
	            sb = new StringBuilder();
	            // Only the first line is followed by a newline. Later lines are appended with no
	            // separator, so the body is joined into one string before parsing.
	            sb.append(reader.readLine() + "\n");
	            
	            String line = "0";
	            while ((line = reader.readLine()) != null) {
	                sb.append(line);
	            }
	            is.close();
	            result=sb.toString();
	            Log.i("log_json_str", result);
	    }catch(Exception e){
	            Log.e("log_convert_tag", "Error Converting result "+e.toString());
	    }
		
		//try parse the string to a JSON object
	    try{
	    	// Expects a top-level object whose "catalogs" member is an array; any other shape is
	    	// logged and leaves jb null.
	    	jb = new JSONObject(result).getJSONArray("catalogs");
	    }catch(Exception e){
	            Log.e("log_convert_tag", "Error Converting result "+e.toString());
	    }
	    
	    return jb;
	    
	    
	}
	
	public String getResult(JSONArray value){
		String result = null;
		if(value == null) return null;		//no answer from the server
		
		//try parse the string to a JSON object
		try{
			// Only element 0 is read, and an empty array throws JSONException, which yields null.
			// Its "catalog" value is itself a JSON-encoded string, hence the second parse.
			JSONObject jsonData=value.getJSONObject(0);
			String ja=jsonData.getString("catalog");
    	    JSONObject jb=new JSONObject(ja);
    	    result=jb.getString("return");			
		}catch(JSONException e){
		        Log.e("log_convert_tag", "Error Converting result "+e.toString());
		}
		
		return result;
	}
	
	/**
	 * Same path as getResult but with the caller's key: key "code" reads catalogs[0].catalog,
	 * parses it, then returns its "code" member.
	 */
	public String getValue(JSONArray value,String key)
	{
		String result = null;
		if(value == null) return null;		//no answer from the server
		
		//try parse the string to a JSON object
		try{
			JSONObject jsonData=value.getJSONObject(0);
			String ja=jsonData.getString("catalog");
    	    JSONObject jb=new JSONObject(ja);
    	    result=jb.getString(key);			
		}catch(JSONException e){
		        Log.e("log_convert_tag", "Error Converting result "+e.toString());
		}
		
		return result;
	}
	
	public String SendValidCode(String mobile)
	{
		// Uri.encode escapes the phone number so characters such as + or spaces cannot break the
		// query string.
		String url="sndsms.php?cellphone="+Uri.encode(mobile);
		JSONArray aj=execUrl (url);
		return getValue(aj,"code");		
	}
	
	
	
	/**
	 * Only closes the MemberCon made in the constructor; no HTTP connection is kept open between
	 * calls.
	 */
	public void close(){
		
		mcon.close();
	}
	
}

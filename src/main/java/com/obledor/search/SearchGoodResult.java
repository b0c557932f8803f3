/*
 * Runs a cargo search and lists the matching rows. onCreate reads four criteria extras, builds a
 * search_inc.php query, and calls ServerCon.execUrl on the calling thread. It then turns each
 * row's nested "catalog" JSON into a map for MyAdapter_Good. A progress dialog is shown before the
 * request and dismissed once the adapter is set. When no rows come back, sendMessage raises a
 * non-cancelable alert. sendMessage picks the buttons from bit flags, and the dialog listeners
 * write the chosen code into the shared result field through pbrt and nbrt.
 */
package com.obledor.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.ServerCon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodResult extends Activity{
	
	ImageButton mIB_back;
	private MemberCon mcon;
	private ServerCon scon;
	private Common con;
	private ListView mListView;
	
	List<String> position;
	String positionText;
	
	private ProgressDialog dialog; 
	
	String url;
	/**
	 * Shared with the dialog listeners in sendMessage: pbrt and nbrt hold the positive and
	 * negative codes, and result receives the one that was clicked.
	 */
	public int result = 0;
	public int pbrt = 0;
	public int nbrt = 0;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private MyAdapter_Good adapter;
	
    /**
     * Loop scratch for the row being parsed; each iteration overwrites them.
     */
    String catalogJson = null;
    JSONObject catalogObject = null;
    JSONArray resultArray = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_goodsource_result);
		
		mcon = new MemberCon(getApplicationContext());
		scon = new ServerCon(getApplicationContext());
		con = new Common(getApplicationContext());
		mListView = (ListView)findViewById(R.id.resultlist);
		
		dialog=new ProgressDialog(this);  
        dialog.setTitle("提示！");  
        dialog.setMessage("正在加载中...");  
        dialog.show();
        
		Intent intent = getIntent();
		String sg_fromposition = intent.getStringExtra("sg_fromposition");
		String sg_toposition = intent.getStringExtra("sg_toposition");
		String sg_carlength = intent.getStringExtra("sg_carlength");
		String sg_cartype = intent.getStringExtra("sg_cartype");
		
		// Missing extras become "", so the query carries "key=" instead of the text "null" that
		// string concatenation would give.
		if (sg_fromposition == null) {
			sg_fromposition = "";
		}
		if (sg_toposition == null) {
			sg_toposition = "";
		}
		if (sg_carlength == null) {
			sg_carlength = "";
		}
		if (sg_cartype == null) {
			sg_cartype = "";
		}
		
		// For example, fromid "12" with nothing else chosen gives
		// "search_inc.php?action=search&typeid=6&ztdestination=12&nativeplace=&trucktype=&carlength=".
		// Values are appended exactly as received.
		url = "search_inc.php?" +
				"action=search&" +
				"typeid=6"+ "&" +
				"ztdestination=" + sg_fromposition + "&" +
				"nativeplace=" + sg_toposition + "&" +
				"trucktype=" + sg_cartype + "&" +
				"carlength=" + sg_carlength;

		// A null result is treated like an empty one: no rows are added.
		resultArray = scon.execUrl(url);
				
		List<Map<String, Object>> listItem= new ArrayList<Map<String,Object>>();		
		try {
	        if(resultArray != null) { 
	        	for(int i=0;i<resultArray.length();i++){
	                // Each element carries its data as a JSON string under "catalog", so that
	                // string is parsed a second time.
	                catalogJson = resultArray.getJSONObject(i).getString("catalog");
	                catalogObject = new JSONObject(catalogJson);
	                        	
					HashMap<String, Object> map = new HashMap<String, Object>();
					
					// An area id with no name in the lists gives an empty text.
					position = con.ConvertIDtoName(catalogObject.getString("ztdestination"));
					if (position != null) {
						positionText = position.get(0);
						if (position.size() > 1) {
							positionText += " - " + position.get(1);
						}				
					} else positionText = "";
					map.put("fromposition", positionText);
					
					// The destination text is built from "nativeplace" the same way as the origin
					// text.
					position = con.ConvertIDtoName(catalogObject.getString("nativeplace"));
					if (position != null) {
						positionText = position.get(0);
						if (position.size() > 1) {
							positionText += " - " + position.get(1);
						}				
					} else positionText = "";
					map.put("toposition", positionText);			
					
	                map.put("good", catalogObject.getString("title"));
					map.put("carlength", catalogObject.getString("carlength"));
					map.put("cartype", catalogObject.getString("trucktype"));
					map.put("cargoweight", catalogObject.getString("cargoweight"));
					map.put("contact", catalogObject.getString("writer"));
					map.put("mobile", catalogObject.getString("contact"));
					// Keeps the whole unparsed catalog text next to the extracted fields, so the
					// row's full data stays available.
					map.put("detail", catalogJson);
	            
		            listItem.add(map);
	        	}
	        }
		} catch (JSONException e) {
			// A parse failure ends the loop; rows built before it are still shown.
			Log.e("SearchCar_tag", "Error Converting result " + e.toString());
		}

		// The adapter is set even when listItem is empty, which leaves the list blank behind the
		// alert.
		MyAdapter_Good listItemAdapter = new MyAdapter_Good(this, listItem);
		mListView.setAdapter(listItemAdapter);
        
        // close the data load
        dialog.dismiss();	
        
        // back button
 		mIB_back = (ImageButton)findViewById(R.id.button_back);
         mIB_back.setOnClickListener(new View.OnClickListener(){
        	 @Override
 			public void onClick(View v) {
         		 finish();
 		 }
         }
         );
         
         // With no rows, an alert with only the "确定" button (flag 0x4) is raised, and the button
         // closes the screen.
         if (listItem.size() == 0) {
        	 sendMessage("提示", "没有搜索到记录", Common.mbOK);
         }
	}
	
    // show alert dialog depent on the check
	public int sendMessage(String title, String content, int showbutton) {
		
	    int returnvalue = 0;
	    String pb = "";
	    AlertDialog alert = null;
	    
	    if (showbutton == 0) {
	    	returnvalue = -1;
	    } else {
	    	if ((showbutton & Common.mbYes) == Common.mbYes) {
		    	pb = "是";
		    	pbrt = Common.mbYes;
		    }
		    
		    if ((showbutton & Common.mbOK) == Common.mbOK) {
		    	pb = "确定";
		    	pbrt = Common.mbOK;
		    }
		    
		    if ((showbutton & Common.mbNo) == Common.mbNo) {
		    	nbrt = Common.mbNo;
		    }
		    
		    if ((showbutton & Common.mbCancel) == Common.mbCancel) {
		    	nbrt = Common.mbCancel;
		    }
		    
		    // Positive button only: clicking it stores pbrt and finishes the activity. This is the
		    // path taken for the empty-result alert.
		    if (pbrt > 0 && nbrt == 0) {
		    	alert = new AlertDialog.Builder(SearchGoodResult.this)
				.setTitle(title)   // 标题
				.setMessage(content) // 内容
				.setPositiveButton(pb,  // 确定按钮
				    new DialogInterface.OnClickListener() { // 按钮响应事件
				        public void onClick(DialogInterface dialog, int which){
				        	result = pbrt;
				        	finish();
				        	return;
				        }
				    })
				.create(); // 创建
		    }
		    
		    // Negative button only: clicking "跳过" stores nbrt and leaves the activity open.
		    if (pbrt == 0 && nbrt > 0) {
		    	alert = new AlertDialog.Builder(SearchGoodResult.this)
				.setTitle(title)   // 标题
				.setMessage(content) // 内容
				.setNegativeButton("跳过",  // 跳过按钮
				    new DialogInterface.OnClickListener() { // 按钮响应事件
				        public void onClick(DialogInterface dialog, int which){
				        	result = nbrt;
				        	
				        }
				    })
				.create(); // 创建
		    }
		    
		    // Both buttons: either one stores its code, and neither closes the activity.
		    if (pbrt > 0 && nbrt > 0) {
		    	alert = new AlertDialog.Builder(SearchGoodResult.this)
				.setTitle(title)   // 标题
				.setMessage(content) // 内容
				.setPositiveButton(pb,  // 确定按钮
				    new DialogInterface.OnClickListener() { // 按钮响应事件
				        public void onClick(DialogInterface dialog, int which){
				        	result = pbrt;
				        	return ;
				        }
				    })
				.setNegativeButton("跳过",  // 跳过按钮
				    new DialogInterface.OnClickListener() { // 按钮响应事件
				        public void onClick(DialogInterface dialog, int which){
				        	result = nbrt;
				        	return ;
				        }
				    })
				.create(); // 创建
		    }
		    
		    // Back presses and outside taps cannot dismiss the alert, so a button is the only way
		    // out.
		    alert.setCancelable(false); 
		    
		    // adjust the transparent of dialog
		    Window window = alert.getWindow();    
		    WindowManager.LayoutParams lp = window.getAttributes();    
		    // An alpha of 0.8 makes the dialog window 80% opaque, and FLAG_BLUR_BEHIND asks for
		    // the window behind it to be blurred.
		    lp.alpha = 0.8f; // 透明度    
		    window.setAttributes(lp);    
		    window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,    
		               WindowManager.LayoutParams.FLAG_BLUR_BEHIND);    
		               // 设置显示

		    alert.show();	
		    
		    returnvalue = result;
	    }
	    
		return returnvalue;
	}
	
	/**
	 * Closes the connections created in onCreate.
	 */
	public void onDestroy() {
		super.onDestroy();
		scon.close();
		mcon.db.close();		//close the database
		con.db.close();
	}

}

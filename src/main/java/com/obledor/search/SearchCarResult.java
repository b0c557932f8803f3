/*
 * Runs the vehicle search and lists its results. onCreate builds a query URL from the criteria
 * extras, fetches a JSON array through ServerCon, flattens each row's catalog object into a map
 * and hands the maps to MyAdapter_Car. When no row is found, sendMessage shows a modal notice
 * whose OK button closes the page. The fields result, pbrt and nbrt are shared between sendMessage
 * and its button handlers.
 */
package com.obledor.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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

public class SearchCarResult extends Activity{
	private MyAdapter_Car adapter;
	private ListView mListView;
	private MemberCon mcon;
	private ServerCon scon; 	
	ImageButton mIB_back;
	private Common con;   	
	private ProgressDialog dialog;
	/**
	 * Button flags chosen by sendMessage. result changes only when a dialog button is pressed.
	 */
	public int result = 0;
	public int pbrt = 0;
	public int nbrt = 0;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();	
	String url;
	String ja=null;
	JSONObject jb = null;
	JSONArray aresult = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_carsource_result);		
		this.mcon = new MemberCon(getApplicationContext());
		this.scon = new ServerCon(getApplicationContext());
		this.con = new Common(getApplicationContext());
		mListView = (ListView) findViewById(R.id.resultlist);
		
		//显示加载中
		dialog=new ProgressDialog(this);
		dialog.setTitle("提示！");
		dialog.setMessage("正在加载中...");	
		dialog.show();
		
		Intent intent = getIntent();
		String sc_fromposition=intent.getStringExtra("sc_fromposition");
		String sc_toposition=intent.getStringExtra("sc_toposition");
		String sc_carlength=intent.getStringExtra("sc_carlength");
		String sc_cartype=intent.getStringExtra("sc_cartype");
		String sc_carlicense=intent.getStringExtra("sc_carlicense");
		// Missing extras become empty strings, so the equality checks below never see null.
		sc_fromposition = sc_fromposition==null?"":sc_fromposition;
		sc_toposition = sc_toposition==null?"":sc_toposition;
		sc_carlength = sc_carlength==null?"":sc_carlength;
		sc_cartype = sc_cartype==null?"":sc_cartype;
		sc_carlicense = sc_carlicense==null?"":sc_carlicense;
		// Each criterion adds a parameter only when it is set, and the spinner placeholders count
		// as unset. Only the plate is URI-encoded. For example, from id 12, type 厢式, length left
		// at its placeholder and no plate give
		// search_inc.php?action=search&typeid=7&ztdestination=12&trucktype=厢式.
		url = "search_inc.php?action=search&typeid=7";
		if(!sc_fromposition.equals("")) url+="&ztdestination="+sc_fromposition;
		if(!sc_toposition.equals("")) url+="&nativeplace="+sc_toposition;
		if(!sc_cartype.equals("车辆类型")) url+="&trucktype="+sc_cartype;
		if(!sc_carlength.equals("车辆长度"))url+="&carlength="+sc_carlength;
		if(!sc_carlicense.equals("")) url+="&carlicense="+Uri.encode(sc_carlicense);
		//解析返回值，更新在resultlist上
        aresult = scon.execUrl(url);        
        List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
        try
	        {
	        	if (aresult != null)
				{	
					
					for(int i = 0;i<aresult.length();i++){
						// Each element carries its data as a JSON string under catalog, so it is
						// parsed a second time. The raw string is kept as detail and has the same
						// field names SearchCarDetail reads.
						ja = aresult.getJSONObject(i).getString("catalog");		
						jb = new JSONObject(ja);
						Map<String, Object> map = new HashMap<String, Object>();	
						map.put("target", jb.getString("maintruckroute"));
						map.put("carlicense", jb.getString("truckgrades"));
						map.put("cartype", jb.getString("trucktype"));
						map.put("carheight", jb.getString("carlength"));
						map.put("carweight", jb.getString("carload"));
						map.put("carcontact", jb.getString("driversname"));
						map.put("mobile", jb.getString("driverphone"));
						map.put("position", jb.getString("vehicleaddress"));
						map.put("detail", ja);
						listItem.add(map);  
					}						
				}
	        }catch (JSONException e)
            {
                // A bad row stops the loop, but the rows already built are still shown.
                Log.e("SearchCar_tag", "Error Converting result "  + e.toString());
            }        
	    MyAdapter_Car listItemAdapter = new MyAdapter_Car(SearchCarResult.this, listItem);
		mListView.setAdapter(listItemAdapter);
		
		// Dismissed in the same onCreate call that showed it, once the fetch and parse have
		// returned.
		dialog.dismiss();
		mIB_back = (ImageButton) findViewById(R.id.button_back);
		mIB_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With no rows, an OK notice is shown, and its OK closes the activity.
		if(listItem.size()==0){			
			sendMessage("提示", "没有搜索到记录", Common.mbOK);		
		}		
	}
	
	//定义警告消息函数
		public int sendMessage(String title,String message,int showbutton)
		{			
			// showbutton is a bit mask of Common button flags, and 0 shows nothing and returns -1.
			// Yes or OK fills the positive side and No or Cancel the negative side. OK wins over
			// Yes and Cancel wins over No, because each is checked later.
			String pb = "";			
			if(showbutton==0){
				return  -1;
			}else{		
				//byte 0x01--是  0x02--否  0x04--确定  0x08--取消
				AlertDialog  dailog = null;
				if((showbutton&Common.mbYes)==Common.mbYes){
					pb = "是";
					pbrt = Common.mbYes;				
				}
				if((showbutton&Common.mbOK)==Common.mbOK){
					pb = "确定";
					pbrt = Common.mbOK;				
				}
				if((showbutton&Common.mbNo)==Common.mbNo){													
					nbrt = Common.mbNo;	
				}
				if((showbutton&Common.mbCancel)==Common.mbCancel){													
					nbrt = Common.mbCancel;	
				}
				// Positive-only dialog: pressing the button records the flag and closes the
				// activity. The empty-result notice takes this path with Common.mbOK.
				if(pbrt>0 && nbrt == 0) {					
					 dailog = new AlertDialog.Builder(SearchCarResult.this)
					 .setTitle(title)
					 .setMessage(message)
					 .setPositiveButton(pb, new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int whichButton) {    
					    	 result = pbrt;
					    	 finish();
					     }
					 })
					 .create();
				}
				// Negative-only dialog: the button is labelled 跳过 whichever negative flag was set,
				// and it only records the flag.
				if(pbrt==0 && nbrt > 0) {			    	
					 dailog = new AlertDialog.Builder(SearchCarResult.this)
					 .setTitle(title)
					 .setMessage(message)
					 .setNegativeButton("跳过", new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int whichButton) {    
					    	 result = nbrt;
					     }
					 })
					 .create();
				}
				// Both buttons record their flag, but neither closes the activity.
				if(pbrt>0 && nbrt >0) {			    	
					 dailog = new AlertDialog.Builder(SearchCarResult.this)
					 .setTitle(title)
					 .setMessage(message)
					 .setPositiveButton(pb, new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int whichButton) {    
					    	 result = pbrt;
					     }
					 })
					 .setNegativeButton("跳过", new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog, int whichButton) {    
					    	 result = nbrt;
					     }
					 })
					 .create();
				}
				// Back and outside touches cannot dismiss the dialog, so a button must be pressed.
				// The dialog is drawn at 0.8 alpha over a blurred background.
				dailog.setCancelable(false);//不可取消  
				Window window = dailog.getWindow();  
				WindowManager.LayoutParams lp = window.getAttributes();  
				lp.alpha = 0.8f;  
				window.setAttributes(lp);  
				window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				dailog.show();
				// show() does not wait for a press, so this returns the value result held before
				// the dialog opened, not the user's choice.
				return result;
			}
		}	
		
		public void onDestroy()
	    { 
	    	super.onDestroy();
	    	// Releases the connections created in onCreate.
	    	scon.close();
	    	mcon.db.close();
	    	con.db.close();    
	    }
}

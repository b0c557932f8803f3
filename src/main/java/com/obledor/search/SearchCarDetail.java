/*
 * Shows one vehicle listing in full by parsing the JSON string passed in the scd_detail extra and
 * copying each field into its TextView. The two area fields hold ids, which Common.ConvertIDtoName
 * turns into names before they are shown. The helper connections opened in onCreate are closed in
 * onDestroy.
 */
package com.obledor.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obledor.R;
import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.common.ServerCon;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//车源信息详细
public class SearchCarDetail extends Activity {
	TextView scd_fromposition;
	TextView scd_toposition;
	TextView scd_line;
	TextView scd_cartype;
	TextView scd_driver;
	TextView scd_drivermobile;
	TextView scd_license;
	TextView scd_carlength;
	TextView scd_cargoweight;
	TextView scd_carowner;
	TextView scd_carownermobile;
	TextView scd_gpsdate;
	TextView scd_gpsaddress;
	TextView scd_remark;	
	TextView scd_pubdate;
	ImageButton mIB_back;
	String p;
	/**
	 * Reused for both area lookups, while p holds the joined text being shown.
	 */
	List<String> position=null;
	private Common con; 
	private MemberCon mcon;
	private ServerCon scon; 
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    	
    	setContentView(R.layout.search_carsource_detail);
    	this.mcon = new MemberCon(getApplicationContext());
		this.scon = new ServerCon(getApplicationContext());
		this.con = new Common(getApplicationContext());
    	scd_fromposition = (TextView)findViewById(R.id.scd_fromposition);
    	scd_toposition = (TextView)findViewById(R.id.scd_toposition);
    	scd_line = (TextView)findViewById(R.id.scd_line);
    	scd_cartype = (TextView)findViewById(R.id.scd_cartype);
    	scd_driver = (TextView)findViewById(R.id.scd_driver);
    	scd_drivermobile = (TextView)findViewById(R.id.scd_drivermobile);
    	scd_license = (TextView)findViewById(R.id.scd_license);
    	scd_carlength = (TextView)findViewById(R.id.scd_carlength);
    	scd_cargoweight = (TextView)findViewById(R.id.scd_cargoweight);
    	scd_carowner = (TextView)findViewById(R.id.scd_carowner);
    	scd_carownermobile = (TextView)findViewById(R.id.scd_carownermobile);
    	scd_gpsdate = (TextView)findViewById(R.id.scd_gpsdate);
    	scd_gpsaddress = (TextView)findViewById(R.id.scd_gpsaddress);
    	scd_remark = (TextView)findViewById(R.id.scd_remark);
    	scd_pubdate = (TextView)findViewById(R.id.scd_pubdate);    	
    	
    	//显示明细
    	Intent intent = getIntent();    
		String detail = intent.getStringExtra("scd_detail");		
		try
        {
			// A missing key throws JSONException, which skips every later setText and leaves those
			// views at their layout text.
			JSONObject jb = new JSONObject(detail);				
			//显示地区名称，可能有两级地区
			position = con.ConvertIDtoName(jb.getString("ztdestination"));
			if(position!=null){
				p = position.get(0);
				if(position.size()>1){
					p =p + " - "+ position.get(1); 
				}
			} else p = "";
			scd_fromposition.setText(p);
			// The nativeplace id fills the to field, matching the search page, where the to picker
			// selects nativeplace.
			position = con.ConvertIDtoName(jb.getString("nativeplace"));
			if(position!=null){
				p =position.get(0);
				if(position.size()>1){
					p =p + " - "+ position.get(1); 
				}
			} else p = "";
			scd_toposition.setText(p);
			
			scd_line.setText(jb.getString("maintruckroute"));			
			scd_cartype.setText(jb.getString("trucktype"));		
			scd_driver.setText(jb.getString("driversname"));
			scd_drivermobile.setText(jb.getString("driverphone"));
			scd_license.setText(jb.getString("truckgrades"));
			scd_carlength.setText(jb.getString("carlength"));
			scd_cargoweight.setText(jb.getString("carload"));
			scd_carowner.setText(jb.getString("ownersname"));
			scd_carownermobile.setText(jb.getString("ownerphone"));
			scd_gpsdate.setText(jb.getString("positioningtime"));
			scd_gpsaddress.setText(jb.getString("vehicleaddress"));
			scd_remark.setText(jb.getString("remark"));	
			scd_pubdate.setText(jb.getString("pubdate"));
		}catch (JSONException e)
        {
            Log.e("SearchCar_tag", "Error Converting result "  + e.toString());
        } 		
    	
    	// Wired after the try block, so the back button works even when parsing fails.
    	mIB_back = (ImageButton)findViewById(R.id.button_back);
    	mIB_back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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

/*
 * Shows one cargo listing received as JSON text in the "sgd_detail" extra. onCreate parses the
 * text, turns the origin and destination area ids into names through Common.ConvertIDtoName, and
 * copies the remaining fields into their TextViews. The helper connections opened in onCreate are
 * closed in onDestroy.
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

public class SearchGoodDetail extends Activity{
	
	ImageButton mIB_back;
	TextView sgd_title, sgd_fromposition, sgd_toposition, sgd_goodsvolume, sgd_cartype,
	sgd_carlength, sgd_packing, sgd_contact, sgd_mobile, sgd_shipdate, sgd_remark, sgd_pubdate;
	
	/**
	 * Scratch values reused for both areas; each conversion overwrites the last.
	 */
	List<String> position = null;
	String positionText;
	
	private MemberCon mcon;
	private ServerCon scon;
	private Common con;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_goodsource_detail);
		
		mcon = new MemberCon(getApplicationContext());
		scon = new ServerCon(getApplicationContext());
		con = new Common(getApplicationContext());
		
        // definded the variable show the detail data
		sgd_title = (TextView)findViewById(R.id.sgd_title); 
		sgd_fromposition = (TextView)findViewById(R.id.sgd_fromposition); 
		sgd_toposition = (TextView)findViewById(R.id.sgd_toposition); 
		sgd_goodsvolume = (TextView)findViewById(R.id.sgd_goodsvolume); 
		sgd_cartype = (TextView)findViewById(R.id.sgd_cartype); 
		sgd_carlength = (TextView)findViewById(R.id.sgd_carlength); 
		sgd_packing = (TextView)findViewById(R.id.sgd_packing); 
		sgd_contact = (TextView)findViewById(R.id.sgd_contact); 
		sgd_mobile = (TextView)findViewById(R.id.sgd_mobile); 
		sgd_shipdate = (TextView)findViewById(R.id.sgd_shipdate); 
		sgd_remark = (TextView)findViewById(R.id.sgd_remark);
		sgd_pubdate = (TextView)findViewById(R.id.sgd_pubdate);
		
		// get detail data from extra
		Intent intent = getIntent();
		String detail = intent.getStringExtra("sgd_detail");
		
		JSONObject detailObject = null;
		try {
			// getString throws JSONException for a missing key. The views filled before the
			// failing key keep their data, and every view after it keeps its layout text.
			detailObject = new JSONObject(detail);		        	
			
			// The area id is converted to names, and two names are joined as "first - second",
			// e.g. ["A","B"] gives "A - B". If the conversion returns null, the text is empty.
			position = con.ConvertIDtoName(detailObject.getString("ztdestination"));
			if (position != null) {
				// Only the first two names are joined; any further names in the list are ignored.
				positionText = position.get(0);
				if (position.size() > 1) {
					positionText += " - " + position.get(1);
				}				
			} else positionText = "";
			sgd_fromposition.setText(positionText);
			
			// "nativeplace" fills the destination view.
			position = con.ConvertIDtoName(detailObject.getString("nativeplace"));
			if (position != null) {
				positionText = position.get(0);
				if (position.size() > 1) {
					positionText += " - " + position.get(1);
				}				
			} else positionText = "";
			sgd_toposition.setText(positionText);			
			
			sgd_title.setText(detailObject.getString("title"));
			sgd_goodsvolume.setText(detailObject.getString("goodsvolume"));
			sgd_cartype.setText(detailObject.getString("trucktype"));
			sgd_carlength.setText(detailObject.getString("carlength"));
			sgd_packing.setText(detailObject.getString("packing"));
			// The mapping goes by key: "writer" fills the contact view and "contact" fills the
			// mobile view.
			sgd_contact.setText(detailObject.getString("writer"));
			sgd_mobile.setText(detailObject.getString("contact"));													
			sgd_shipdate.setText(detailObject.getString("shipdate"));
			sgd_remark.setText(detailObject.getString("remark"));
			sgd_pubdate.setText(detailObject.getString("pubdate"));
		} catch (JSONException e) {
			// The failure is only logged, and the screen stays open with whatever was filled.
			Log.e("SearchCar_tag", "Error Converting result " + e.toString());
		}
		
		
        // back button
		mIB_back = (ImageButton)findViewById(R.id.button_back);
        mIB_back.setOnClickListener(new View.OnClickListener(){
       	 @Override
		public void onClick(View v) {
       		 finish();
		 }
        }
        );
        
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

/*
 * Lets the user pick an area in two steps from the local area table and returns it to the calling
 * activity. onCreate lists the top-level areas of the group named by the "place" extra. Clicking
 * one refills the second list with its child areas through AREA_GetCity, and clicking a child
 * narrows the choice. The listeners share selid, selpdata and selcdata, and the back button sends
 * them as ar_id and ar_name with result code 1001.
 */
package com.obledor.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obledor.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectArea extends Activity {
	/**
	 * Parallel lists: the same index in pdata, pid and preid, and in cdata, cid and creid, refers
	 * to one area. pdata and cdata back the two adapters.
	 */
	public List<String> pdata = new ArrayList<String>();
	public List<String> pid = new ArrayList<String>();
	public List<String> preid = new ArrayList<String>();
	public List<String> cid = new ArrayList<String>();
	public List<String> cdata = new ArrayList<String>();
	public List<String> creid = new ArrayList<String>();
	List<String> result = new ArrayList<String>();
	public String selid;

	public ArrayAdapter<String> padapter;
	public ArrayAdapter<String> cadapter;
	public ListView pListView;
	public ListView cListView;
	public ServerCon scon;
	public MemberCon mcon;
	public Common con;
	public Button mIB_back;
	public String place;
	public TextView sasel;
	public int sel;
	public String selpdata;
	public String selcdata;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_area);
		mcon = new MemberCon(getApplicationContext());
		scon = new ServerCon(getApplicationContext());
		con = new Common(getApplicationContext());
		pListView = (ListView)findViewById(R.id.sa_selprovince);
		cListView = (ListView)findViewById(R.id.sa_selcity);
		sasel = (TextView)findViewById(R.id.sa_sel);
		mIB_back = (Button)findViewById(R.id.button_back);
		place = getIntent().getStringExtra("place");
        List<String> result = con.AREA_GetProvince(place);
        if(result.size() > 0) {
        	// A parse failure stops the loop, so the list shows the areas read before the bad
        	// record.
        	try {
	        	for(int i = 0; i < result.size(); i ++) {
	        		String b = result.get(i);
	        		JSONObject d = new JSONObject(b);
	        		pdata.add(d.getString("ename"));
	            	pid.add(d.getString("id"));
	            	preid.add(d.getString("reid"));
	        	}
        	} catch (JSONException e) {
            	Log.e("log_convert_tag", "Error Converting result "+e.toString());
            }
        }
        padapter = new ArrayAdapter<String>(this,R.layout.list_item_1,pdata);
        cadapter = new ArrayAdapter<String>(this,R.layout.list_item_1,cdata);
        pListView.setAdapter(padapter);
        pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> lv, View v, int position,
					long id) {
				sel = position;
				// The child lists are cleared before they are refilled, so the previous province's
				// areas do not remain.
				cdata.clear();
            	cid.clear();
            	creid.clear();
				// Only visible rows exist as child views, so child l stands for position
				// getFirstVisiblePosition() + l. With the first visible row at 5, child 2 is
				// position 7 and gets the green highlight.
				for(int l = 0; l < lv.getChildCount(); l ++) {
					View c = lv.getChildAt(l);
					if(position == lv.getFirstVisiblePosition() + l) {
						c.setBackgroundColor(Color.rgb(47, 157, 97));
					} else {
						c.setBackgroundColor(Color.WHITE);
					}
				}
				// The clicked province is passed by name and looked up within the same group to
				// find its children.
				List<String> result = con.AREA_GetCity(place,pdata.get(sel));
				if(result.size() > 0) {
		        	try {
			        	for(int i = 0; i < result.size(); i ++) {
			        		String b = result.get(i);
			        		JSONObject d = new JSONObject(b);
			        		cdata.add(d.getString("ename"));
			            	cid.add(d.getString("id"));
			            	creid.add(d.getString("reid"));
			        	}
		        	} catch (JSONException e) {
		            	Log.e("log_convert_tag", "Error Converting result "+e.toString());
		            }
				}
				// cadapter wraps cdata, so setting it again shows the refilled list, empty for a
				// province without child areas.
				cListView.setAdapter(cadapter);
				selid = pid.get(position);
				selpdata = pdata.get(position);
				// Choosing a province drops any earlier child choice, so ar_name holds the
				// province alone until a child is clicked.
				selcdata = null;
				sasel.setText(selpdata);
			}
        	
        });
        cListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> lv, View v, int position,
					long id) {
				for(int l = 0; l < lv.getChildCount(); l ++) {
					View c = lv.getChildAt(l);
					if(position == lv.getFirstVisiblePosition() + l) {
						c.setBackgroundColor(Color.rgb(47, 157, 97));
					} else {
						c.setBackgroundColor(Color.WHITE);
					}
				}
				// The child's id replaces the province id, while the label joins both names.
				selid = cid.get(position);
				selcdata = cdata.get(position);
				sasel.setText(selpdata + " - " + selcdata);
				
			}
        	
        });
        
        mIB_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If nothing was clicked, ar_id and ar_name are both null.
				Intent data=new Intent();
				data.putExtra("ar_id",selid);
				if(selcdata != null) {
					data.putExtra("ar_name", selpdata + " - " + selcdata);
				} else {
					
					data.putExtra("ar_name",selpdata);
				}
				setResult(1001,data);
				SelectArea.this.finish();
			}
		});
	}
	
	/**
	 * Closes the server connection and both database handles opened in onCreate.
	 */
	public void onDestroy() {
		super.onDestroy();
		scon.close();
		mcon.db.close();
		con.db.close();
	}
	
}
